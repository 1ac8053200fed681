package app.span;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.SaCat;

/**
 * SaCat's rating panel: keeps the chosen stars in rating and, for one to three stars, sets
 * lowRating and shows the review field instead of the store invitation.
 */
public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final SaCat host;
    public final TextView feedback;
    public final EditText review;

    public RatingChangeListener(SaCat host, TextView feedback, EditText review) {
        this.host = host;
        this.feedback = feedback;
        this.review = review;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        int stars = Math.round(rating);
        host.rating = stars;
        host.lowRating = stars > 0 && stars < 4;
        feedback.setText(stars == 0 ? "" : host.getString(host.lowRating ? R.string.rate_low : R.string.rate_high));
        review.setVisibility(host.lowRating ? View.VISIBLE : View.GONE);
    }
}
