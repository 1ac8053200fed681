package com.gartatra.notifications.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.gartatra.notifications.R;

import base.ThemedBaseActivity;

import compat.CompatHelper;

import insets.InsetsListener;

/**
 * Lists the five gestures on the notch strip that tas reads. Each row's tag is the gesture's key
 * suffix ("single" standing for the empty one) and opens SaTouchSelect for it.
 */
public class SaTouch extends ThemedBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompatHelper.setupWindow(getWindow());
        setContentView(R.layout.sa_touch);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), new InsetsListener(12));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void toggleCard(View view) {
        String suffix = view.getTag().toString();
        Intent intent = new Intent(this, SaTouchSelect.class);
        intent.putExtra("suffix", suffix.equals("single") ? "" : suffix);
        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
