/*
 * Supplies the cells of one ViewPager page, taking a fixed-size slice of a category list from
 * EmojiWindow.getPartialList when it is built. Each cell is a single-line, centered TextView sized
 * from the window's computed height and the tab's text size. On touch down a cell is highlighted
 * and gives feedback. On touch up the highlight is cleared, the text is committed to the input
 * connection and, outside the emotion tab, moved to the front of the recent list.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;

class GridAdapter extends BaseAdapter {
    private String[] mList = null;
    private Context mContext = null;
    /**
     * Global page number; mTabIndex[mPage] gives the tab used for sizing and for the recent-list
     * rule.
     */
    int mPage = 0;
    final EmojiWindow window;

    public GridAdapter(EmojiWindow window, Context context, int page) {
        this.window = window;
        mContext = context;
        mPage = page;
        mList = window.getPartialList(mPage);
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    @Override
    public Object getItem(int position) {
        return mList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        // New views get their size and style once; a recycled view keeps the ones it was created
        // with.
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setHeight(window.mTextViewHeight);
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, window.getTextSize(window.mTabIndex[mPage]));
            textView.setMaxLines(1);
            textView.setTextColor(mContext.getResources().getColor(R.color.emoticon_text_color));
        } else
            textView = (TextView) convertView;

        String text = mList[position];
        // Null or empty slots get no text and no touch listener, which leaves blank cells.
        if (text != null && !text.equals("")) {
            textView.setText(text);

            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    TextView tv = (TextView) v;
                    String str = tv.getText().toString();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            tv.setBackgroundColor(window.mPressedBgColor);

                            if (window.mVibrator != null)
                                window.mVibrator.playVibrationEffect(0);
                            SIPUtils.playSoundEffect(window.mHTCIMEService.getAudioService(), 0);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            tv.setBackgroundColor(Color.TRANSPARENT);
                            window.commitText(str);

                            // 6 is the emoticon tab, whose items are not kept as recent
                            if (window.mTabIndex[mPage] != 6)
                                window.updateRecentList(str);

                            break;
                        default:
                            tv.setBackgroundColor(Color.TRANSPARENT);

                    }

                    // Returning false leaves the event unconsumed, so the TextView's own touch
                    // handling, enabled by setClickable below, still runs.
                    return false;
                }
            });
        }

        // Only emotion-tab text (tab 6, the same value as EmojiWindow's TAB_EMOTION) is narrowed
        // to fit a column.
        if (window.mTabIndex[mPage] == 6)
            window.adjustTextSize(textView);

        textView.setClickable(true);

        return textView;
    }
}
