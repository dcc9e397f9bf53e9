/*
 * Feeds EmojiWindow's ViewPager one grid page per global page number, using the column count and
 * paddings the window computed and a GridAdapter for that page's slice of items.
 */
package com.htc.sense.ime.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

class ViewPagerAdapter extends PagerAdapter {
    final EmojiWindow window;

    ViewPagerAdapter(EmojiWindow window) {
        this.window = window;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup page = (ViewGroup) window.mInflater.
                inflate(R.layout.sym_htc_emoticon_grid, null);
        View gv = page.findViewById(R.id.emoticon_gridview);
        NonAndroidSDK.IMEViewWrapper.setNumColumns(gv, window.getColumnNum(position));
        NonAndroidSDK.IMEViewWrapper.setPadding(gv, window.mGridViewPaddingLeft, window.mGridViewPaddingTop,
                window.mGridViewPaddingLeft, window.mGridViewPaddingBottom);
        NonAndroidSDK.IMEViewWrapper.setAdapter(gv, new GridAdapter(window, window.mContext, position));
        NonAndroidSDK.IMEViewWrapper.enableAnimation(gv, 1, false);
        NonAndroidSDK.IMEViewWrapper.enableAnimation(gv, 4, false);
        container.addView(page);

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return window.getTotalPageNum();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is how
     * showEmojiPopup refreshes the recent tab.
     */
    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
}
