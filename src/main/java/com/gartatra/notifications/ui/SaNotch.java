/*
 * Lets the user tune notch geometry with five seek bars and shows the result live on a RingView
 * preview laid over the screen. onCreate finds the views, makes this activity the listener for
 * every bar and adds the preview. onResume then calls loadSettings, which copies the stored values
 * into the bars and labels while initialized is false. After that, onStopTrackingTouch writes each
 * finished drag, and each one-step button press from seekbarAdjust, under the bar's tag key plus a
 * "_dp" copy, then has the preview reread them. onPause and onResume stamp timestamps into
 * "settingsPref" around the session.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.gartatra.notifications.data.NotificationStore;

import com.gartatra.notifications.R;
import com.gartatra.notifications.ui.card.RingView;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.AdvancedCheckListener;
import app.span.ButtonClickListener;

import prefs.PrefsHelper;

public class SaNotch extends ThemedBaseActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Last loaded or saved values. A top, side, height or width of 0 is labelled as auto-detect,
	 * and the radius falls back to 10 when nothing is stored.
	 */
	public int notchRadius, notchManualHeight, notchManualWidth, notchPosition, notchTop, notchSide;
	/**
	 * initialized gates onStopTrackingTouch: while it is false, bar handling writes nothing back
	 * to the preferences.
	 */
	public boolean advancedEnabled, hasIntro, initialized;
	public String notchType;
	public SeekBar topSeekBar, sideSeekBar, radiusSeekBar, heightSeekBar, widthSeekBar;
	public TextView topText, sideText, radiusText, heightText, widthText;
	public CheckBox advancedCheck;
	public FrameLayout container;
	public LinearLayout advancedSettings, sizeNotchSettings;
	public RingView ringView;
	public RelativeLayout topSeekBarAdjust, sideSeekBarAdjust, radiusSeekBarAdjust,widthSeekBarAdjust;

	/**
	 * Dereferences the views found in onCreate without null checks, so it may only run after
	 * onCreate, as it does from onResume; only ringView is null-guarded.
	 */
	public final void loadSettings() {
		notchType = PrefsHelper.getPrefs(getApplicationContext()).getString("notchType", "o");
		advancedEnabled = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("isAdvancedNotch", false);
		notchTop = PrefsHelper.getPrefs(getApplicationContext()).getInt("notchTop", 0);
		notchSide = PrefsHelper.getPrefs(getApplicationContext()).getInt("notchSide", 0);
		notchManualHeight = PrefsHelper.getPrefs(getApplicationContext()).getInt("notchManualHeight", 0);
		notchManualWidth = PrefsHelper.getPrefs(getApplicationContext()).getInt("notchManualWidth", 0);
		notchRadius = PrefsHelper.getPrefs(getApplicationContext()).getInt("notchRadius", 10);
		notchPosition = PrefsHelper.getPrefs(getApplicationContext()).getInt("notch_position", 0);
		if (ringView != null) ringView.loadSettings();
		if (ringView != null) ringView.setLevel(100);
		// Cleared before the bars are set and restored at the end, so nothing reaching
		// onStopTrackingTouch during the copy saves the half-loaded state.
		initialized = false;
		advancedSettings.setVisibility(advancedEnabled ? View.VISIBLE : View.GONE);
		sizeNotchSettings.setVisibility(View.VISIBLE);
		advancedCheck.setChecked(advancedEnabled);
		// A stored 0 shows the auto-detect text; otherwise the number is formatted into the
		// string, e.g. notchTop 24 gives the notch_top text with "24".
		topText.setText(getString(R.string.notch_top, notchTop == 0 ? getString(R.string.auto_detect) : "" + notchTop));
		topSeekBar.setProgress(notchTop);
		sideText.setText(getString(R.string.notch_side, notchSide == 0 ? getString(R.string.auto_detect) : "" + notchSide));
		sideSeekBar.setProgress(notchSide);
		heightText.setText(getString(R.string.notch_height) + " : " + (notchManualHeight == 0 ? getString(R.string.auto_detect) : "" + notchManualHeight));
		widthText.setText(getString(R.string.wsize) + " : " + (notchManualWidth == 0 ? getString(R.string.auto_detect) : "" + notchManualWidth));
		radiusText.setText(getString(R.string.notchradius) + " : " + (notchRadius == 0 ? getString(R.string.auto_detect) : "" + notchRadius));
		heightSeekBar.setProgress(notchManualHeight);
		widthSeekBar.setProgress(notchManualWidth);
		radiusSeekBar.setProgress(notchRadius);
		// The side row appears only for a nonzero notch_position, the same rule updateVisibility
		// applies first.
		if (notchPosition != 0) {
			sideText.setVisibility(View.VISIBLE);
			sideSeekBar.setVisibility(View.VISIBLE);
			sideSeekBarAdjust.setVisibility(View.VISIBLE);
		} else {
			sideText.setVisibility(View.GONE);
			sideSeekBar.setVisibility(View.GONE);
			sideSeekBarAdjust.setVisibility(View.GONE);
		}
		initialized = true;
		// The advanced container is GONE when the box is unticked, so per-type hiding is only
		// recomputed when it is ticked.
		if (advancedEnabled) updateVisibility();
	}

	/**
	 * Chooses the put method by the runtime type of val; a value of any other type writes nothing,
	 * but the preview is still reloaded.
	 */
	public final void saveSetting(Object val, String key) {
		if (val instanceof String) PrefsHelper.getPrefs(getApplicationContext()).edit().putString(key, (String) val).apply();
		else if (val instanceof Integer) PrefsHelper.getPrefs(getApplicationContext()).edit().putInt(key, (Integer) val).apply();
		else if (val instanceof Float) PrefsHelper.getPrefs(getApplicationContext()).edit().putFloat(key, (Float) val).apply();
		else if (val instanceof Boolean) PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean(key, (Boolean) val).apply();
		if (ringView != null) {
			ringView.loadSettings();
			ringView.setLevel(100);
		}
	}

	/**
	 * Stores the dp form beside the pixel value, e.g. key "notchTop" is written as "notchTop_dp".
	 */
	public final void saveDpSetting(String key, Float valDp) {
		PrefsHelper.getPrefs(getApplicationContext()).edit().putFloat((key + "_dp"), valDp).apply();
		if (ringView != null) {
			ringView.loadSettings();
			ringView.setLevel(100);
		}
	}

	/**
	 * Treats a bar's progress as pixels, e.g. 48 px at density 2.0 gives 24.0 dp.
	 */
	public final float pxToDp(int px) {
		return px / getResources().getDisplayMetrics().density;
	}

	/**
	 * Resets every row to visible first, with side depending on notch_position, so a row hidden by
	 * an earlier type comes back before the new type hides its own. For example, "o" hides radius
	 * and width, while "vw" and "vn" hide radius, side and top. An unmatched type leaves all rows
	 * shown, and the height row is never hidden here.
	 */
	public final void updateVisibility() {
		if (notchPosition != 0) {
			sideText.setVisibility(View.VISIBLE);
			sideSeekBar.setVisibility(View.VISIBLE);
			sideSeekBarAdjust.setVisibility(View.VISIBLE);
		} else {
			sideText.setVisibility(View.GONE);
			sideSeekBar.setVisibility(View.GONE);
			sideSeekBarAdjust.setVisibility(View.GONE);
		}
		topText.setVisibility(View.VISIBLE);
		topSeekBar.setVisibility(View.VISIBLE);
		topSeekBarAdjust.setVisibility(View.VISIBLE);
		radiusText.setVisibility(View.VISIBLE);
		radiusSeekBar.setVisibility(View.VISIBLE);
		radiusSeekBarAdjust.setVisibility(View.VISIBLE);
		widthText.setVisibility(View.VISIBLE);
		widthSeekBar.setVisibility(View.VISIBLE);
		widthSeekBarAdjust.setVisibility(View.VISIBLE);
		// The notch type hides bars only while the advanced box is ticked, as loadSettings shows them.
		if (!advancedEnabled) return;
		if (notchType.equals("o")) {
			radiusText.setVisibility(View.GONE);
			radiusSeekBar.setVisibility(View.GONE);
			radiusSeekBarAdjust.setVisibility(View.GONE);
			widthText.setVisibility(View.GONE);
			widthSeekBar.setVisibility(View.GONE);
			widthSeekBarAdjust.setVisibility(View.GONE);
		} else if (notchType.equals("oo")) {
			radiusText.setVisibility(View.GONE);
			radiusSeekBar.setVisibility(View.GONE);
			radiusSeekBarAdjust.setVisibility(View.GONE);
			sideText.setVisibility(View.GONE);
			sideSeekBar.setVisibility(View.GONE);
			sideSeekBarAdjust.setVisibility(View.GONE);
		} else if (notchType.equals("others")) {
			sideText.setVisibility(View.GONE);
			sideSeekBar.setVisibility(View.GONE);
			sideSeekBarAdjust.setVisibility(View.GONE);
			topText.setVisibility(View.GONE);
			topSeekBar.setVisibility(View.GONE);
			topSeekBarAdjust.setVisibility(View.GONE);
		} else if (notchType.equals("u")) {
			sideText.setVisibility(View.GONE);
			sideSeekBar.setVisibility(View.GONE);
			sideSeekBarAdjust.setVisibility(View.GONE);
			topText.setVisibility(View.GONE);
			topSeekBar.setVisibility(View.GONE);
			topSeekBarAdjust.setVisibility(View.GONE);
		} else if (notchType.equals("vw") || notchType.equals("vn")) {
			radiusText.setVisibility(View.GONE);
			radiusSeekBar.setVisibility(View.GONE);
			radiusSeekBarAdjust.setVisibility(View.GONE);
			sideText.setVisibility(View.GONE);
			sideSeekBar.setVisibility(View.GONE);
			sideSeekBarAdjust.setVisibility(View.GONE);
			topText.setVisibility(View.GONE);
			topSeekBar.setVisibility(View.GONE);
			topSeekBarAdjust.setVisibility(View.GONE);
		}
	}

	/**
	 * Window flags and the insets controller are set before setContentView, so the layout is
	 * inflated into a window that already draws under the system bars.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasIntro = getIntent().hasExtra("intro");
		CompatHelper.setupWindow(getWindow());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		Window window = getWindow();
		View decorView = getWindow().getDecorView();
		// Insets controller matching the running API level
		WindowInsetsControllerCompat insetsController;
		if (Build.VERSION.SDK_INT >= 35) {
			insetsController = new WindowInsetsControllerCompat(window, decorView);
		} else if (Build.VERSION.SDK_INT >= 30) {
			insetsController = new WindowInsetsControllerCompat(window, decorView);
		} else {
			insetsController = new WindowInsetsControllerCompat(window, decorView);
		}
		insetsController.hide(1);
		// With bars hidden, a swipe shows them only transiently instead of restoring them.
		insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		setContentView(R.layout.sa_notch);
		ScrollView scrollView = findViewById(R.id.scroll_content);
		ViewCompat.setOnApplyWindowInsetsListener(scrollView, new InsetsListener(1));
		container = findViewById(R.id.container);
		topSeekBar = findViewById(R.id.notchTopSeekBar);
		sideSeekBar = findViewById(R.id.notchSideSeekBar);
		heightSeekBar = findViewById(R.id.notchHeightSeekBar);
		widthSeekBar = findViewById(R.id.notchWidthSeekBar);
		radiusSeekBar = findViewById(R.id.notchRadiusSeekBar);
		advancedCheck = findViewById(R.id.advanced);
		advancedCheck.setOnCheckedChangeListener(new AdvancedCheckListener(this));
		advancedSettings = findViewById(R.id.advanced_settings);
		sideSeekBarAdjust = findViewById(R.id.notchSideSeekBarAdjust);
		radiusSeekBarAdjust = findViewById(R.id.notchRadiusSeekBarAdjust);
		widthSeekBarAdjust = findViewById(R.id.notchWidthSeekBarAdjust);
		topSeekBarAdjust = findViewById(R.id.notchTopSeekBarAdjust);
		// All five bars share this activity as listener; onStopTrackingTouch tells them apart by
		// object identity.
		topSeekBar.setOnSeekBarChangeListener(this);
		sideSeekBar.setOnSeekBarChangeListener(this);
		heightSeekBar.setOnSeekBarChangeListener(this);
		widthSeekBar.setOnSeekBarChangeListener(this);
		radiusSeekBar.setOnSeekBarChangeListener(this);
		heightText = findViewById(R.id.notch_height);
		widthText = findViewById(R.id.notch_width);
		radiusText = findViewById(R.id.notchradius);
		topText = findViewById(R.id.notch_top);
		sideText = findViewById(R.id.notch_side);
		sizeNotchSettings = findViewById(R.id.size_notch_settings);
		Button ok = findViewById(R.id.ok);
		Button notNow = findViewById(R.id.not_now);
		// INVISIBLE rather than GONE keeps the button's space, so the OK button does not shift
		// when the activity was opened without the "intro" extra.
		if (!hasIntro) notNow.setVisibility(View.INVISIBLE);
		ok.setOnClickListener(new ButtonClickListener(this, 0));
		notNow.setOnClickListener(new ButtonClickListener(this, 1));

		// The preview is sized to the full display in pixels: its width is fixed to widthPixels
		// and its height matches the container.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);

		// The ringView == null guard adds the preview at most once per activity instance.
		if (container != null && ringView == null) {
			ringView = new RingView(this);
			ringView.updateSize(width, height, 0);
			ringView.setId(R.id.ring_view);
			ringView.setFitsSystemWindows(false);
			ringView.setBackgroundColor(Color.TRANSPARENT);
			ringView.setTest(true);
			ringView.setVisibility(View.VISIBLE);
			ringView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			ringView.setLevel(100);
			// An attach failure is swallowed, leaving ringView non-null but detached; later saves
			// still call loadSettings and setLevel on it.
			try {
				if (!ringView.isAttachedToWindow()) container.addView(ringView, params);
			} catch (Exception e) {
				// preview is optional; ignore attach failures
			}
		}
	}

	/**
	 * Records System.nanoTime under "notifyStopNotch" before telling NotificationStore that
	 * settings changed. nanoTime values only compare meaningfully with others from the same
	 * running VM.
	 */
	@Override
	public final void onPause() {
		NotificationStore.getInstance();
		getApplicationContext().getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE).edit()
				.putLong("notifyStopNotch", System.nanoTime()).apply();
		NotificationStore.getInstance().notifySettingsChanged(getApplicationContext());
		super.onPause();
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onResume() {
		super.onResume();
		NotificationStore.getInstance();
		getApplicationContext().getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE).edit()
				.putLong("notifyStartNotch", System.nanoTime()).apply();
		loadSettings();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Each branch reads the final progress, updates the field and label, then saves under the
	 * bar's layout tag. That tag is the preference key and must be set, or toString throws.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (initialized) {
			if (seekBar == topSeekBar) {
				String tag = seekBar.getTag().toString();
				Integer topInt = seekBar.getProgress();
				topText.setText(getString(R.string.notch_top, seekBar.getProgress() == 0 ? getString(R.string.auto_detect) : "" + seekBar.getProgress()));
				notchTop = seekBar.getProgress();
				saveSetting(topInt, tag);
				saveDpSetting(tag, pxToDp(notchTop));
			} else if (seekBar == sideSeekBar) {
				String tag = seekBar.getTag().toString();
				Integer sideInt = seekBar.getProgress();
				sideText.setText(getString(R.string.notch_side, seekBar.getProgress() == 0 ? getString(R.string.auto_detect) : "" + seekBar.getProgress()));
				notchSide = seekBar.getProgress();
				saveSetting(sideInt, tag);
				saveDpSetting(tag, pxToDp(notchSide));
			} else if (seekBar == heightSeekBar) {
				String tag = seekBar.getTag().toString();
				Integer nHeight = seekBar.getProgress();
				notchManualHeight = seekBar.getProgress();
				heightText.setText(getString(R.string.notch_height) + " : " + (notchManualHeight == 0 ? getString(R.string.auto_detect) : "" + notchManualHeight));
				saveSetting(nHeight, tag);
				saveDpSetting(tag, pxToDp(notchManualHeight));
			} else if (seekBar == widthSeekBar) {
				String tag = seekBar.getTag().toString();
				Integer nWidth = seekBar.getProgress();
				notchManualWidth = seekBar.getProgress();
				widthText.setText(getString(R.string.wsize) + " : " + (notchManualWidth == 0 ? getString(R.string.auto_detect) : "" + notchManualWidth));
				saveSetting(nWidth, tag);
				saveDpSetting(tag, pxToDp(notchManualWidth));
			} else if (seekBar == radiusSeekBar) {
				String tag = seekBar.getTag().toString();
				notchRadius = seekBar.getProgress();
				// A radius of 0 is saved as 10, matching the default loadSettings uses when the
				// key is missing.
				if (notchRadius == 0) notchRadius = 10;
				radiusText.setText(getString(R.string.notchradius) + " : " + (notchRadius == 0 ? getString(R.string.auto_detect) : "" + notchRadius));
				saveSetting(notchRadius, tag);
				saveDpSetting(tag, pxToDp(notchRadius));
			}
		}
	}

	/**
	 * Buttons carry the target bar's id name plus a suffix: "notchTopSeekBar_A" adds one to the
	 * bar with id notchTopSeekBar, and "_M" subtracts one. The id is resolved by name through
	 * getIdentifier. SeekBar clamps setProgress to its range, so pressing minus at 0 stays at 0.
	 * The direct onStopTrackingTouch call then saves the stepped value as if a drag had ended.
	 */
	public void seekbarAdjust(View v) {
		String tag = v.getTag().toString();
		boolean inc = false;
		if (tag.endsWith("_A")) {
			inc = true;
			tag = tag.replace("_A", "");
		} else if (tag.endsWith("_M")) tag = tag.replace("_M", "");
		@SuppressLint("DiscouragedApi") int resId = getResources().getIdentifier(tag, "id", getPackageName());
		SeekBar selectedSeekBar = findViewById(resId);
		int oldProgress = selectedSeekBar.getProgress();
		if (inc) selectedSeekBar.setProgress(++oldProgress);
		else selectedSeekBar.setProgress(--oldProgress);
		onStopTrackingTouch(selectedSeekBar);
	}

	/**
	 * The clicked view's tag becomes the type; it is stored and the visible rows recomputed,
	 * though per-type hiding applies only when advanced mode is on.
	 */
	public void setNotchType(View v) {
		notchType = v.getTag().toString();
		if (notchType == null) return;
		saveSetting(notchType, "notchType");
		updateVisibility();
	}

	@Override
	public final boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
