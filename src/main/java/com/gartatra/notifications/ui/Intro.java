/*
 * Runs an introduction screen. onCreate lays the window out edge to edge and sets up an insets
 * controller, builds the agreement line with a tappable policy span, then wires a ViewPager to ten
 * dot indicators, a page transformer, a page-change listener and three buttons. Each
 * IntroPageFragment inflates a title, a subtitle and one preview Tv chosen from its section
 * number, and its onPause/onResume hide or reveal that preview. The listeners are all handed this
 * activity, so its public fields such as currentPage, pager and indicators are reachable from
 * them.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.card.Tv;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.IntroButtonListener;
import app.span.IntroPageChangeListener;
import app.span.PolicyLinkSpan;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import transform.IntroPageTransformer;

import util.ColorResolver;

public class Intro extends ThemedBaseActivity {

    /**
     * Page the pager opens on, and the only dot marked selected in onCreate; it is public, so code
     * that is given this activity can read or change it.
     */
    public int currentPage = FIRST_PAGE;
    public static final int FIRST_PAGE = 0;

    public FrameLayout mainContent;
    public IntroPagerAdapter pagerAdapter;
    public ViewPager pager;

    public ImageButton nextButton;
    public Button skipButton, finishButton;
    /**
     * Only nine dots are kept as fields; the tenth exists as a local in onCreate and is reachable
     * only through the indicators array.
     */
    public ImageView indicator0, indicator1, indicator2, indicator3, indicator4, indicator5, indicator6, indicator7, indicator8;
    /**
     * All ten dots in page order, filled in onCreate and null before it runs.
     */
    public ImageView[] indicators;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CompatHelper.setupWindow(getWindow());

        // Lets the window lay out over the whole screen, including the areas behind the system
        // bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // The controller is picked by API level: 35 and up, 30 to 34, or anything lower. For
        // example, API 33 gets the API 30 controller, and hide and the swipe behaviour then run on
        // that object.
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat windowInsetsController;
        if (sdk >= 35) {
            windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        } else if (sdk >= 30) {
            windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        } else {
            windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        }
        windowInsetsController.hide(23);
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        setContentView(R.layout.intro_pager);

        mainContent = (FrameLayout) findViewById(R.id.main_content);

        ViewCompat.setOnApplyWindowInsetsListener(mainContent, new InsetsListener(10));

        TextView agreement = findViewById(R.id.iagr);
        // The policy text is appended after a space and then searched for again to find the span
        // bounds. For example, with iagr "Read" and policy "terms", the text is "Read terms" and the
        // match covers 5 to 10. The policy string is compiled as a regular expression, so any
        // regex metacharacters in it are interpreted rather than matched literally.
        String text = getString(R.string.iagr) + " " + getString(R.string.policy);
        Pattern pattern = Pattern.compile(getString(R.string.policy));
        Matcher matcher = pattern.matcher(text);
        int start, end;
        if (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        } else {
            // With no match, the span runs from 0 to one before the end. For a 10-character text that
            // is 0 to 9, which covers every character except the last.
            start = 0;
            end = text.length() - 1;
        }
        SpannableString ss = new SpannableString(text);
        PolicyLinkSpan click = new PolicyLinkSpan(this);
        try {
            ss.setSpan(click, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreement.setText(ss);
        } catch (IndexOutOfBoundsException ex) {
            ss.setSpan(click, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreement.setText(ss);
        }
        // Clickable spans only receive taps when a LinkMovementMethod is set. The transparent
        // highlight color removes the colored background on press.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        agreement.setHighlightColor(Color.TRANSPARENT);
        agreement.setLinkTextColor(getColor(R.color.blue));

        // The pager's pages come from this adapter, which is built from this activity and its
        // fragment manager.
        pagerAdapter = new IntroPagerAdapter(this, getSupportFragmentManager());

        LinearLayout features = (LinearLayout) findViewById(R.id.features);
        LinearLayout navBar = (LinearLayout) findViewById(R.id.nav_bar);

        nextButton = (ImageButton) findViewById(R.id.intro_btn_next);
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (Button) findViewById(R.id.intro_btn_finish);

        indicator0 = (ImageView) this.findViewById(R.id.intro_indicator_0);
        indicator1 = (ImageView) this.findViewById(R.id.intro_indicator_1);
        indicator2 = (ImageView) this.findViewById(R.id.intro_indicator_2);
        indicator3 = (ImageView) this.findViewById(R.id.intro_indicator_3);
        indicator4 = (ImageView) this.findViewById(R.id.intro_indicator_4);
        indicator5 = (ImageView) this.findViewById(R.id.intro_indicator_5);
        indicator6 = (ImageView) this.findViewById(R.id.intro_indicator_6);
        indicator7 = (ImageView) this.findViewById(R.id.intro_indicator_7);
        indicator8 = (ImageView) this.findViewById(R.id.intro_indicator_8);
        ImageView indicator9 = (ImageView) this.findViewById(R.id.intro_indicator_9);

        // The array order must follow page order, because each index is compared with currentPage
        // below. If any of these ids is missing from intro_pager, findViewById returns null and
        // the loop below throws.
        indicators = new ImageView[] {indicator0, indicator1, indicator2, indicator3, indicator4, indicator5, indicator6, indicator7, indicator8, indicator9 };

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);

        // With currentPage 0, dot 0 gets indicator_selected and dots 1 to 9 get
        // indicator_unselected.
        for (int index = 0; index < indicators.length; index++) {
            indicators[index].setBackgroundResource(
                    (index == currentPage
                    ? R.drawable.indicator_selected
                    : R.drawable.indicator_unselected)
            );
        }
        pager.setPageTransformer(true, new IntroPageTransformer(8));

        // This resolved color is handed to the page-change listener together with navBar.
        int bgColor = ColorResolver.getColor(this, R.color.backgroundLight);

        // The ViewPager keeps one page on each side of the visible one alive, so a neighbouring
        // fragment may already have built its preview.
        pager.setOffscreenPageLimit(1);
        IntroPageChangeListener pageListener = new IntroPageChangeListener(this, navBar, bgColor);
        // Register the page change listener on the pager's listener list
        pager.addOnPageChangeListener(pageListener);

        // All three buttons share one listener class and are told apart by the second argument: 0
        // for next, 1 for skip, 2 for finish.
        nextButton.setOnClickListener(new IntroButtonListener(this, 0));
        skipButton.setOnClickListener(new IntroButtonListener(this, 1));
        finishButton.setOnClickListener(new IntroButtonListener(this, 2));
    }

    /**
     * One intro page: onCreateView builds its preview Tv into scrollcon, onResume shows it, and
     * onPause hides it again.
     */
    public static class IntroPageFragment extends Fragment {

        /**
         * Set in onCreateView from the section number and read again by onPause and onResume, so
         * it must be assigned before either of them runs.
         */
        public int mode;

        /**
         * Holds the single preview Tv; onPause and onResume look it up by R.id.tv and do nothing
         * while this is still null.
         */
        public LinearLayout scrollcon;

        /**
         * Inflates intro_fragment and sets the two labels from the arguments' "section_title" and
         * "section_SUBtitle" strings. It then maps the section number to mode and style, adds one
         * hidden Tv with id R.id.tv to scrollcon, and returns the inflated root.
         */
        @Override
        public final View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.intro_fragment, container, false);
            TextView titleView = (TextView) rootView.findViewById(R.id.section_label);
            titleView.setText(getArguments().getString("section_title"));

            TextView subtitleView = (TextView) rootView.findViewById(R.id.section_sublabel);
            subtitleView.setText(getArguments().getString("section_SUBtitle"));

            scrollcon =  (LinearLayout) rootView.findViewById(R.id.intro_list);

            int style;
            // 1111 shows a plain notification card, other values pick the expanded preview mode
            mode = 1111;
            // Sections 1 to 4 keep mode 1111 and differ only in style (0, 95, 2, 97). Section 0 and
            // any unknown number use mode 2, with style 0 and 2 respectively. Sections 5 to 9 pick
            // modes 0, 1, 3, 10 and 6, where style goes unused. For example, section 3 yields mode
            // 1111 with style 2.
            switch (getArguments().getInt("section_id")) {
                case 0:
                    mode = 2;
                    style = 0;
                    break;
                case 1:
                    style = 0;
                    break;
                case 2:
                    style = 95;
                    break;
                case 3:
                    style = 2;
                    break;
                case 4:
                    style = 97;
                    break;
                case 5:
                    mode = 0;
                    style = 0;
                    break;
                case 6:
                    mode = 1;
                    style = 0;
                    break;
                case 7:
                    mode = 3;
                    style = 0;
                    break;
                case 8:
                    mode = 10;
                    style = 0;
                    break;
                case 9:
                    mode = 6;
                    style = 0;
                    break;
                default:
                    mode = 2;
                    style = 2;
            }

            Context context = requireContext();
            switch (mode) {
                case 1111:

                    // These fields are assigned before init, so init sees them, style included.
                    // The expanded branch repeats the same defaults, so a change here usually
                    // belongs there as well.
                    Tv tv = new Tv(context);
                    tv.entries = new LinkedHashMap<>(16, 0.75F, false);
                    tv.animating = false;
                    tv.outlinePath = new Path();
                    tv.clipPath = new Path();
                    tv.borderPath = new Path();
                    tv.screenSize = new Point();
                    tv.animStartTime = 0L;
                    tv.pivotXFraction = 0.5F;
                    tv.pivotYFraction = 0.5F;
                    tv.progress = 0.0F;
                    tv.durationMs = 4000;
                    tv.effectAnimation = 0;
                    tv.lastFrameTime = 0L;
                    tv.activeIndex = -1;
                    tv.style = style;
                    tv.styleLoaded = true;
                    tv.stylePreview = true;
                    tv.animated = true;
                    tv.centered = false;
                    tv.initViews(context);
                    // Width stays MATCH_PARENT, but the height is replaced below by the card
                    // bounds truncated to int, so a height of 180.7 becomes 180.
                    LinearLayout.LayoutParams tvlps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    tv.setId(R.id.tv);
                    // Added hidden; onResume makes it visible, and onPause hides it again.
                    tv.setVisibility(View.GONE);

                    tv.setBackgroundColor(Color.TRANSPARENT);
                    tv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // The bounds are read before showNotification fills in the test content, and
                    // the layout height below uses these earlier bounds.
                    RectF bounds = tv.getBounds();
                    tv.showNotification(R.drawable.test_img, 0, "Test Notification", "this is a Dynamic Notch test");

                    tvlps.topMargin = 0;
                    tvlps.height = (int) bounds.height();

                    scrollcon.addView(tv, tvlps);
                    break;
                default:
                    // fullPreview is true only for mode 2 (section 0 or an unknown number) and switches
                    // full preview, outline clipping and the entry animation together.
                    boolean fullPreview = mode == 2;
                    Tv expandedTv = new Tv(context);
                    expandedTv.entries = new LinkedHashMap<>(16, 0.75F, false);
                    expandedTv.animating = false;
                    expandedTv.outlinePath = new Path();
                    expandedTv.clipPath = new Path();
                    expandedTv.borderPath = new Path();
                    expandedTv.screenSize = new Point();
                    expandedTv.animStartTime = 0L;
                    expandedTv.pivotXFraction = 0.5F;
                    expandedTv.pivotYFraction = 0.5F;
                    expandedTv.progress = 0.0F;
                    expandedTv.durationMs = 4000;
                    expandedTv.effectAnimation = 0;
                    expandedTv.lastFrameTime = 0L;
                    expandedTv.activeIndex = -1;
                    expandedTv.animated = true;
                    expandedTv.centered = true;
                    expandedTv.fullPreview = fullPreview;
                    expandedTv.clipToOutline = fullPreview;
                    expandedTv.animateIn = fullPreview;
                    // The Tv receives the same mode value that onPause and onResume switch on, and
                    // xStyleLoaded keeps it against the saved "xstyle", as in SaStyle's previews.
                    expandedTv.xStyleLoaded = true;
                    expandedTv.iconType = mode;
                    expandedTv.initViews(context);

                    expandedTv.setFullPreview(mode == 2);
                    expandedTv.setPreview(true);

                    expandedTv.setId(R.id.tv);

                    LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    expandedTv.setVisibility(View.GONE);
                    // The top margin and size come from the expanded bounds, truncated by the int
                    // casts. For example, a top of 24.0, a width of 300.5 and a height of 120.9
                    // give a margin of 24, a width of 300 and a height of 120.
                    RectF boundsExpanded = expandedTv.getBoundsExpanded();
                    tvlp.topMargin =(int) boundsExpanded.top;
                    expandedTv.setBackgroundColor(Color.TRANSPARENT);
                    expandedTv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    tvlp.width = (int) boundsExpanded.width();
                    tvlp.height = (int) boundsExpanded.height();

                    // Replaces the transparent background set above with black for mode 2, so this
                    // line must stay after that call.
                    if (mode == 2) expandedTv.setBackgroundColor(Color.BLACK);

                    scrollcon.addView(expandedTv, tvlp);
            }

            return rootView;
        }

        /**
         * Pauses, then hides this page's Tv. In card mode it also turns the overlay off; in other
         * modes it makes contentLayout invisible. It does nothing if onCreateView has not run or no
         * view with R.id.tv exists.
         */
        @Override
        public final void onPause() {
            super.onPause();
            if (scrollcon != null) {
                Tv tv = (Tv) scrollcon.findViewById(R.id.tv);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                    switch (mode) {
                        case 1111:
                            tv.setOverlayVisible(false);
                            break;
                        default:
                            View content = tv.contentLayout;
                            if (content != null) content.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Resumes and shows the Tv. In card mode the overlay is turned off and then on again; in
         * other modes the overlay is turned off and contentLayout goes invisible and then visible.
         * Each call therefore passes through the hidden state before the shown one.
         */
        @Override
        public final void onResume() {
            super.onResume();
            if (scrollcon != null) {
                Tv tv = (Tv) scrollcon.findViewById(R.id.tv);
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                    switch (mode) {
                        case 1111:
                            tv.setOverlayVisible(false);
                            tv.setOverlayVisible(true);
                            break;
                        default:
                            tv.setOverlayVisible(false);
                            View content = tv.contentLayout;
                            if (content != null) content.setVisibility(View.INVISIBLE);
                            content = tv.contentLayout;
                            if (content != null) content.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
