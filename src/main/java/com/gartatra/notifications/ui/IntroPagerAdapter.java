package com.gartatra.notifications.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gartatra.notifications.R;

/**
 * The ten intro pages. Only the visible page is resumed, so each page's onResume and onPause show
 * and hide its preview card as the user swipes.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    public final Intro intro;

    public IntroPagerAdapter(Intro intro, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.intro = intro;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("section_id", position);
        args.putString("section_title", intro.getResources().getStringArray(R.array.intro_titles)[position]);
        args.putString("section_SUBtitle", intro.getResources().getStringArray(R.array.intro_subtitles)[position]);
        Intro.IntroPageFragment fragment = new Intro.IntroPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 10;
    }
}
