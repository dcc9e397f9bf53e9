/*
 * Abstract list activity with two modes: normal, and multi-delete. Launching it with the delete
 * action selects multi-delete mode. In that mode the delete menu item is hidden, the footer is
 * shown, and tapping a row toggles its check mark. The checked positions are kept in mDeleteList
 * and saved with the instance state. The footer commit button shows how many rows are checked. In
 * normal mode the delete menu item starts a new instance of the same concrete class with that
 * action. Subclasses supply the adapter, normal-mode item clicks and the footer actions.
 */
package com.htc.sense.ime.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

import java.util.ArrayList;

public abstract class IMEWithListViewActivity extends IMEWithFooterActivity {

    /**
     * Equal to Menu.FIRST; this class never adds an item with this id, so the add branches take
     * effect only if a subclass adds one.
     */
    protected static final int MENUITEM_ADD = Menu.FIRST;

    protected static final int MENUITEM_DEL = MENUITEM_ADD + 1;

    protected static final int MODE_NORMAL = 1;

    protected static final int MODE_MULTIDEL = 2;

    /**
     * Decided once in onCreate from the launching intent's action; it selects click routing,
     * footer display and the delete menu item.
     */
    public int mCurrMode = MODE_NORMAL;

    protected BaseAdapter mAdapter = null;

    private static final String ACTION_DELETE = "com.htc.sense.ime.util.IMEWithListViewActivity.DeleteMode";
    /**
     * List positions, not item ids, of the checked rows, kept in the order they were checked.
     */
    public ArrayList<Integer> mDeleteList;

    private View mEmptyView = null;

    private ListView mListView = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mNeedMenuItem = true;
        Intent intent = getIntent();
        if (null != intent) {
            if (ACTION_DELETE.equals(intent.getAction())) {
                mNeedMenuItem = false;
                mCurrMode = MODE_MULTIDEL;
            }
        }

        if (mCurrMode == MODE_NORMAL) {
            mNeedActionBarRightButton = true;
        }

        super.onCreate(savedInstanceState);

        // restore state
        if (null != savedInstanceState && savedInstanceState.containsKey("DeleteList")) {
            mDeleteList = savedInstanceState.getIntegerArrayList("DeleteList");
        }

        if (null == mDeleteList) {
            mDeleteList = new ArrayList<Integer>();
        }

        // The layout must be set before showFooter, because the footer views are found through
        // findViewById. updateFooterButtonText follows because showFooter resets the commit text.
        setContentView(R.layout.listview_main);
        if (mCurrMode == MODE_MULTIDEL) {
            showFooter();
            updateFooterButtonText();
        }

        mAdapter = createAdapter();
        mListView = (ListView) findViewById(android.R.id.list);
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(true);
            mListView.setItemsCanFocus(true);

            mListView.setAdapter(mAdapter);

            // Row taps are routed by mode: normal mode goes to the subclass, multi-delete mode
            // toggles the row's check mark.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    if (mCurrMode == MODE_NORMAL) {
                        listItemClick(av, v, position, id);
                    } else if (mCurrMode == MODE_MULTIDEL) {
                        listItemClickDelete(av, v, position, id);
                    }
                }
            });
        }

        // Add the broadcast receiver to receive the tap statusbar notification
        mIMEBroadcastReceiver = new IMEBroadcastReceiver(this);

        // Listen for status bar taps on the list
        mIMEBroadcastReceiver.listenTapStatusBar(mListView);

        // Stores the display size in shared static state in HTCIMMData.
        HTCIMMData.mDisplayWidth = SIPUtils.getDisplaySize(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Has no effect until setEmptyString has bound the empty view.
        updateEmpytViewVisibility();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The footer base class has just re-run initBtn, which reset the commit text, so the count
        // text is written again.
        if (mCurrMode == MODE_MULTIDEL) {
            updateFooterButtonText();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed on key down; the activity finishes on the matching key up
        // instead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // ignore event
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                finish();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mNeedMenuItem) {
            menu.add(Menu.NONE, MENUITEM_DEL, Menu.NONE, getResources().getString(R.string.pref_im_delete));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is enabled only when the adapter has at least one row; a null adapter counts as
        // empty.
        if (null != menu.findItem(MENUITEM_DEL)) {
            if (mAdapter == null || mAdapter.getCount() == 0)
                menu.findItem(MENUITEM_DEL).setEnabled(false);
            else
                menu.findItem(MENUITEM_DEL).setEnabled(true);
        }

        MenuItem addMenuItem = menu.findItem(MENUITEM_ADD);
        if (addMenuItem != null) {
            addMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids return false without calling super.
        boolean bRtn = true;
        switch (item.getItemId()) {
            case MENUITEM_ADD:
                addNewAction();
                break;
            case MENUITEM_DEL:
                multiDelMode();
                break;
            default:
                bRtn = false;
                break;
        }
        return bRtn;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The checked positions are stored before super, so both end up in the same bundle.
        outState.putIntegerArrayList("DeleteList", mDeleteList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the first call binds the view and sets its text; later calls, even with another id, are
     * ignored.
     */
    protected void setEmptyString(int id) {
        if (null == mEmptyView) {
            mEmptyView = findViewById(R.id.empty);
            NonAndroidSDK.IMEViewWrapper.setText(mEmptyView, id);
        }
    }

    protected void updateEmpytViewVisibility() {
        if (null != mEmptyView) {
            // Assumes mAdapter is non-null whenever mEmptyView has been bound.
            if (mAdapter.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the item to or removes it from the delete list.
     *
     * @param check true to add, false to remove
     * @param index position of the item
     */
    public void removeWordCommit(boolean check, int index) {
        if (check) {
            mDeleteList.add(Integer.valueOf(index));
        } else {
            // To uncheck, the position must already be in the list, because remove(int) is given
            // the index that indexOf returns.
            mDeleteList.remove(mDeleteList.indexOf(Integer.valueOf(index)));
        }
        updateFooterButtonText();
    }

    abstract protected BaseAdapter createAdapter();

    abstract protected void listItemClick(View av, View v, int position, long id);

    private void multiDelMode() {
        // Opens a new instance of this same concrete class in the HTC IME package, with the delete
        // action; the current instance stays beneath it.
        Intent intent = new Intent(ACTION_DELETE);
        intent.setClassName(HTCIMMData.HTC_IME_PACKAGENAME, this.getClass().getName());
        startActivity(intent);
    }

    /**
     * Flips the check mark of the row's tw_selectItem view and records the new state. A row that
     * becomes checked is added to mDeleteList, and a row that becomes unchecked is removed.
     */
    final void listItemClickDelete(View av, View v, int position, long id) {
        View checkView = v.findViewById(R.id.tw_selectItem);
        boolean checked = NonAndroidSDK.IMEViewWrapper.isChecked(checkView);
        NonAndroidSDK.IMEViewWrapper.setChecked(checkView, !checked);
        removeWordCommit(!checked, position);
    }

    private String mDelStr = null;

    /**
     * Example: with three checked rows the commit button reads the delete label followed by " (3)"
     * and is enabled. With none it reads " (0)" and is disabled. Cancel is always enabled.
     */
    private void updateFooterButtonText() {
        int itemCount = mDeleteList.size();
        boolean isItemSelected = (itemCount > 0);
        if (mDelStr == null) {
            mDelStr = getText(R.string.pref_im_delete).toString();
        }
        setCommitFooterBtnText(mDelStr + " (" + itemCount + ")");
        setCommitFooterBtnEnabled(isItemSelected);
        setCancelFooterBtnEnabled(true);
    }
}
