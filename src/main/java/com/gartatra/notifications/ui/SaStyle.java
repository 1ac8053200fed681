/*
 * A settings screen that shows one card of notch-notification options, picked by the "card" intent
 * extra, and writes each change to preferences as soon as it is made. Toggles, radio buttons and
 * lighting chips all go through onCheckedChanged. Sliders go through onStopTrackingTouch. Buttons,
 * colour chips and preview cards go through onClick. Each path saves the value and then calls
 * NotificationStore.notifySettingsChanged. refreshPreviews and populateXStyles rebuild the live
 * Tv previews, and previewList with selectedIndex forms a carousel that shows
 * one preview at a time, moved by scrollUp and scrollDown. Handlers ignore events until uiReady is
 * true, and premium-only choices open the purchase screen instead of saving.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;
import androidx.core.view.ViewCompat;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.gartatra.notifications.data.NotificationStore;

import com.gartatra.notifications.R;
import com.gartatra.notifications.lock.tas;
import com.gartatra.notifications.ui.card.Tv;
import com.google.android.material.chip.Chip;

import d.ActionClickListener;
import receivers.ActionReceiver;
import base.ThemedBaseActivity;

import util.ColorResolver;

import compat.CompatHelper;

import app.span.IdleUiUpdater;

import colorpicker.ColorChangeListener;
import colorpicker.ColorDialogFactory;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One instance listens to every widget on the screen: clicks, check changes, slider moves and
 * colour picks. Each handler therefore tells its source apart by comparing the widget reference,
 * or its view id or tag, against the fields below. A widget whose listener is wired in onCreate
 * but which matches no branch is silently ignored.
 */
public class SaStyle extends ThemedBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ColorChangeListener, SeekBar.OnSeekBarChangeListener {
	public static final int NO_MODE = 0;

	public int spareG;
	public int spareU;
	public int spareT;

	public SwitchCompat enableTickerSwitch;
	public RelativeLayout styleList;
	public RelativeLayout xstyleList;
	public LinearLayout fstyleList;

	public LinearLayout chargerPreview;
	public LinearLayout notificationsPreview;
	public LinearLayout musicPreview;
	public LinearLayout ringerPreview;

	public LinearLayout effectGlowPreview;
	public LinearLayout effectBorderPreview;
	public LinearLayout effectEdgePreview;
	public LinearLayout effectShakePreview;

	public TextView enabledState;
	public TextView repeaterDes;
	public TextView stylesDisc;
	public TextView fstylesDisc;
	public TextView xstylesDisc;
	public TextView effectDisc;
	public TextView eventsDisc;
	public TextView spareText;

	public LinearLayout styleCard;
	public LinearLayout fstyleCard;
	public LinearLayout xstyleCard;
	public LinearLayout eventsCard;
	public LinearLayout effectCard;

	public ImageView placeImage;

	public SwitchCompat grantAccessSwitch;
	public SwitchCompat grantPhone;
	public SwitchCompat grantOverlaySwitch;
	public SwitchCompat grantAccessibilitySwitch;
	public SwitchCompat grantNotiSwitch;

	public CheckBox grantStatusCheck;
	public CheckBox replacerCheck;
	public CheckBox chargerCheck;
	public CheckBox repeaterCheck;
	public CheckBox ringerCheck;
	public CheckBox coverCheck;
	public CheckBox musicerCheck;
	public CheckBox notificationsCheck;
	public CheckBox dontHideClockCheck;
	public CheckBox autoExpandCheck;
	public CheckBox autoExpandLockCheck;
	public CheckBox showOnAodCheck;
	public CheckBox effectExpandCheck;
	public CheckBox billShapeCheck;
	public CheckBox animateImageCheck;
	public CheckBox borderedActionsCheck;
	public CheckBox focusCheck;
	public CheckBox clearNotiCheck;
	public CheckBox restrictLandscapeCheck;
	public CheckBox followDndCheck;
	public CheckBox blurOnLockCheck;
	public CheckBox iconOnlyCheck;

	/**
	 * Each slider's tag doubles as its preference key. onStopTrackingTouch and seekbarAdjust both
	 * read the tag, so renaming a tag in the layout changes where the value is stored.
	 */
	public SeekBar reminderTimeSeekBar;
	public SeekBar timingSeekBar;
	public SeekBar expandedSeekBar;
	public SeekBar widthSeekBar;
	public SeekBar heightSeekBar;
	public SeekBar textSizeTitleSeekBar;
	public SeekBar textSizeDesSeekBar;
	public SeekBar textSizeButtonSeekBar;
	public TextView widthDes;
	public TextView heightDes;
	public SeekBar expandedCornersSeekBar;

	public RadioButton dozeModeOffRadio;
	public RadioButton dozeModeOnRadio;

	public RadioButton latestRadio;
	public RadioButton mixerRadio;

	public RadioButton placingConnectedRadio;
	public RadioButton placingWithinRadio;
	public RadioButton placingBellowRadio;
	public RadioButton placingSeparatedRadio;
	public RadioButton placingBottomRadio;
	public RadioButton placingEdgeRadio;
	public RadioButton placingStatusbarRadio;

	public RadioButton sizeNotchRadio;
	public RadioButton sizeStatusRadio;
	public RadioButton sizeStatus2Radio;

	public RadioButton expandedSizeStandardRadio;
	public RadioButton expandedSizeLargeRadio;
	public RadioButton expandedSizeCustomRadio;
	public RadioButton expandedSizeDynamicRadio;

	public RadioButton animationEmersionRadio;
	public RadioButton animationSmoothRadio;
	public RadioButton animationUrgentRadio;

	public RadioButton clickExpandRadio;
	public RadioButton clickOpenRadio;

	public RadioButton timingBriefRadio;
	public RadioButton timingPermanentRadio;

	public RadioButton effectNoneRadio;
	public RadioButton effectBorderRadio;
	public RadioButton effectEdgeButton;
	public RadioButton effectGlowRadio;
	public RadioButton effectShakeRadio;

	public RadioButton screenOnRadio;
	public RadioButton screenOffRadio;
	public RadioButton screenBothRadio;

	public RadioButton expandedCornersCurvedRadio;
	public RadioButton expandedCornersScreenRadio;

	public RadioButton coloringClassicRadio;
	public RadioButton coloringCustomRadio;
	public RadioButton coloringYouRadio;

	public RadioButton effectsNotchRadio;
	public RadioButton effectsNotiRadio;

	public RadioButton displayModePrioRadio;
	public RadioButton displayModeExpaRadio;
	public RadioButton displayModeMiniRadio;

	public RadioButton displayWhenOnceRadio;
	public RadioButton displayWhenRepeatRadio;

	public Chip lightingNothingChip;
	public Chip lightingIconTintChip;
	public Chip lightingBackChip;
	public Chip lightingBorderChip;
	public Chip lightingLedChip;

	public Button coloringByAppButton;
	public Button notiEnabledAppsButton;
	public Button musicEnabledAppsButton;
	public Button testButton;
	public Button getOfferButton;

	public Chip backColorChip;
	public Chip iconTintChip;
	public Chip titleColorChip;
	public Chip subtitleColorChip;
	public Chip borderColorChip;
	public Chip borderColor2Chip;
	public Chip ledColorChip;

	/**
	 * Toolbar title for the card being shown. onCreate sets it from cardKind and falls back to the
	 * app name for an unknown card.
	 */
	public String titleText;

	public LinearLayout testLayout;
	public RelativeLayout timingSeekBarAdjust;

	/**
	 * In-memory mirrors of the saved options. Each one is assigned in the same branch that saves
	 * its preference, so the two only drift apart if a save is skipped.
	 */
	public boolean ringerEnabled;
	public boolean chargerEnabled;
	/**
	 * Selects which card this activity shows ("style", "xstyle", "fstyle", "events", "effect" and
	 * so on). refreshPreviews rebuilds only the previews that belong to this card.
	 */
	public String cardKind;
	public int textSizeButtonProgress;
	public int textSizeDesProgress;
	public int textSizeTitleProgress;
	public int expandedCornersProgress;
	public boolean repeaterEnabled;
	public boolean iconOnlyEnabled;
	public boolean restrictLandscapeEnabled;
	public boolean blurOnLockEnabled;
	public boolean followDndEnabled;
	public boolean clearNotiEnabled;
	public boolean focusEnabled;
	public boolean borderedActionsEnabled;
	public boolean animateImageEnabled;
	public boolean effectExpandEnabled;
	public boolean billShapeEnabled;
	public boolean autoExpandLockEnabled;
	public boolean autoExpandEnabled;
	public boolean dontHideClockEnabled;
	public boolean coverEnabled;
	public boolean replacerEnabled;
	public boolean tickerEnabled;
	public boolean musicerEnabled;
	public boolean notificationsEnabled;
	public boolean showOnAod;
	public boolean mixerEnabled;
	/**
	 * 0 shows once and 1 repeats. The repeat choice needs premium.
	 */
	public int displayWhenChoice;
	/**
	 * 0 is screen-on only, 1 is screen-off and 2 is both. Values 1 and 2 need premium.
	 */
	public int screenMode;
	public int heightProgress;
	public int widthProgress;

	/**
	 * 0 is notch size, 1 is status size and 2 is status2 size. Mode 0 shows sizeNotchSettings,
	 * mode 2 shows hsizeSettings, and mode 1 hides both panels.
	 */
	public int sizeMode;
	/**
	 * 0 is standard, 1 is large, 2 is custom and 3 is dynamic. Only mode 2 shows expandedSeekBar.
	 */
	public int expandedSizeMode;
	/**
	 * Saved values are connected 0, separated 1, bellow 3, edge 4, within 5, statusbar 6 and
	 * bottom 7. No radio button writes 2.
	 */
	public int placingMode;
	/**
	 * 0 is smooth, 1 is emersion and 2 is urgent. Urgent needs premium.
	 */
	public int animationMode;
	public int clickMode;
	/**
	 * Holds 1 for permanent timing. Otherwise it holds the timing slider's progress, or 8 when the
	 * brief radio is chosen, so it is a duration-like number rather than a plain mode flag.
	 */
	public int timingMode;
	/**
	 * Glow 1, edge 2, border 3, shake 4, or 0 for none. These match the first number passed to the
	 * effect preview cards in refreshPreviews.
	 */
	public int effectType;
	/**
	 * Written to "display_mode" in onPause, but only when displayModeChanged is set. onPause then
	 * clears the flag, so the value is saved at most once per pause.
	 */
	public int displayMode;
	public int displayModeChoice;
	/**
	 * 0 is classic, 1 is custom and 2 is the premium "you" mode. Only custom shows the four colour
	 * chips.
	 */
	public int coloringMode;
	/**
	 * settingsOpened and accessibilityPending mark that a system settings screen was launched.
	 * onWindowFocusChanged clears both when focus returns.
	 */
	public boolean settingsOpened;
	public boolean accessibilityPending;
	public boolean displayModeChanged;
	/**
	 * Gate for every handler. While it is false, check changes, slider stops and colour picks are
	 * dropped without saving, which keeps programmatic set-up from writing preferences.
	 */
	public boolean uiReady;
	/**
	 * Decides whether premium-only choices are saved or redirected to the purchase screen.
	 * onActivityResult sets it after a successful purchase result.
	 */
	public boolean premium;
	/**
	 * When placingEnabled is true, every new preview card gets setPlacing(placingFlag). onCreate
	 * resets both to false.
	 */
	public boolean placingEnabled;
	public boolean placingFlag;
	/**
	 * With isNotch true and notchPosition -1 or 1, refreshPreviews aligns previews to the left or
	 * right and hides the "within" placing option.
	 */
	public boolean isNotch;
	public LinearLayout notchSettings;
	public LinearLayout notchSettings2;
	public LinearLayout sizeNotchSettings;
	public LinearLayout hsizeSettings;
	public LinearLayout activitiesCard;
	public int repeaterProgress;
	public int expandedProgress;
	public LinearLayout expandedCornersSettings;
	/**
	 * 0 is curved corners, which shows the corner slider, and 1 is screen corners, which hides it.
	 */
	public int cornersMode;
	public int notchPosition;
	/**
	 * Id of the saved choice for each style list. The populate methods compare these with card ids
	 * to decide which preview the carousel opens on.
	 */
	public int styleSelected;
	public int fstyleSelected;
	public int xstyleSelected;
	// Read by IdleUiUpdater: fold checks, saved effect placement, test count, lighting target.
	public boolean isFoldDevice;
	public boolean isTallScreen;
	public int effectPlacmentTemp;
	public int five;
	public int applyLightingColor;
	public TextView alertCard;

	/**
	 * Shared by the collapsed-style list and the expanded-style list. Whichever of refreshPreviews
	 * or populateXStyles ran last owns its contents and selectedIndex.
	 */
	public final ArrayList previewList = new ArrayList<>();
	/**
	 * Index into previewList of the only preview left visible. It stays 0 when no card matches the
	 * saved selection.
	 */
	public int selectedIndex = 0;

	/**
	 * Only unregistered here, in onPause. The call is wrapped so an unregistered receiver does not
	 * crash the pause.
	 */
	public final ActionReceiver actionReceiver = new ActionReceiver(4, this);
	/**
	 * Added to the main looper's idle queue in onResume and removed in onPause, so it only runs
	 * while the screen is in front.
	 */
	public final IdleUiUpdater idleHandler = new IdleUiUpdater(this, 1);

	/**
	 * Cards are added hidden (GONE) and stacked in the RelativeLayout. showSelectedPreview then
	 * reveals exactly one, so the list acts as a carousel rather than a scrolling column.
	 */
	public final void addToStyleList(Tv view) {
		view.setVisibility(View.GONE);
		styleList.addView(view);
		previewList.add(view);
	}

	/**
	 * Opens the system overlay-permission page for this package. Request code 211 is not handled
	 * in onActivityResult, and any failure to launch is swallowed.
	 */
	public final void openOverlaySettings() {
		try {
			Settings.canDrawOverlays(this);
			Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
			// The three flags are FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS and
			// FLAG_ACTIVITY_NO_HISTORY. The settings page opens as its own task, stays out of
			// recents and is dropped once left.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setData(Uri.fromParts("package", "com.gartatra.notifications", null));
			startActivityForResult(intent, 211);
		} catch (Throwable e) {
		}
	}

	/**
	 * Gives a chip one colour in every state. The five state sets are pressed, enabled,
	 * focused+pressed, disabled and the empty catch-all. A ColorStateList takes the first matching
	 * set, so the empty set must stay last.
	 */
	public final ColorStateList buildColorStates(int color) {
		return new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_enabled},
						new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
						new int[]{-android.R.attr.state_enabled},
						new int[0],
				},
				new int[]{color, color, color, color, color}
		);
	}

	/**
	 * Builds one collapsed preview for style id styleId. That same id is what onClick saves to
	 * "ticker_style" for the card's tag, for example STYLE_LOTTIE_GRAD creates id 105 and saves
	 * 105. The card's bounds decide its layout size.
	 */
	public final Tv createStylePreview(String tag, int styleId) {
		Tv view = new Tv((Context) this, styleId);
		if (placingEnabled) {
			view.setPlacing(placingFlag);
		}
		view.setTag(tag);
		view.setOnClickListener(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		// The animated card draws into a GPU layer.
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// The bounds are read before showNotification runs, so the layout size comes from the card
		// as constructed and not from the sample text.
		RectF bounds = view.getBounds();
		view.showNotification(R.drawable.test_img, 0, "Test", "this is a Dynamic Notch test");
		view.setLayoutParams(
				new LinearLayout.LayoutParams(
						(int) bounds.width(),
						(int) bounds.height()
				)
		);
		return view;
	}

	/**
	 * Builds one expanded preview for style id xId, the same number onClick saves to "xstyle" for
	 * that tag. It is sized from getBoundsExpanded, with a bottom margin taken from the
	 * vertical_margin dimension.
	 */
	public final Tv createExpandedPreview(String tag, int xId) {
		Tv view = new Tv((Context) this);
		// Reset the drawing state of the expanded preview before it is set up
		view.entries = new LinkedHashMap<>(16, 0.75f, false);
		view.animating = false;
		view.outlinePath = new Path();
		view.clipPath = new Path();
		view.borderPath = new Path();
		view.screenSize = new Point();
		view.animStartTime = 0L;
		view.pivotXFraction = 0.5f;
		view.pivotYFraction = 0.5f;
		view.progress = 0.0f;
		// Fresh per-card animation state: a 4000 display duration, effectAnimation 0 and activeIndex -1.
		// Every rebuilt preview therefore starts from the same point.
		view.durationMs = 4000;
		view.effectAnimation = 0;
		view.lastFrameTime = 0L;
		view.activeIndex = -1;
		view.centered = true;
		view.xStyleLoaded = true;
		view.iconType = xId;
		view.style = 0;
		// Runs after all the fields above are assigned, so initViews sees the expanded state and
		// keeps this card's xId.
		view.initViews(this);
		view.setTag(tag);
		view.setOnClickListener(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Read after initViews so the expanded bounds reflect the initialised views.
		RectF boundsExpanded = view.getBoundsExpanded();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) boundsExpanded.width(),
				(int) boundsExpanded.height()
		);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin);
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Rebuilds the preview cards for the current card kind. The events and effect previews are
	 * always rebuilt. The style and fstyle lists are rebuilt only when refresh is false, as is the
	 * xstyle list through populateXStyles. Callers pass true when only appearance inputs changed
	 * and false after a setting that changes the choice of previews.
	 */
	public final void refreshPreviews(boolean refresh) {
		// With the notch on and a side notchPosition the "within" placement and its picture are hidden. Nothing in
		// this method shows them again.
		if (isNotch && notchPosition != 0) {
			placingWithinRadio.setVisibility(View.GONE);
			placeImage.setVisibility(View.GONE);
		}

		// Only containers whose card is VISIBLE are touched. With isNotch set, a notchPosition other
		// than -1, 0 or 1 leaves the gravity unchanged.
		if (notchPosition != 0 && isNotch) {
			if (notchPosition == -1) {
				if (styleList.getVisibility() == View.VISIBLE) {
					styleList.setGravity(Gravity.LEFT);
				}
				if (eventsCard.getVisibility() == View.VISIBLE) {
					notificationsPreview.setGravity(Gravity.LEFT);
					chargerPreview.setGravity(Gravity.LEFT);
					musicPreview.setGravity(Gravity.LEFT);
					ringerPreview.setGravity(Gravity.LEFT);
				}
				if (effectCard.getVisibility() == View.VISIBLE) {
					effectGlowPreview.setGravity(Gravity.LEFT);
					effectBorderPreview.setGravity(Gravity.LEFT);
					effectEdgePreview.setGravity(Gravity.LEFT);
					effectShakePreview.setGravity(Gravity.LEFT);
				}
			} else if (notchPosition == 1) {
				if (styleList.getVisibility() == View.VISIBLE) {
					styleList.setGravity(Gravity.RIGHT);
				}
				if (eventsCard.getVisibility() == View.VISIBLE) {
					notificationsPreview.setGravity(Gravity.RIGHT);
					chargerPreview.setGravity(Gravity.RIGHT);
					musicPreview.setGravity(Gravity.RIGHT);
					ringerPreview.setGravity(Gravity.RIGHT);
				}
				if (effectCard.getVisibility() == View.VISIBLE) {
					effectGlowPreview.setGravity(Gravity.RIGHT);
					effectBorderPreview.setGravity(Gravity.RIGHT);
					effectEdgePreview.setGravity(Gravity.RIGHT);
					effectShakePreview.setGravity(Gravity.RIGHT);
				}
			}
		} else {
			if (styleList.getVisibility() == View.VISIBLE) {
				styleList.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if (eventsCard.getVisibility() == View.VISIBLE) {
				notificationsPreview.setGravity(Gravity.CENTER_HORIZONTAL);
				chargerPreview.setGravity(Gravity.CENTER_HORIZONTAL);
				musicPreview.setGravity(Gravity.CENTER_HORIZONTAL);
				ringerPreview.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if (effectCard.getVisibility() == View.VISIBLE) {
				effectGlowPreview.setGravity(Gravity.CENTER_HORIZONTAL);
				effectBorderPreview.setGravity(Gravity.CENTER_HORIZONTAL);
				effectEdgePreview.setGravity(Gravity.CENTER_HORIZONTAL);
				effectShakePreview.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}

		// This card is built only to measure the default preview size. One LayoutParams object is
		// then reused for every events and effect preview, so changing it changes all of them.
		Tv sizeCard = new Tv(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) sizeCard.getBounds().width(),
				(int) sizeCard.getBounds().height()
		);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin);
		// Rebuilds the four event samples: a plain notification, charging, music and ringer. The
		// second showNotification argument (0 to 3) picks the sample kind.
		if (cardKind.equals("events")) {
			notificationsPreview.removeAllViews();
			Tv notificationCard = new Tv(this);
			if (placingEnabled) {
				notificationCard.setPlacing(placingFlag);
			}
			notificationCard.setBackgroundColor(Color.TRANSPARENT);
			notificationCard.setPreview(true);
			notificationCard.showNotification(R.drawable.ic_notifications_white, 0, getString(R.string.app_name), "this is a Dynamic Notch test");
			notificationsPreview.addView(notificationCard, layoutParams);

			chargerPreview.removeAllViews();
			// Reads the current battery capacity for the charging sample. If the service is
			// missing the sample shows 0%.
			BatteryManager batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
			int batteryLevel = batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
			Tv chargerCard = new Tv(this);
			if (placingEnabled) {
				chargerCard.setPlacing(placingFlag);
			}
			chargerCard.setBackgroundColor(Color.TRANSPARENT);
			chargerCard.setPreview(true);
			chargerCard.showNotification(0, 2, getString(R.string.charging), getString(R.string.charging_level) + " " + batteryLevel + "%");
			chargerPreview.addView(chargerCard, layoutParams);

			musicPreview.removeAllViews();
			Tv musicCard = new Tv(this);
			if (placingEnabled) {
				musicCard.setPlacing(placingFlag);
			}
			musicCard.setBackgroundColor(Color.TRANSPARENT);
			musicCard.setPreview(true);
			musicCard.showNotification(0, 1, getString(R.string.song_title), getString(R.string.song_artist));
			musicPreview.addView(musicCard, layoutParams);

			ringerPreview.removeAllViews();
			Tv ringerCard = new Tv(this);
			if (placingEnabled) {
				ringerCard.setPlacing(placingFlag);
			}
			ringerCard.setPreview(true);
			ringerCard.setBackgroundColor(Color.TRANSPARENT);
			ringerCard.showNotification(0, 3, getString(R.string.sound_changed), getString(R.string.sound_on));
			ringerPreview.addView(ringerCard, layoutParams);
		}

		// Each effect container gets fresh cards with effect numbers 1, 3, 2 and 4, matching
		// effectType. Edge previews have variants 21 to 24. They are clickable, and onClick stores
		// the variant as "effectStyle".
		if (cardKind.equals("effect")) {
			effectGlowPreview.removeAllViews();
			Tv glowCard = new Tv(this, 1, 0);
			glowCard.setPreview(true);
			glowCard.setBackgroundColor(Color.TRANSPARENT);
			glowCard.showNotification(0, 0, "", "");
			effectGlowPreview.addView(glowCard, layoutParams);

			effectBorderPreview.removeAllViews();
			Tv borderCard = new Tv(this, 3, 0);
			borderCard.setPreview(true);
			borderCard.setBackgroundColor(Color.TRANSPARENT);
			borderCard.showNotification(0, 0, "", "");
			effectBorderPreview.addView(borderCard, layoutParams);

			effectEdgePreview.removeAllViews();
			// These four cards share one container and are tagged so onClick can map each tag to
			// its effectStyle value: FOLLOW is 21, TIDE 22, EXPAND 23 and GLOW 24.
			Tv edgeFollowCard = new Tv(this, 2, 21);
			edgeFollowCard.setTag("EFFECT_EDGE_FOLLOW");
			edgeFollowCard.setOnClickListener(this);
			edgeFollowCard.setPreview(true);
			edgeFollowCard.setBackgroundColor(Color.TRANSPARENT);
			edgeFollowCard.showNotification(0, 0, "", "");
			effectEdgePreview.addView(edgeFollowCard, layoutParams);

			Tv edgeTideCard = new Tv(this, 2, 22);
			edgeTideCard.setTag("EFFECT_EDGE_TIDE");
			edgeTideCard.setOnClickListener(this);
			edgeTideCard.setPreview(true);
			edgeTideCard.setBackgroundColor(Color.TRANSPARENT);
			edgeTideCard.showNotification(0, 0, "", "");
			effectEdgePreview.addView(edgeTideCard, layoutParams);

			Tv edgeExpandCard = new Tv(this, 2, 23);
			edgeExpandCard.setTag("EFFECT_EDGE_EXPAND");
			edgeExpandCard.setOnClickListener(this);
			edgeExpandCard.setPreview(true);
			edgeExpandCard.setBackgroundColor(Color.TRANSPARENT);
			edgeExpandCard.showNotification(0, 0, "", "");
			effectEdgePreview.addView(edgeExpandCard, layoutParams);

			Tv edgeGlowCard = new Tv(this, 2, 24);
			edgeGlowCard.setTag("EFFECT_EDGE_GLOW");
			edgeGlowCard.setOnClickListener(this);
			edgeGlowCard.setPreview(true);
			edgeGlowCard.setBackgroundColor(Color.TRANSPARENT);
			edgeGlowCard.showNotification(0, 0, "", "");
			effectEdgePreview.addView(edgeGlowCard, layoutParams);

			effectShakePreview.removeAllViews();
			Tv shakeCard = new Tv(this, 4, 0);
			shakeCard.setPreview(true);
			shakeCard.setBackgroundColor(Color.TRANSPARENT);
			shakeCard.showNotification(0, 0, "", "");
			effectShakePreview.addView(shakeCard, layoutParams);
		}

		// Style lists are rebuilt only on a full refresh. Their contents and selectedIndex would
		// otherwise be reset on every small change.
		if (!refresh) {
			if (cardKind.equals("style")) {
				styleList.setGravity(Gravity.CENTER_HORIZONTAL);
				styleList.removeAllViews();
				// previewList is cleared here and again in populateXStyles. The carousel always
				// points at the most recently built list.
				previewList.clear();
				selectedIndex = 0;

				// The order of these calls is the carousel order that scrollUp and scrollDown step
				// through. Reordering them changes the order the user sees, not what is saved.
				addToStyleList(createStylePreview("STYLE_LOTTIE_GRAD", 105));
				addToStyleList(createStylePreview("STYLE_LOTTIE_4", 104));
				addToStyleList(createStylePreview("STYLE_MINI", 2));
				addToStyleList(createStylePreview("STYLE_LOTTIE_LED", 95));
				addToStyleList(createStylePreview("STYLE_LOTTIE_SHINE", 97));
				addToStyleList(createStylePreview("STYLE_BIG", 1));
				addToStyleList(createStylePreview("STYLE_DEFAULT", 0));
				addToStyleList(createStylePreview("STYLE_CENTERED", -1));

				// Picks the card whose id equals the saved styleSelected. If two cards matched,
				// the later one would win. If none matches, the first card (index 0) is shown.
				for (int i = 0; i < previewList.size(); i++) {
					if (((Tv) previewList.get(i)).getTvId() == styleSelected) {
						selectedIndex = i;
					}
				}
				// Passing true reveals the card without performClick, so opening the screen does
				// not resave the current style.
				if (!previewList.isEmpty()) {
					showSelectedPreview(true);
				}
			}

			if (cardKind.equals("xstyle")) {
				populateXStyles();
			}

			// Two fixed expanded cards, shown side by side at 70% scale. The saved fstyleSelected
			// (1 or 2) decides which one gets the "selected" background.
			if (cardKind.equals("fstyle")) {
				fstyleList.setGravity(Gravity.CENTER_HORIZONTAL);
				fstyleList.removeAllViews();

				Tv classicCard = new Tv(this, 1);
				classicCard.setTag("FSTYLE_FCLASIC");
				classicCard.setOnClickListener(this);
				classicCard.setBackgroundColor(Color.TRANSPARENT);
				classicCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				RectF boundsExpanded = classicCard.getBoundsExpanded();
				// fstyleParams is sized from the first card's expanded bounds and reused for the
				// second card, so both share one size.
				LinearLayout.LayoutParams fstyleParams = new LinearLayout.LayoutParams(
						(int) boundsExpanded.width(),
						(int) boundsExpanded.height()
				);
				fstyleList.addView(classicCard, fstyleParams);
				classicCard.setBackgroundResource(fstyleSelected == 1 ? R.drawable.selected : R.drawable.unselected);
				classicCard.setScaleX(0.7f);
				classicCard.setScaleY(0.7f);

				Tv simpleCard = new Tv(this, 2);
				simpleCard.setTag("FSTYLE_FSIMPLE");
				simpleCard.setOnClickListener(this);
				simpleCard.setBackgroundColor(Color.TRANSPARENT);
				simpleCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				fstyleList.addView(simpleCard, fstyleParams);
				simpleCard.setBackgroundResource(fstyleSelected == 2 ? R.drawable.selected : R.drawable.unselected);
				simpleCard.setScaleX(0.7f);
				simpleCard.setScaleY(0.7f);
			}
		}
	}

	/**
	 * Rebuilds the expanded-style carousel and points previewList at it. It is called from many
	 * option handlers, not only the xstyle card, because those options change how expanded cards
	 * look.
	 */
	public final void populateXStyles() {
		xstyleList.setGravity(Gravity.CENTER_HORIZONTAL);
		xstyleList.removeAllViews();
		previewList.clear();
		selectedIndex = 0;

		addToXStyleList(createExpandedPreview("XSTYLE_XBLUR", 1));
		addToXStyleList(createExpandedPreview("XSTYLE_XTOP", 10));
		addToXStyleList(createExpandedPreview("XSTYLE_XDROP", 7));
		addToXStyleList(createExpandedPreview("XSTYLE_XLOTTIE_SHINE", 3));
		addToXStyleList(createExpandedPreview("XSTYLE_XSIDE", 9));
		addToXStyleList(createExpandedPreview("XSTYLE_XLOTTIE_GRAD", 6));
		addToXStyleList(createExpandedPreview("XSTYLE_XLOTTIE_FEDRAL", 4));
		addToXStyleList(createExpandedPreview("XSTYLE_XCLASIC", 2));
		addToXStyleList(createExpandedPreview("XSTYLE_X", 0));

		// Shows the card whose xId equals the saved xstyleSelected, for example 7 for
		// XSTYLE_XDROP. It falls back to index 0 when nothing matches.
		for (int i = 0; i < previewList.size(); i++) {
			if (((Tv) previewList.get(i)).getXId() == xstyleSelected) {
				selectedIndex = i;
			}
		}
		if (!previewList.isEmpty()) {
			showSelectedPreview(true);
		}
	}

	/**
	 * Returns true when the app is either in the enabled-listener list or granted
	 * notification-listener access. When both are missing and checkOnly is false, it also
	 * opens the listener settings page and marks settingsOpened. With checkOnly true it only
	 * checks.
	 */
	public final boolean checkNotificationAccess(boolean checkOnly) {
		boolean listenerEnabled = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.gartatra.notifications.notifications.listener"
						.equals(runningServiceInfo.service.getClassName())) {
					break;
				}
			}
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The listener component is named by a fixed package and class. Renaming the listener
		// service changes the result of this check.
		ComponentName listenerName = new ComponentName("com.gartatra.notifications", "com.gartatra.notifications.notifications.listener");
		boolean isNotificationListenerAccessGranted = notificationManager != null
				&& notificationManager.isNotificationListenerAccessGranted(listenerName);

		// Both sources must fail before access counts as missing. One positive answer is enough.
		if (!listenerEnabled && !isNotificationListenerAccessGranted) {
			if (!checkOnly) {
				try {
					// Set before the launch so onWindowFocusChanged can clear it when the user
					// comes back, even if the launch then fails.
					settingsOpened = true;
					startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				} catch (Exception unused) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Writes one value under key, chosen by the boxed type: String, Integer, Float or Boolean.
	 * Any other type, Long included, is not written, yet listeners are still notified. Callers
	 * rely on autoboxing, so a literal 8 goes down the Integer branch.
	 */
	public final void savePreference(Object value, String key) {
		if (value instanceof String) {
			PrefsHelper.getPrefs(this).edit().putString(key, (String) value).apply();
		} else if (value instanceof Integer) {
			PrefsHelper.getPrefs(this).edit().putInt(key, (Integer) value).apply();
		} else if (value instanceof Float) {
			PrefsHelper.getPrefs(this).edit().putFloat(key, (Float) value).apply();
		} else if (value instanceof Boolean) {
			PrefsHelper.getPrefs(this).edit().putBoolean(key, (Boolean) value).apply();
		}
		// Every save tells NotificationStore that settings changed. Other code can then react at
		// once rather than on the next read.
		NotificationStore.getInstance();
		NotificationStore.notifySettingsChanged(getApplicationContext());
	}

	/**
	 * Single entry point for the purchase screen, used wherever a premium choice is refused.
	 */
	public final void openPremium() {
		startActivity(new Intent(this, Pur.class));
	}

	/**
	 * Posts a sample notification that the notch can mirror. full swaps in the auto-full-lock
	 * title and message and uses a separate notification id, so the two kinds can be shown at the
	 * same time.
	 */
	public final void sendTestNotification(boolean full) {
		String title = getString(R.string.noti_test);
		String text = getString(R.string.noti_test_cnt);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// If the user has turned this app's notifications off, nothing is posted and no error is
		// shown.
		if (!notificationManager.areNotificationsEnabled()) {
			return;
		}
		NotificationChannel channel = null;
		// Looks up the "dynamicnotch" channel and creates it on first use. It is silent: default
		// importance (3), no sound, lights or vibration.
		try {
			channel = notificationManager.getNotificationChannel("dynamicnotch");
		} catch (Exception unused) {
		}
		if (channel == null) {
			NotificationChannel newChannel = new NotificationChannel("dynamicnotch", "Dynamic Notch", NotificationManager.IMPORTANCE_DEFAULT);
			newChannel.setDescription("dynamicnotch");
			newChannel.setVibrationPattern(new long[]{0L});
			newChannel.setSound(null, null);
			newChannel.enableLights(false);
			newChannel.enableVibration(false);
			notificationManager.createNotificationChannel(newChannel);
		}
		// The tap and both action buttons all fire one broadcast, limited to this package.
		Intent intent = new Intent("com.gartatra.notifications.fk");
		intent.setPackage("com.gartatra.notifications");
		PendingIntent broadcast;
		// On API 31 and above a mutability flag is required. 167772160 is FLAG_UPDATE_CURRENT plus
		// FLAG_MUTABLE, while older versions use FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			broadcast = PendingIntent.getBroadcast(this, 1, intent, 167772160);
		} else {
			broadcast = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "dynamicnotch");
		builder.setSmallIcon(R.drawable.ic_notifications_white);
		// The builder caps the length of title and text before use.
		builder.setContentTitle(full ? getString(R.string.auto_full_lock) : title);
		builder.setContentText(full ? getString(R.string.full_msg) : text);
		// Auto-cancel and ongoing are Notification.FLAG_AUTO_CANCEL (16) and FLAG_ONGOING_EVENT (2).
		builder.setAutoCancel(true);
		builder.setGroup("dynamic");
		builder.setColor(Color.parseColor("#ffd1d1"));
		builder.addAction(0, getString(R.string.ok), broadcast);
		builder.addAction(0, getString(R.string.agree), broadcast);
		builder.setCategory("social");
		builder.setContentIntent(broadcast);
		builder.setOngoing(false);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		Notification notification = builder.build();
		// Overwrites every flag the builder set with just FLAG_AUTO_CANCEL (16).
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 713095999 is used for the full test and 713095 for the normal one. Reposting with the
		// same id replaces the earlier sample instead of stacking.
		notificationManager.notify(full ? 713095999 : 713095, notification);
	}

	/**
	 * Makes only previewList[selectedIndex] visible and hides the rest. With silent false it also
	 * performs a click on the shown card, which runs onClick and saves that style as the current
	 * choice.
	 */
	public final void showSelectedPreview(boolean silent) {
		for (int i = 0; i < previewList.size(); i++) {
			if (i == selectedIndex) {
				((View) previewList.get(i)).setVisibility(View.VISIBLE);
				if (!silent) {
					((View) previewList.get(i)).performClick();
				}
			} else {
				((View) previewList.get(i)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called from the colour dialog. It stores the colour under "tk_" plus the chip's tag, so a
	 * chip tagged X saves "tk_X". It then tints the matching chip, notifies listeners and rebuilds
	 * all previews.
	 */
	@Override
	public final void onColorSelected(String key, int viewId, int color) {
		// Colour picks that arrive before the screen is ready are dropped entirely, with no save
		// and no tint.
		if (!uiReady) return;
		PrefsHelper.getPrefs(this).edit().putInt("tk_" + key, color).apply();

		ColorStateList csl = buildColorStates(color);

		if (viewId == backColorChip.getId()) {
			backColorChip.setChipIconTint(csl);
		} else if (viewId == iconTintChip.getId()) {
			iconTintChip.setChipIconTint(csl);
		} else if (viewId == titleColorChip.getId()) {
			titleColorChip.setChipIconTint(csl);
		} else if (viewId == subtitleColorChip.getId()) {
			subtitleColorChip.setChipIconTint(csl);
		} else if (viewId == borderColorChip.getId() || viewId == borderColor2Chip.getId()) {
			borderColorChip.setChipIconTint(csl);
			borderColor2Chip.setChipIconTint(csl);
		} else if (viewId == ledColorChip.getId()) {
			ledColorChip.setChipIconTint(csl);
		}

		NotificationStore.getInstance();
		NotificationStore.notifySettingsChanged(getApplicationContext());
		// A full rebuild with refresh false, so style carousels are rebuilt too and show the new
		// colour.
		refreshPreviews(false);
	}

	/**
	 * Reveals the extra-permissions panel, which stays visible until the activity is recreated.
	 */
	public void morePermissions(View view) {
		findViewById(R.id.app_permissions_teramisu).setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the purchase result. Request code 11 with RESULT_OK (-1) sets premium and stores it.
	 * It then removes the compound drawables from the premium-only controls so they look unlocked.
	 */
	@Override
	public final void onActivityResult(int requestCode, int i2, Intent intent) {
		super.onActivityResult(requestCode, i2, intent);
		if (requestCode == 11 && i2 == -1) {
			premium = true;
			PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("premium", true).apply();

			replacerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			timingPermanentRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			showOnAodCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			effectEdgeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			effectShakeRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			repeaterCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			chargerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			musicerCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			coloringYouRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			effectsNotchRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Routes every checkable widget. The checked branch saves and applies a new choice. The
	 * unchecked branch handles only toggles and checkboxes, because a radio being unchecked by a
	 * sibling must not overwrite what the sibling just saved. For premium-only choices without
	 * premium, it opens the purchase screen and returns before saving, leaving the field
	 * unchanged.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The values are boxed as Integer so savePreference takes its putInt branch.
		Integer zero = 0;
		Integer one = 1;
		Integer two = 2;
		Integer three = 3;
		Integer four = 4;
		// Every widget routed here must have a tag. A widget without one makes this line throw
		// before any branch runs.
		String tag = compoundButton.getTag().toString();
		if (isChecked && uiReady) {
			if (compoundButton == enableTickerSwitch) {
				savePreference(true, tag);
				tickerEnabled = true;
				enabledState.setText(getString(R.string.enabled));
				// Turning the feature on checks listener access only while the accessibility
				// service is connected. If access is missing, that check opens the listener
				// settings.
				if (tas.serviceConnected) {
					checkNotificationAccess(false);
				}
			} else if (compoundButton == dozeModeOnRadio) {
				// Doze mode is applied through ColorResolver and not through savePreference, so no
				// widget tag is used.
				ColorResolver.setDozeMode(this, true);
			} else if (compoundButton == dozeModeOffRadio) {
				ColorResolver.setDozeMode(this, false);
			} else if (compoundButton == screenOnRadio) {
				savePreference(zero, tag);
				screenMode = 0;
			} else if (compoundButton == screenOffRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(one, tag);
				screenMode = 1;
			} else if (compoundButton == screenBothRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(two, tag);
				screenMode = 2;
			} else if (compoundButton == expandedCornersCurvedRadio) {
				savePreference(zero, tag);
				cornersMode = 0;
				expandedCornersSettings.setVisibility(View.VISIBLE);
				populateXStyles();
			} else if (compoundButton == expandedCornersScreenRadio) {
				savePreference(one, tag);
				cornersMode = 1;
				expandedCornersSettings.setVisibility(View.GONE);
				populateXStyles();
			} else if (compoundButton == displayWhenOnceRadio) {
				savePreference(zero, tag);
				displayWhenChoice = 0;
			} else if (compoundButton == displayWhenRepeatRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(one, tag);
				displayWhenChoice = 1;
			} else if (compoundButton == displayModeMiniRadio) {
				savePreference(zero, tag);
				displayModeChoice = 0;
			} else if (compoundButton == displayModeExpaRadio) {
				savePreference(one, tag);
				displayModeChoice = 1;
			} else if (compoundButton == displayModePrioRadio) {
				savePreference(two, tag);
				displayModeChoice = 2;
			} else if (compoundButton == coloringClassicRadio) {
				savePreference(zero, tag);
				coloringMode = 0;
				backColorChip.setVisibility(View.GONE);
				iconTintChip.setVisibility(View.GONE);
				titleColorChip.setVisibility(View.GONE);
				subtitleColorChip.setVisibility(View.GONE);
			} else if (compoundButton == coloringCustomRadio) {
				savePreference(one, tag);
				coloringMode = 1;
				backColorChip.setVisibility(View.VISIBLE);
				iconTintChip.setVisibility(View.VISIBLE);
				titleColorChip.setVisibility(View.VISIBLE);
				subtitleColorChip.setVisibility(View.VISIBLE);
			} else if (compoundButton == coloringYouRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(two, tag);
				coloringMode = 2;
				backColorChip.setVisibility(View.GONE);
				iconTintChip.setVisibility(View.GONE);
				titleColorChip.setVisibility(View.GONE);
				subtitleColorChip.setVisibility(View.GONE);
			} else if (compoundButton == effectsNotchRadio) {
				savePreference(zero, "effect_placment_temp");
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(zero, tag);
				refreshPreviews(true);
			} else if (compoundButton == effectsNotiRadio) {
				savePreference(one, tag);
				savePreference(one, "effect_placment_temp");
				refreshPreviews(true);
			} else if (compoundButton == coverCheck) {
				savePreference(true, tag);
				coverEnabled = true;
			} else if (compoundButton == dontHideClockCheck) {
				savePreference(true, tag);
				dontHideClockEnabled = true;
			} else if (compoundButton == autoExpandCheck) {
				savePreference(true, tag);
				autoExpandEnabled = true;
			} else if (compoundButton == autoExpandLockCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				autoExpandLockEnabled = true;
			} else if (compoundButton == showOnAodCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				showOnAod = true;
			} else if (compoundButton == effectExpandCheck) {
				savePreference(true, tag);
				effectExpandEnabled = true;
				populateXStyles();
			} else if (compoundButton == billShapeCheck) {
				boolean overlayGranted = false;
				if (tas.serviceConnected) {
					overlayGranted = true;
					try {
						overlayGranted = Settings.canDrawOverlays(this);
					} catch (Throwable ignored) {
					}
				}
				boolean notificationAccessGranted = checkNotificationAccess(true);
				if (!overlayGranted && !notificationAccessGranted) {
					Toast.makeText(this, getString(R.string.alert_permissions), Toast.LENGTH_SHORT).show();
					return;
				}
				savePreference(true, tag);
				billShapeEnabled = true;
			} else if (compoundButton == animateImageCheck) {
				savePreference(true, tag);
				animateImageEnabled = true;
				populateXStyles();
			} else if (compoundButton == borderedActionsCheck) {
				savePreference(true, tag);
				borderedActionsEnabled = true;
				populateXStyles();
			} else if (compoundButton == focusCheck) {
				savePreference(true, tag);
				focusEnabled = true;
			} else if (compoundButton == clearNotiCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				clearNotiEnabled = true;
			} else if (compoundButton == restrictLandscapeCheck) {
				savePreference(true, tag);
				restrictLandscapeEnabled = true;
			} else if (compoundButton == followDndCheck) {
				savePreference(true, tag);
				followDndEnabled = true;
			} else if (compoundButton == blurOnLockCheck) {
				savePreference(true, tag);
				this.blurOnLockEnabled = true;
			} else if (compoundButton == iconOnlyCheck) {
				savePreference(true, tag);
				iconOnlyEnabled = true;
			} else if (compoundButton == repeaterCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				repeaterEnabled = true;
			} else if (compoundButton == grantStatusCheck) {
				if (!tas.serviceConnected) {
					Intent intent = new Intent(this, Gdpr.class);
					intent.putExtra("accessibility", true);
					startActivity(intent);
				}
			} else if (compoundButton == grantAccessSwitch) {
				checkNotificationAccess(false);
			} else if (compoundButton == grantNotiSwitch) {
				// Asks for POST_NOTIFICATIONS with request code 4532 only if it is not already
				// granted.
				if (CompatHelper.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4532);
				}
			} else if (compoundButton == grantPhone) {
				// Saves true under the fixed key "fake" and not under the switch's tag.
				savePreference(true, "fake");
			} else if (compoundButton == grantOverlaySwitch) {
				openOverlaySettings();
			} else if (compoundButton == replacerCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				replacerEnabled = true;
				checkNotificationAccess(false);
			} else if (compoundButton == chargerCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				chargerEnabled = true;
			} else if (compoundButton == notificationsCheck) {
				savePreference(true, tag);
				notificationsEnabled = true;
			} else if (compoundButton == ringerCheck) {
				savePreference(true, tag);
				ringerEnabled = true;
			} else if (compoundButton == musicerCheck) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				musicerEnabled = true;
				checkNotificationAccess(false);
			} else if (compoundButton == sizeNotchRadio) {
				savePreference(zero, tag);
				sizeMode = 0;
				refreshPreviews(false);
				sizeNotchSettings.setVisibility(View.VISIBLE);
				hsizeSettings.setVisibility(View.GONE);
			} else if (compoundButton == sizeStatusRadio) {
				savePreference(one, tag);
				sizeMode = 1;
				refreshPreviews(false);
				sizeNotchSettings.setVisibility(View.GONE);
				hsizeSettings.setVisibility(View.GONE);
			} else if (compoundButton == sizeStatus2Radio) {
				savePreference(two, tag);
				sizeMode = 2;
				refreshPreviews(false);
				sizeNotchSettings.setVisibility(View.GONE);
				hsizeSettings.setVisibility(View.VISIBLE);
			} else if (compoundButton == expandedSizeStandardRadio) {
				savePreference(zero, tag);
				expandedSizeMode = 0;
				expandedSeekBar.setVisibility(View.GONE);
				populateXStyles();
			} else if (compoundButton == expandedSizeLargeRadio) {
				savePreference(one, tag);
				expandedSizeMode = 1;
				expandedSeekBar.setVisibility(View.GONE);
				populateXStyles();
			} else if (compoundButton == expandedSizeCustomRadio) {
				savePreference(two, tag);
				expandedSizeMode = 2;
				expandedSeekBar.setVisibility(View.VISIBLE);
				populateXStyles();
			} else if (compoundButton == expandedSizeDynamicRadio) {
				savePreference(three, tag);
				expandedSizeMode = 3;
				expandedSeekBar.setVisibility(View.GONE);
				populateXStyles();
			} else if (compoundButton == timingBriefRadio) {
				savePreference(8, tag);
				timingMode = 8;
				timingSeekBar.setVisibility(View.VISIBLE);
				timingSeekBarAdjust.setVisibility(View.VISIBLE);
			} else if (compoundButton == timingPermanentRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(one, tag);
				timingMode = 1;
				timingSeekBar.setVisibility(View.GONE);
				timingSeekBarAdjust.setVisibility(View.GONE);
			} else if (compoundButton == effectNoneRadio) {
				effectType = 0;
				savePreference(zero, tag);
			} else if (compoundButton == effectGlowRadio) {
				effectType = 1;
				savePreference(one, tag);
			} else if (compoundButton == effectBorderRadio) {
				effectType = 3;
				savePreference(three, tag);
			} else if (compoundButton == effectEdgeButton) {
				if (!premium) {
					openPremium();
					return;
				}
				effectType = 2;
				savePreference(two, tag);
			} else if (compoundButton == effectShakeRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				effectType = 4;
				savePreference(four, tag);
			} else if (compoundButton == animationEmersionRadio) {
				savePreference(one, tag);
				animationMode = 1;
			} else if (compoundButton == animationSmoothRadio) {
				savePreference(zero, tag);
				animationMode = 0;
			} else if (compoundButton == animationUrgentRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(two, tag);
				animationMode = 2;
			} else if (compoundButton == clickExpandRadio) {
				savePreference(zero, tag);
				clickMode = 0;
			} else if (compoundButton == clickOpenRadio) {
				savePreference(one, tag);
				clickMode = 1;
			} else if (compoundButton == placingConnectedRadio) {
				savePreference(zero, tag);
				placingMode = 0;
				refreshPreviews(false);
			} else if (compoundButton == placingSeparatedRadio) {
				savePreference(one, tag);
				placingMode = 1;
				refreshPreviews(false);
			} else if (compoundButton == placingBottomRadio) {
				savePreference(7, tag);
				placingMode = 7;
				refreshPreviews(false);
			} else if (compoundButton == placingBellowRadio) {
				savePreference(three, tag);
				placingMode = 3;
				refreshPreviews(false);
			} else if (compoundButton == placingWithinRadio) {
				savePreference(5, tag);
				placingMode = 5;
				refreshPreviews(false);
			} else if (compoundButton == placingEdgeRadio) {
				savePreference(four, tag);
				placingMode = 4;
				refreshPreviews(false);
			} else if (compoundButton == placingStatusbarRadio) {
				savePreference(6, tag);
				placingMode = 6;
				refreshPreviews(false);
			} else if (compoundButton == latestRadio) {
				savePreference(false, tag);
				mixerEnabled = false;
			} else if (compoundButton == mixerRadio) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(true, tag);
				mixerEnabled = true;
				refreshPreviews(false);
			} else if (compoundButton == lightingNothingChip) {
				savePreference(zero, tag);
				refreshPreviews(false);
			} else if (compoundButton == lightingIconTintChip) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(one, tag);
				refreshPreviews(false);
			} else if (compoundButton == lightingBorderChip) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(two, tag);
				refreshPreviews(false);
			} else if (compoundButton == lightingBackChip) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(three, tag);
				refreshPreviews(false);
			} else if (compoundButton == lightingLedChip) {
				if (!premium) {
					openPremium();
					return;
				}
				savePreference(four, tag);
				refreshPreviews(false);
			}
		} else if (!isChecked && uiReady) {
			if (compoundButton == enableTickerSwitch) {
				savePreference(false, tag);
				tickerEnabled = false;
				enabledState.setText(getString(R.string.disabled));
			} else if (compoundButton == grantOverlaySwitch) {
				openOverlaySettings();
			} else if (compoundButton == coverCheck) {
				savePreference(false, tag);
				coverEnabled = false;
			} else if (compoundButton == dontHideClockCheck) {
				savePreference(false, tag);
				dontHideClockEnabled = false;
			} else if (compoundButton == autoExpandCheck) {
				savePreference(false, tag);
				autoExpandEnabled = false;
			} else if (compoundButton == autoExpandLockCheck) {
				savePreference(false, tag);
				autoExpandLockEnabled = false;
			} else if (compoundButton == showOnAodCheck) {
				savePreference(false, tag);
				showOnAod = false;
			} else if (compoundButton == effectExpandCheck) {
				savePreference(false, tag);
				effectExpandEnabled = false;
				populateXStyles();
			} else if (compoundButton == billShapeCheck) {
				savePreference(false, tag);
				billShapeEnabled = false;
			} else if (compoundButton == animateImageCheck) {
				savePreference(false, tag);
				animateImageEnabled = false;
				populateXStyles();
			} else if (compoundButton == borderedActionsCheck) {
				savePreference(false, tag);
				borderedActionsEnabled = false;
				populateXStyles();
			} else if (compoundButton == focusCheck) {
				savePreference(false, tag);
				focusEnabled = false;
			} else if (compoundButton == clearNotiCheck) {
				savePreference(false, tag);
				clearNotiEnabled = false;
			} else if (compoundButton == restrictLandscapeCheck) {
				savePreference(false, tag);
				restrictLandscapeEnabled = false;
			} else if (compoundButton == followDndCheck) {
				savePreference(false, tag);
				followDndEnabled = false;
			} else if (compoundButton == blurOnLockCheck) {
				savePreference(false, tag);
				blurOnLockEnabled = false;
			} else if (compoundButton == iconOnlyCheck) {
				savePreference(false, tag);
				iconOnlyEnabled = false;
			} else if (compoundButton == repeaterCheck) {
				savePreference(false, tag);
				repeaterEnabled = false;
			} else if (compoundButton == grantAccessibilitySwitch || compoundButton == grantStatusCheck) {
				try {
					startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
					accessibilityPending = true;
					settingsOpened = true;
				} catch (ActivityNotFoundException unused) {
				}
			} else if (compoundButton == replacerCheck) {
				savePreference(false, tag);
				replacerEnabled = false;
			} else if (compoundButton == chargerCheck) {
				savePreference(false, tag);
				chargerEnabled = false;
			} else if (compoundButton == notificationsCheck) {
				savePreference(false, tag);
				notificationsEnabled = false;
			} else if (compoundButton == ringerCheck) {
				savePreference(false, tag);
				ringerEnabled = false;
			} else if (compoundButton == musicerCheck) {
				savePreference(false, tag);
				musicerEnabled = false;
			} else if (compoundButton == grantAccessSwitch) {
				try {
					settingsOpened = true;
					startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				} catch (Exception unused) {
				}
			}
		}
	}

	/**
	 * Handles taps on colour chips, navigation buttons, test buttons and preview cards. Early
	 * branches launch something and return. The remaining path maps the view's tag to a stored
	 * style value and then notifies listeners. Views without a tag get "", which hits the default
	 * case but still triggers the notify.
	 */
	@Override
	public void onClick(View view) {
		String tag = "";
		if (view.getTag() != null) {
			tag = view.getTag().toString();
		}
		// Any Chip reaching onClick opens the colour picker. It passes the tag as the key later
		// used by onColorSelected, the view id, and the chip's current default tint as the start
		// colour.
		if (view instanceof Chip) {
			DialogFragment colorDialog = ColorDialogFactory.newInstance(tag, view.getId(), getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel), ((Chip) view).getChipIconTint().getDefaultColor(), !premium);
			colorDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
			if (!isFinishing()) {
				// The dialog is skipped while the activity is finishing, because showing a
				// fragment then can fail.
				colorDialog.show(getFragmentManager(), "0");
				return;
			}
			return;
		}
		if (view.getId() == R.id.notch_settings || view.getId() == R.id.notch_settings2) {
			startActivity(new Intent(this, SaNotch.class));
			return;
		}
		if (view.getId() == R.id.get_offer) {
			Intent intent = new Intent(this, Pur.class);
			intent.putExtra("offer", true);
			startActivity(intent);
			return;
		}
		if (view.getId() == R.id.coloring_by_app) {
			startActivity(new Intent(this, Ac.class));
			return;
		}
		if (view.getId() == R.id.noti_enabled_apps) {
			Intent intent = new Intent(this, Ac.class);
			intent.putExtra("noti_enabled", true);
			startActivity(intent);
			return;
		}
		if (view.getId() == R.id.music_enabled_apps) {
			Intent intent = new Intent(this, Ac.class);
			intent.putExtra("music_enabled", true);
			startActivity(intent);
			return;
		}
		// Full test: it sends only when POST_NOTIFICATIONS is granted or the API is below 33, the
		// accessibility service is connected, listener access holds and the feature is on. Missing
		// service or listener access opens the permissions card. Otherwise a missing notification
		// permission is requested.
		if (view.getId() == R.id.full_test) {
			boolean accessibilityGranted = tas.serviceConnected;
			boolean notificationListGranted = checkNotificationAccess(true);
			int postPermission = CompatHelper.checkPermission(this, "android.permission.POST_NOTIFICATIONS");
			// On API 34 with notifications denied but both accesses granted, this test fails and
			// the later branch requests the permission.
			if (postPermission == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				if (accessibilityGranted) {
					if (notificationListGranted) {
						if (tickerEnabled) {
							sendTestNotification(true);
							return;
						} else {
							Toast.makeText(this, getString(R.string.alert_dynamic), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(this, SaStyle.class);
							intent.putExtra("card", "app_permissions");
							startActivity(intent);
							return;
						}
					}
				}
			}

			if (!accessibilityGranted || !notificationListGranted) {
				Toast.makeText(this, getString(R.string.alert_permissions), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, SaStyle.class);
				intent.putExtra("card", "app_permissions");
				startActivity(intent);
				return;
			}

			if (postPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4532);
				return;
			}
			return;
		}
		// Checks listener access first, then the accessibility service, and opens the permissions
		// card for whichever is missing. On success it stamps System.nanoTime under
		// "notifyStartTest" in "settingsPref".
		if (view.getId() == R.id.test) {
			String startTestText = getString(R.string.alert_teststart);
			if (!checkNotificationAccess(true)) {
				Toast.makeText(this, getString(R.string.alert_notifications), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, SaStyle.class);
				intent.putExtra("card", "app_permissions");
				startActivity(intent);
				return;
			} else if (!tas.serviceConnected) {
				Toast.makeText(this, getString(R.string.alert_access), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, SaStyle.class);
				intent.putExtra("card", "app_permissions");
				startActivity(intent);
				return;
			} else {
				Toast.makeText(this, startTestText, Toast.LENGTH_LONG).show();
				NotificationStore.getInstance();
				Context context = getApplicationContext();
				SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
				prefs.edit().putLong("notifyStartTest", System.nanoTime()).apply();
				return;
			}
		}

		// Tag-to-value table for every selectable preview. The numbers must match the ids passed
		// to createStylePreview, createExpandedPreview and the edge cards, or the saved choice
		// would not reselect the right card.
		switch (tag) {
			case "EFFECT_EDGE_FOLLOW":
				PrefsHelper.getPrefs(this).edit().putInt("effectStyle", 21).apply();
				break;
			case "EFFECT_EDGE_TIDE":
				PrefsHelper.getPrefs(this).edit().putInt("effectStyle", 22).apply();
				break;
			case "EFFECT_EDGE_EXPAND":
				PrefsHelper.getPrefs(this).edit().putInt("effectStyle", 23).apply();
				break;
			case "EFFECT_EDGE_GLOW":
				PrefsHelper.getPrefs(this).edit().putInt("effectStyle", 24).apply();
				break;

			// Each expanded style writes its id to "xstyle_last" through getPrefs(this) and to "xstyle"
			// through the application context.
			case "XSTYLE_X":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 0).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 0).apply();
				break;
			case "XSTYLE_XBLUR":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 1).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 1).apply();
				break;
			case "XSTYLE_XTOP":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 10).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 10).apply();
				break;
			case "XSTYLE_XDROP":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 7).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 7).apply();
				break;
			case "XSTYLE_XLOTTIE_SHINE":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 3).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 3).apply();
				break;
			case "XSTYLE_XSIDE":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 9).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 9).apply();
				break;
			case "XSTYLE_XLOTTIE_GRAD":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 6).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 6).apply();
				break;
			case "XSTYLE_XLOTTIE_FEDRAL":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 4).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 4).apply();
				break;
			// For this tag the two keys are swapped compared with the other xstyle cases: "xstyle"
			// goes through getPrefs(this) and "xstyle_last" through the application context.
			case "XSTYLE_XCLASIC":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle", 2).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle_last", 2).apply();
				break;
			case "XSTYLE_XLOTTIE_HEARTS":
				PrefsHelper.getPrefs(this).edit().putInt("xstyle_last", 5).apply();
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("xstyle", 5).apply();
				break;
			// Collapsed styles write only "ticker_style", through PrefsHelper.
			case "STYLE_LOTTIE_GRAD":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 105).apply();
				break;
			case "STYLE_LOTTIE_LED":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 95).apply();
				break;
			case "STYLE_LOTTIE_SHINE":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 97).apply();
				break;
			case "STYLE_LOTTIE_1":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 101).apply();
				break;
			case "STYLE_LOTTIE_2":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 102).apply();
				break;
			case "STYLE_LOTTIE_3":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 103).apply();
				break;
			case "STYLE_LOTTIE_4":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 104).apply();
				break;
			case "STYLE_BIG":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 1).apply();
				break;
			case "STYLE_MINI":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 2).apply();
				break;
			case "STYLE_DEFAULT":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", 0).apply();
				break;
			case "STYLE_CENTERED":
				PrefsHelper.getPrefs(getApplicationContext()).edit().putInt("ticker_style", -1).apply();
				break;
			// The two fstyle cards store 1 and 2 under "fstyle", the same values refreshPreviews
			// compares to mark the selected card.
			case "FSTYLE_FCLASIC":
				PrefsHelper.getPrefs(this).edit().putInt("fstyle", 1).apply();
				break;
			case "FSTYLE_FSIMPLE":
				PrefsHelper.getPrefs(this).edit().putInt("fstyle", 2).apply();
				break;
			default:
				break;
		}
		NotificationStore.getInstance();
		NotificationStore.notifySettingsChanged(getApplicationContext());
		// After an fstyle tap, every card in the list is reset to unselected and only the tapped
		// one is marked. This matches what was just saved.
		if (tag.startsWith("FSTYLE_")) {
			int childCount = fstyleList.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = fstyleList.getChildAt(i);
				if (child instanceof Tv) {
					child.setBackgroundResource(R.drawable.unselected);
				}
			}
			view.setBackgroundResource(R.drawable.selected);
		}
	}

	/**
	 * Inflates the shared layout, reads cardKind from the intent, sets the title, finds every
	 * widget and wires this activity as their listener. It does not set uiReady or build previews.
	 */
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		CompatHelper.setupWindow(getWindow());
		// 768 is FLAG_LAYOUT_IN_SCREEN plus FLAG_LAYOUT_NO_LIMITS, so content can draw behind the
		// system bars. The insets listener on the container then pads it back.
		getWindow().addFlags(768);
		setContentView(R.layout.sa_style);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		InsetsListener customInsetsListener = new InsetsListener(10);
		ViewCompat.setOnApplyWindowInsetsListener(container, customInsetsListener);

		// Defaults to the style card when no "card" extra is given. An unknown value keeps the
		// app-name title.
		cardKind = "style";
		if (getIntent().hasExtra("card")) {
			cardKind = getIntent().getStringExtra("card");
		}
		placingEnabled = false;
		placingFlag = false;

		DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		titleText = getString(R.string.app_name);
		getString(R.string.app_subtitle);
		if (cardKind.equals("app_permissions")) {
			titleText = getString(R.string.app_permissions);
		} else if (cardKind.equals("style")) {
			titleText = getString(R.string.style);
		} else if (cardKind.equals("xstyle")) {
			titleText = getString(R.string.xstyle);
		} else if (cardKind.equals("fstyle")) {
			titleText = getString(R.string.fstyle);
		} else if (cardKind.equals("display_mode")) {
			titleText = getString(R.string.display_mode);
		} else if (cardKind.equals("customize")) {
			titleText = getString(R.string.customize);
		} else if (cardKind.equals("effect")) {
			titleText = getString(R.string.effect);
		} else if (cardKind.equals("sizeandplace")) {
			titleText = getString(R.string.sizeandplace);
		} else if (cardKind.equals("settings")) {
			titleText = getString(R.string.settings);
		} else if (cardKind.equals("events")) {
			titleText = getString(R.string.events);
		}

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(titleText);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}
		LinearLayout offerLayout = (LinearLayout) findViewById(R.id.offer_layout);
		getOfferButton = (Button) findViewById(R.id.get_offer);
		LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rate_layout);
		grantNotiSwitch = (SwitchCompat) findViewById(R.id.grant_noti);
		grantPhone = (SwitchCompat) findViewById(R.id.grant_phone);
		grantOverlaySwitch = (SwitchCompat) findViewById(R.id.grant_overlay);
		grantAccessSwitch = (SwitchCompat) findViewById(R.id.grant_access);
		grantAccessibilitySwitch = (SwitchCompat) findViewById(R.id.grant_accessibility);
		grantStatusCheck = (CheckBox) findViewById(R.id.grant_status);
		replacerCheck = (CheckBox) findViewById(R.id.replacer);
		chargerCheck = (CheckBox) findViewById(R.id.charger);
		notificationsCheck = (CheckBox) findViewById(R.id.notifications);
		ringerCheck = (CheckBox) findViewById(R.id.ringer);
		musicerCheck = (CheckBox) findViewById(R.id.musicer);
		coverCheck = (CheckBox) findViewById(R.id.cover);
		dontHideClockCheck = (CheckBox) findViewById(R.id.dont_hide_clock);
		autoExpandCheck = (CheckBox) findViewById(R.id.auto_expand);
		autoExpandLockCheck = (CheckBox) findViewById(R.id.auto_expand_lock);
		showOnAodCheck = (CheckBox) findViewById(R.id.show_on_aod);
		billShapeCheck = (CheckBox) findViewById(R.id.bill_shape);
		effectExpandCheck = (CheckBox) findViewById(R.id.effect_expand);
		animateImageCheck = (CheckBox) findViewById(R.id.animate_image);
		borderedActionsCheck = (CheckBox) findViewById(R.id.bordered_actions);
		focusCheck = (CheckBox) findViewById(R.id.focus);
		clearNotiCheck = (CheckBox) findViewById(R.id.clear_noti);
		restrictLandscapeCheck = (CheckBox) findViewById(R.id.restrice_landscape);
		followDndCheck = (CheckBox) findViewById(R.id.folowdnd);
		blurOnLockCheck = (CheckBox) findViewById(R.id.blur_onlock);
		// Blur on lock is hidden below API 31. Its listener is still attached, but a hidden box
		// cannot be toggled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			blurOnLockCheck.setVisibility(View.GONE);
		}
		iconOnlyCheck = (CheckBox) findViewById(R.id.icon_only);
		repeaterCheck = (CheckBox) findViewById(R.id.repeater);
		animationEmersionRadio = (RadioButton) findViewById(R.id.animation_emersion);
		animationSmoothRadio = (RadioButton) findViewById(R.id.animation_smooth);
		animationUrgentRadio = (RadioButton) findViewById(R.id.animation_urgent);
		clickExpandRadio = (RadioButton) findViewById(R.id.click_expand);
		clickOpenRadio = (RadioButton) findViewById(R.id.click_open);
		timingBriefRadio = (RadioButton) findViewById(R.id.timing_brief);
		timingPermanentRadio = (RadioButton) findViewById(R.id.timing_permanint);
		effectNoneRadio = (RadioButton) findViewById(R.id.effect_none);
		effectBorderRadio = (RadioButton) findViewById(R.id.effect_border);
		effectEdgeButton = (RadioButton) findViewById(R.id.effect_edge);
		effectGlowRadio = (RadioButton) findViewById(R.id.effect_glow);
		effectShakeRadio = (RadioButton) findViewById(R.id.effect_shake);
		sizeNotchRadio = (RadioButton) findViewById(R.id.size_notch);
		sizeStatusRadio = (RadioButton) findViewById(R.id.size_status);
		sizeStatus2Radio = (RadioButton) findViewById(R.id.size_status2);
		expandedSizeStandardRadio = (RadioButton) findViewById(R.id.expanded_size_standard);
		expandedSizeLargeRadio = (RadioButton) findViewById(R.id.expanded_size_large);
		expandedSizeCustomRadio = (RadioButton) findViewById(R.id.expanded_size_custom);
		expandedSizeDynamicRadio = (RadioButton) findViewById(R.id.expanded_size_dynamic);
		placingConnectedRadio = (RadioButton) findViewById(R.id.placing_conected);
		placingWithinRadio = (RadioButton) findViewById(R.id.placing_within);
		placeImage = (ImageView) findViewById(R.id.place0);
		placingBellowRadio = (RadioButton) findViewById(R.id.placing_bellow);
		placingSeparatedRadio = (RadioButton) findViewById(R.id.placing_separated);
		placingBottomRadio = (RadioButton) findViewById(R.id.placing_bottom);
		placingEdgeRadio = (RadioButton) findViewById(R.id.placing_edge);
		placingStatusbarRadio = (RadioButton) findViewById(R.id.placing_statusbar);
		latestRadio = (RadioButton) findViewById(R.id.latest);
		mixerRadio = (RadioButton) findViewById(R.id.mixer);
		dozeModeOffRadio = (RadioButton) findViewById(R.id.doze_mode_off);
		dozeModeOnRadio = (RadioButton) findViewById(R.id.doze_mode_on);
		reminderTimeSeekBar = (SeekBar) findViewById(R.id.reminderTimeSeekBar);
		timingSeekBar = (SeekBar) findViewById(R.id.timingSeekBar);
		expandedSeekBar = (SeekBar) findViewById(R.id.expandedSeekBar);
		widthSeekBar = (SeekBar) findViewById(R.id.wsizeSeekBar);
		heightSeekBar = (SeekBar) findViewById(R.id.hsizeSeekBar);
		expandedCornersSeekBar = (SeekBar) findViewById(R.id.expandedCornersSeekBar);
		textSizeDesSeekBar = (SeekBar) findViewById(R.id.textsizeDesSeekBar);
		textSizeTitleSeekBar = (SeekBar) findViewById(R.id.textsizeTitleSeekBar);
		textSizeButtonSeekBar = (SeekBar) findViewById(R.id.textsizeButSeekBar);
		screenOnRadio = (RadioButton) findViewById(R.id.screen_on);
		screenOffRadio = (RadioButton) findViewById(R.id.screen_off);
		screenBothRadio = (RadioButton) findViewById(R.id.screen_both);
		expandedCornersCurvedRadio = (RadioButton) findViewById(R.id.expanded_corners_curved);
		expandedCornersScreenRadio = (RadioButton) findViewById(R.id.expanded_corners_screen);
		expandedCornersSettings = (LinearLayout) findViewById(R.id.expanded_corners_settings);
		displayWhenOnceRadio = (RadioButton) findViewById(R.id.display_when_once);
		displayWhenRepeatRadio = (RadioButton) findViewById(R.id.display_when_repeat);
		displayModeMiniRadio = (RadioButton) findViewById(R.id.display_mode_mini);
		displayModeExpaRadio = (RadioButton) findViewById(R.id.display_mode_expa);
		displayModePrioRadio = (RadioButton) findViewById(R.id.display_mode_prio);
		effectsNotchRadio = (RadioButton) findViewById(R.id.effects_notch);
		effectsNotiRadio = (RadioButton) findViewById(R.id.effects_noti);
		coloringClassicRadio = (RadioButton) findViewById(R.id.coloring_mode_classic);
		coloringCustomRadio = (RadioButton) findViewById(R.id.coloring_mode_custom);
		coloringYouRadio = (RadioButton) findViewById(R.id.coloring_mode_you);
		lightingNothingChip = (Chip) findViewById(R.id.apply_lighting_nothing);
		lightingIconTintChip = (Chip) findViewById(R.id.apply_lighting_icontint_color);
		lightingBorderChip = (Chip) findViewById(R.id.apply_lighting_border_color);
		lightingBackChip = (Chip) findViewById(R.id.apply_lighting_back_color);
		lightingLedChip = (Chip) findViewById(R.id.apply_lighting_led_color);
		coloringByAppButton = (Button) findViewById(R.id.coloring_by_app);
		notiEnabledAppsButton = (Button) findViewById(R.id.noti_enabled_apps);
		musicEnabledAppsButton = (Button) findViewById(R.id.music_enabled_apps);
		testButton = (Button) findViewById(R.id.test);
		timingSeekBarAdjust = (RelativeLayout) findViewById(R.id.timingSeekBarAdjust);
		testLayout = (LinearLayout) findViewById(R.id.test_layout);
		backColorChip = (Chip) findViewById(R.id.back_color);
		iconTintChip = (Chip) findViewById(R.id.icontint_color);
		titleColorChip = (Chip) findViewById(R.id.title_color);
		subtitleColorChip = (Chip) findViewById(R.id.subtitle_color);
		borderColorChip = (Chip) findViewById(R.id.border_color);
		borderColor2Chip = (Chip) findViewById(R.id.border_color2);
		ledColorChip = (Chip) findViewById(R.id.led_color);

		LinearLayout eventsMain = (LinearLayout) findViewById(R.id.events_main);
		LinearLayout effectMain = (LinearLayout) findViewById(R.id.effect_main);

		((Button) findViewById(R.id.full_test)).setOnClickListener(this);
		testButton.setOnClickListener(this);

		coloringByAppButton.setOnClickListener(this);
		notiEnabledAppsButton.setOnClickListener(this);
		musicEnabledAppsButton.setOnClickListener(this);

		backColorChip.setOnClickListener(this);
		iconTintChip.setOnClickListener(this);
		titleColorChip.setOnClickListener(this);
		subtitleColorChip.setOnClickListener(this);
		borderColorChip.setOnClickListener(this);
		borderColor2Chip.setOnClickListener(this);
		ledColorChip.setOnClickListener(this);
		getOfferButton.setOnClickListener(this);

		// Listeners are attached after the views are found. Any check state set in the layout is
		// therefore not reported as a change.
		lightingNothingChip.setOnCheckedChangeListener(this);
		lightingIconTintChip.setOnCheckedChangeListener(this);
		lightingBackChip.setOnCheckedChangeListener(this);
		lightingBorderChip.setOnCheckedChangeListener(this);
		lightingLedChip.setOnCheckedChangeListener(this);
		latestRadio.setOnCheckedChangeListener(this);
		mixerRadio.setOnCheckedChangeListener(this);
		dozeModeOffRadio.setOnCheckedChangeListener(this);
		dozeModeOnRadio.setOnCheckedChangeListener(this);
		reminderTimeSeekBar.setOnSeekBarChangeListener(this);
		timingSeekBar.setOnSeekBarChangeListener(this);
		expandedSeekBar.setOnSeekBarChangeListener(this);
		widthSeekBar.setOnSeekBarChangeListener(this);
		heightSeekBar.setOnSeekBarChangeListener(this);
		expandedCornersSeekBar.setOnSeekBarChangeListener(this);
		textSizeDesSeekBar.setOnSeekBarChangeListener(this);
		textSizeTitleSeekBar.setOnSeekBarChangeListener(this);
		textSizeButtonSeekBar.setOnSeekBarChangeListener(this);
		screenOnRadio.setOnCheckedChangeListener(this);
		screenOffRadio.setOnCheckedChangeListener(this);
		screenBothRadio.setOnCheckedChangeListener(this);
		expandedCornersCurvedRadio.setOnCheckedChangeListener(this);
		expandedCornersScreenRadio.setOnCheckedChangeListener(this);
		displayModeMiniRadio.setOnCheckedChangeListener(this);
		displayModeExpaRadio.setOnCheckedChangeListener(this);
		displayModePrioRadio.setOnCheckedChangeListener(this);
		displayWhenOnceRadio.setOnCheckedChangeListener(this);
		displayWhenRepeatRadio.setOnCheckedChangeListener(this);
		coloringClassicRadio.setOnCheckedChangeListener(this);
		coloringCustomRadio.setOnCheckedChangeListener(this);
		coloringYouRadio.setOnCheckedChangeListener(this);
		effectsNotchRadio.setOnCheckedChangeListener(this);
		effectsNotiRadio.setOnCheckedChangeListener(this);

		repeaterDes = (TextView) findViewById(R.id.repeater_des);
		enabledState = (TextView) findViewById(R.id.enabled_state);
		enableTickerSwitch = (SwitchCompat) findViewById(R.id.enable_ticker);
		styleList = (RelativeLayout) findViewById(R.id.style_list);
		xstyleList = (RelativeLayout) findViewById(R.id.xstyle_list);
		fstyleList = (LinearLayout) findViewById(R.id.fstyle_list);

		chargerPreview = (LinearLayout) findViewById(R.id.charger_preview);
		notificationsPreview = (LinearLayout) findViewById(R.id.notifications_preview);
		musicPreview = (LinearLayout) findViewById(R.id.musicer_preview);
		ringerPreview = (LinearLayout) findViewById(R.id.ringer_preview);
		effectGlowPreview = (LinearLayout) findViewById(R.id.effect_glow_preview);
		effectBorderPreview = (LinearLayout) findViewById(R.id.effect_border_preview);
		effectEdgePreview = (LinearLayout) findViewById(R.id.effect_edge_preview);
		effectShakePreview = (LinearLayout) findViewById(R.id.effect_shake_preview);

		enableTickerSwitch.setOnCheckedChangeListener(this);
		grantAccessSwitch.setOnCheckedChangeListener(this);
		grantAccessibilitySwitch.setOnCheckedChangeListener(this);
		grantStatusCheck.setOnCheckedChangeListener(this);
		grantNotiSwitch.setOnCheckedChangeListener(this);
		grantPhone.setOnCheckedChangeListener(this);
		grantOverlaySwitch.setOnCheckedChangeListener(this);
		replacerCheck.setOnCheckedChangeListener(this);
		chargerCheck.setOnCheckedChangeListener(this);
		notificationsCheck.setOnCheckedChangeListener(this);
		ringerCheck.setOnCheckedChangeListener(this);
		musicerCheck.setOnCheckedChangeListener(this);
		coverCheck.setOnCheckedChangeListener(this);
		dontHideClockCheck.setOnCheckedChangeListener(this);
		autoExpandCheck.setOnCheckedChangeListener(this);
		autoExpandLockCheck.setOnCheckedChangeListener(this);
		showOnAodCheck.setOnCheckedChangeListener(this);
		effectExpandCheck.setOnCheckedChangeListener(this);
		billShapeCheck.setOnCheckedChangeListener(this);
		animateImageCheck.setOnCheckedChangeListener(this);
		borderedActionsCheck.setOnCheckedChangeListener(this);
		focusCheck.setOnCheckedChangeListener(this);
		clearNotiCheck.setOnCheckedChangeListener(this);
		restrictLandscapeCheck.setOnCheckedChangeListener(this);
		followDndCheck.setOnCheckedChangeListener(this);
		blurOnLockCheck.setOnCheckedChangeListener(this);
		iconOnlyCheck.setOnCheckedChangeListener(this);
		repeaterCheck.setOnCheckedChangeListener(this);
		sizeNotchRadio.setOnCheckedChangeListener(this);
		sizeStatusRadio.setOnCheckedChangeListener(this);
		sizeStatus2Radio.setOnCheckedChangeListener(this);
		expandedSizeStandardRadio.setOnCheckedChangeListener(this);
		expandedSizeLargeRadio.setOnCheckedChangeListener(this);
		expandedSizeCustomRadio.setOnCheckedChangeListener(this);
		expandedSizeDynamicRadio.setOnCheckedChangeListener(this);
		timingBriefRadio.setOnCheckedChangeListener(this);
		timingPermanentRadio.setOnCheckedChangeListener(this);
		effectNoneRadio.setOnCheckedChangeListener(this);
		effectGlowRadio.setOnCheckedChangeListener(this);
		effectEdgeButton.setOnCheckedChangeListener(this);
		effectBorderRadio.setOnCheckedChangeListener(this);
		effectShakeRadio.setOnCheckedChangeListener(this);
		animationEmersionRadio.setOnCheckedChangeListener(this);
		animationSmoothRadio.setOnCheckedChangeListener(this);
		animationUrgentRadio.setOnCheckedChangeListener(this);
		clickExpandRadio.setOnCheckedChangeListener(this);
		clickOpenRadio.setOnCheckedChangeListener(this);
		placingConnectedRadio.setOnCheckedChangeListener(this);
		placingWithinRadio.setOnCheckedChangeListener(this);
		placingBellowRadio.setOnCheckedChangeListener(this);
		placingSeparatedRadio.setOnCheckedChangeListener(this);
		placingBottomRadio.setOnCheckedChangeListener(this);
		placingEdgeRadio.setOnCheckedChangeListener(this);
		placingStatusbarRadio.setOnCheckedChangeListener(this);
		// All three style lists are made visible here. refreshPreviews fills only the one that
		// belongs to cardKind.
		styleList.setVisibility(View.VISIBLE);
		xstyleList.setVisibility(View.VISIBLE);
		fstyleList.setVisibility(View.VISIBLE);

		TextView screenOffNote2 = (TextView) findViewById(R.id.screen_off_note2);
		TextView screenOffNote1 = (TextView) findViewById(R.id.screen_off_note1);
		LinearLayout styleHead = (LinearLayout) findViewById(R.id.style_head);
		styleCard = (LinearLayout) findViewById(R.id.style_card);
		stylesDisc = (TextView) findViewById(R.id.style);
		LinearLayout fstyleHead = (LinearLayout) findViewById(R.id.fstyle_head);
		fstyleCard = (LinearLayout) findViewById(R.id.fstyle_card);
		fstylesDisc = (TextView) findViewById(R.id.fstyle);
		LinearLayout xstyleHead = (LinearLayout) findViewById(R.id.xstyle_head);
		xstyleCard = (LinearLayout) findViewById(R.id.xstyle_card);
		xstylesDisc = (TextView) findViewById(R.id.xstyle);
		LinearLayout eventsHead = (LinearLayout) findViewById(R.id.events_head);
		eventsCard = (LinearLayout) findViewById(R.id.events_card);
		eventsDisc = (TextView) findViewById(R.id.events);
		widthDes = (TextView) findViewById(R.id.wsize_des);
		heightDes = (TextView) findViewById(R.id.hsize_des);
		LinearLayout effectHead = (LinearLayout) findViewById(R.id.effect_head);
		effectCard = (LinearLayout) findViewById(R.id.effect_card);
		sizeNotchSettings = (LinearLayout) findViewById(R.id.size_notch_settings);
		notchSettings = (LinearLayout) findViewById(R.id.notch_settings);
		notchSettings2 = (LinearLayout) findViewById(R.id.notch_settings2);
		hsizeSettings = (LinearLayout) findViewById(R.id.hsize_settings);
		LinearLayout activitiesHead = (LinearLayout) findViewById(R.id.activities_head);
		activitiesCard = (LinearLayout) findViewById(R.id.activities_card);
		LinearLayout displayModeHead = (LinearLayout) findViewById(R.id.display_mode_head);
		LinearLayout displayModeCard = (LinearLayout) findViewById(R.id.display_mode_card);
		LinearLayout replacerCard = (LinearLayout) findViewById(R.id.replacer_card);
		effectDisc = (TextView) findViewById(R.id.effect);
		ScrollView scrollContent = (ScrollView) findViewById(R.id.scroll_content);

		// Both notch-settings panels are clickable and lead to the notch settings screen through
		// onClick.
		notchSettings.setOnClickListener(this);
		notchSettings2.setOnClickListener(this);
	}

	/**
	 * Inflates the main menu. The preview item uses an action view, so its click listener is
	 * attached directly rather than through onOptionsItemSelected.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem previewItem = menu.findItem(R.id.preview);
		previewItem.getActionView().setOnClickListener(new ActionClickListener(2, this));
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == R.id.share) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.gartatra.notifications");
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, null));
		} else if (itemId == R.id.rate) {
			// The store link is opened only while the activity is alive. If no app handles the
			// market link, the web link is opened instead.
			if (!isDestroyed()) {
				Uri uri = Uri.parse("market://details?id=com.gartatra.notifications");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				// The flags are NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK, so the store page
				// opens as a separate document that leaves no history here.
				intent.addFlags(1208483840);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException unused) {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.gartatra.notifications")));
				}
			}
		} else if (itemId == R.id.premium) {
			openPremium();
		} else if (itemId == R.id.policy) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.developer.example/terms.html"));
				startActivity(intent);
			} catch (Exception unused) {
			}
		} else {
			// Items not handled here return false so the framework can pass them on.
			if (itemId != R.id.preview) {
				return false;
			}
			showCardPreview();
		}
		return true;
	}

	/**
	 * Same permission checks as the full test in onClick, but it posts the normal sample. When
	 * access is missing it only shows a toast and does not open the permissions card.
	 */
	public final void showCardPreview() {
		boolean accessibilityGranted = tas.serviceConnected;
		boolean notificationListGranted = checkNotificationAccess(true);
		int postPermission = CompatHelper.checkPermission(this, "android.permission.POST_NOTIFICATIONS");
		if (postPermission == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			if (accessibilityGranted) {
				if (notificationListGranted) {
					if (tickerEnabled) {
						sendTestNotification(false);
						return;
					} else {
						Toast.makeText(this, getString(R.string.alert_dynamic), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(this, SaStyle.class);
						intent.putExtra("card", "app_permissions");
						startActivity(intent);
						return;
					}
				}
			}
		}

		// Missing service or listener access is reported first. The notification permission is
		// requested only once both are granted.
		if (!accessibilityGranted || !notificationListGranted) {
			Toast.makeText(this, getString(R.string.alert_permissions), Toast.LENGTH_SHORT).show();
		} else if (postPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4532);
		}
	}

	/**
	 * Stops the idle updater and empties every preview container, which frees the animated cards.
	 * Because of this, previews must be rebuilt after resuming.
	 */
	@Override
	public final void onPause() {
		Looper.myQueue().removeIdleHandler(idleHandler);
		styleList.removeAllViews();
		xstyleList.removeAllViews();
		fstyleList.removeAllViews();
		ringerPreview.removeAllViews();
		musicPreview.removeAllViews();
		notificationsPreview.removeAllViews();
		chargerPreview.removeAllViews();
		effectShakePreview.removeAllViews();
		effectEdgePreview.removeAllViews();
		effectBorderPreview.removeAllViews();
		effectGlowPreview.removeAllViews();
		// Unregistering a receiver that is not registered throws, so the exception is ignored.
		try {
			unregisterReceiver(actionReceiver);
		} catch (Exception unused) {
		}
		// A changed display mode is saved once here and not on every change. The flag is cleared
		// so a second pause does not write again.
		if (displayModeChanged) {
			PrefsHelper.getPrefs(this).edit().putInt("display_mode", displayMode).apply();
			NotificationStore.getInstance();
			NotificationStore.notifySettingsChanged(getApplicationContext());
			displayModeChanged = false;
		}
		super.onPause();
	}

	/**
	 * Progress is saved only when the drag ends, in onStopTrackingTouch, so partial drags write
	 * nothing.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * Removing the handler before adding it keeps a single registration even if onResume runs
	 * twice without an onPause.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		Looper.myQueue().removeIdleHandler(idleHandler);
		Looper.myQueue().addIdleHandler(idleHandler);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves the finished slider value under the slider's tag and updates its label or field.
	 * Sliders that shape expanded cards also rebuild that carousel. The timing slider needs
	 * premium, and without it the value is not saved.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (uiReady) {
			String tag;
			Integer value;
			String label;
			if (seekBar == timingSeekBar) {
				if (!premium) {
					openPremium();
					return;
				}
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				// The brief radio's label shows the chosen value, for example progress 5 formats
				// timing_brief with "5".
				label = getString(R.string.timing_brief, "" + seekBar.getProgress());
				timingBriefRadio.setText(label);
				timingMode = seekBar.getProgress();
				savePreference(value, tag);
			} else if (seekBar == expandedSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				expandedProgress = seekBar.getProgress();
				savePreference(value, tag);
				populateXStyles();
			} else if (seekBar == reminderTimeSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				label = getString(R.string.repeater_des, "" + seekBar.getProgress());
				repeaterDes.setText(label);
				repeaterProgress = seekBar.getProgress();
				savePreference(value, tag);
			} else if (seekBar == widthSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				// Progress 0 is shown as the auto-detect label, and any other value as the raw
				// number.
				label = seekBar.getProgress() == 0 ? getString(R.string.auto_detect) : "" + seekBar.getProgress();
				widthDes.setText(label);
				widthProgress = seekBar.getProgress();
				savePreference(value, tag);
			} else if (seekBar == heightSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				label = seekBar.getProgress() == 0 ? getString(R.string.auto_detect) : "" + seekBar.getProgress();
				heightDes.setText(label);
				heightProgress = seekBar.getProgress();
				savePreference(value, tag);
			} else if (seekBar == expandedCornersSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				expandedCornersProgress = seekBar.getProgress();
				savePreference(value, tag);
				populateXStyles();
			} else if (seekBar == textSizeTitleSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				textSizeTitleProgress = seekBar.getProgress();
				savePreference(value, tag);
				populateXStyles();
			} else if (seekBar == textSizeDesSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				textSizeDesProgress = seekBar.getProgress();
				savePreference(value, tag);
				populateXStyles();
			} else if (seekBar == textSizeButtonSeekBar) {
				tag = seekBar.getTag().toString();
				value = seekBar.getProgress();
				textSizeButtonProgress = seekBar.getProgress();
				savePreference(value, tag);
				populateXStyles();
			}
		}
	}

	/**
	 * On regaining focus, a pending accessibility visit clears both flags. The same happens when
	 * the feature is on and a settings page was opened.
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (accessibilityPending) {
				accessibilityPending = false;
				settingsOpened = false;
			}
			if (tickerEnabled && settingsOpened) {
				accessibilityPending = false;
				settingsOpened = false;
			}
		}
	}

	/**
	 * Moves the carousel forward and wraps to the start. With 8 cards, index 7 goes to 0. Passing
	 * false makes the newly shown card click itself, so the choice is saved.
	 */
	public void scrollDown(View view) {
		if (previewList.isEmpty()) {
			return;
		}
		if (selectedIndex < previewList.size() - 1) {
			selectedIndex++;
		} else {
			selectedIndex = 0;
		}
		showSelectedPreview(false);
	}

	/**
	 * Moves the carousel back and wraps to the end. With 8 cards, index 0 goes to 7, and the shown
	 * card is saved through its click.
	 */
	public void scrollUp(View view) {
		if (previewList.isEmpty()) {
			return;
		}
		if (selectedIndex > 0) {
			selectedIndex--;
		} else {
			selectedIndex = previewList.size() - 1;
		}
		showSelectedPreview(false);
	}

	/**
	 * Steps a slider by one from a +/- button. The button's tag is the slider's id name plus "_A"
	 * to add or "_M" to subtract. Any other suffix also subtracts, and the tag is then used
	 * unchanged as the id name.
	 */
	public void seekbarAdjust(View view) {
		int increment = 1;
		String tag = view.getTag().toString();
		if (tag.endsWith("_A")) {
			// replace removes every "_A" in the tag, not only the suffix, so an id name that
			// contains "_A" elsewhere would be looked up wrongly.
			tag = tag.replace("_A", "");
		} else if (tag.endsWith("_M")) {
			increment = 0;
			tag = tag.replace("_M", "");
		} else {
			increment = 0;
		}
		// Looks the slider up by resource name, for example "timingSeekBar_A" becomes the id named
		// "timingSeekBar".
		SeekBar seekBar = (SeekBar) findViewById(getResources().getIdentifier(tag, "id", getPackageName()));
		int progress = seekBar.getProgress();
		// setProgress clamps to the slider's range, so stepping past either end leaves the value
		// at that end.
		if (increment != 0) {
			seekBar.setProgress(progress + 1);
		} else {
			seekBar.setProgress(progress - 1);
		}
		// Reuses the drag-end handler so a button step is saved exactly like a finished drag,
		// premium check and uiReady gate included.
		onStopTrackingTouch(seekBar);
	}

	/**
	 * Finishes the activity; no unsaved state remains, because every change was saved as it
	 * happened.
	 */
	@Override
	public final boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Same as addToStyleList but for the expanded list: cards are added hidden, and
	 * showSelectedPreview reveals one.
	 */
	public final void addToXStyleList(Tv view) {
		view.setVisibility(View.GONE);
		xstyleList.addView(view);
		previewList.add(view);
	}
}
