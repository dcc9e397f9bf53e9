/*
 * Lays out a list item with up to two text lines: both together when both are shown, and the
 * single visible line otherwise. Layout params are forced to wrap-content width and match-parent
 * height with only a right margin, and padding changes are ignored. Item modes 0 and 2 switch both
 * lines to a fixed secondary text size and style.
 */
package com.htc.lib1.cc.widget;

import android.view.ViewDebug;
import android.view.ViewGroup;

public class TwoLineItemView extends BaseListItemView
        implements ListItemLayout {
    @ViewDebug.ExportedProperty(category = "CommonControl")
    private int rightMargin;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutparams) {
        // Any incoming margins are replaced: left, top and bottom become 0 and right becomes
        // rightMargin. A null argument fails on the width assignment.
        if (layoutparams instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) layoutparams).setMargins(0, 0, rightMargin, 0);
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, and these values are forced whatever the
        // caller passed.
        layoutparams.width = -2;
        layoutparams.height = -1;
        super.setLayoutParams(layoutparams);
    }
    
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams layout = null;
        if (super.getLayoutParams() != null) {
            layout = super.getLayoutParams();
        } else {
            // The first read without params creates and stores a margin set, so later calls return
            // that same object.
            layout = new ViewGroup.MarginLayoutParams(-2, -1);
            ((ViewGroup.MarginLayoutParams) layout).setMargins(0, 0, rightMargin, 0);
            super.setLayoutParams(layout);
        }
        return layout;
    }

    @Override
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    }

    @Override
    protected void onLayout(boolean flag, int x, int y, int w, int h) {        
        // Both lines visible: lay them out together; otherwise lay out the single visible line.
        if (textViews[0].getVisibility() != 8 && textViews[1].getVisibility() != 8) {
            layoutChildWithSibling(0, false, 0, x, y, w, h);
            layoutChildWithSibling(1, false, 0, x, y, w, h);
        } else {
            if (textViews[0].getVisibility() != 8) {
                layoutSoleChild(0, false, 0, x, y, w, h);
            } else {
                // Visibility 8 is View.GONE; when both lines are gone, nothing is laid out.
                if (textViews[1].getVisibility() == 8) {
                    return;
                }
                layoutSoleChild(1, false, 0, x, y, w, h);
            }
            return;
        }
    }
    
    private void applyFixedStyle() {
        if (itemMode == 0 || itemMode == 2) {
            textSizes[0] = getContext().getResources().getDimensionPixelSize(com.htc.lib1.cc.Dimens.list_secondary);
            textSizes[1] = getContext().getResources().getDimensionPixelSize(com.htc.lib1.cc.Dimens.list_secondary);
            setPrimaryTextStyle(com.htc.lib1.cc.Styles.fixed_list_secondary);
            setSecondaryTextStyle(com.htc.lib1.cc.Styles.fixed_list_secondary);
        }
    }
    
    @Override
    public void setItemMode(int mode) {
        if (itemMode != mode) {
            itemMode = mode;
            // alternateMode is true only for mode 3, and the fixed style is reapplied only when
            // the mode actually changes.
            alternateMode = (itemMode == 3);
            applyFixedStyle();
        }
    }

    protected TwoLineItemView() {
        super(null);
    }
}
