package com.gartatra.notifications.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import insets.InsetsListener;

/**
 * The disclosure shown before the user turns the accessibility service on (started with the
 * "accessibility" extra): what the service reads and draws. Agree opens the system's
 * accessibility settings, where the user turns it on; decline closes it.
 */
public class Gdpr extends ThemedBaseActivity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompatHelper.setupWindow(getWindow());
        setContentView(R.layout.gdpr);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), new InsetsListener(13));
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree) {
            try {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        finish();
    }
}
