// Stand-in for AndroidBucket's OnViewPagerChangeSimpleListener (not served here): a page change
// listener whose methods do nothing until overridden.
package com.wangjie.androidbucket.listener;

import android.support.v4.view.ViewPager;

public class OnViewPagerChangeSimpleListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
