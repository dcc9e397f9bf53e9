/*
 * List adapter that shows each Touch_Input_Scoring_Data item's text in an inflated row and, when
 * enabled, a checkbox bound to the item's is_checked flag. Checkbox clicks write back into the
 * same data objects held in the list, so a caller reads the user's selections through getList.
 */
package com.htc.sense.ime.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.htc.sense.ime.R;

import java.util.ArrayList;

public class Touch_Input_Scoring_Adapter extends BaseAdapter {

    private ArrayList<Touch_Input_Scoring_Data> mList = null;
    private Context mContext = null;
    /**
     * Set once at construction; it shows or hides the checkbox in every row.
     */
    private boolean mHasCheckBox = false;

    public Touch_Input_Scoring_Adapter(Context context, ArrayList<Touch_Input_Scoring_Data> list, boolean has_checkbox) {
        mList = list;
        mContext = context;
        mHasCheckBox = has_checkbox;
    }

    @Override
    public View getView(final int i, View oldView, ViewGroup parent) {
        View view = oldView;
        // A recycled row is reused as it is; only a null oldView causes a new inflation.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.touch_input_scoring_info, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.touch_scoring_text_view);
        Touch_Input_Scoring_Data item_data = (Touch_Input_Scoring_Data)getItem(i);
        if (textView != null && item_data != null) {
            textView.setText(item_data.text);
        }

        CheckBox cb = (CheckBox)view.findViewById(R.id.touch_scoring_item_select_checkbox);
        if (cb != null) {
            cb.setVisibility(mHasCheckBox ? View.VISIBLE : View.GONE);
            cb.setChecked(item_data.is_checked);
            // The listener is set again on every call so that a recycled row writes to the item at
            // its current position, not the one it showed before.
            cb.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				if(v instanceof CheckBox){
    					CheckBox be = (CheckBox)v;
						Touch_Input_Scoring_Data item_data = (Touch_Input_Scoring_Data)getItem(i);
    					item_data.is_checked = be.isChecked();
    				}
    			}
            });
        }
        
        return view;
    }

    @Override
    public int getCount() {
        return (mList == null ? 0 : mList.size());
    }

    @Override
    public Object getItem(int i) {
        // A null list or a position at or past the end gives null.
        return (mList != null && mList.size() > i ? mList.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    public ArrayList<Touch_Input_Scoring_Data> getList() {
        return mList;
    }

    public static class Touch_Input_Scoring_Data {
        public String text = null;
        /**
         * item_key is not read by this adapter.
         */
        public int    item_key = 0;
        public boolean is_checked = false;
    }
}
