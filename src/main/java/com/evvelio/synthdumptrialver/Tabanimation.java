/*
 * A full-screen activity with four swipeable tabs: a ViewPager filled by TabPagerAdapter, and a
 * TabLayout showing the adapter's page titles. The adapter's count, titles and fragments are all
 * chosen by position and must stay in step.
 */
package com.evvelio.synthdumptrialver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class Tabanimation extends FragmentActivity{  	
	

	@SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
   			 WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main_activity);
        
        // Locate the viewpager in main_activity.xml
        ViewPager viewPager = findViewById(R.id.pager);

        int tabNumber=4;
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // With a limit of 4 and only four pages, all four are created at start and kept while
        // swiping.
        viewPager.setOffscreenPageLimit(tabNumber);

        // setupWithViewPager watches for adapter changes, so the tabs still fill when the adapter
        // is set on the next line.
        tabLayout.setupWithViewPager(viewPager);
        // Set the TabPagerAdapter onto the viewpager
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
    }
	
	
	class TabPagerAdapter extends FragmentPagerAdapter {  
        TabPagerAdapter(FragmentManager fm, Context appCtx) {
            // 1: only the current fragment is resumed
            super(fm, 1);
         }
        
        @Override
        public int getCount() {
           // Must match the branches in getPageTitle and getItem. Any position from 3 up gets the
           // tab_released title and AppFragment.
           return 4;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            if (position == 0) {
                return getString(R.string.tab_userguide);
            }  else if (position == 1) {
                return "FAQ";
            }  else if (position == 2) {
                return getString(R.string.tab_youtube);
            } else {
                return getString(R.string.tab_released);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
		public Fragment getItem(int position) {       			        	
        	// Called only when the pager has no fragment yet for a position. FragmentPagerAdapter
        	// keeps the created fragment in the fragment manager and reuses it.
        	if (position == 0) {
                 return new UserGuideFragment();
            }  else if (position == 1) {
                return new FaqFragment();
            }  else if (position == 2) {
                return new YoutubeFragment();
            } else {
                return new AppFragment();
            }
        }
   } 
   

}
