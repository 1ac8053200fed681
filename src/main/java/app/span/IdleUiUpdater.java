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
        SaCat screen = (SaCat) host;
        // isLifetime defaults to true when it was never saved, so with no stored value the
        // subscription panel further down stays hidden.
        screen.hasSubscription = PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("isLifetime", true);
        PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("notch_seen",false);
        screen.introSeen=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("intro_seen",false);
        PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("dataaccess_seen",false);
        screen.isPremium=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("premium",false);
        screen.isNotch=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("isnotch",false);
        screen.isPremium=PrefsHelper.getPrefs(screen).getBoolean("premium",false);
        screen.seenPrivacy=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("isseen",false);
        screen.userRated=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("user_rated",false);
        PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("notch_seen",false);
        screen.introSeen=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("intro_seen",false);
        boolean seenDataAccess=PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("dataaccess_seen",false);
        // The data-access notice appears only once the intro has been seen and for as long as
        // dataaccess_seen is still false; what clears that flag is up to OkClickListener.
        if(screen.introSeen&&!seenDataAccess) {

            // Inflates or reveals the dialog stub before its children are looked up, since the ids
            // below belong to that dialog.
            screen.findViewById(R.id.ads_dialog_stub).setVisibility(View.VISIBLE);

            TextView header = (TextView) screen.findViewById(R.id.flatDialogContent2);
            TextView bodyView = (TextView) screen.findViewById(R.id.flatDialogContent);
            Button ok = (Button) screen.findViewById(R.id.ok);
            Button cancel = (Button) screen.findViewById(R.id.not_now);

            header.setText(screen.getString(R.string.data_access_declaration_head));
            // Builds an HTML body from string resources: bold headings for collection and access,
            // each followed by its description paragraphs and separated by an underscore rule.
            String body = "<br><b>" + screen.getString(R.string.data_collect) + ", " + screen.getString(R.string.data_share) + ", " + screen.getString(R.string.data_store) + ":</b><br><p></p><br><p>" + screen.getString(R.string.nothing) + "</p><br><p>" + screen.getString(R.string.nodata) + "</p><br><p></p><p>___________________</p><p></p><br><b>" + screen.getString(R.string.data_access) + ":</b><br><p> </p><br><p>" + screen.getString(R.string.data_access_des) + "</p><br>";

            // Inserts a line break after every period in the assembled markup, including periods
            // inside the resource texts, so "A. B." becomes "A.<br> B.<br>".
            String replaced = body.replace(".", ".<br>");

            // FROM_HTML_MODE_COMPACT separates block elements by a single newline; this overload
            // of fromHtml needs API 24 or later.
            bodyView.setText(Html.fromHtml(replaced, Html.FROM_HTML_MODE_COMPACT));
            // The cancel button is hidden, so the notice can only be dismissed through the OK
            // listener.
            cancel.setVisibility(View.GONE);
            ok.setText(screen.getString(R.string.ok));

            // The second argument 1 is passed through unchanged to OkClickListener, which decides
            // what that value means.
            ok.setOnClickListener(new OkClickListener(screen,1));


        }

        // When isnotch is false, the energy_ring label is replaced with the indicator-bar text.
        if (!screen.isNotch)
            ((TextView) screen.findViewById(R.id.energy_ring)).setText(screen.getString(R.string.cat_indecate_bar));

        // Premium users never see the support panel; for others its visibility is left as the
        // layout set it.
        if (screen.isPremium) {
            screen.supportLayout.setVisibility(View.GONE);
        }

        // hasSubscription holds isLifetime, so the panel shows only for premium without a lifetime
        // purchase. For example, premium true and isLifetime false shows it, while premium true
        // and isLifetime true hides it.
        if (screen.isPremium && !screen.hasSubscription) {
            screen.manageSubsLayout.setVisibility(View.VISIBLE);
        } else {
            screen.manageSubsLayout.setVisibility(View.GONE);
        }

        // The rating panel shows after the privacy notice has been seen and until user_rated
        // becomes true; otherwise the else branch hides it.
        if (screen.seenPrivacy && !screen.userRated) {
            screen.rateLayout.setVisibility(View.VISIBLE);

            TextView header = (TextView) screen.findViewById(R.id.rate_flatDialogContent2);
            TextView bodyView = (TextView) screen.findViewById(R.id.rate_flatDialogContent);

            Button ok = (Button) screen.findViewById(R.id.rate_ok);
            LinearLayout contentLayout = (LinearLayout) screen.findViewById(R.id.innerlayout);
            // Clears earlier children so that running this again does not stack a second rating
            // bar, text and review field.
            contentLayout.removeAllViews();
            header.setText(screen.getString(R.string.donaterate));
            bodyView.setText(screen.getString(R.string.encourageme));

            // The dimension is converted to whole pixels and used as top and bottom padding of the
            // rating bar.
            int margin = screen.getResources().getDimensionPixelOffset(R.dimen.settings_margin);
            // Five stars with step 1, so the listener only ever sees whole ratings from 1 to 5, or
            // 0 when cleared.
            RatingBar ratingBar = new RatingBar(screen);
            ratingBar.setPadding(0, margin, 0, margin);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1.0f);
            ratingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(ratingBar);

            // Feedback line under the stars in the danger colour; its text is left empty here and
            // is filled in by RatingChangeListener.
            TextView ratingText = new TextView(screen);
            ratingText.setLines(1);
            ratingText.setTextSize(16);
            ratingText.setCompoundDrawablePadding(15);
            ratingText.setPadding(0, 10, 0, 10);
            ratingText.setTextColor(screen.getColor(R.color.danger));
            ratingText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(ratingText);

            // The review field starts hidden; RatingChangeListener receives it and controls when
            // it appears.
            EditText review = new EditText(screen);
            review.setLines(1);
            review.setPadding(10, 10, 10, 10);
            review.setHint("Review (optional)");
            review.setHintTextColor(screen.getColor(R.color.secondary_text));
            review.setBackgroundResource(R.drawable.border_rect_gray_slim);
            review.setVisibility(View.GONE);
            contentLayout.addView(review);
            // These SaCat fields are reset before the listeners are attached, so the listeners
            // always start from rating 10 and lowRating false.
            screen.rating = 10;
            screen.lowRating = false;


            // Wires the rating bar to the feedback text and review field created above.
            ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(screen,ratingText,review));

            // The OK button reads the rating bar through RateOkClickListener; 0 is passed through
            // unchanged.
            ok.setOnClickListener(new RateOkClickListener(screen,ratingBar,0));

        } else {
            // Hides the whole rating panel when the privacy notice has not been seen or the user
            // already rated.
            screen.rateLayout.setVisibility(View.GONE);
        }

        // Returning false tells MessageQueue to drop this handler, so the routine runs once per
        // registration.
        return false;
    }

    // ===== SaStyle: loads its preferences into the controls and opens the requested card =====
    private boolean refreshStyleSettings() {
        // Every field read or written below lives on the SaStyle host; cardKind must already be
        // set, because it is compared by equals before the null check further down.
        SaStyle screen = (SaStyle) host;
        // Captured here and used only at the end, where it is unregistered and registered again.
        ActionReceiver actionReceiver = screen.actionReceiver;
        // A hinge-angle sensor marks the device as foldable; only then is the screen shape
        // checked.
        screen.isFoldDevice = screen.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);

        if (screen.isFoldDevice) {

            Display display;
            WindowManager windowService = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
            display = windowService.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);

            // True when height minus width exceeds half the width, meaning the real screen is
            // taller than 1.5 times its width. For example, 1080 by 2400 gives 1320 > 540, so
            // isTallScreen is set; it is never reset to false here.
            if (point.y - point.x > point.x / 2)
                screen.isTallScreen = true;

        }


        // The rotation value fetched through this manager is not kept.
        WindowManager winmgr = (WindowManager) screen.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        winmgr.getDefaultDisplay().getRotation();
        DisplayMetrics metrics= screen.getResources().getDisplayMetrics();

        int pixelWidth=metrics.widthPixels;
        // Converts the screen width from pixels to dp. For example, 1080 px at density 2.625 gives
        // 411, which becomes the width seek bar's maximum.
        int width=(int)(pixelWidth/screen.getResources().getDisplayMetrics().density);

        // The maximum must be set before setProgress below, because a seek bar clamps progress to
        // its current maximum.
        screen.widthSeekBar.setMax(width);

        // Starts false on every run and turns true only when display_mode is rewritten below.
        screen.displayModeChanged = false;

        // Keeps the stored value from before any forced change; the branches below compare against
        // it.
        screen.displayMode= PrefsHelper.getInt(screen,"display_mode",0);
        // Style-related cards need the display mode they preview
        if (screen.cardKind.equals("style") || screen.cardKind.equals("sizeandplace") || screen.cardKind.equals("customize") || screen.cardKind.equals("effect"))
            if(screen.displayMode!=0){
                // The style, size-and-place, customize and effect cards preview display mode 0, so
                // a different stored mode is overwritten and NotificationStore.notifySettingsChanged is called
                // with the application context.
                screen.displayModeChanged = true;
                PrefsHelper.getPrefs(screen.getApplicationContext()).edit().putInt("display_mode", 0).apply();
                NotificationStore.getInstance().notifySettingsChanged(screen.getApplicationContext());
            }
        // The xstyle card forces display mode 1 in the same way.
        if (screen.cardKind.equals("xstyle"))
            if(screen.displayMode!=1){
                screen.displayModeChanged = true;
                PrefsHelper.getPrefs(screen.getApplicationContext()).edit().putInt("display_mode", 1).apply();
                NotificationStore.getInstance().notifySettingsChanged(screen.getApplicationContext());
            }

        screen.isNotch= PrefsHelper.getBoolean(screen,"isnotch",false);
        // Reads display_mode again after the possible forced write instead of reusing displayMode;
        // it drives the displayModeMiniRadio, displayModeExpaRadio and displayModePrioRadio radios.
        screen.displayModeChoice= PrefsHelper.getInt(screen,"display_mode",0);
        screen.premium= PrefsHelper.getBoolean(screen,"premium",false);
        screen.screenMode= PrefsHelper.getInt(screen,"runstate",0);
        screen.repeaterProgress= PrefsHelper.getInt(screen,"reminderTime",8);
        screen.expandedProgress= PrefsHelper.getInt(screen,"expandedSizeCustom",200);
        PrefsHelper.getPrefs(screen.getApplicationContext()).getInt("reminderLimit",0);
        screen.cornersMode= PrefsHelper.getPrefs(screen.getApplicationContext()).getInt("expanded_corners",1);
        screen.repeaterEnabled= PrefsHelper.getBoolean(screen,"isReminder",false);
        PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("isseen",false);
        screen.tickerEnabled= PrefsHelper.getPrefs(screen.getApplicationContext()).getBoolean("isticker",true);
        screen.coverEnabled= PrefsHelper.getBoolean(screen,"iscover",false);
        screen.dontHideClockEnabled= PrefsHelper.getBoolean(screen,"showclock",true);
        screen.focusEnabled= PrefsHelper.getBoolean(screen,"isblur",false);
        screen.clearNotiEnabled= PrefsHelper.getBoolean(screen,"isclearNoti",false);
        screen.restrictLandscapeEnabled= PrefsHelper.getBoolean(screen,"dontInLandscape",false);
        screen.followDndEnabled= PrefsHelper.getBoolean(screen,"folowDnd",false);
        screen.blurOnLockEnabled= PrefsHelper.getBoolean(screen,"isBlurOnLock",false);
        screen.iconOnlyEnabled= PrefsHelper.getBoolean(screen,"icononly",false);
        screen.autoExpandEnabled= PrefsHelper.getBoolean(screen,"isauto",false);
        screen.displayWhenChoice= PrefsHelper.getInt(screen,"display_when",0);
        screen.coloringMode= PrefsHelper.getInt(screen,"coloring_mode",1);
        screen.expandedCornersProgress= PrefsHelper.getInt(screen,"manual_radius",20);
        screen.textSizeTitleProgress= PrefsHelper.getInt(screen,"textsizeTitle",14);
        screen.textSizeDesProgress= PrefsHelper.getInt(screen,"textsizeDes",12);
        screen.textSizeButtonProgress= PrefsHelper.getInt(screen,"textsizeBut",14);
        PrefsHelper.getPrefs(screen.getApplicationContext()).getInt("effect_placment",1);
        screen.effectPlacmentTemp= PrefsHelper.getPrefs(screen.getApplicationContext()).getInt("effect_placment_temp",1);
        screen.autoExpandLockEnabled= PrefsHelper.getBoolean(screen,"isautoOnLock",false);
        screen.effectExpandEnabled= PrefsHelper.getBoolean(screen,"effectExpand",false);
        screen.billShapeEnabled= PrefsHelper.getBoolean(screen,"isBillShape",false);
        screen.animateImageEnabled= PrefsHelper.getBoolean(screen,"animateImage",true);
        screen.borderedActionsEnabled= PrefsHelper.getBoolean(screen,"actionsBordered",true);

        screen.showOnAod= PrefsHelper.getBoolean(screen,"showOnAod",false);

        screen.mixerEnabled= PrefsHelper.getBoolean(screen,"isMixer",false);
        screen.replacerEnabled= PrefsHelper.getBoolean(screen,"isreplacer",false);
        screen.notificationsEnabled= PrefsHelper.getBoolean(screen,"isnotifications",true);
        screen.chargerEnabled= PrefsHelper.getBoolean(screen,"ischarger",false);
        screen.ringerEnabled= PrefsHelper.getBoolean(screen,"isringer",false);
        screen.musicerEnabled= PrefsHelper.getBoolean(screen,"ismusicer",false);

        screen.timingMode= PrefsHelper.getInt(screen,"timing",14);
        // premium_tested defaults to 0; later, a value above 2 hides the test notifications
        // button.
        screen.five= PrefsHelper.getInt(screen,"premium_tested",0);

        screen.effectType= PrefsHelper.getInt(screen,"effect",2);
        screen.animationMode= PrefsHelper.getInt(screen,"animation",1);
        screen.clickMode= PrefsHelper.getInt(screen,"clickToExpand",0);
        screen.sizeMode= PrefsHelper.getInt(screen,"size",0);
        screen.widthProgress= PrefsHelper.getInt(screen,"wsize",0);
        screen.heightProgress= PrefsHelper.getInt(screen,"hsize",0);
        // expandedSize defaults to 3, which checks expandedSizeDynamicRadio among the four size chips.
        screen.expandedSizeMode= PrefsHelper.getInt(screen,"expandedSize",3);
        screen.placingMode= PrefsHelper.getInt(screen,"placing",0);
        screen.styleSelected= PrefsHelper.getInt(screen,"ticker_style",2);
        screen.xstyleSelected= PrefsHelper.getInt(screen,"xstyle",1);
        screen.fstyleSelected= PrefsHelper.getInt(screen,"fstyle",1);
        screen.applyLightingColor= PrefsHelper.getInt(screen,"apply_lighting_color",0);
        screen.notchPosition= PrefsHelper.getInt(screen,"notch_position",0);
        screen.isNotch= PrefsHelper.getBoolean(screen,"isnotch",false);

        // uiReady stays false while the controls below are set from code and becomes true only
        // after that, just before refreshPreviews.
        screen.uiReady = false;

        // The access flag comes from the static tas.serviceConnected at this moment; it is not watched
        // for changes.
        boolean accessGranted = tas.serviceConnected;
        boolean notificationAccess = screen.checkNotificationAccess(true);
        // All five access-needed hints share one rule: hidden when access is granted, shown
        // otherwise.
        screen.findViewById(R.id.accessneeded1).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        screen.findViewById(R.id.accessneeded2).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        screen.findViewById(R.id.accessneeded3).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        screen.findViewById(R.id.accessneeded4).setVisibility(accessGranted ? View.GONE : View.VISIBLE);
        screen.findViewById(R.id.accessneeded5).setVisibility(accessGranted ? View.GONE : View.VISIBLE);

        // The ticker switch and its summary text follow isticker, which defaults to true.
        if (screen.tickerEnabled){
            screen.enableTickerSwitch.setChecked(true);
            screen.enabledState.setText(screen.getString(R.string.enabled));}
        else{
            screen.enableTickerSwitch.setChecked(false);
            screen. enabledState.setText(screen.getString(R.string.disabled));
        }
        screen.grantStatusCheck.setChecked(accessGranted);

        // The box is checked only when checkSelfPermission returns 0, the value of
        // PackageManager.PERMISSION_GRANTED.
        int grantResult = androidx.core.content.ContextCompat.checkSelfPermission(screen, Manifest.permission.POST_NOTIFICATIONS);
        screen.grantNotiSwitch.setChecked(grantResult == 0);

        int phoneGrantResult = androidx.core.content.ContextCompat.checkSelfPermission(screen, Manifest.permission.READ_PHONE_STATE);
        screen.grantPhone.setChecked(phoneGrantResult == 0);

        // Defaults to true, so if canDrawOverlays throws, the overlay box is shown as granted.
        boolean canDrawOverlays = true;
        try { canDrawOverlays = Settings.canDrawOverlays(screen); } catch (Throwable t) {}
        screen.grantOverlaySwitch.setChecked(canDrawOverlays);
        screen.grantAccessibilitySwitch.setChecked(accessGranted);
        screen.grantAccessSwitch.setChecked(notificationAccess);
        screen.replacerCheck.setChecked(screen.replacerEnabled);
        screen.chargerCheck.setChecked(screen.chargerEnabled);
        screen.notificationsCheck.setChecked(screen.notificationsEnabled);
        screen.ringerCheck.setChecked(screen.ringerEnabled);
        screen.musicerCheck.setChecked(screen.musicerEnabled);
        screen.coverCheck.setChecked(screen.coverEnabled);
        screen.dontHideClockCheck.setChecked(screen.dontHideClockEnabled);
        screen.autoExpandCheck.setChecked(screen.autoExpandEnabled);
        screen.autoExpandLockCheck.setChecked(screen.autoExpandLockEnabled);
        screen.showOnAodCheck.setChecked(screen.showOnAod);
        screen.effectExpandCheck.setChecked(screen.effectExpandEnabled);
        screen.billShapeCheck.setChecked(screen.billShapeEnabled);
        screen.animateImageCheck.setChecked(screen.animateImageEnabled);
        screen.borderedActionsCheck.setChecked(screen.borderedActionsEnabled);
        screen.focusCheck.setChecked(screen.focusEnabled);
        screen.clearNotiCheck.setChecked(screen.clearNotiEnabled);
        screen.restrictLandscapeCheck.setChecked(screen.restrictLandscapeEnabled);
        screen.blurOnLockCheck.setChecked(screen.blurOnLockEnabled);
        screen.followDndCheck.setChecked(screen.followDndEnabled);
        screen.iconOnlyCheck.setChecked(screen.iconOnlyEnabled);
        screen.repeaterCheck.setChecked(screen.repeaterEnabled);
        // Exactly one size chip is checked for width values 0, 1 or 2, and none for any other
        // value.
        screen.sizeNotchRadio.setChecked(screen.sizeMode==0);
        screen.sizeStatusRadio.setChecked(screen.sizeMode==1);
        screen.sizeStatus2Radio.setChecked(screen.sizeMode==2);
        screen.hsizeSettings.setVisibility(View.GONE);
        screen.sizeNotchSettings.setVisibility(View.GONE);
        // Size 0 shows sizeNotchSettings and size 2 shows hsizeSettings; any other size leaves both
        // hidden from the lines above.
        if(screen.sizeMode==0)
            screen.sizeNotchSettings.setVisibility(View.VISIBLE);
        else if(screen.sizeMode==2)
            screen.hsizeSettings.setVisibility(View.VISIBLE);
        screen.expandedSizeStandardRadio.setChecked(screen.expandedSizeMode==0);
        screen.expandedSizeLargeRadio.setChecked(screen.expandedSizeMode==1);
        screen.expandedSizeCustomRadio.setChecked(screen.expandedSizeMode==2);
        screen.expandedSizeDynamicRadio.setChecked(screen.expandedSizeMode==3);

        // Only the custom size (value 2) shows expandedSeekBar; every other layout hides it.
        if(screen.expandedSizeMode==2)
        {screen.expandedSeekBar.setProgress(screen.timingMode);screen.expandedSeekBar.setVisibility(View.VISIBLE);
            screen.expandedSeekBar.setVisibility(View.VISIBLE);
        }
        else {
            screen.expandedSeekBar.setVisibility(View.GONE);
            screen.expandedSeekBar.setVisibility(View.GONE);}


        // Runs on every path, so expandedSeekBar ends with expandedProgress (default 200) as its progress.
        screen.expandedSeekBar.setProgress(screen.expandedProgress);
        // A stored 0 means automatic and shows the auto-detect label; any other value shows the
        // number, for example 24 shows "24".
        String widthText= screen.widthProgress != 0? screen.widthProgress  +"": screen.getString(R.string.auto_detect) ;

        screen.widthDes.setText(widthText);
        screen.widthSeekBar.setProgress(screen.widthProgress);
        String heightText= screen.heightProgress != 0? screen.heightProgress +"": screen.getString(R.string.auto_detect) ;

        screen.heightDes.setText(heightText);
        screen.heightSeekBar.setProgress(screen.heightProgress);
        screen.expandedCornersSeekBar.setProgress( screen.expandedCornersProgress);
        screen.textSizeTitleSeekBar.setProgress( screen.textSizeTitleProgress);
        screen.textSizeDesSeekBar.setProgress(screen.textSizeDesProgress);
        screen.textSizeButtonSeekBar.setProgress( screen.textSizeButtonProgress);
        // timing 1 selects cancel-after mode: the chip is unchecked, the timer controls are hidden
        // and the summary shows "8". Any other value, such as the default 14, shows the timer set
        // to that value.
        screen.timingBriefRadio.setChecked( screen.timingMode != 1);
        String timingText = screen.getString(R.string.timing_brief, screen.timingMode + "");
        if(screen.timingMode!=1){
            screen.timingSeekBar.setProgress(screen.timingMode );
            screen.timingSeekBar.setVisibility(View.VISIBLE);
            screen.timingSeekBarAdjust.setVisibility(View.VISIBLE);
        }
        else {
            // With timing 1, the summary is built from the literal "8" instead of the stored
            // value.
            timingText =screen.getString(R.string.timing_brief, "8");
            screen.timingSeekBar.setVisibility(View.GONE);
            screen.timingSeekBarAdjust.setVisibility(View.GONE);}

        screen.timingBriefRadio.setText(timingText);
        screen.timingPermanentRadio.setChecked( screen.timingMode == 1);
        screen.reminderTimeSeekBar.setProgress(screen.repeaterProgress);


        // The reminder summary embeds reminderTime, which defaults to 8.
        String reminderRepeaterText = screen.getString(R.string.repeater_des, screen.repeaterProgress + "");
        screen.repeaterDes.setText(reminderRepeaterText);

        // Effect values map to chips as 0 none, 1 single, 2 edge, 3 always and 4 shake; the
        // default 2 checks effectEdgeButton.
        screen.effectNoneRadio.setChecked( screen.effectType==0);
        screen.effectGlowRadio.setChecked(  screen.effectType==1);
        screen.effectBorderRadio.setChecked( screen.effectType==3);
        screen.effectEdgeButton.setChecked( screen.effectType==2);
        screen.effectShakeRadio.setChecked( screen.effectType==4);
        screen.animationEmersionRadio.setChecked( screen.animationMode==1);
        screen.animationSmoothRadio.setChecked( screen.animationMode==0);
        screen.animationUrgentRadio.setChecked( screen.animationMode==2);
        screen.clickExpandRadio.setChecked( screen.clickMode==0);
        screen.clickOpenRadio.setChecked( screen.clickMode==1);
        // Placement values map as 0 bottom, 1 right, 3 camera punch, 4 above content, 5 centre
        // text, 6 top and 7 left; a stored 2 leaves every chip unchecked.
        screen.placingConnectedRadio.setChecked( screen.placingMode==0);
        screen.placingSeparatedRadio.setChecked( screen.placingMode==1);
        screen.placingBottomRadio.setChecked( screen.placingMode==7);
        screen.placingBellowRadio.setChecked(screen.placingMode==3);
        screen.placingWithinRadio.setChecked(screen.placingMode==5);
        screen.placingEdgeRadio.setChecked(screen.placingMode==4);
        screen.placingStatusbarRadio.setChecked(screen.placingMode==6);
        screen.latestRadio.setChecked( !screen.mixerEnabled);
        screen.mixerRadio.setChecked( screen.mixerEnabled);
        // Defaults are ARGB ints: -16777216 is opaque black and -1 is opaque white; the subtitle
        // defaults to a light grey parsed from hex.
        int bgColor = PrefsHelper.getPrefs(screen.getApplicationContext()).getInt("tk_back_color", -16777216);
        int iconTint = PrefsHelper.getInt(screen,"tk_icontint_color",-1);
        int titleColor = PrefsHelper.getInt(screen,"tk_title_color",-1);
        int subtitleColor = PrefsHelper.getPrefs(screen.getApplicationContext()).getInt("tk_subtitle_color", Color.parseColor("#c2c2c2"));
        int strokeColor = PrefsHelper.getInt(screen,"tk_border_color",-16777216);
        int ledColor = PrefsHelper.getInt(screen,"tk_led_color",-1);
        screen. backColorChip.setChipIconTint(screen.buildColorStates(bgColor));
        screen.iconTintChip.setChipIconTint(screen.buildColorStates(iconTint));
        screen.titleColorChip.setChipIconTint(screen.buildColorStates(titleColor));
        screen.subtitleColorChip.setChipIconTint(screen.buildColorStates(subtitleColor));
        screen.borderColorChip.setChipIconTint(screen.buildColorStates(strokeColor));
        // Both border chips show the same border colour.
        screen.borderColor2Chip.setChipIconTint(screen.buildColorStates(strokeColor));
        screen.ledColorChip.setChipIconTint(screen.buildColorStates(ledColor));
        screen.  lightingNothingChip.setChecked( screen.applyLightingColor==0);
        screen.  lightingIconTintChip.setChecked( screen.applyLightingColor==1);
        screen.  lightingBackChip.setChecked( screen.applyLightingColor==3);
        screen.    lightingBorderChip.setChecked( screen.applyLightingColor==2);
        screen.   lightingLedChip.setChecked( screen.applyLightingColor==4);
        // The shape option shows only when notch_position is 0.
        screen.billShapeCheck.setVisibility(screen.notchPosition==0? View.VISIBLE:View.GONE);
        screen.screenOnRadio.setChecked( screen.screenMode==0);
        screen.screenOffRadio.setChecked( screen.screenMode==1);
        screen.screenBothRadio.setChecked( screen.screenMode==2);
        screen.expandedCornersCurvedRadio.setChecked( screen.cornersMode==0);
        screen.expandedCornersScreenRadio.setChecked( screen.cornersMode==1);
        screen.expandedCornersSettings.setVisibility( screen.cornersMode==0? View.VISIBLE:View.GONE);
        screen.displayModeMiniRadio.setChecked( screen.displayModeChoice==0);
        screen.displayModeExpaRadio.setChecked( screen.displayModeChoice==1);
        screen.displayModePrioRadio.setChecked( screen.displayModeChoice==2);
        // Only two auto-off values exist, 0 and 1; anything else leaves both chips unchecked.
        screen.displayWhenOnceRadio.setChecked( screen.displayWhenChoice==0);
        screen.displayWhenRepeatRadio.setChecked( screen.displayWhenChoice==1);
        screen.effectsNotchRadio.setChecked( screen.effectPlacmentTemp==0);
        screen.effectsNotiRadio.setChecked( screen.effectPlacmentTemp==1);
        screen.coloringClassicRadio.setChecked( screen.coloringMode==0);
        screen.coloringCustomRadio.setChecked( screen.coloringMode==1);
        screen.coloringYouRadio.setChecked( screen.coloringMode==2);
        // The four tint chips are visible only in colouring mode 1, the coloringCustomRadio choice;
        // modes 0 and 2 hide them.
        if(screen.coloringMode!=1)
        { screen. backColorChip.setVisibility(View.GONE);
            screen.iconTintChip.setVisibility(View.GONE);
            screen.titleColorChip.setVisibility(View.GONE);
            screen.subtitleColorChip.setVisibility(View.GONE);
        }else {
            screen.backColorChip.setVisibility(View.VISIBLE);
            screen.iconTintChip.setVisibility(View.VISIBLE);
            screen.titleColorChip.setVisibility(View.VISIBLE);
            screen.subtitleColorChip.setVisibility(View.VISIBLE);
        }
        // A null PowerManager counts as already ignoring optimizations, so dozeModeOffRadio gets
        // checked.
        PowerManager pm = (PowerManager) screen.getApplication().getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = pm == null || pm.isIgnoringBatteryOptimizations("com.gartatra.notifications");
        // Only one of the two is set checked here; neither is unchecked explicitly, so they rely
        // on their group or initial state.
        if (isIgnoringBatteryOptimizations)
            screen.dozeModeOffRadio.setChecked(true);
        else
            screen.dozeModeOnRadio.setChecked(true);


        // The test button hides after more than two recorded tests, or below for any premium user.
        if(screen.five>2)
            screen.testLayout.setVisibility(View.GONE);
        screen.uiReady = true;



        // Runs after uiReady becomes true, with every field and control above already set.
        screen.refreshPreviews(false);
        if(screen.premium)
            screen.testLayout.setVisibility(View.GONE);
        screen.coloringYouRadio.setText(screen.getString(R.string.coloring_mode_you)+" "+screen.getString(R.string.coloring_mode_you_s));
        // Premium-only options carry the premium badge for free users
        screen.replacerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        // Passing 0 as a drawable id clears the end icon, so premium users see no badge and others
        // see the premium drawable.
        screen.showOnAodCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.autoExpandLockCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.effectEdgeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.effectShakeRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.screenBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.screenOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.repeaterCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.chargerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.musicerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.coloringYouRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.effectsNotchRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.timingPermanentRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.animationUrgentRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.clearNotiCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.mixerRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);
        screen.displayWhenRepeatRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, screen.premium?0:R.drawable.premium, 0);

        // Manufacturer names are compared ignoring case; the last flag also matches a second
        // spelling.
        String brand = Build.MANUFACTURER;
        boolean samsung = brand.equalsIgnoreCase("samsung");
        boolean pixel = brand.equalsIgnoreCase("pixel")||brand.equalsIgnoreCase("google");
        boolean realme = brand.equalsIgnoreCase("realme");
        boolean oneplus = brand.equalsIgnoreCase("oneplus");
        boolean xiaomi = brand.equalsIgnoreCase("xiaomi");
        boolean poco = brand.equalsIgnoreCase("poco");

        if(xiaomi||poco||realme) screen.findViewById(R.id.show_on_aod).setVisibility(View.GONE);
        if(samsung||pixel||oneplus) screen.findViewById(R.id.show_on_aod).setVisibility(View.VISIBLE);
        else screen.findViewById(R.id.show_on_aod).setVisibility(View.GONE);
        screen.findViewById(R.id.show_on_aod).setVisibility(View.GONE);

        screen. alertCard = (TextView) screen.findViewById(R.id.alertCard);

        // Other vendors get a hint about background restrictions with a link
        if(!samsung&&!pixel) {
            // For manufacturers outside the first two flags, builds a hint whose second line holds
            // a site name that becomes the clickable part.
            String text = "-" + screen.getString(R.string.allowinback) + " \n" + screen.getString(R.string.allowinback_des, "dontkillmyapp.com");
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

            screen. alertCard.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(text);

            // The 3 is passed through to LinkClickSpan, which handles the tap.
            LinkClickSpan clickableSpan = new LinkClickSpan(screen,3);
            // A start of -1 makes setSpan throw IndexOutOfBoundsException, and the catch then
            // spans the text from 0 up to one character before its end.
            try{
                ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                screen.alertCard .setText(ss);}catch (IndexOutOfBoundsException e){ ss.setSpan(clickableSpan, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                screen.alertCard.setText(ss);}
            // LinkMovementMethod is required for the clickable span to receive taps; the
            // transparent highlight removes the press flash.
            screen.alertCard.setMovementMethod(LinkMovementMethod.getInstance());
            screen.alertCard.setHighlightColor(Color.TRANSPARENT);
            screen.alertCard.setLinkTextColor(screen.getColor(R.color.colorPrimary));


    }

        // The blur option's description, looked up by the focus description id.
        TextView focusDescription = (TextView) screen.findViewById(R.id.focus_des);
        WindowManager windowManager = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        // True only on API 31 or later when the window manager reports cross-window blur as
        // enabled.
        boolean crossWindowBlur = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) && windowManager.isCrossWindowBlurEnabled();

        if(crossWindowBlur) {
            screen.focusCheck.setVisibility(View.VISIBLE);
            focusDescription.setVisibility(View.VISIBLE);
            focusDescription.setText(screen.getString(R.string.focus_des));
        }
        else {
            // The blur option stays visible either way; only the description changes, to the dim
            // wording.
            screen.focusCheck.setVisibility(View.VISIBLE);
            focusDescription.setVisibility(View.VISIBLE);
            focusDescription.setText(screen.getString(R.string.focus_des_dim));
        }

        // The system setting is read only for the first manufacturer flag, with a default of 0;
        // any exception leaves the alert hidden.
        try{
            boolean isEdgeLightingEnabled = false;
            if (samsung)
                isEdgeLightingEnabled = Settings.System.getInt(screen.getApplicationContext().getContentResolver(), "edge_lighting", 0) == 1;

            if (isEdgeLightingEnabled) {
                TextView replacerAlert = (TextView) screen.findViewById(R.id.replacer_brief_alert);
                replacerAlert.setVisibility(View.VISIBLE);

            }}catch (Exception e){}


        // The AOD label is formatted with the manufacturer name; any exception from formatting
        // leaves the layout text.
        try {
            screen.showOnAodCheck.setText(screen.getString(R.string.show_on_aod,brand));
        }catch (Exception e){

        }

        // Everything from here to the card lookup runs only when cardKind is set.
        if(!(screen.cardKind==null)){

        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        screen.getResources().getDimensionPixelSize( R.dimen.padding);
        screen.getResources().getDimensionPixelSize( R.dimen.vertical_margin);
        // Reveals the main section for the requested card; unknown kinds, including activities,
        // show nothing here.
        switch (screen.cardKind) {

            case "app_permissions":
                screen.findViewById(R.id.app_permissions_main) .setVisibility(View.VISIBLE);
                   break;
            case "style":
                screen.findViewById(R.id.style_main) .setVisibility(View.VISIBLE);
                break;
            case "xstyle":
                screen.findViewById(R.id.xstyle_main) .setVisibility(View.VISIBLE);
                break;
            case "fstyle":
                screen.findViewById(R.id.fstyle_main) .setVisibility(View.VISIBLE);
                break;
            case "display_mode":
                screen.findViewById(R.id.display_mode_main) .setVisibility(View.VISIBLE);
                break;
            case "customize":
                screen.findViewById(R.id.customize_main) .setVisibility(View.VISIBLE);
                break;
            case "effect":
                screen.findViewById(R.id.effect_main) .setVisibility(View.VISIBLE);
                break;
            case "sizeandplace":
                screen.findViewById(R.id.sizeandplace_main) .setVisibility(View.VISIBLE);
                break;
            case "settings":
                screen.findViewById(R.id.settings_main) .setVisibility(View.VISIBLE);
                break;
            case "events":
                screen.findViewById(R.id.events_main) .setVisibility(View.VISIBLE);
                break;


            default:
                break;
        }


        // Collapses the expanded styles list unless the style card is the one requested: its
        // container is emptied, the list is hidden and its header is reset.
        if (screen. styleList.getVisibility() == View.VISIBLE&& !screen.cardKind.equals("style"))
                    {
                        screen.styleList.removeAllViews();
                        screen. styleList.setVisibility(View.GONE);
                        // Keeps the header's start drawable and puts a down arrow at the end,
                        // marking the list as collapsed.
                        screen.stylesDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(screen.stylesDisc.getCompoundDrawablesRelative()[0],null,screen.getDrawable(R.drawable.ic_arrow_down),null);
                        String currentText = screen.stylesDisc.getText().toString();
                        // replace removes every "·" in the label, not only the leading one that
                        // triggered this.
                        if(currentText.startsWith("·")) {
                            screen.stylesDisc.setText(currentText.replace("·",""));

                        }
                    }

        if (screen.xstyleList.getVisibility() == View.VISIBLE&& !screen.cardKind.equals("xstyle"))
            {
                screen.xstyleList.removeAllViews();
               screen.xstyleList.setVisibility(View.GONE);
                screen.xstylesDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(screen.xstylesDisc.getCompoundDrawablesRelative()[0],null,screen.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = screen.xstylesDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    screen.xstylesDisc.setText(currentText.replace("·",""));

                }
            }
        if (screen.fstyleList.getVisibility() == View.VISIBLE&& !screen.cardKind.equals("fstyle"))
            {
                screen.fstyleList.removeAllViews();
                screen.fstyleList.setVisibility(View.GONE);
                screen.fstylesDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(screen.fstylesDisc.getCompoundDrawablesRelative()[0],null,screen.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = screen.fstylesDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    screen.fstylesDisc.setText(currentText.replace("·",""));

                }
            }
        if (screen.eventsCard.getVisibility() == View.VISIBLE&& !screen.cardKind.equals("events"))
            {
                   screen.ringerPreview.removeAllViews();
                   screen.musicPreview.removeAllViews();
                   screen.notificationsPreview.removeAllViews();
                   screen.chargerPreview.removeAllViews();
                    screen.eventsCard.setVisibility(View.GONE);
                    screen.eventsDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(screen.eventsDisc.getCompoundDrawablesRelative()[0],null,screen.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = screen.eventsDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    screen.eventsDisc.setText(currentText.replace("·",""));

                }
            }
        // The other section is hidden unless the requested card is activities; no previews are
        // cleared for it.
        if (screen.activitiesCard.getVisibility() == View.VISIBLE&& !screen.cardKind.equals("activities"))
            {
                screen.activitiesCard.setVisibility(View.GONE);
            }
        // Clears all four effect previews before hiding the effect tree, so their views are
        // rebuilt when it is opened again.
        if (screen.effectCard.getVisibility() == View.VISIBLE && !screen.cardKind.equals("effect")) {
                screen.effectShakePreview.removeAllViews();
                screen.effectEdgePreview.removeAllViews();
                screen.effectBorderPreview.removeAllViews();
                screen.effectGlowPreview.removeAllViews();
                screen.effectCard.setVisibility(View.GONE);
                screen. effectDisc.setCompoundDrawablesRelativeWithIntrinsicBounds(screen.effectDisc.getCompoundDrawablesRelative()[0],null,screen.getDrawable(R.drawable.ic_arrow_down),null);
                String currentText = screen.effectDisc.getText().toString();
                if(currentText.startsWith("·")) {
                    screen.effectDisc.setText(currentText.replace("·", ""));
                }

            }

        // Cards are found by tag, made from the card kind plus "_card", for example "effect"
        // becomes "effect_card".
        View settingContent = screen.findViewById(R.id.setting_content);
        // Find the card by its tag and show it
        LinearLayout cardView = (LinearLayout) settingContent.findViewWithTag(screen.cardKind.concat("_card"));

            // The card is shown without a null check, so a kind with no tagged card throws here.
            cardView.setVisibility(View.VISIBLE);
        }


            // Unregistering first avoids a second registration of the same receiver; if it was
            // never registered, the exception is ignored.
            try {screen.unregisterReceiver(actionReceiver);} catch (Exception ignored) {}
            try {

                // The filter listens for a single custom action, the only one this receiver is
                // registered for here.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.gartatra.notifications.fk");
                // On API 33 and later the receiver is registered as not exported, so only
                // broadcasts from inside the app reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    screen.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                else
                    screen.registerReceiver(actionReceiver, intentFilter);

            } catch (Exception ignored) {
            }

        // Returning false removes this idle handler after one pass, as in the other routine.
        return false;
    }


}
