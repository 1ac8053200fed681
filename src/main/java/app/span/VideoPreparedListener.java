package app.span;

import android.media.MediaPlayer;

import com.gartatra.notifications.ui.Pur;

/** Plays the purchase screen's promo video muted and in a loop once it is prepared. */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Pur pur;

    public VideoPreparedListener(Pur pur) {
        this.pur = pur;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        mp.setVolume(0f, 0f);
        pur.promoVideo.start();
    }
}
