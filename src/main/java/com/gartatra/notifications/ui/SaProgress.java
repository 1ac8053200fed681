/*
 * Settings screen with an accessibility checkbox and a progress switch, both handled by
 * onCheckedChanged. onResume reads the stored flag and the live accessibility state into the
 * widgets while uiReady is false. This keeps those programmatic setChecked calls from saving or
 * opening system screens. Switch changes save a boolean under the view's tag and notify
 * NotificationStore. Ticking the checkbox checks secure settings for the service and opens Gdpr if
 * it is missing; unticking opens the system accessibility settings. The screen also has a
 * share/rate/policy menu, collapsible cards and a background-running help card with a link span.
 */
package com.gartatra.notifications.ui;

import insets.InsetsListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.data.NotificationStore;

import com.gartatra.notifications.R;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import app.span.LinkClickSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prefs.PrefsHelper;

public class SaProgress extends ThemedBaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * uiReady is false only while onResume sets widget states, and onCheckedChanged ignores every
	 * change during that window.
	 */
	public boolean isProgresser, awaitingAccessibility, returnedFromSettings, uiReady;
	public CheckBox accessibilityCheck;
	public SwitchCompat progressSwitch;
	public String title;
	public TextView alertCard;
	public static final int unusedFlag = 0;

	/**
	 * Saves and then notifies NotificationStore, so listeners see the new value on their next
	 * read.
	 */
	public final void saveBoolean(String key, Boolean val) {
		PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean(key, val).apply();
		NotificationStore.getInstance().notifySettingsChanged(getApplicationContext());
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 finishing with RESULT_OK sets the "premium" flag.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK)
			PrefsHelper.getPrefs(getApplicationContext()).edit().putBoolean("premium", true).apply();
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is read before the uiReady check, so every view wired here needs a tag even for
		// ignored changes.
		String key = buttonView.getTag().toString();
		if (isChecked && uiReady) {
			if (buttonView == accessibilityCheck) {
				// The first call only reads the state; if the service is not enabled, the second
				// call opens Gdpr with the "accessibility" extra.
				if (!checkAccessibility(true)) checkAccessibility(false);
			} else saveBoolean(key, true);
		} else if (!isChecked && uiReady) {
			if (buttonView == accessibilityCheck) {
				try {
					// The flags are set only if the settings screen actually opened; without a
					// handling activity both stay false.
					SaProgress.this.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
					returnedFromSettings = true;
					awaitingAccessibility = true;
				} catch (ActivityNotFoundException ignored) {
				}
			} else saveBoolean(key, false);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CompatHelper.setupWindow(getWindow());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.sa_progress);
		LinearLayout container = findViewById(R.id.container);
		ViewCompat.setOnApplyWindowInsetsListener(container, new InsetsListener(9));
		PrefsHelper.getPrefs(getApplicationContext()).getBoolean("premium", false);
		title = getString(R.string.cat_progress);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}
		accessibilityCheck = findViewById(R.id.grant_accessibility);
		progressSwitch = findViewById(R.id.cat_progress);
		accessibilityCheck.setOnCheckedChangeListener(this);
		progressSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sub_menu, menu);
		MenuItem prem = menu.findItem(R.id.premium);
		if (PrefsHelper.getPrefs(getApplicationContext()).getBoolean("premium", false)) {
			prem.setVisible(false);
		} else prem.setVisible(true);
		// Whatever the stored premium flag, this final call leaves the premium item hidden.
		prem.setVisible(false);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.share) {
			Intent sendIntent = new Intent();
			sendIntent.setAction("android.intent.action.SEND");
			sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.gartatra.notifications");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, null));
			return true;
		} else if (itemId == R.id.rate) {
			// The store app intent is tried first; if no activity handles it, a web VIEW intent
			// for the same listing is sent instead.
			if (!isDestroyed()) {
				Uri uri = Uri.parse("market://details?id=com.gartatra.notifications");
				Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					SaProgress.this.startActivity(goToMarket);
				} catch (ActivityNotFoundException exception) {
					SaProgress.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.gartatra.notifications")));
				}
			}
			return true;
		} else if (itemId == R.id.premium) {
			startActivity(new Intent(this, Pur.class));
			return true;
		} else if (itemId == R.id.policy) {
			try {
				Intent viewIntent = new Intent("android.intent.action.VIEW");
				viewIntent.setData(Uri.parse("http://www.terms-host.example/terms.html"));
				startActivity(viewIntent);
			} catch (Exception ignored) {
			}
			return true;
		}
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		PrefsHelper.getPrefs(getApplicationContext()).getBoolean("premium", false);
		isProgresser = PrefsHelper.getPrefs(getApplicationContext()).getBoolean("isProgresser", false);
		uiReady = false;
		boolean hasAccessibility = checkAccessibility(true);
		accessibilityCheck.setChecked(hasAccessibility);
		// Asked on every resume; the helper is passed this activity and the notification
		// permission name.
		CompatHelper.requestPermission(this, "android.permission.POST_NOTIFICATIONS");
		progressSwitch.setChecked(isProgresser);
		uiReady = true;
		String manufacturer = Build.MANUFACTURER;
		// Manufacturer names are compared case-insensitively; the help card is shown for every
		// manufacturer except the two matched here.
		boolean isSamsung = manufacturer.equalsIgnoreCase("samsung");
		boolean isPixel = manufacturer.equalsIgnoreCase("pixel") || manufacturer.equalsIgnoreCase("google");
		boolean isRealme = manufacturer.equalsIgnoreCase("realme");
		boolean isOnePlus = manufacturer.equalsIgnoreCase("oneplus");
		boolean isXiaomi = manufacturer.equalsIgnoreCase("xiaomi");
		boolean isPoco = manufacturer.equalsIgnoreCase("poco");
		alertCard = findViewById(R.id.alertCard);
		if (!isSamsung && !isPixel) {
			String text = "-" + getString(R.string.allowinback) + " \n" + getString(R.string.allowinback_des, "dontkillmyapp.com");
			Pattern pattern = Pattern.compile("dontkillmyapp.com");
			Matcher matcher = pattern.matcher(text);
			// The span bounds come from the regex match, then from indexOf. If the name is absent,
			// indexOf gives -1 and setSpan throws IndexOutOfBoundsException; the catch then spans
			// from 0 to one before the end of the text.
			int startIndex = 0;
			int endIndex = 0;
			if (matcher.find()) {
				startIndex = matcher.start();
				endIndex = matcher.end();
			} else {
				startIndex = text.indexOf("dontkillmyapp.com");
				endIndex = startIndex + 16;
			}
			alertCard.setVisibility(View.VISIBLE);
			SpannableString spannableString = new SpannableString(text);
			LinkClickSpan clickableSpan = new LinkClickSpan(this, 2);
			try {
				spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				alertCard.setText(spannableString);
			} catch (IndexOutOfBoundsException e) {
				spannableString.setSpan(clickableSpan, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				alertCard.setText(spannableString);
			}
			// LinkMovementMethod is what delivers taps to the clickable span; a transparent
			// highlight hides the press flash.
			alertCard.setMovementMethod(LinkMovementMethod.getInstance());
			alertCard.setHighlightColor(Color.TRANSPARENT);
			alertCard.setLinkTextColor(getColor(R.color.colorPrimary));
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// On regaining focus, such as after returning from the accessibility settings, both
		// pending flags are cleared.
		if (hasFocus) {
			if (returnedFromSettings) {
				returnedFromSettings = false;
				awaitingAccessibility = false;
			}
			if (awaitingAccessibility) {
				returnedFromSettings = false;
				awaitingAccessibility = false;
			}
		}
	}

	public void showPremiumOptionsDialog(View view) {
		startActivity(new Intent(this, Pur.class));
	}

	/**
	 * Tapping the row tagged "cat_progress" toggles the switch, which in turn fires
	 * onCheckedChanged as a real change.
	 */
	public void switcer(View view) {
		if (view.getTag() == null) return;
		if (view.getTag().toString().equals("cat_progress")) {
			progressSwitch.toggle();
			return;
		}
	}

	/**
	 * A header tagged "x_head" controls the view tagged "x_card" inside setting_content and the
	 * TextView tagged "x" inside the header. Expanding shows the card, sets an up arrow and
	 * prefixes a middle dot. Collapsing hides it, sets a down arrow and strips every middle dot.
	 * The start drawable is kept each time.
	 */
	public void toggleCard(View view) {
		if (view.getTag() == null) return;
		String cardName = view.getTag().toString().replace("_head", "");
		View contentView = findViewById(R.id.setting_content);
		LinearLayout card = contentView.findViewWithTag(cardName + "_card");
		TextView text = view.findViewWithTag(cardName);
		if (card.getVisibility() != View.VISIBLE) {
			card.setVisibility(View.VISIBLE);
			text.setCompoundDrawablesRelativeWithIntrinsicBounds(text.getCompoundDrawablesRelative()[0], null, getDrawable(R.drawable.ic_arrow_up), null);
			text.setText("\u00b7" + text.getText().toString());
			return;
		} else {
			card.setVisibility(View.GONE);
			text.setCompoundDrawablesRelativeWithIntrinsicBounds(text.getCompoundDrawablesRelative()[0], null, getDrawable(R.drawable.ic_arrow_down), null);
			if (text.getText().toString().startsWith("\u00b7")) {
				text.setText(text.getText().toString().replace("\u00b7", ""));
				return;
			}
			return;
		}
	}

	@Override
	public final boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * The secure setting holds the enabled services as component names, so a contains check on
	 * package plus service class detects this app's service. The result is read before any launch,
	 * and with checkOnly false Gdpr opens regardless of the result.
	 */
	public final boolean checkAccessibility(boolean checkOnly) {
		String prefString = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
		boolean enabled = prefString != null && prefString.contains(getPackageName() + "/com.gartatra.notifications.lock.tas");
		if (!checkOnly) {
			Intent intent = new Intent(this, Gdpr.class);
			intent.putExtra("accessibility", true);
			startActivity(intent);
		}
		return enabled;
	}
}
