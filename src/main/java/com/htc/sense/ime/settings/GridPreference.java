/*
 * Shows a list preference as a dialog holding a grid of color swatches, one per entry value, and
 * stores the value of the swatch that is tapped. The constructor finds the index of the stored
 * value, inflates the grid layout once and attaches StrokeColorAdapter to it;
 * onPrepareDialogBuilder puts that same layout into every dialog it builds. Touches and clicks on
 * the adapter's item views move the selection frame through setFrameToCurrentSelected and record
 * the index, and a click commits the choice through onClick and onDialogClosed. The static
 * sCurSelectedIndex is shared by all instances and outlives each dialog, so later dialog builds
 * re-sync the frame from mSavedEntryIndex.
 */
package com.htc.sense.ime.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.GenericListPreference.BuilderWrapper;
import com.htc.sense.ime.NonAndroidSDK.HtcThemeUtilForActivity;
import com.htc.sense.ime.NonAndroidSDK.IMEViewWrapper;
import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

public class GridPreference extends GenericListPreference {

    /**
     * Set once a dialog has closed, so every later dialog build re-syncs the shown frame to
     * mSavedEntryIndex; before that, getView places the frame from sCurSelectedIndex.
     */
    private boolean mNeedToCheckFrameIndex = false;
    private ViewGroup mLayout;
    /**
     * Index into getEntryValues of the stored value; stays 0 when no entry matches, and a swatch
     * click overwrites it before the value is committed in onDialogClosed.
     */
    int mSavedEntryIndex;

    /**
     * Position of the swatch whose frame is shown, shared by every instance; -1 until a
     * constructor finds a matching entry.
     */
    static int sCurSelectedIndex = -1;

    public GridPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        // Reads the stored value under this preference's key, falling back to the pen color
        // default string, then takes the first entry value equal to it.
        String curValue = SIPUtils.getDefaultSharedPreferences(context).getString(getKey(),
                res.getString(R.string.pref_pen_color_default));

        CharSequence[] entryValues = getEntryValues();
        for (int i = 0; i < entryValues.length; ++i) {
            if (entryValues[i].equals(curValue)) {
                mSavedEntryIndex = i;
                // Only seeds the static index while it is still negative, so later instances keep
                // whatever an earlier one left there.
                if (sCurSelectedIndex < 0)
                    sCurSelectedIndex = mSavedEntryIndex;

                break;
            }
        }

        LayoutInflater inflater = NonAndroidSDK.prepareIMELayoutInflater(context);
        // Inflated without a parent so the same view tree can be handed to each dialog that is
        // built later.
        mLayout = (ViewGroup) inflater.inflate(R.layout.strokecolor_layout, null);
        View gridView = mLayout.findViewById(R.id.grid_view);
        IMEViewWrapper.setAdapter(gridView, new StrokeColorAdapter(this));
        IMEViewWrapper.enableAnimation(gridView, 1, false);
        IMEViewWrapper.enableAnimation(gridView, 4, false);
        // GEP preference mode always uses 4 columns; otherwise landscape gets 8 and portrait 4.
        int numCols = NonAndroidSDK.sUsing_GEP_Preference ? 4
                : res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 8 : 4;
        IMEViewWrapper.setNumColumns(gridView, numCols);

        int mSpacingRatio = res.getDimensionPixelSize(R.dimen.pen_frame_width);
        // The frame width is taken off twice for the horizontal gap and once for the vertical one;
        // for example a frame width of 2 with a horizontal interval of 12 gives 12 - 4 = 8 px.
        int mHorizontalSpacingRatio = res.getDimensionPixelSize(R.dimen.pen_frame_horizontal_interval) - mSpacingRatio * 2;
        int mVerticalSpacingRatio = res.getDimensionPixelSize(R.dimen.pen_frame_vertical_interval) - mSpacingRatio;
        IMEViewWrapper.setHorizontalSpacing(gridView, mHorizontalSpacingRatio);
        // Row and column spacing both use the horizontal gap, while the vertical gap is used as
        // padding on all four sides of the grid.
        IMEViewWrapper.setVerticalSpacing(gridView, mHorizontalSpacingRatio);

        IMEViewWrapper.setPadding(gridView, mVerticalSpacingRatio, mVerticalSpacingRatio, mVerticalSpacingRatio, mVerticalSpacingRatio);
    }

    @Override
    protected void onPrepareDialogBuilder(BuilderWrapper builderWrapper) {

        // The layout is reused on every build, so it is first detached from the previous dialog's
        // container; Android refuses to add a view that still has a parent.
        if (mLayout != null && (mLayout.getParent() instanceof ViewGroup)) {
            ((ViewGroup) mLayout.getParent()).removeAllViews();
        }
        builderWrapper.setView(mLayout);
        // No positive button: a swatch click commits the choice itself by calling onClick with
        // BUTTON_POSITIVE.
        builderWrapper.setPositiveButton(null, null);

        // A touch that never became a click can leave sCurSelectedIndex on an uncommitted swatch;
        // this moves the frame back to the saved entry.
        if (mNeedToCheckFrameIndex)
            setFrameToCurrentSelected(null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();
        // The value is taken from mSavedEntryIndex, which the swatch click has already updated,
        // and the change listener may still veto it.
        if (positiveResult && mSavedEntryIndex >= 0 && entryValues != null) {
            String value = entryValues[mSavedEntryIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }

        mNeedToCheckFrameIndex = true;
    }

    /**
     * With a view, moves the frame from the swatch at sCurSelectedIndex to v but leaves the index
     * for the caller to update; with null, moves it to mSavedEntryIndex and stores that index.
     * View ids serve as grid positions because getView sets each item's id to its position.
     */
    final void setFrameToCurrentSelected(View v)
    {
        if (v != null) {
            // The touched swatch already has the frame.
            if (sCurSelectedIndex == v.getId())
                return;

            ViewGroup gridView = (ViewGroup) mLayout.findViewById(R.id.grid_view);
            // getChildAt returns null for an index out of range, such as -1 when no entry matched.
            View oldSelectedView = gridView.getChildAt(sCurSelectedIndex);
            if (oldSelectedView != null)
                setSelectedFrameVisibility(oldSelectedView, View.INVISIBLE);
            setSelectedFrameVisibility(v, View.VISIBLE);
        } else {
            // The frame is already on the saved entry.
            if (sCurSelectedIndex == mSavedEntryIndex)
                return;

            ViewGroup gridView = (ViewGroup) mLayout.findViewById(R.id.grid_view);
            View oldSelectedView = gridView.getChildAt(sCurSelectedIndex);
            View newSelectedView = gridView.getChildAt(mSavedEntryIndex);
            if (oldSelectedView != null)
                setSelectedFrameVisibility(oldSelectedView, View.INVISIBLE);
            if (newSelectedView != null)
                setSelectedFrameVisibility(newSelectedView, View.VISIBLE);
            sCurSelectedIndex = mSavedEntryIndex;
        }
    }

    /**
     * Shows or hides both the inner and outer selection frames of a grid item; an item layout may
     * lack either one.
     */
    final void setSelectedFrameVisibility(View v, int visibility)
    {
        View frame = v.findViewById(R.id.frame);
        if (frame != null)
            frame.setVisibility(visibility);

        View frameOuter = v.findViewById(R.id.frame_outer);
        if (frameOuter != null)
            frameOuter.setVisibility(visibility);
    }

    /**
     * Shows or hides the pressed-state overlay while a finger is down on an item.
     */
    final void setPressedFrameVisibility(View v, int visibility)
    {
        View frame = v.findViewById(R.id.frame_pressed);
        if (frame != null)
            frame.setVisibility(visibility);
    }

    /**
     * Builds one swatch view per entry value of the preference and gives each one the touch and
     * click handling that drives selection.
     */
    class StrokeColorAdapter extends BaseAdapter
    {
        final GridPreference preference;
        /**
         * Makes the frame move only once per press; ACTION_UP or ACTION_CANCEL clears it for the
         * next press.
         */
        boolean mAlreadySelected = false;

        StrokeColorAdapter(GridPreference target)
        {
            preference = target;
        }

        @Override
        public int getCount()
        {
            CharSequence[] entryValues = preference.getEntryValues();
            // An empty grid when the preference has no entry values.
            return entryValues != null ? entryValues.length : 0;
        }

        @Override
        public Object getItem(int position)
        {
            CharSequence[] entryValues = preference.getEntryValues();
            return entryValues != null ? entryValues[position].toString() : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // All setup runs only for a newly inflated view; a recycled convertView is returned as
            // it is.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)preference.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.strokecolor_grid_item, null);
                // The id is the grid position, which the selection code relies on to map a touched
                // view back to its entry.
                view.setId(position);

                View styleDrawable = view.findViewById(R.id.frame);
                // The frame is tinted with the theme color only when the context is a
                // ContextThemeWrapper; otherwise the filter color is 0.
                int themeColor = (preference.getContext() instanceof ContextThemeWrapper) ? HtcThemeUtilForActivity.getThemeColor(
                        (ContextThemeWrapper) preference.getContext()) : 0;
                styleDrawable.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

                if (position == sCurSelectedIndex)
                    preference.setSelectedFrameVisibility(view, View.VISIBLE);
                else
                    preference.setSelectedFrameVisibility(view, View.INVISIBLE);

                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the event to the view's own handling, so the
                        // click listener below still fires on release.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (!mAlreadySelected) {
                                    mAlreadySelected = true;
                                    preference.setFrameToCurrentSelected(v);
                                    // setFrameToCurrentSelected must run first, while
                                    // sCurSelectedIndex still names the swatch whose frame has to
                                    // be hidden.
                                    sCurSelectedIndex = v.getId();
                                }
                                preference.setPressedFrameVisibility(v, View.VISIBLE);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                mAlreadySelected = false;
                                preference.setPressedFrameVisibility(v, View.INVISIBLE);
                                break;
                            case MotionEvent.ACTION_MOVE:
                            default:
                                break;
                        }
                        return false;
                    }
                });

                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preference.setFrameToCurrentSelected(v);
                        // Both the shown index and the saved index take the tapped position before
                        // the choice is committed.
                        sCurSelectedIndex = preference.mSavedEntryIndex = v.getId();

                        Dialog dialog = preference.getDialog();
                        // Reports the positive button, which the dialog doesn't show, and then
                        // closes the dialog.
                        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });

                // Two lookups turn the entry value into a color: a settings index, then the pen
                // color index stored at that slot; an index outside pen_color_used_in_setting
                // leaves the swatch unpainted.
                final int index = SPUtils.doColorMappingStrToColorIdx((String) getItem(position));
                if (0 <= index && index < PPConfigProperty.pen_color_used_in_setting.length) {
                    View strokeColorView = view.findViewById(R.id.stroke_color);
                    int strokeColor = PPConfigProperty.pen_color[PPConfigProperty.pen_color_used_in_setting[index]];
                    strokeColorView.setBackgroundColor(strokeColor);
                }
            }

            return view;
        }
    }
}
