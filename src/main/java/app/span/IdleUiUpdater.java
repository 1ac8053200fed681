/*
 * Runs as a one-shot idle task on the main thread and fills one of two settings screens from saved
 * preferences. The mode passed in picks the routine, and the host activity is cast to the matching
 * screen type. The first routine reads a few flags, then shows or hides the data-access notice,
 * the support and subscription panels and a rating panel it builds in code. The second reads
 * dozens of values into the screen's fields and sets its checkboxes, chips, seek bars and colour
 * tints from them. It then collapses any expanded list that does not belong to the requested card,
 * shows that card, and re-registers the screen's broadcast receiver.
 */
package app.span;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.ui.SaCat;
import com.gartatra.notifications.ui.SaStyle;

import receivers.ActionReceiver;
import base.ThemedBaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prefs.PrefsHelper;
import com.gartatra.notifications.data.NotificationStore;

/** Idle-time batch that loads the saved preferences into the controls of its host screen. */
public final class IdleUiUpdater implements MessageQueue.IdleHandler {
    /**
     * Selects the routine: 0 runs refreshSettings, which casts host to SaCat, and any other value
     * runs refreshStyleSettings, which casts it to SaStyle. A host of the wrong type fails with a
     * ClassCastException on the first line of the chosen routine.
     */
    public final int mode;    // 0 = SaCat, otherwise SaStyle
    public final ThemedBaseActivity host;
    /**
     * Holds the host strongly until the idle handler is removed, which happens after its single
     * run because both routines return false.
     */
    public IdleUiUpdater(ThemedBaseActivity host, int mode) { this.host = host; this.mode = mode; }
    /**
     * Called by the message queue when it has no pending work; the boolean returned decides
     * whether this handler stays registered.
     */
    @Override public boolean queueIdle() {
        switch (mode) {
            case 0: return refreshSettings();            // SaCat
            default: return refreshStyleSettings();       // SaStyle
        }
    }

    // ===== SaCat: loads its state and shows the data-access and rating dialogs when due =====
    private boolean refreshSettings() {
        // Every field written below lives on the SaCat instance, so the rest of that screen sees
        // these values after this method returns.
        SaCat a = (SaCat) host;
        // isLifetime defaults to true when it was never saved, so with no stored value the
        // subscription panel further down stays hidden.
        a.hasSubscription = PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("isLifetime", true);
        PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("notch_seen",false);
        a.introSeen=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("intro_seen",false);
        PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("dataaccess_seen",false);
        a.isPremium=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("premium",false);
        a.isNotch=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("isnotch",false);
        a.isPremium=PrefsHelper.getPrefs(a).getBoolean("premium",false);
        a.seenPrivacy=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("isseen",false);
        a.userRated=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("user_rated",false);
        PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("notch_seen",false);
        a.introSeen=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("intro_seen",false);
        boolean seenDataAccess=PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("dataaccess_seen",false);
        // The data-access notice appears only once the intro has been seen and for as long as
        // dataaccess_seen is still false; what clears that flag is up to OkClickListener.
        if(a.introSeen&&!seenDataAccess) {

            // Inflates or reveals the dialog stub before its children are looked up, since the ids
            // below belong to that dialog.
            a.findViewById(R.id.ads_dialog_stub).setVisibility(View.VISIBLE);

            TextView header = (TextView) a.findViewById(R.id.flatDialogContent2);
            TextView bodyy = (TextView) a.findViewById(R.id.flatDialogContent);
            Button ok = (Button) a.findViewById(R.id.ok);
            Button cancel = (Button) a.findViewById(R.id.not_now);

            header.setText(a.getString(R.string.data_access_declaration_head));
            // Builds an HTML body from string resources: bold headings for collection and access,
            // each followed by its description paragraphs and separated by an underscore rule.
            String body = "<br><b>" + a.getString(R.string.data_collect) + ", " + a.getString(R.string.data_share) + ", " + a.getString(R.string.data_store) + ":</b><br><p></p><br><p>" + a.getString(R.string.nothing) + "</p><br><p>" + a.getString(R.string.nodata) + "</p><br><p></p><p>___________________</p><p></p><br><b>" + a.getString(R.string.data_access) + ":</b><br><p> </p><br><p>" + a.getString(R.string.data_access_des) + "</p><br>";

            // Inserts a line break after every period in the assembled markup, including periods
            // inside the resource texts, so "A. B." becomes "A.<br> B.<br>".
            String replaced = body.replace(".", ".<br>");

            // FROM_HTML_MODE_COMPACT separates block elements by a single newline; this overload
            // of fromHtml needs API 24 or later.
            bodyy.setText(Html.fromHtml(replaced, Html.FROM_HTML_MODE_COMPACT));
            // The cancel button is hidden, so the notice can only be dismissed through the OK
            // listener.
            cancel.setVisibility(View.GONE);
            ok.setText(a.getString(R.string.ok));

            // The second argument 1 is passed through unchanged to OkClickListener, which decides
            // what that value means.
            ok.setOnClickListener(new OkClickListener(a,1));


        }

        // When isnotch is false, the energy_ring label is replaced with the indicator-bar text.
        if (!a.isNotch)
            ((TextView) a.findViewById(R.id.energy_ring)).setText(a.getString(R.string.cat_indecate_bar));

        // Premium users never see the support panel; for others its visibility is left as the
        // layout set it.
        if (a.isPremium) {
            a.supportLayout.setVisibility(View.GONE);
        }

        // hasSubscription holds isLifetime, so the panel shows only for premium without a lifetime
        // purchase. For example, premium true and isLifetime false shows it, while premium true
        // and isLifetime true hides it.
        if (a.isPremium && !a.hasSubscription) {
            a.manageSubsLayout.setVisibility(View.VISIBLE);
        } else {
            a.manageSubsLayout.setVisibility(View.GONE);
        }

        // The rating panel shows after the privacy notice has been seen and until user_rated
        // becomes true; otherwise the else branch hides it.
        if (a.seenPrivacy && !a.userRated) {
            a.rateLayout.setVisibility(View.VISIBLE);

            TextView header = (TextView) a.findViewById(R.id.rate_flatDialogContent2);
            TextView bodyy = (TextView) a.findViewById(R.id.rate_flatDialogContent);

            Button ok = (Button) a.findViewById(R.id.rate_ok);
            LinearLayout contentLayout = (LinearLayout) a.findViewById(R.id.innerlayout);
            // Clears earlier children so that running this again does not stack a second rating
            // bar, text and review field.
            contentLayout.removeAllViews();
            header.setText(a.getString(R.string.donaterate));
            bodyy.setText(a.getString(R.string.encourageme));

            // The dimension is converted to whole pixels and used as top and bottom padding of the
            // rating bar.
            int margin = a.getResources().getDimensionPixelOffset(R.dimen.settings_margin);
            // Five stars with step 1, so the listener only ever sees whole ratings from 1 to 5, or
            // 0 when cleared.
            RatingBar ratingBar = new RatingBar(a);
            ratingBar.setPadding(0, margin, 0, margin);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1.0f);
            ratingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(ratingBar);

            // Feedback line under the stars in the danger colour; its text is left empty here and
            // is filled in by RatingChangeListener.
            TextView ratingtextView = new TextView(a);
            ratingtextView.setLines(1);
            ratingtextView.setTextSize(16);
            ratingtextView.setCompoundDrawablePadding(15);
            ratingtextView.setPadding(0, 10, 0, 10);
            ratingtextView.setTextColor(a.getColor(R.color.danger));
            ratingtextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(ratingtextView);

            // The review field starts hidden; RatingChangeListener receives it and controls when
            // it appears.
            EditText review = new EditText(a);
            review.setLines(1);
            review.setPadding(10, 10, 10, 10);
            review.setHint("Review (optional)");
            review.setHintTextColor(a.getColor(R.color.secondary_text));
            review.setBackgroundResource(R.drawable.border_rect_gray_slim);
            review.setVisibility(View.GONE);
            contentLayout.addView(review);
            // These SaCat fields are reset before the listeners are attached, so the listeners
            // always start from rating 10 and lowRating false.
            a.rating = 10;
            a.lowRating = false;


            // Wires the rating bar to the feedback text and review field created above.
            ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(a,ratingtextView,review));

            // The OK button reads the rating bar through RateOkClickListener; 0 is passed through
            // unchanged.
            ok.setOnClickListener(new RateOkClickListener(a,ratingBar,0));

        } else {
            // Hides the whole rating panel when the privacy notice has not been seen or the user
            // already rated.
            a.rateLayout.setVisibility(View.GONE);
        }

        // Returning false tells MessageQueue to drop this handler, so the routine runs once per
        // registration.
        return false;
    }

    // ===== SaStyle: loads its preferences into the controls and opens the requested card =====
    private boolean refreshStyleSettings() {
        // Every field read or written below lives on the SaStyle host; cardKind must already be
        // set, because it is compared by equals before the null check further down.
        SaStyle a = (SaStyle) host;
        // Captured here and used only at the end, where it is unregistered and registered again.
        ActionReceiver actionReceiver = a.actionReceiver;
        // A hinge-angle sensor marks the device as foldable; only then is the screen shape
        // checked.
        a.isFoldDevice = a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);

        if (a.isFoldDevice) {

            Display display;
            WindowManager windowService = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
            display = windowService.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);

            // True when height minus width exceeds half the width, meaning the real screen is
            // taller than 1.5 times its width. For example, 1080 by 2400 gives 1320 > 540, so
            // isFoldipend is set; it is never reset to false here.
            if (point.y - point.x > point.x / 2)
                a.isFoldipend = true;

        }


        // The rotation value fetched through this manager is not kept.
        WindowManager winmgr = (WindowManager) a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        winmgr.getDefaultDisplay().getRotation();
        DisplayMetrics display= a.getResources().getDisplayMetrics();

        int pixelWidth=display.widthPixels;
        // Converts the screen width from pixels to dp. For example, 1080 px at density 2.625 gives
        // 411, which becomes the width seek bar's maximum.
        int width=(int)(pixelWidth/a.getResources().getDisplayMetrics().density);

        // The maximum must be set before setProgress below, because a seek bar clamps progress to
        // its current maximum.
        a.widthSeekBar.setMax(width);

        // Starts false on every run and turns true only when display_mode is rewritten below.
        a.displayModeChanged = false;

        // Keeps the stored value from before any forced change; the branches below compare against
        // it.
        a.displayMode= PrefsHelper.getInt(a,"display_mode",0);
        // Style-related cards need the display mode they preview
        if (a.cardKind.equals("style") || a.cardKind.equals("sizeandplace") || a.cardKind.equals("customize") || a.cardKind.equals("effect"))
            if(a.displayMode!=0){
                // The style, size-and-place, customize and effect cards preview display mode 0, so
                // a different stored mode is overwritten and NotificationStore.notifySettingsChanged is called
                // with the application context.
                a.displayModeChanged = true;
                PrefsHelper.getPrefs(a.getApplicationContext()).edit().putInt("display_mode", 0).apply();
                NotificationStore.getInstance().notifySettingsChanged(a.getApplicationContext());
            }
        // The xstyle card forces display mode 1 in the same way.
        if (a.cardKind.equals("xstyle"))
            if(a.displayMode!=1){
                a.displayModeChanged = true;
                PrefsHelper.getPrefs(a.getApplicationContext()).edit().putInt("display_mode", 1).apply();
                NotificationStore.getInstance().notifySettingsChanged(a.getApplicationContext());
            }

        a.alignEnds= PrefsHelper.getBoolean(a,"isnotch",false);
        // Reads display_mode again after the possible forced write instead of reusing displayMode;
        // it drives the displayModeMini, displayModeExpa and displayModePrio radios.
        a.displayModeChoice= PrefsHelper.getInt(a,"display_mode",0);
        a.premium= PrefsHelper.getBoolean(a,"premium",false);
        a.screenMode= PrefsHelper.getInt(a,"runstate",0);
        a.repeaterProgress= PrefsHelper.getInt(a,"reminderTime",8);
        a.expandedProgress= PrefsHelper.getInt(a,"expandedSizeCustom",200);
        PrefsHelper.getPrefs(a.getApplicationContext()).getInt("reminderLimit",0);
        a.cornersMode= PrefsHelper.getPrefs(a.getApplicationContext()).getInt("expanded_corners",1);
        a.repeaterEnabled= PrefsHelper.getBoolean(a,"isReminder",false);
        PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("isseen",false);
        a.tickerEnabled= PrefsHelper.getPrefs(a.getApplicationContext()).getBoolean("isticker",true);
        a.coverEnabled= PrefsHelper.getBoolean(a,"iscover",false);
        a.dontHideClockEnabled= PrefsHelper.getBoolean(a,"showclock",true);
        a.focusEnabled= PrefsHelper.getBoolean(a,"isblur",false);
        a.clearNotiEnabled= PrefsHelper.getBoolean(a,"isclearNoti",false);
        a.restrictLandscapeEnabled= PrefsHelper.getBoolean(a,"dontInLandscape",false);
        a.followDndEnabled= PrefsHelper.getBoolean(a,"folowDnd",false);
        a.blurOnLockEnabled= PrefsHelper.getBoolean(a,"isBlurOnLock",false);
        a.iconOnlyEnabled= PrefsHelper.getBoolean(a,"icononly",false);
        a.autoExpandEnabled= PrefsHelper.getBoolean(a,"isauto",false);
        a.displayWhenChoice= PrefsHelper.getInt(a,"display_when",0);
        a.coloringMode= PrefsHelper.getInt(a,"coloring_mode",1);
        a.expandedCornersProgress= PrefsHelper.getInt(a,"manual_radius",20);
        a.textSizeTitleProgress= PrefsHelper.getInt(a,"textsizeTitle",14);
        a.textSizeDesProgress= PrefsHelper.getInt(a,"textsizeDes",12);
        a.textSizeButtonProgress= PrefsHelper.getInt(a,"textsizeBut",14);
        PrefsHelper.getPrefs(a.getApplicationContext()).getInt("effect_placment",1);
        a.effectPlacmentTemp= PrefsHelper.getPrefs(a.getApplicationContext()).getInt("effect_placment_temp",1);
        a.autoExpandLockEnabled= PrefsHelper.getBoolean(a,"isautoOnLock",false);
        a.effectExpandEnabled= PrefsHelper.getBoolean(a,"effectExpand",false);
        a.billShapeEnabled= PrefsHelper.getBoolean(a,"isBillShape",false);
        a.animateImageEnabled= PrefsHelper.getBoolean(a,"animateImage",true);
        a.borderedActionsEnabled= PrefsHelper.getBoolean(a,"actionsBordered",true);

        a.showOnAod= PrefsHelper.getBoolean(a,"showOnAod",false);

        a.mixerEnabled= PrefsHelper.getBoolean(a,"isMixer",false);
        a.replacerEnabled= PrefsHelper.getBoolean(a,"isreplacer",false);
        a.notificationsEnabled= PrefsHelper.getBoolean(a,"isnotifications",true);
        a.chargerEnabled= PrefsHelper.getBoolean(a,"ischarger",false);
        a.ringerEnabled= PrefsHelper.getBoolean(a,"isringer",false);
        a.musicerEnabled= PrefsHelper.getBoolean(a,"ismusicer",false);

        a.timingMode= PrefsHelper.getInt(a,"timing",14);
        // premium_tested defaults to 0; later, a value above 2 hides the test notifications
        // button.
        a.premiumTestCount= PrefsHelper.getInt(a,"premium_tested",0);

        a.effectType= PrefsHelper.getInt(a,"effect",2);
        a.animationMode= PrefsHelper.getInt(a,"animation",1);
        a.clickMode= PrefsHelper.getInt(a,"clickToExpand",0);
        a.sizeMode= PrefsHelper.getInt(a,"size",0);
        a.widthProgress= PrefsHelper.getInt(a,"wsize",0);
        a.heightProgress= PrefsHelper.getInt(a,"hsize",0);
        // expandedSize defaults to 3, which checks expandedSizeDynamicRadio among the four size chips.
        a.expandedSizeMode= PrefsHelper.getInt(a,"expandedSize",3);
        a.placingMode= PrefsHelper.getInt(a,"placing",0);
        a.styleSelected= PrefsHelper.getInt(a,"ticker_style",2);
        a.xstyleSelected= PrefsHelper.getInt(a,"xstyle",1);
        a.fstyleSelected= PrefsHelper.getInt(a,"fstyle",1);
        a.lightingTarget= PrefsHelper.getInt(a,"apply_lighting_color",0);
        a.gravityMode= PrefsHelper.getInt(a,"notch_position",0);
        a.alignEnds= PrefsHelper.getBoolean(a,"isnotch",false);

        // uiReady stays false while the controls below are set from code and becomes true only
        // after that, just before refreshPreviews.
        a.uiReady = false;

        // The access flag comes from the static tas.serviceConnected at this moment; it is not watched
        // for changes.
        boolean accessGranted = tas.serviceConnected;
        boolean notification = a.checkNotificationAccess(true);
        // All five access-needed hints share one rule: hidden when access is granted, shown
        // otherwise.
        a.findViewById(R.id.accessneeded1).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        a.findViewById(R.id.accessneeded2).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        a.findViewById(R.id.accessneeded3).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        a.findViewById(R.id.accessneeded4).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        a.findViewById(R.id.accessneeded5).setVisibility(accessGranted ? View.GONE : View.VISIBLE);

        // The ticker switch and its summary text follow isticker, which defaults to true.
        if (a.tickerEnabled){
            a.enableTickerSwitch.setChecked(true);
            a.enabledState.setText(a.getString(R.string.enabled));}
        else{
            a.enableTickerSwitch.setChecked(false);
            a. enabledState.setText(a.getString(R.string.disabled));
        }
        a.grantStatusCheck.setChecked(accessGranted);

        // The box is checked only when checkSelfPermission returns 0, the value of
        // PackageManager.PERMISSION_GRANTED.
        int grantResult = androidx.core.content.ContextCompat.checkSelfPermission(a, Manifest.permission.POST_NOTIFICATIONS);
        a.grantNotiSwitch.setChecked(grantResult == 0);

        int phoneGrantResult = androidx.core.content.ContextCompat.checkSelfPermission(a, Manifest.permission.READ_PHONE_STATE);
        a.grantPhone.setChecked(phoneGrantResult == 0);

        // Defaults to true, so if canDrawOverlays throws, the overlay box is shown as granted.
        boolean canDrawOverlaysVar = true;
        try { canDrawOverlaysVar = Settings.canDrawOverlays(a); } catch (Throwable t) {}
        a.grantOverlaySwitch.setChecked(canDrawOverlaysVar);
        a.grantAccessibilitySwitch.setChecked(accessGranted);
        a.grantAccessSwitch.setChecked(notification);
        a.replacerCheck.setChecked(a.replacerEnabled);
        a.chargerCheck.setChecked(a.chargerEnabled);
        a.notificationsCheck.setChecked(a.notificationsEnabled);
        a.ringerCheck.setChecked(a.ringerEnabled);
        a.musicerCheck.setChecked(a.musicerEnabled);
        a.coverCheck.setChecked(a.coverEnabled);
        a.dontHideClockCheck.setChecked(a.dontHideClockEnabled);
        a.autoExpandCheck.setChecked(a.autoExpandEnabled);
        a.autoExpandLockCheck.setChecked(a.autoExpandLockEnabled);
        a.showOnAodCheck.setChecked(a.showOnAod);
        a.effectExpandCheck.setChecked(a.effectExpandEnabled);
        a.billShapeCheck.setChecked(a.billShapeEnabled);
        a.animateImageCheck.setChecked(a.animateImageEnabled);
        a.borderedActionsCheck.setChecked(a.borderedActionsEnabled);
        a.focusCheck.setChecked(a.focusEnabled);
        a.clearNotiCheck.setChecked(a.clearNotiEnabled);
        a.restrictLandscapeCheck.setChecked(a.restrictLandscapeEnabled);
        a.blurOnLockCheck.setChecked(a.blurOnLockEnabled);
        a.followDndCheck.setChecked(a.followDndEnabled);
        a.iconOnlyCheck.setChecked(a.iconOnlyEnabled);
        a.repeaterCheck.setChecked(a.repeaterEnabled);
        // Exactly one size chip is checked for width values 0, 1 or 2, and none for any other
        // value.
        a.sizeNotchRadio.setChecked(a.sizeMode==0);
        a.sizeStatusRadio.setChecked(a.sizeMode==1);
        a.sizeStatus2Radio.setChecked(a.sizeMode==2);
        a.hsizeSettings.setVisibility(View.GONE);
        a.sizeNotchSettings.setVisibility(View.GONE);
        // Size 0 shows sizeNotchSettings and size 2 shows hsizeSettings; any other size leaves both
        // hidden from the lines above.
        if(a.sizeMode==0)
            a.sizeNotchSettings.setVisibility(View.VISIBLE);
        else if(a.sizeMode==2)
            a.hsizeSettings.setVisibility(View.VISIBLE);
        a.expandedSizeStandardRadio.setChecked(a.expandedSizeMode==0);
        a.expandedSizeLargeRadio.setChecked(a.expandedSizeMode==1);
        a.expandedSizeCustomRadio.setChecked(a.expandedSizeMode==2);
        a.expandedSizeDynamicRadio.setChecked(a.expandedSizeMode==3);

        // Only the custom size (value 2) shows expandedSeekBar; every other layout hides it.
        if(a.expandedSizeMode==2)
        {a.expandedSeekBar.setProgress(a.timingMode);a.expandedSeekBar.setVisibility(View.VISIBLE);
            a.expandedSeekBar.setVisibility(View.VISIBLE);
        }
        else {
            a.expandedSeekBar.setVisibility(View.GONE);
            a.expandedSeekBar.setVisibility(View.GONE);}


        // Runs on every path, so expandedSeekBar ends with expandedProgress (default 200) as its progress.
        a.expandedSeekBar.setProgress(a.expandedProgress);
        // A stored 0 means automatic and shows the auto-detect label; any other value shows the
        // number, for example 24 shows "24".
        String widthText= a.widthProgress != 0? a.widthProgress  +"": a.getString(R.string.auto_detect) ;

        a.widthDes.setText(widthText);
        a.widthSeekBar.setProgress(a.widthProgress);
        String heightText= a.heightProgress != 0? a.heightProgress +"": a.getString(R.string.auto_detect) ;

        a.heightDes.setText(heightText);
        a.heightSeekBar.setProgress(a.heightProgress);
        a.expandedCornersSeekBar.setProgress( a.expandedCornersProgress);
        a.textSizeTitleSeekBar.setProgress( a.textSizeTitleProgress);
        a.textSizeDesSeekBar.setProgress(a.textSizeDesProgress);
        a.textSizeButtonSeekBar.setProgress( a.textSizeButtonProgress);
        // timing 1 selects cancel-after mode: the chip is unchecked, the timer controls are hidden
        // and the summary shows "8". Any other value, such as the default 14, shows the timer set
        // to that value.
        a.timingBriefRadio.setChecked( a.timingMode != 1);
        String timeCircle = a.getString(R.string.timing_brief, a.timingMode + "");
        if(a.timingMode!=1){
            a.timingSeekBar.setProgress(a.timingMode );
            a.timingSeekBar.setVisibility(View.VISIBLE);
            a.timingSeekBarAdjust.setVisibility(View.VISIBLE);
        }
        else {
            // With timing 1, the summary is built from the literal "8" instead of the stored
            // value.
            timeCircle =a.getString(R.string.timing_brief, "8");
            a.timingSeekBar.setVisibility(View.GONE);
            a.timingSeekBarAdjust.setVisibility(View.GONE);}

        a.timingBriefRadio.setText(timeCircle);
        a.timingPermanentRadio.setChecked( a.timingMode == 1);
        a.reminderTimeSeekBar.setProgress(a.repeaterProgress);


        // The reminder summary embeds reminderTime, which defaults to 8.
        String reminderRepeaterText = a.getString(R.string.repeater_des, a.repeaterProgress + "");
        a.repeaterDes.setText(reminderRepeaterText);

        // Effect values map to chips as 0 none, 1 single, 2 edge, 3 always and 4 shake; the
        // default 2 checks effectEdgeButton.
        a.effectNoneRadio.setChecked( a.effectType==0);
        a.effectGlowRadio.setChecked(  a.effectType==1);
        a.effectBorderRadio.setChecked( a.effectType==3);
        a.effectEdgeButton.setChecked( a.effectType==2);
        a.effectShakeRadio.setChecked( a.effectType==4);
        a.animationEmersionRadio.setChecked( a.animationMode==1);
        a.animationSmoothRadio.setChecked( a.animationMode==0);
        a.animationUrgentRadio.setChecked( a.animationMode==2);
        a.clickExpandRadio.setChecked( a.clickMode==0);
        a.clickOpenRadio.setChecked( a.clickMode==1);
        // Placement values map as 0 bottom, 1 right, 3 camera punch, 4 above content, 5 centre
        // text, 6 top and 7 left; a stored 2 leaves every chip unchecked.
        a.placingConnectedRadio.setChecked( a.placingMode==0);
        a.placingSeparatedRadio.setChecked( a.placingMode==1);
        a.placingBottomRadio.setChecked( a.placingMode==7);
        a.placingBellowRadio.setChecked(a.placingMode==3);
        a.placingWithinRadio.setChecked(a.placingMode==5);
        a.placingEdgeRadio.setChecked(a.placingMode==4);
        a.placingStatusbarRadio.setChecked(a.placingMode==6);
        a.latestRadio.setChecked( !a.mixerEnabled);
        a.mixerRadio.setChecked( a.mixerEnabled);
        // Defaults are ARGB ints: -16777216 is opaque black and -1 is opaque white; the subtitle
        // defaults to a light grey parsed from hex.
        int bgColor = PrefsHelper.getPrefs(a.getApplicationContext()).getInt("tk_back_color", -16777216);
        int iconTint = PrefsHelper.getInt(a,"tk_icontint_color",-1);
        int titleColor = PrefsHelper.getInt(a,"tk_title_color",-1);
        int subtitleColor = PrefsHelper.getPrefs(a.getApplicationContext()).getInt("tk_subtitle_color", Color.parseColor("#c2c2c2"));
        int strokeColor = PrefsHelper.getInt(a,"tk_border_color",-16777216);
        int ledColor = PrefsHelper.getInt(a,"tk_led_color",-1);
        a. backColorChip.setChipIconTint(a.buildColorStates(bgColor));
        a.iconTintChip.setChipIconTint(a.buildColorStates(iconTint));
        a.titleColorChip.setChipIconTint(a.buildColorStates(titleColor));
        a.subtitleColorChip.setChipIconTint(a.buildColorStates(subtitleColor));
        a.borderColorChip.setChipIconTint(a.buildColorStates(strokeColor));
        // Both border chips show the same border colour.
        a.borderColor2Chip.setChipIconTint(a.buildColorStates(strokeColor));
        a.ledColorChip.setChipIconTint(a.buildColorStates(ledColor));
        a.  lightingNothingChip.setChecked( a.lightingTarget==0);
        a.  lightingIconTintChip.setChecked( a.lightingTarget==1);
        a.  lightingBackChip.setChecked( a.lightingTarget==3);
        a.    lightingBorderChip.setChecked( a.lightingTarget==2);
        a.   lightingLedChip.setChecked( a.lightingTarget==4);
        // The shape option shows only when notch_position is 0.
        a.billShapeCheck.setVisibility(a.gravityMode==0? View.VISIBLE:View.GONE);
        a.screenOnRadio.setChecked( a.screenMode==0);
        a.screenOffRadio.setChecked( a.screenMode==1);
        a.screenBothRadio.setChecked( a.screenMode==2);
        a.expandedCornersCurvedRadio.setChecked( a.cornersMode==0);
        a.expandedCornersScreenRadio.setChecked( a.cornersMode==1);
        a.expandedCornersSettings.setVisibility( a.cornersMode==0? View.VISIBLE:View.GONE);
        a.displayModeMiniRadio.setChecked( a.displayModeChoice==0);
        a.displayModeExpaRadio.setChecked( a.displayModeChoice==1);
        a.displayModePrioRadio.setChecked( a.displayModeChoice==2);
        // Only two auto-off values exist, 0 and 1; anything else leaves both chips unchecked.
        a.displayWhenOnceRadio.setChecked( a.displayWhenChoice==0);
        a.displayWhenRepeatRadio.setChecked( a.displayWhenChoice==1);
        a.effectsNotchRadio.setChecked( a.effectPlacmentTemp==0);
        a.effectsNotiRadio.setChecked( a.effectPlacmentTemp==1);
        a.coloringClassicRadio.setChecked( a.coloringMode==0);
        a.coloringCustomRadio.setChecked( a.coloringMode==1);
        a.coloringYouRadio.setChecked( a.coloringMode==2);
        // The four tint chips are visible only in colouring mode 1, the coloringCustomRadio choice;
        // modes 0 and 2 hide them.
        if(a.coloringMode!=1)
        { a. backColorChip.setVisibility(View.GONE);
            a.iconTintChip.setVisibility(View.GONE);
            a.titleColorChip.setVisibility(View.GONE);
            a.subtitleColorChip.setVisibility(View.GONE);
        }else {
            a.backColorChip.setVisibility(View.VISIBLE);
            a.iconTintChip.setVisibility(View.VISIBLE);
            a.titleColorChip.setVisibility(View.VISIBLE);
            a.subtitleColorChip.setVisibility(View.VISIBLE);
        }
        // A null PowerManager counts as already ignoring optimizations, so dozeModeOffRadio gets
        // checked.
        PowerManager pm = (PowerManager) a.getApplication().getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = pm == null || pm.isIgnoringBatteryOptimizations("com.gartatra.notifications");
        // Only one of the two is set checked here; neither is unchecked explicitly, so they rely
        // on their group or initial state.
        if (isIgnoringBatteryOptimizations)
            a.dozeModeOffRadio.setChecked(true);
        else
            a.dozeModeOnRadio.setChecked(true);


        // The test button hides after more than two recorded tests, or below for any premium user.
        if(a.premiumTestCount>2)
            a.testLayout.setVisibility(View.GONE);
        a.uiReady = true;



        // Runs after uiReady becomes true, with every field and control above already set.
        a.refreshPreviews(false);
        if(a.premium)
            a.testLayout.setVisibility(View.GONE);
        a.coloringYouRadio.setText(a.getString(R.string.coloring_mode_you)+" "+a.getString(R.string.coloring_mode_you_s));
        // Premium-only options carry the premium badge for free users
        a.replacerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        // Passing 0 as a drawable id clears the end icon, so premium users see no badge and others
        // see the premium drawable.
        a.showOnAodCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.autoExpandLockCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.effectEdgeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.effectShakeRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.screenBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.screenOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.repeaterCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.chargerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.musicerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.coloringYouRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.effectsNotchRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.timingPermanentRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.animationUrgentRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.clearNotiCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.mixerRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);
        a.displayWhenRepeatRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, a.premium?0:R.drawable.premium, 0);

        // Manufacturer names are compared ignoring case; the last flag also matches a second
        // spelling.
        String brand = Build.MANUFACTURER;
        boolean samsung = brand.equalsIgnoreCase("samsung");
        boolean pixel = brand.equalsIgnoreCase("pixel")||brand.equalsIgnoreCase("google");
        boolean realme = brand.equalsIgnoreCase("realme");
        boolean oneplus = brand.equalsIgnoreCase("oneplus");
        boolean xiaomi = brand.equalsIgnoreCase("xiaomi");
        boolean poco = brand.equalsIgnoreCase("poco");

        if(xiaomi||poco||realme) a.findViewById(R.id.show_on_aod).setVisibility(View.GONE);
        if(samsung||pixel||oneplus) a.findViewById(R.id.show_on_aod).setVisibility(View.VISIBLE);
        else a.findViewById(R.id.show_on_aod).setVisibility(View.GONE);
        a.findViewById(R.id.show_on_aod).setVisibility(View.GONE);

        a. alertCard = (TextView) a.findViewById(R.id.alertCard);

        // Other vendors get a hint about background restrictions with a link
        if(!samsung&&!pixel) {
            // For manufacturers outside the first two flags, builds a hint whose second line holds
            // a site name that becomes the clickable part.
            String text = "-" + a.getString(R.string.allowinback) + " \n" + a.getString(R.string.allowinback_des, "dontkillmyapp.com");
            Pattern pattern = Pattern.compile("dontkillmyapp.com");
            Matcher matcher = pattern.matcher(text);
            int start, end;
            // The span bounds come from the first regex match of the site name; in the pattern the
            // dot matches any character.
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            } else {
                // If no match is found, indexOf gives the plain-text position, or -1 when absent.
                start = text.indexOf("dontkillmyapp.com");
                end = start + 16;
            }

            a. alertCard.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(text);

            // The 3 is passed through to LinkClickSpan, which handles the tap.
            LinkClickSpan clickableSpan = new LinkClickSpan(a,3);
            // A start of -1 makes setSpan throw IndexOutOfBoundsException, and the catch then
            // spans the text from 0 up to one character before its end.
            try{
                ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                a.alertCard .setText(ss);}catch (IndexOutOfBoundsException e){ ss.setSpan(clickableSpan, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                a.alertCard.setText(ss);}
            // LinkMovementMethod is required for the clickable span to receive taps; the
            // transparent highlight removes the press flash.
            a.alertCard.setMovementMethod(LinkMovementMethod.getInstance());
            a.alertCard.setHighlightColor(Color.TRANSPARENT);
            a.alertCard.setLinkTextColor(a.getColor(R.color.colorPrimary));


    }

        // A local view distinct from the alertCard field, looked up by the focus description id.
        TextView alertCard = (TextView) a.findViewById(R.id.focus_des);
        WindowManager windowManager = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        // True only on API 31 or later when the window manager reports cross-window blur as
        // enabled.
        boolean crossWindowBlur = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) && windowManager.isCrossWindowBlurEnabled();

        if(crossWindowBlur) {
            a.focusCheck.setVisibility(View.VISIBLE);
            alertCard.setVisibility(View.VISIBLE);
            alertCard.setText(a.getString(R.string.focus_des));
        }
        else {
            // The blur option stays visible either way; only the description changes, to the dim
            // wording.
            a.focusCheck.setVisibility(View.VISIBLE);
            alertCard.setVisibility(View.VISIBLE);
            alertCard.setText(a.getString(R.string.focus_des_dim));
        }

        // The system setting is read only for the first manufacturer flag, with a default of 0;
        // any exception leaves the alert hidden.
        try{
            boolean isEdgeLightingEnabled = false;
            if (samsung)
                isEdgeLightingEnabled = Settings.System.getInt(a.getApplicationContext().getContentResolver(), "edge_lighting", 0) == 1;

            if (isEdgeLightingEnabled) {
                TextView replacer_alert = (TextView) a.findViewById(R.id.replacer_brief_alert);
                replacer_alert.setVisibility(View.VISIBLE);

            }}catch (Exception e){}


        // The AOD label is formatted with the manufacturer name; any exception from formatting
        // leaves the layout text.
        try {
            a.showOnAodCheck.setText(a.getString(R.string.show_on_aod,brand));
        }catch (Exception e){

        }

        // Everything from here to the card lookup runs only when cardKind is set.
        if(!(a.cardKind==null)){

        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        a.getResources().getDimensionPixelSize( R.dimen.padding);
        a.getResources().getDimensionPixelSize( R.dimen.vertical_margin);
        // Reveals the main section for the requested card; unknown kinds, including activities,
        // show nothing here.
        switch (a.cardKind) {

            case "app_permissions":
                a.findViewById(R.id.app_permissions_main) .setVisibility(View.VISIBLE);
                   break;
            case "style":
                a.findViewById(R.id.style_main) .setVisibility(View.VISIBLE);
                break;
            case "xstyle":
                a.findViewById(R.id.xstyle_main) .setVisibility(View.VISIBLE);
                break;
            case "fstyle":
                a.findViewById(R.id.fstyle_main) .setVisibility(View.VISIBLE);
                break;
            case "display_mode":
                a.findViewById(R.id.display_mode_main) .setVisibility(View.VISIBLE);
                break;
            case "customize":
                a.findViewById(R.id.customize_main) .setVisibility(View.VISIBLE);
                break;
            case "effect":
                a.findViewById(R.id.effect_main) .setVisibility(View.VISIBLE);
                break;
            case "sizeandplace":
                a.findViewById(R.id.sizeandplace_main) .setVisibility(View.VISIBLE);
                break;
            case "settings":
                a.findViewById(R.id.settings_main) .setVisibility(View.VISIBLE);
                break;
            case "events":
                a.findViewById(R.id.events_main) .setVisibility(View.VISIBLE);
                break;


            default:
                break;
        }


        // Collapses the expanded styles list unless the style card is the one requested: its
        // container is emptied, the list is hidden and its header is reset.
        if (a. styleList.getVisibility() == View.VISIBLE&& !a.cardKind.equals("style"))
                    {
                        a.styleList.removeAllViews();
                        a. styleList.setVisibility(View.GONE);
                        // Keeps the header's start drawable and puts a down arrow at the end,
                        // marking the list as collapsed.
                        a.stylesDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(a.stylesDisc.getCompoundDrawablesRelative()[0],null,a.getDrawable(R.drawable.ic_arrow_down),null);
                        String currentText = a.stylesDisc.getText().toString();
                        // replace removes every "·" in the label, not only the leading one that
                        // triggered this.
                        if(currentText.startsWith("·")) {
                            a.stylesDisc.setText(currentText.replace("·",""));

                        }
                    }

        if (a.xstyleList.getVisibility() == View.VISIBLE&& !a.cardKind.equals("xstyle"))
            {
                a.xstyleList.removeAllViews();
               a.xstyleList.setVisibility(View.GONE);
                a.xstylesDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(a.xstylesDisc.getCompoundDrawablesRelative()[0],null,a.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = a.xstylesDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    a.xstylesDisc.setText(currentText.replace("·",""));

                }
            }
        if (a.fstyleList.getVisibility() == View.VISIBLE&& !a.cardKind.equals("fstyle"))
            {
                a.fstyleList.removeAllViews();
                a.fstyleList.setVisibility(View.GONE);
                a.pacstylesDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(a.pacstylesDisc.getCompoundDrawablesRelative()[0],null,a.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = a.pacstylesDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    a.pacstylesDisc.setText(currentText.replace("·",""));

                }
            }
        if (a.eventsCard.getVisibility() == View.VISIBLE&& !a.cardKind.equals("events"))
            {
                   a.ringerPreview.removeAllViews();
                   a.musicPreview.removeAllViews();
                   a.notificationsPreview.removeAllViews();
                   a.chargerPreview.removeAllViews();
                    a.eventsCard.setVisibility(View.GONE);
                    a.testersDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(a.testersDisc.getCompoundDrawablesRelative()[0],null,a.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = a.testersDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    a.testersDisc.setText(currentText.replace("·",""));

                }
            }
        // The other section is hidden unless the requested card is activities; no previews are
        // cleared for it.
        if (a.activitiesCard.getVisibility() == View.VISIBLE&& !a.cardKind.equals("activities"))
            {
                a.activitiesCard.setVisibility(View.GONE);
            }
        // Clears all four effect previews before hiding the effect tree, so their views are
        // rebuilt when it is opened again.
        if (a.effectCard.getVisibility() == View.VISIBLE && !a.cardKind.equals("effect")) {
                a.effectShakePreview.removeAllViews();
                a.effectEdgePreview.removeAllViews();
                a.effectBorderPreview.removeAllViews();
                a.effectGlowPreview.removeAllViews();
                a.effectCard.setVisibility(View.GONE);
                a. effectDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(a.effectDisc.getCompoundDrawablesRelative()[0],null,a.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = a.effectDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    a.effectDisc.setText(currentText.replace("·", ""));
                }

            }

        // Cards are found by tag, made from the card kind plus "_card", for example "effect"
        // becomes "effect_card".
        View linearLayoutCard = a.findViewById(R.id.setting_content);
        // Find the card by its tag and show it
        LinearLayout cardView = (LinearLayout) linearLayoutCard.findViewWithTag(a.cardKind.concat("_card"));

            // The card is shown without a null check, so a kind with no tagged card throws here.
            cardView.setVisibility(View.VISIBLE);
        }


            // Unregistering first avoids a second registration of the same receiver; if it was
            // never registered, the exception is ignored.
            try {a.unregisterReceiver(actionReceiver);} catch (Exception ignored) {}
            try {

                // The filter listens for a single custom action, the only one this receiver is
                // registered for here.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.gartatra.notifications.fk");
                // On API 33 and later the receiver is registered as not exported, so only
                // broadcasts from inside the app reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    a.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                else
                    a.registerReceiver(actionReceiver, intentFilter);

            } catch (Exception ignored) {
            }

        // Returning false removes this idle handler after one pass, as in the other routine.
        return false;
    }


}
