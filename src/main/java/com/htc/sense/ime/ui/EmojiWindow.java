/*
 * Shows a popup emoji keyboard over the input method's view, with one tab per category and a
 * single ViewPager whose pages run through all categories in tab order. The constructor loads
 * resource lists, counts and saved state, then builds two index tables: one maps each global page
 * to its tab and the other maps each tab to its first page. The layout is built from those tables.
 * Paging and tab switching drive each other through onPageSelected and onTabChanged, which share
 * mCurrTab, mPrevTab and bScrollToFirstPage. GridAdapter and ViewPagerAdapter read the
 * package-private fields and helpers to fill pages and commit picked text, and dismissing the
 * popup saves the current tab and recent list to shared preferences.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.VibrationUtil;

import java.io.UnsupportedEncodingException;

public class EmojiWindow {

    private final String TAG = EmojiWindow.class.getSimpleName();
    HTCIMEService mHTCIMEService = null;
    LayoutInflater mInflater = null;
    ViewPager mViewPager = null;
    TabHost mTabHost = null;
    private TabWidget mTabWidget = null;
    private ViewGroup mViewPagerIndicator = null;
    VibrationUtil mVibrator = null;
    private PopupWindow mEmojiPopup = null;
    private View mPopupParent = null;
    Context mContext = null;
    private String[] mRecentList = null, mSmileyList = null, mReminderList = null,
            mFlightList = null, mNatureList = null, mSymbolList = null, mEmotionList = null;
    /**
     * mTotalPageNums stays -1 until getTotalPageNum first sums the pages; the column and row
     * defaults here are replaced by resource values in loadConstants.
     */
    private int mNumColumnsInPage = 8, mNumColumnsInPageEmo = 8, mNumRowsInPage = 8,
            mTotalPageNums = -1;
    int mPrevTab = -1;
    private int mWCLHeight = 0;
    private Keyboard.Key mKey = null;
    int mTextViewHeight = 0, mGridViewPaddingLeft = 0, mGridViewPaddingTop = 0,
            mGridViewPaddingBottom = 0;
    private int mEmojiItemWidth = 0;
    /**
     * Fixed number of recent slots. The saved list is padded or cut to this size on load, and
     * updateRecentList shifts entries toward the end so the last one falls off when a new item is
     * added.
     */
    private final int RECENT_LIST_LENGTH = 28;
    private int mPopupWidth = 0, mPopupHeight = 0;
    private float mTextSize = 0.0f, mTextSizeEmo = 0.0f;
    /**
     * Tab numbers serve as indexes into the per-tab arrays and as TabHost child positions, in the
     * order initTab adds them; TAB_MAX is the tab count.
     */
    private final int TAB_RECENT = 0x00,
                      TAB_SMILEY = 0x01,
                      TAB_NATURE = 0x02,
                      TAB_REMINDER = 0x03,
                      TAB_FLIGHT = 0x04,
                      TAB_SYMBOL = 0x05,
                      TAB_EMOTION = 0x06,
                      TAB_MAX = 0x07;
    /**
     * Maps each global ViewPager page to the tab that owns it; its length is the total page count.
     */
    int[] mTabIndex = null;
    /**
     * Global page number of each tab's first page, indexed by tab.
     */
    int[] mPageIndex = null;
    /**
     * Page count per tab, filled by getTotalPageNum; buildIndex and the indicator methods read it,
     * so getTotalPageNum must have run first.
     */
    private int[] mPageNumIndex = null;
    private String mCurrTabKey = null;
    private String mRecentListKey = null;
    int mCurrTab = TAB_RECENT;
    /**
     * Cleared by onPageSelected when a swipe moves to an earlier tab, so onTabChanged keeps the
     * page the swipe landed on instead of jumping to that tab's first page; onTabChanged sets it
     * back to true on every call.
     */
    boolean bScrollToFirstPage = true;
    /**
     * Set by updateRecentList; the next showEmojiPopup rebuilds the pages so the recent tab shows
     * the new order.
     */
    private boolean mRecentDataChange = false;
    int mPressedBgColor = 0;
    private int mIconColor = 0;
    private int mPressedAlpha = 0;

    public EmojiWindow(Context c, View parent, HTCIMEService htcIMEService) {
        mContext = c;
        mPopupParent = parent;
        mHTCIMEService = htcIMEService;
        mVibrator = mHTCIMEService.getVibrator();
        // loadConstants must run first, because initLayout reads the index tables, the tab strip
        // height and the current tab that it sets.
        loadConstants();
        initLayout();
    }

    private void loadConstants() {
        Resources res = mContext.getResources();

        mPressedAlpha = res.getColor(R.color.sym_keyboard_key_htc_white_icon_popup_bg_highlight);

        mIconColor = res.getColor(R.color.sym_keyboard_key_htc_icon_color_highlight);

        mPressedBgColor = res.getColor(R.color.sym_keyboard_key_htc_background_popup_bg_highlight);

        // An orientation value of 1 selects the resources named for landscape; any other value
        // takes the default set.
        if (1 == HTCIMMData.mOrientation) {
            mWCLHeight =
                    res.getDimensionPixelSize(R.dimen.sym_keyboard_htc_emoticon_wcl_height_land);
            mNumColumnsInPage =
                    res.getInteger(R.integer.sym_keyboard_htc_emoticon_numberOfColumns_land);
            mNumColumnsInPageEmo =
                    res.getInteger(R.integer.sym_keyboard_htc_emoticon_EMO_numberOfColumns_land);
            mNumRowsInPage =
                    res.getInteger(R.integer.sym_keyboard_htc_emoticon_numberOfRows_land);
        } else {
            mWCLHeight = res.getDimensionPixelSize(R.dimen.sym_keyboard_htc_emoticon_wcl_height);
            mNumColumnsInPage = res.getInteger(R.integer.sym_keyboard_htc_emoticon_numberOfColumns);
            mNumColumnsInPageEmo =
                    res.getInteger(R.integer.sym_keyboard_htc_emoticon_EMO_numberOfColumns);
            mNumRowsInPage = res.getInteger(R.integer.sym_keyboard_htc_emoticon_numberOfRows);
        }

        mTextSize = res.getDimension(R.dimen.sym_keyboard_htc_emoticon_text_size);
        // Only the emotion tab text size follows the font scale, rounded by SIPUtils.round; the
        // other tabs keep the raw dimension.
        mTextSizeEmo = SIPUtils.round(
                res.getDimension(R.dimen.sym_keyboard_htc_emoticon_EMO_text_size)
                        * SIPUtils.getFontScale(res));

        mCurrTabKey = res.getString(R.string.sym_htc_current_tab);
        mRecentListKey = res.getString(R.string.sym_htc_recent_list);
        SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(mContext);
        // With nothing saved, the smiley tab (1) opens first and the recent list starts empty.
        int currTab = pref.getInt(mCurrTabKey, TAB_RECENT + 1);
        String tmpRecentList = pref.getString(mRecentListKey, "");
        mCurrTab = currTab;

        // The saved list is comma-joined by dismissEmojiPupop. Splitting and padding always yield
        // exactly RECENT_LIST_LENGTH slots: extra saved entries are ignored and missing ones
        // become empty strings.
        String[] recentArray = tmpRecentList.split(",");
        int curLength = recentArray.length;
        mRecentList = new String[RECENT_LIST_LENGTH];
        for (int i = 0; i < RECENT_LIST_LENGTH; i++)
            mRecentList[i] = (i < curLength) ? recentArray[i] : "";

        // Each category array holds int code points that convertIntToString turns into strings.
        // The second array of each pair is used when the font lacks the glyph tested by
        // hasUnicode8Emoji. The emotion list is read as ready-made strings.
        final boolean supportUnicode8 = hasUnicode8Emoji();
        mSmileyList = convertIntToString(res,
                supportUnicode8? R.array.sym_keyboard_htc_emoticon_smiley_10_recolor :
                    R.array.sym_keyboard_htc_emoticon_smiley_10_recolor_h0);
        mReminderList = convertIntToString(res,
                supportUnicode8? R.array.sym_keyboard_htc_emoticon_office_10_recolor :
                    R.array.sym_keyboard_htc_emoticon_office_10_recolor_h0);
        mFlightList = convertIntToString(res,
                supportUnicode8? R.array.sym_keyboard_htc_emoticon_place_10_recolor :
                    R.array.sym_keyboard_htc_emoticon_place_10_recolor_h0);
        mNatureList = convertIntToString(res,
                supportUnicode8? R.array.sym_keyboard_htc_emoticon_travel_10_recolor :
                    R.array.sym_keyboard_htc_emoticon_travel_10_recolor_h0);
        mSymbolList = convertIntToString(res,
                supportUnicode8? R.array.sym_keyboard_htc_emoticon_symbol_11_recolor :
                    R.array.sym_keyboard_htc_emoticon_symbol_11_recolor_h0);

        mEmotionList = res.getStringArray(
                R.array.sym_keyboard_htc_emoticon_htc_emoticon_1_recolor_5_recolor);

        // Cell size is scaled by SIPUtils.getLengthScale; showEmojiPopup divides the leftover
        // width and height around cells of this size.
        mEmojiItemWidth = SIPUtils.round(
                res.getDimensionPixelSize(R.dimen.sym_keyboard_htc_emoticon_item_width)
                        * SIPUtils.getLengthScale(res));

        // Needs all the lists loaded above, because page counts come from their lengths.
        buildIndex();
    }

    private void initLayout() {
        Resources res = mContext.getResources();

        mInflater = NonAndroidSDK.prepareAppThemeLayoutInflater(mContext);
        // The inflated TabHost later becomes the popup's content view; setup() must run before
        // tabs can be added.
        mTabHost = (TabHost) mInflater.inflate(R.layout.sym_htc_emoticon_tab, null);
        mTabHost.setup();
        mViewPagerIndicator = (ViewGroup) mTabHost.findViewById(R.id.emoticon_view_pager_indicator);
        mTabWidget = mTabHost.getTabWidget();
        mTabWidget.getLayoutParams().height = mWCLHeight;
        mTabWidget.setDividerDrawable(null);

        initTab(res);

        initViewPagerIndicator(mCurrTab);

        mViewPager = (ViewPager) mTabHost.findViewById(R.id.emoticon_fragment_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // When the saved tab starts at page 0 and the pager is already there, the pager first
        // moves to page 1, so the next call is a real page change rather than a repeat of the
        // current page.
        if (mPageIndex[mCurrTab] == 0 && mViewPager.getCurrentItem() == 0)
            mViewPager.setCurrentItem(mPageIndex[mCurrTab] + 1);
        mViewPager.setCurrentItem(mPageIndex[mCurrTab]);

        mTabHost.setCurrentTab(mCurrTab);
        setTabState(mCurrTab, true);
        // Records the starting tab so the first real tab change switches this icon's highlight
        // off.
        mPrevTab = mCurrTab;
        // Runs for tab taps and for tab changes made by onPageSelected. Unless a backward swipe
        // cleared bScrollToFirstPage, the pager jumps to the tab's first page; after a forward
        // swipe that is the page already shown. Indicator dots and icon highlights are redone only
        // when the tab differs from mPrevTab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                int tab = mTabHost.getCurrentTab();
                mCurrTab = tab;
                if (bScrollToFirstPage)
                    mViewPager.setCurrentItem(mPageIndex[tab]);
                bScrollToFirstPage = true;

                if (mPrevTab == tab)
                    return;

                initViewPagerIndicator(tab);
                setTabState(tab, true);
                setTabState(mPrevTab, false);
                mPrevTab = tab;
            }
        });
    }

    /**
     * Must be set before the first showEmojiPopup, which reads the key's y and top padding to size
     * the popup.
     */
    public void setPopupKey(Keyboard.Key key) {
        mKey = key;
    }

    /**
     * Shows the popup at vertical offset y within mPopupParent and does nothing while it is
     * already showing. The first call creates the popup and computes the layout metrics once;
     * later calls reuse them.
     */
    public void showEmojiPopup(int y) {
        if (mEmojiPopup == null) {
            mEmojiPopup = new PopupWindow(mContext);
            mEmojiPopup.setClippingEnabled(false);
            mEmojiPopup.setBackgroundDrawable(null);
            mEmojiPopup.setContentView(mTabHost);

            mPopupWidth = HTCIMMData.mDisplayWidth;
            // Height covers everything above the key's y position, plus the tab strip height and
            // the key's top padding.
            mPopupHeight = mKey.y + mWCLHeight + mKey.padding.top;

            // Spare width is split into columns + 1 gaps, and half a gap pads each side of the
            // grid. Example with a 1080 px width, 120 px cells and 8 columns: (1080 - 960) / 9 =
            // 13, halved to 6 px.
            mGridViewPaddingLeft =
                    ((mPopupWidth - mEmojiItemWidth * mNumColumnsInPage) / (mNumColumnsInPage + 1))
                            / 2;

            // Vertical space left after the tab strip, this view's measured height and all cell
            // rows is split into rows + 1 gaps. Half a gap pads the top, the bottom padding also
            // covers this view, and each cell is one gap taller than an item. Integer division
            // drops any remainder.
            ViewGroup gv = (ViewGroup) mTabHost.findViewById(R.id.emoticon_gv_padding);
            gv.measure(0, 0);
            int gvHeight = gv.getMeasuredHeight();
            int paddingTopAndBottom = mPopupHeight - mWCLHeight - gvHeight
                    - mEmojiItemWidth * mNumRowsInPage;
            int paddingRowInterval = paddingTopAndBottom / (mNumRowsInPage + 1);
            mGridViewPaddingTop = paddingRowInterval / 2;
            mGridViewPaddingBottom = gvHeight + mGridViewPaddingTop;
            mTextViewHeight = paddingRowInterval + mEmojiItemWidth;
        }

        if (!mEmojiPopup.isShowing()) {
            mEmojiPopup.setWidth(mPopupWidth);
            mEmojiPopup.setHeight(mPopupHeight);

            // Pages are rebuilt only while the popup is hidden; because
            // ViewPagerAdapter.getItemPosition returns POSITION_NONE, the notify recreates every
            // page.
            if (mRecentDataChange) {
                ((ViewPagerAdapter) mViewPager.getAdapter()).notifyDataSetChanged();
                mRecentDataChange = false;
            }

            mEmojiPopup.showAtLocation(mPopupParent, Gravity.NO_GRAVITY, 0, y);
        }
    }

    /**
     * Acts only while the popup is showing, so preferences are written once per close. The tab and
     * the recent list are stored under the keys read in loadConstants, with the list comma-joined
     * in slot order.
     */
    public void dismissEmojiPupop() {
        if (mEmojiPopup != null && mEmojiPopup.isShowing()) {
            mEmojiPopup.dismiss();

            SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(mContext);
            pref.edit().putInt(mCurrTabKey, mCurrTab).apply();

            StringBuilder curRecentList = new StringBuilder();
            int recentLength = mRecentList.length;
            for (int i = 0; i < recentLength; i++) {
                curRecentList.append(mRecentList[i]);
                if (i != recentLength - 1)
                    curRecentList.append(",");
            }
            pref.edit().putString(mRecentListKey, curRecentList.toString()).apply();
        }
    }

    public boolean isEmojiPopupShown() {
        return mEmojiPopup != null && mEmojiPopup.isShowing();
    }

    /**
     * Commits with new cursor position 1, which places the cursor after the inserted text; null
     * input or no input connection does nothing.
     */
    final void commitText(String input) {
        if (input != null) {
            InputConnection ic = mHTCIMEService.getCurrentInputConnection();
            if (ic != null)
                ic.commitText(input, 1);
        }
    }

    /**
     * Builds one string per code point, keeping the array order; an entry that fails to decode
     * stays null.
     */
    private String[] convertIntToString(Resources res, int arrayID) {
        int[] intArray = res.getIntArray(arrayID);
        int length = intArray.length;

        String[] strArray = new String[length];
        for (int i = 0; i < length; i++)
            strArray[i] = getUnicodeByInt(intArray[i]);

        return strArray;
    }

    /**
     * Fills mPageIndex and mTabIndex from the page counts. Example with counts 1, 3, 2 for the
     * first three tabs: mPageIndex starts 0, 1, 4 and mTabIndex starts 0, 1, 1, 1, 2, 2.
     */
    private void buildIndex() {
        int totalPageNum = getTotalPageNum();

        mPageIndex = new int[TAB_MAX];
        mTabIndex = new int[totalPageNum];

        int pageIndex = 0, tabIndex = 0;
        for (int i = 0; i < TAB_MAX; i++) {
            mPageIndex[i] = pageIndex;

            int pageNum = mPageNumIndex[i];
            pageIndex += pageNum;
            for (int j = 0; j < pageNum; j++)
                mTabIndex[tabIndex++] = i;
        }
    }

    /**
     * Computed on the first call and then cached. As a side effect it fills mPageNumIndex, which
     * buildIndex relies on.
     */
    final int getTotalPageNum() {
        if (mTotalPageNums == -1) {
            mPageNumIndex = new int[TAB_MAX];
            mTotalPageNums = 0;
            for (int i = 0; i < TAB_MAX; i++) {
                mPageNumIndex[i] = getNumPage(i);
                mTotalPageNums += mPageNumIndex[i];
            }
        }

        return mTotalPageNums;
    }

    /**
     * Rounds up: 100 items at 64 per page give one full page plus a remainder, so 2 pages. A tab
     * with no items gets 0 pages.
     */
    private int getNumPage(int tab) {
        int items = getNumItems(tab);
        int itemNum = getItemNum(tab);
        int pageNum = items / itemNum;

        return (items % itemNum != 0) ? pageNum + 1 : pageNum;
    }

    private int getNumItems(int tab) {
        switch (tab) {
            // The recent tab always counts as exactly one full page, whatever the length of
            // mRecentList; getPartialList fills the cells past its end with null.
            case TAB_RECENT:
                return getItemNum(TAB_RECENT);
            case TAB_SMILEY:
                return mSmileyList.length;
            case TAB_NATURE:
                return mNatureList.length;
            case TAB_REMINDER:
                return mReminderList.length;
            case TAB_FLIGHT:
                return mFlightList.length;
            case TAB_SYMBOL:
                return mSymbolList.length;
            case TAB_EMOTION:
                return mEmotionList.length;
            default:
                return getItemNum(TAB_RECENT);
        }
    }

    private void initTab(Resources res) {
        // Tab views are added in TAB_* order, so child index i of the tab widget equals the tab
        // number used everywhere else.
        for (int i = TAB_RECENT; i < TAB_MAX; i++) {
            final int tab = i;
            mTabHost.addTab(mTabHost.newTabSpec("")
                    .setContent(R.id.emoticon_fragment_pager)
                    .setIndicator(mInflater.inflate(R.layout.sym_htc_emoticon_tab_item, null)));

            ImageView icon = (ImageView) ((ViewGroup)
                    mTabWidget.getChildTabViewAt(i)).findViewById(R.id.emoticon_tab_icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabHost.setCurrentTab(tab);
                }
            });
            icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Gives feedback on touch down and returns false, so the click listener above
                    // still receives the tap.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mVibrator != null)
                            mVibrator.playVibrationEffect(0);
                        SIPUtils.playSoundEffect(mHTCIMEService.getAudioService(), 0);
                    }
                    return false;
                }
            });

            int drawableId = 0;
            switch (i) {
                case TAB_RECENT:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_recent;
                    break;
                case TAB_SMILEY:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_smiley;
                    break;
                case TAB_NATURE:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_travel;
                    break;
                case TAB_REMINDER:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_office;
                    break;
                case TAB_FLIGHT:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_place;
                    break;
                case TAB_SYMBOL:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_symbol;
                    break;
                case TAB_EMOTION:
                    drawableId = R.drawable.sym_keyboard_key_htc_emoticon_emoticon;
                    break;
            }

            if (drawableId != 0 ) {
                icon.setImageResource(drawableId);

                icon.getDrawable().setColorFilter(mIconColor,
                        PorterDuff.Mode.SRC_ATOP);

                // The theme's multiply color is used while the default-color flag is set,
                // otherwise the highlight color. The overlay uses that color ANDed with the value
                // loaded into mPressedAlpha.
                int panelColor = (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) ? NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor :
                            NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
                NonAndroidSDK.IMEViewWrapper.setCustomCategoryColor(icon, panelColor);
                NonAndroidSDK.IMEViewWrapper.setCustomOverlayColor(icon, panelColor & mPressedAlpha);
            }
        }
    }

    /**
     * Shows as many dots as the tab has pages, hides the rest and turns the first dot on; the
     * indicator's child count caps how many dots can show. Example: 3 pages and 5 dot views leave
     * dots 0 to 2 visible and dots 3 and 4 gone.
     */
    final void initViewPagerIndicator(int tab) {
        int dotNum = mPageNumIndex[tab];

        final int childCount = mViewPagerIndicator.getChildCount();
        for (int i = 0; i < childCount; i++) {
            dotNum--;

            View v = mViewPagerIndicator.getChildAt(i);

            int panelColor = (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) ? NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor :
                NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
            NonAndroidSDK.IMEViewWrapper.setCustomCategoryColor(v, panelColor);
            boolean state = dotNum >= 0;

            if (state) {
                v.setVisibility(View.VISIBLE);

                if (i == 0)
                    NonAndroidSDK.IMEViewWrapper.setColorOn(v, true);
            } else
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on the dot whose position equals currPage minus the tab's first page and turns the
     * others off. For example, if the tab starts at page 4, page 5 lights dot 1.
     */
    final void setViewPagerIndicatorState(int currPage, int tab) {
        int pageIndex = mPageIndex[tab];
        int startPage = pageIndex;
        int dotNum = mPageNumIndex[tab];
        for (int i = 0; i < dotNum; i++) {
            View v = mViewPagerIndicator.getChildAt(i);
            if (i == currPage - startPage)
                NonAndroidSDK.IMEViewWrapper.setColorOn(v, true);
            else
                NonAndroidSDK.IMEViewWrapper.setColorOn(v, false);
        }
    }

    /**
     * Returns exactly one page of cells for a global page. Slots past the end of the tab's list
     * are null, and GridAdapter leaves those cells blank.
     */
    final String[] getPartialList(int currPage) {
        int startIndex = getStartIndex(currPage);
        int itemNum = getItemNum(mTabIndex[currPage]);
        String[] partialList = new String[itemNum];
        String[] dataList = getTargetList(currPage);
        if (dataList != null) {
            for (int i = 0; i < itemNum; i++) {
                int index = startIndex + i;
                if (index < dataList.length)
                    partialList[i] = dataList[index];
                else
                    partialList[i] = null;
            }
        }

        return partialList;
    }

    /**
     * Finds the page's offset within its tab by subtracting page counts tab by tab until the value
     * goes negative. Example with counts 1, 3: page 3 becomes 2, then -1 in the second tab, so the
     * offset is 3 - 1 = 2 and the start index is 2 times the items per page.
     */
    private int getStartIndex(int currPage) {
        int targetTab = mTabIndex[currPage];
        int pageNum = 0;
        for (int i = 0; i < TAB_MAX; i++) {
            currPage -= mPageNumIndex[i];
            if (currPage < 0) {
                pageNum += mPageNumIndex[i] + currPage;
                break;
            }
        }
        return pageNum * getItemNum(targetTab);
    }

    private String[] getTargetList(int currPage) {
        int tab = mTabIndex[currPage];
        switch (tab) {
            case TAB_RECENT:
                return this.mRecentList;
            case TAB_SMILEY:
                return mSmileyList;
            case TAB_NATURE:
                return mNatureList;
            case TAB_REMINDER:
                return mReminderList;
            case TAB_FLIGHT:
                return mFlightList;
            case TAB_SYMBOL:
                return mSymbolList;
            case TAB_EMOTION:
                return mEmotionList;
            default:
                return this.mRecentList;
        }
    }

    final void setTabState(int tab, boolean state) {
        View iv = ((ViewGroup)
                mTabWidget.getChildTabViewAt(tab)).findViewById(R.id.emoticon_tab_icon);
        NonAndroidSDK.IMEViewWrapper.setColorOn(iv, state);
    }

    /**
     * Moves str to the front. Entries shift one slot back until a null slot or an earlier copy of
     * str is reached; that copy is overwritten, so duplicates are not kept. Example in a
     * three-slot list: [A, B, C] with B gives [B, A, C], and with D gives [D, A, B], dropping C.
     */
    final void updateRecentList(String str) {
        if (str == null)
            return;

        int length = mRecentList.length;
        String temp = null;
        String curString = mRecentList[0];
        for (int i = 1; i < length; i++) {
            if (curString == null || curString.equals(str))
                break;

            temp = mRecentList[i];
            mRecentList[i] = curString;
            curString = temp;
        }

        mRecentList[0] = str;

        mRecentDataChange = true;
    }

    /**
     * Narrows text that is wider than one emotion-tab column, where the column width comes from
     * the parent width minus the left and right grid padding. The scale is truncated to one
     * decimal: a 130 px column and 200 px text give 0.65, stored as 0.6.
     */
    final void adjustTextSize(TextView textView) {
        String text = textView.getText().toString();
        if (text != null) {
            Paint paint = new Paint();
            paint.setTextSize(textView.getTextSize());
            paint.setTypeface(textView.getTypeface());
            float realTextWidth = paint.measureText(text);

            int EMOTICON_PADDING = mGridViewPaddingLeft * 2;
            int paddingWidth = mPopupParent.getWidth() - EMOTICON_PADDING;
            int recommendWidth = paddingWidth / mNumColumnsInPageEmo;
            if (realTextWidth > recommendWidth) {
                float textScaleX = recommendWidth / realTextWidth;
                textScaleX = (int) (textScaleX * 10) / 10.0f;
                textView.setTextScaleX(textScaleX);
            }
        }
    }

    /**
     * Writes the int as four big-endian bytes and decodes them as UTF-32, so 0x41 becomes bytes 00
     * 00 00 41 and the string "A". Returns null if the charset is unavailable.
     */
    private String getUnicodeByInt(int code) {
        String result = null;
        byte[] input = new byte[4];
        for (int i = 0; i < 4; i++)
            input[i] = (byte)(code >> (3 - i) * 8);

        try {
            result = new String(input, "UTF-32");
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "UnsupportedEncodingException, input=" + Integer.toHexString(code), e);
        }

        return result;
    }

    /**
     * Emotion-tab pages use their own column count; every other page uses mNumColumnsInPage.
     */
    final int getColumnNum(int page) {
        return (mTabIndex[page] == TAB_EMOTION) ?
                mNumColumnsInPageEmo : mNumColumnsInPage;
    }

    private int getItemNum(int tab) {
        return (tab == TAB_EMOTION) ?
                (mNumColumnsInPageEmo * mNumRowsInPage) : (mNumColumnsInPage * mNumRowsInPage);
    }

    final float getTextSize(int tab) {
        return (tab == TAB_EMOTION) ? mTextSizeEmo : mTextSize;
    }

    /**
     * Called once in loadConstants to choose between the two sets of category arrays. On API 23
     * and later Paint.hasGlyph answers directly; older versions compare measured widths.
     */
    private static boolean hasUnicode8Emoji() {
        final Paint p = new Paint();
        if (Build.VERSION.SDK_INT >= 23) {
            return p.hasGlyph("\uD83E\uDDC0");
        } else {
            final float width1 = p.measureText("\uFFFE"); // unknown glyph
            final float width2 = p.measureText("\uD83E\uDDC0"); // Unicode 8 Emoji "cheese wedge"

            // An undefined glyph measures the same as the unknown glyph;
            // a defined glyph has a non-zero width that differs from it.
            return width2 > 0.0f && width2 != width1;
        }
    }

    /**
     * A swipe selects the owning tab. If that tab comes before the current one, bScrollToFirstPage
     * is cleared so onTabChanged keeps the swiped-to page, the last page of the earlier tab,
     * instead of jumping to that tab's first page. The dots are then updated for the new page.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
        @Override
        public void onPageSelected(int currPage) {
            int tab = mTabIndex[currPage];
            if (mCurrTab > tab)
                bScrollToFirstPage = false;
            mTabHost.setCurrentTab(tab);
            setViewPagerIndicatorState(currPage, tab);
        }
    };
}
