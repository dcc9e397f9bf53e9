/*
 * Lays out keyboard keys by turning size templates defined in resources into pixel positions. A
 * numeric code picks each template: 2, 3, 4, 5 or 51 for heights, and for widths a key count or a
 * special layout code. The relative weights and the padding strings for that template are loaded
 * from resources on first use and then cached in fields. adjustTemplate takes the paddings out of
 * the available space, splits each inner gap between neighbouring slots, and scales the weights to
 * fill what is left. adjustCurrentRowWidth and setCurrentRowHeight then copy slot sizes onto Key
 * objects, and a key can span several slots through its index or yindex ranges.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.util.SIPUtils;

import java.util.List;

public class KeyboardUtil {
    /**
     * Keyboard height in pixels. A value of 0 means it has not been computed yet; getKBHeight
     * fills it once and keeps it.
     */
    private int mKBHeight = 0;
    private String mPackageName;

    private Resources mRes;

    /**
     * Height templates hold relative row weights. Each matching Padding array holds pixel gaps
     * parsed from dimension strings. Every array stays null until its template code is first
     * requested, and is reused after that.
     */
    private int[] m2Rows;
    private int[] m2RowsPadding;
    private int[] m3Rows;
    private int[] m3RowsPadding;
    private int[] m3Key;
    private int[] m3KeyPadding;
    private int[] m4Rows;
    private int[] m4RowsPadding;
    private int[] m5Rows;
    private int[] m5RowsPadding;
    private int[] m5RowsNarrow;
    private int[] m5RowsNarrowPadding;

    /**
     * Width templates, selected by the codes in getKeyWidthTemplate, each paired with a padding
     * array parsed in the same way as the height ones.
     */
    private int[] mLandHWR;
    private int[] mLandHWRPadding;
    private int[] m4Key;
    private int[] m4KeyPadding;
    private int[] m4Key12Key;
    private int[] m4Key12KeyPadding;
    private int[] m5Key;
    private int[] m5KeyPadding;

    private int[] m6Key;
    private int[] m6KeyPadding;
    private int[] m6KeyEqual;
    private int[] m6KeyEqualPadding;
    private int[] m6Key12Key4;
    private int[] m6KeyEmoji;
    private int[] m6KeyFuncLR;
    private int[] m6KeyFuncLRPadding;
    private int[] m6KeyStroke4;
    private int[] m6KeyStroke4Padding;

    private int[] m8Key12Key12Key4;
    private int[] m8Key12Key;
    private int[] m8Key12KeyPadding;

    private int[] m9Key;
    private int[] m9KeyPadding;
    private int[] m9KeyNarrow;
    private int[] m9KeyNarrowPadding;
    private int[] m9KeyFuncLR;
    private int[] m9KeyEqualPadding;
    private int[] m9KeyFuncR;
    private int[] m9KeyFuncRPadding;

    private int[] m10Key;
    private int[] m10KeyPadding;
    private int[] m10KeyFuncLR;
    private int[] m10KeyFuncLRPadding;
    private int[] m10KeyZY;
    private int[] m10KeyZYPadding;
    private int[] m10KeyRusRow5;
    private int[] m10KeyRusRow5Padding;

    private int[] m11Key;
    private int[] m11KeyPadding;
    private int[] m11KeyFuncLR;

    /**
     * The package name is kept so parseDimension can resolve '@' dimension references by name. The
     * resources are the source of every template.
     */
    public KeyboardUtil(Context context) {
        mPackageName = context.getPackageName();
        mRes = context.getResources();
    }

    /**
     * Lays out one row of keys horizontally and returns the x of its rightmost key edge, or 0 when
     * no width template matches. A prevTemplate of 0 falls back to the key count, so a plain
     * ten-key row uses template 10.
     */
    public int adjustCurrentRowWidth(List<Key> keys, int prevTemplate, boolean isLand,
            int width, Rect padding, float rowAdjust) {
        int keyWidth = 0;

        // Templates are scaled to the width inside the row's left and right padding. The private
        // overload adds padding.left back when it places keys.
        int rowWidth = width - padding.left - padding.right;
        KeyData[] template;
        if (prevTemplate == 0) {
            prevTemplate = keys.size();
        }
        template = getKeyWidthTemplate(prevTemplate, rowWidth, isLand, rowAdjust);

        if (template != null) {
            keyWidth = adjustCurrentRowWidth(keys, prevTemplate, template, width, padding,
                    isLand, rowAdjust);
        }
        return keyWidth;
    }

    /**
     * Sets y, height and vertical padding for every key of one row from the height template chosen
     * by template (2, 3, 4, 5 or 51). Returns that row's padded height, or 0 when the code or row
     * index has no entry. A height of 0 means the default keyboard height is used.
     */
    public int setCurrentRowHeight(List<Key> keys, int template, int row, boolean isLand, int top,
            int height, float rowAdjust) {
        int keyHeight = 0;

        if (height == 0) {
            height = getKBHeight(isLand);
        }
        KeyData[] template2;
        template2 = getKeyHeightTemplate(template, height, isLand, rowAdjust);
        if (template2 != null) {
            keyHeight = setCurrentRowHeight(keys, row, template2, top);
        }
        return keyHeight;
    }

    /**
     * Returns the total padded height of rows row[0] through row[1] inclusive in the given height
     * template. An array with fewer than two entries or an unknown template gives 0. rowAdjust is
     * fixed at 1.0 here, which only matters if this call is the first one to load the padding
     * array.
     */
    public int getRowHeight(int[] row, int template, int keyHeight, boolean isLand) {
        int rowHeight = 0;
        if (row.length >= 2) {
            KeyData[] template2;
            if (keyHeight == 0) {
                keyHeight = getKBHeight(isLand);
            }

            // keyHeight is the whole keyboard height that the rows must fill, not the height of a
            // single row.
            template2 = getKeyHeightTemplate(template, keyHeight, isLand, 1.0f);
            if (template2 != null) {
                int rIndex1 = row[0];
                int rIndex2 = row[1];
                int rows = template2.length;
                // The i < rows bound clamps an end index past the last row instead of throwing.
                // For example, row {1, 9} on a 4-row template sums rows 1 to 3.
                for (int i = rIndex1; i <= rIndex2 && i < rows; i++) {
                    rowHeight += template2[i].padding.top + template2[i].height
                            + template2[i].padding.bottom;
                }
            }
        }
        return rowHeight;
    }

    /**
     * Maps a height template code to a scaled KeyData array with one entry per row, using
     * keyHeight as the whole space to fill. Unknown codes return null. isLand and rowAdjust are
     * read only when an array is loaded, so the orientation and adjustment of the first call stay
     * in effect for this object.
     */
    private KeyData[] getKeyHeightTemplate(int template, int keyHeight, boolean isLand,
            float rowAdjust) {
        KeyData[] template2 = null;

        switch (template) {
        case 2:
            if (m2Rows == null) {
                m2Rows = mRes.getIntArray(R.array.ezsip_height_2row);
            }
            if (m2RowsPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_height_pad_2row);
                m2RowsPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            // The cached array is passed to adjustTemplate, which rescales it in place. Later
            // calls therefore start from the previous pixel heights rather than the raw weights.
            template2 = adjustTemplate(m2Rows, m2RowsPadding, keyHeight, false);
            break;
        case 3:
            if (m3Rows == null) {
                m3Rows = mRes.getIntArray(R.array.ezsip_height_3row);
            }
            if (m3RowsPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_height_pad_3row);
                m3RowsPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m3Rows, m3RowsPadding, keyHeight, false);
            break;
        case 4:
            if (m4Rows == null) {
                m4Rows = (isLand) ? mRes.getIntArray(R.array.ezsip_height_4row) : mRes
                        .getIntArray(R.array.ezsip_height_hwr_2row);
            }
            if (m4RowsPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_height_pad_hwr_2row);
                m4RowsPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m4Rows, m4RowsPadding, keyHeight, false);
            break;
        case 5:
            if (m5Rows == null) {
                m5Rows = (isLand) ? mRes.getIntArray(R.array.ezsip_height_5row) : mRes
                        .getIntArray(R.array.ezsip_height_hwr_3row);
            }
            if (m5RowsPadding == null) {
                String[] rawArray = (isLand) ? mRes.getStringArray(R.array.ezsip_height_pad_5row)
                        : mRes.getStringArray(R.array.ezsip_height_pad_hwr_3row);
                m5RowsPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m5Rows, m5RowsPadding, keyHeight, false);
            break;
        case 51:
            if (m5RowsNarrow == null) {
                m5RowsNarrow = mRes.getIntArray(R.array.ezsip_height_5row_narrow);
            }
            if (m5RowsNarrowPadding == null) {
                String[] rawArray = mRes
                        .getStringArray(R.array.ezsip_height_pad_5row_narrow);
                m5RowsNarrowPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m5RowsNarrow, m5RowsNarrowPadding, keyHeight, false);
            break;
        }

        return template2;
    }

    /**
     * Width counterpart of getKeyHeightTemplate. keyWidth is the inner row width, each code
     * selects a weight array and a padding array, and the result has one KeyData per horizontal
     * slot. Unknown codes return null.
     */
    private KeyData[] getKeyWidthTemplate(int template, int keyWidth, boolean isLand,
            float rowAdjust) {
        KeyData[] template2 = null;

        switch (template) {
        case 1:
            if (mLandHWR == null) {
                mLandHWR = mRes.getIntArray(R.array.ezsip_width_1key);
            }
            if (mLandHWRPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_1key);
                mLandHWRPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(mLandHWR, mLandHWRPadding, keyWidth, true);
            break;
        case 3:
            if (m3Key == null) {
                m3Key = mRes.getIntArray(R.array.ezsip_width_3key);
            }
            if (m3KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_3key);
                m3KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m3Key, m3KeyPadding, keyWidth, true);
            break;
        case 4:
            if (m4Key == null) {
                m4Key = mRes.getIntArray(R.array.ezsip_width_4key);
            }
            if (m4KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_4key);
                m4KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m4Key, m4KeyPadding, keyWidth, true);
            break;
        case 41:
            if (m4Key12Key == null) {
                m4Key12Key = mRes.getIntArray(R.array.ezsip_width_A2key);
            }
            if (m4Key12KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_A2key);
                m4Key12KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m4Key12Key, m4Key12KeyPadding, keyWidth, true);
            break;
        case 5:
            if (m5Key == null) {
                m5Key = mRes.getIntArray(R.array.ezsip_width_5key);
            }
            if (m5KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_5key);
                m5KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m5Key, m5KeyPadding, keyWidth, true);
            break;
        case 6:
            // For codes 6, 9, 10, 11, 102 and 104 the weight array differs between landscape and
            // portrait. Only the orientation seen at first load is kept.
            if (m6Key == null) {
                m6Key = (isLand) ? mRes.getIntArray(R.array.ezsip_width_6key) : mRes
                        .getIntArray(R.array.ezsip_width_BackHide);
            }
            if (m6KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_BackHide);
                m6KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m6Key, m6KeyPadding, keyWidth, true);
            break;
        case 9:
            if (m9Key == null) {
                m9Key = (isLand) ? mRes.getIntArray(R.array.ezsip_width_9key) : mRes
                        .getIntArray(R.array.ezsip_width_3Feature);
            }
            if (m9KeyPadding == null) {
                String[] rawArray = (isLand) ? mRes.getStringArray(R.array.ezsip_width_pad_9key)
                        : mRes.getStringArray(R.array.ezsip_width_pad_3Feature);
                m9KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m9Key, m9KeyPadding, keyWidth, true);
            break;
        case 93:
            if (m9KeyNarrow == null) {
                m9KeyNarrow = mRes.getIntArray(R.array.ezsip_width_9key_narrow);
            }
            if (m9KeyNarrowPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_9key_narrow);
                m9KeyNarrowPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m9KeyNarrow, m9KeyNarrowPadding, keyWidth, true);
            break;
        case 92:
            if (m9KeyFuncLR == null) {
                m9KeyFuncLR = mRes.getIntArray(R.array.ezsip_width_9Feature);
            }
            if (m9KeyEqualPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_9Feature);
                m9KeyEqualPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m9KeyFuncLR, m9KeyEqualPadding, keyWidth, true);
            break;
        case 91:
            if (m9KeyFuncR == null) {
                m9KeyFuncR = mRes.getIntArray(R.array.ezsip_width_9Feature_1);
            }
            if (m9KeyFuncRPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_9Feature_1);
                m9KeyFuncRPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m9KeyFuncR, m9KeyFuncRPadding, keyWidth, true);
            break;
        case 82:
            if (m8Key12Key == null) {
                m8Key12Key = mRes.getIntArray(R.array.ezsip_width_8key);
            }
            if (m8Key12KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_8key);
                m8Key12KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m8Key12Key, m8Key12KeyPadding, keyWidth, true);
            break;
        case 81:
            if (m8Key12Key12Key4 == null) {
                m8Key12Key12Key4 = mRes.getIntArray(R.array.ezsip_width_8key_1);
            }
            // Codes 81 and 82 share m8Key12KeyPadding, and both load it from the same resource.
            if (m8Key12KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_8key);
                m8Key12KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m8Key12Key12Key4, m8Key12KeyPadding, keyWidth, true);
            break;
        case 61:
            if (m6KeyFuncLR == null) {
                m6KeyFuncLR = mRes.getIntArray(R.array.ezsip_width_6Feature);
            }
            if (m6KeyFuncLRPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_6Feature);
                m6KeyFuncLRPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m6KeyFuncLR, m6KeyFuncLRPadding, keyWidth, true);
            break;
        case 65:
            if (m6KeyStroke4 == null) {
                m6KeyStroke4 = mRes.getIntArray(R.array.ezsip_width_6key_1);
            }
            if (m6KeyStroke4Padding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_6key_1);
                m6KeyStroke4Padding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m6KeyStroke4, m6KeyStroke4Padding, keyWidth, true);
            break;
        case 62:
            if (m6Key12Key4 == null) {
                m6Key12Key4 = mRes.getIntArray(R.array.ezsip_width_6key_0);
            }
            // m6KeyPadding is shared with codes 6 and 63. All three load the same padding
            // resource, so any one of them may fill it.
            if (m6KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_BackHide);
                m6KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m6Key12Key4, m6KeyPadding, keyWidth, true);
            break;
        case 64:
            if (m6KeyEqual == null) {
                m6KeyEqual = mRes.getIntArray(R.array.ezsip_width_6key_2);
            }
            if (m6KeyEqualPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_6key_2);
                m6KeyEqualPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m6KeyEqual, m6KeyEqualPadding, keyWidth, true);
            break;
        case 63:
            if (m6KeyEmoji == null) {
                m6KeyEmoji = mRes.getIntArray(R.array.ezsip_width_6key_3);
            }
            if (m6KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_BackHide);
                m6KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m6KeyEmoji, m6KeyPadding, keyWidth, true);
            break;
        case 10:
            if (m10Key == null) {
                m10Key = (isLand) ? mRes.getIntArray(R.array.ezsip_width_10key) : mRes
                        .getIntArray(R.array.ezsip_width_10key_p);
            }
            if (m10KeyPadding == null) {
                String[] rawArray = (isLand) ? mRes.getStringArray(R.array.ezsip_width_pad_10key)
                        : mRes.getStringArray(R.array.ezsip_width_pad_10key_p);
                m10KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m10Key, m10KeyPadding, keyWidth, true);
            break;
        case 102:
            if (m10KeyFuncLR == null) {
                m10KeyFuncLR = (isLand) ? mRes.getIntArray(R.array.ezsip_width_10Feature) : mRes
                        .getIntArray(R.array.ezsip_width_10Feature_p);
            }
            if (m10KeyFuncLRPadding == null) {
                String[] rawArray = mRes
                        .getStringArray(R.array.ezsip_width_pad_10Feature);
                m10KeyFuncLRPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m10KeyFuncLR, m10KeyFuncLRPadding, keyWidth, true);
            break;
        case 103:
            if (m10KeyZY == null) {
                m10KeyZY = mRes.getIntArray(R.array.ezsip_width_4key_5);
            }
            if (m10KeyZYPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_4key_5);
                m10KeyZYPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m10KeyZY, m10KeyZYPadding, keyWidth, true);
            break;
        case 104:
            if (m10KeyRusRow5 == null) {
                m10KeyRusRow5 = (isLand) ? mRes.getIntArray(R.array.ezsip_width_10key_row5)
                        : mRes.getIntArray(R.array.ezsip_width_10key_row5_p);
            }
            if (m10KeyRusRow5Padding == null) {
                String[] rawArray = (isLand) ? mRes
                        .getStringArray(R.array.ezsip_width_pad_10key_row5) : mRes
                        .getStringArray(R.array.ezsip_width_pad_10key_row5_p);
                m10KeyRusRow5Padding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m10KeyRusRow5, m10KeyRusRow5Padding, keyWidth, true);
            break;
        case 11:
            if (m11Key == null) {
                m11Key = (isLand) ? mRes.getIntArray(R.array.ezsip_width_11key) : mRes
                        .getIntArray(R.array.ezsip_width_less_6Feature);
            }
            if (m11KeyPadding == null) {
                String[] rawArray = (isLand) ? mRes
                        .getStringArray(R.array.ezsip_width_pad_11key) : mRes
                        .getStringArray(R.array.ezsip_width_pad_less_6Feature);
                m11KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m11Key, m11KeyPadding, keyWidth, true);
            break;
        case 111:
            if (m11KeyFuncLR == null) {
                m11KeyFuncLR = mRes.getIntArray(R.array.ezsip_width_11Feature);
            }
            // m11KeyPadding is shared with code 11, which loads a different padding resource in
            // portrait. Whichever code runs first decides the padding that both codes use.
            if (m11KeyPadding == null) {
                String[] rawArray = mRes.getStringArray(R.array.ezsip_width_pad_11key);
                m11KeyPadding = convertStringArrayToIntArray(rawArray, rowAdjust);
            }
            template2 = adjustTemplate(m11KeyFuncLR, m11KeyPadding, keyWidth, true);
            break;
        }
        return template2;
    }

    /**
     * Builds one KeyData per template entry. padding must hold one more entry than template:
     * padding[0] is the leading edge, padding[n] the trailing edge, and padding[i] the gap before
     * slot i. Edge paddings go wholly to the outer slots. Each inner gap is split with the floor
     * on the earlier slot and the ceiling on the later one, so an odd gap loses no pixel; a gap of
     * 5 gives 2 and 3. isWidth selects left/right and width, or top/bottom and height.
     */
    private KeyData[] adjustTemplate(int[] template, int[] padding, int keySpace, boolean isWidth) {
        KeyData[] ret = null;

        if (template != null && padding != null) {
            // Start from keySpace minus the trailing pad, then subtract padding[0..n-1] in the
            // loop. This leaves keySpace minus every padding entry, the space the weights must
            // fill. For example, keySpace 300 with padding {6, 4, 4, 6} leaves 280.
            int totalSpace = keySpace - padding[padding.length - 1];
            ret = new KeyData[template.length];
            for (int i = 0; i < ret.length; i++) {
                KeyData key = new KeyData(this);
                ret[i] = key;
                if (isWidth) {
                    if (i == 0) {
                        key.padding.left = padding[i];
                        key.padding.right = (int) Math.floor((double) (padding[i + 1]) / 2);
                    } else if (i == (ret.length - 1)) {
                        key.padding.left = (int) Math.ceil((double) (padding[i]) / 2);
                        key.padding.right = padding[i + 1];
                    } else {
                        key.padding.left = (int) Math.ceil((double) (padding[i]) / 2);
                        key.padding.right = (int) Math.floor((double) (padding[i + 1]) / 2);
                    }
                } else {
                    if (i == 0) {
                        key.padding.top = padding[i];
                        key.padding.bottom = (int) Math.floor((double) (padding[i + 1]) / 2);
                    } else if (i == (ret.length - 1)) {
                        key.padding.top = (int) Math.ceil((double) (padding[i]) / 2);
                        key.padding.bottom = padding[i + 1];
                    } else {
                        key.padding.top = (int) Math.ceil((double) (padding[i]) / 2);
                        key.padding.bottom = (int) Math.floor((double) (padding[i + 1]) / 2);
                    }
                }
                totalSpace -= padding[i];
            }
            // The weights become pixel sizes that add up to totalSpace. Since the split gaps keep
            // their full sum, the padded sizes of all slots add up exactly to keySpace.
            int[] template2 = adjustTemplate(template, totalSpace);
            for (int i = 0; i < ret.length; i++) {
                if (isWidth) {
                    ret[i].width = template2[i];
                } else {
                    ret[i].height = template2[i];
                }
            }
        }
        return ret;
    }

    // Scales the template in place so that its entries add up to totalSpace.
    private int[] adjustTemplate(int[] template, int totalSpace) {
        int[] ret = null;
        // A null template gives null. A template whose entries already sum to totalSpace is
        // returned unchanged.
        if (template == null) {
            ret = null;
        } else {
            int totalSize = 0;
            final int templateSize = template.length;
            for (int i = 0; i < templateSize; i++) {
                totalSize += template[i];
            }
            if (totalSize != totalSpace) {
                int scaledSize = 0;
                for (int i = 0; i < templateSize; i++) {
                    // Each entry becomes round(totalSpace * weight / totalSize). For example,
                    // weight 2 out of a total of 5 over 280 pixels gives 112.
                    template[i] = Math.round((float) (totalSpace * template[i]) / totalSize);
                    scaledSize += template[i];
                }
                // Rounding can overshoot or undershoot. Each branch spreads the difference as div
                // on every entry and gives the remainder mod, one pixel at a time, to entries from
                // index 1 onward, skipping index 0. mod is below templateSize, so entries 1..n-1
                // always have room for it. For example, weights {1, 1, 1} over 100 round to {33,
                // 33, 33}, leaving diff 1, which gives {33, 34, 33}.
                if (scaledSize > totalSpace) {
                    int diff = scaledSize - totalSpace;
                    int div = diff / templateSize;
                    int mod = diff % templateSize;
                    for (int i = 0; i < templateSize; i++) {
                        template[i] -= div;
                        if (i > 0 && mod > 0) {
                            template[i]--;
                            mod--;
                        }
                    }
                } else {
                    int diff = totalSpace - scaledSize;
                    int div = diff / templateSize;
                    int mod = diff % templateSize;
                    for (int i = 0; i < templateSize; i++) {
                        template[i] += div;
                        if (i > 0 && mod > 0) {
                            template[i]++;
                            mod--;
                        }
                    }
                }
            }
            ret = template;
        }
        return ret;
    }

    /**
     * Places every key at top with the padded height of the given row. If the row is outside the
     * template, the keys are left untouched and 0 is returned.
     */
    private int setCurrentRowHeight(List<Key> keys, int row, KeyData[] template, int top) {
        int keyHeight = 0;

        if (row < template.length) {
            keyHeight = template[row].padding.top + template[row].height
                    + template[row].padding.bottom;
            for (int idx = 0; idx < keys.size(); idx++) {
                Key key = keys.get(idx);
                key.y = top;
                key.height = keyHeight;
                key.padding.top = template[row].padding.top;
                key.padding.bottom = template[row].padding.bottom;
                // A key whose yindex names a row range gets the summed padded heights of those
                // rows, clamped to the template, while keeping this row's top and bottom padding.
                // For example, yindex {1, 2} over rows of 60 and 64 gives 124.
                if (key.yindex != null && key.yindex.length > 1) {
                    int rIndex1 = key.yindex[0];
                    int rIndex2 = key.yindex[1];
                    int rows = template.length;
                    // Resetting height first makes the span replace the single-row height set
                    // above instead of adding to it.
                    key.height = 0;
                    for (int i = rIndex1; i <= rIndex2 && i < rows; i++) {
                        key.height += template[i].padding.top + template[i].height
                                + template[i].padding.bottom;
                    }
                }
            }
        }
        return keyHeight;
    }

    /**
     * Places each key from the slots of the current width template and returns the largest right
     * edge reached. A key with a nonzero template code different from the previous key's switches
     * the template for itself and the keys after it, so one row can mix templates.
     */
    private int adjustCurrentRowWidth(List<Key> keys, int prevTemplate, KeyData[] check,
            int screenWidth, Rect padding, boolean isLand, float rowAdjust) {
        int total = 0;
        int templateSize = keys.size();
        KeyData[] template = check;
        for (int idx = 0; idx < templateSize; idx++) {
            Key currentKey = keys.get(idx);
            if (currentKey.template != 0 && prevTemplate != currentKey.template) {
                // The replacement template is scaled to the same inner width the row started with.
                template = getKeyWidthTemplate(currentKey.template,
                        screenWidth - padding.left - padding.right, isLand, rowAdjust);
            }
            prevTemplate = currentKey.template;
            // Without an index, a key occupies the slot at its own list position. index {a} pins
            // it to slot a, and index {a, b} spans slots a through b.
            int indexSize = template.length;
            int left = 0;
            int index1 = idx;
            int index2 = idx;
            if (currentKey.index != null) {
                if (currentKey.index.length > 0) {
                    index1 = currentKey.index[0];
                    index2 = currentKey.index[0];
                }
                if (currentKey.index.length > 1) {
                    index2 = currentKey.index[1];
                }
            }
            int keyWidth = 0;
            // A key's width sums the padded sizes of its slots. Its padding is the outer edge of
            // its first and last slot plus the key's own paddingLeft and paddingRight. index1 and
            // index2 must lie inside the template, because their slots' paddings are read
            // directly.
            for (int i = index1; i <= index2 && i < indexSize; i++) {
                keyWidth += template[i].padding.left + template[i].width + template[i].padding.right;
            }
            currentKey.width = keyWidth;
            currentKey.padding.left = template[index1].padding.left + currentKey.paddingLeft;
            currentKey.padding.right = template[index2].padding.right + currentKey.paddingRight;
            // x is the row's left padding plus the padded widths of every slot before index1. For
            // example, left padding 10 and two earlier slots of 36 each put the key at x = 82.
            for (int i = 0; i < index1 && i < indexSize; i++) {
                left += template[i].padding.left + template[i].width + template[i].padding.right;
            }
            currentKey.x = padding.left + left;
            // pos is built from whatever y and height the key holds at this moment.
            // setCurrentRowHeight changes y and height but does not rebuild pos.
            currentKey.pos = new Rect(currentKey.x, currentKey.y, currentKey.x + currentKey.width,
                    currentKey.y + currentKey.height);
            // total tracks the furthest right edge rather than the last key's, since keys may span
            // or skip slots in any order.
            total = (currentKey.pos.right > total) ? currentKey.pos.right : total;
        }
        return total;
    }

    /**
     * Converts one dimension string to pixels. sp and dp values both get the same formula:
     * multiplied by HTCIMMData.mDensity and rowAdjust, then rounded. For example, '1.5dp' at
     * density 3 with rowAdjust 1 gives 4.5, rounded to 5. A value starting with '@' is looked up
     * as a resource name in this package and truncated to int.
     */
    public int parseDimension(String dimension, float rowAdjust) {
        int ret = 0;
        if (dimension.endsWith("sp")) {
            ret = absRound(HTCIMMData.mDensity
                    * rowAdjust
                    * Float.parseFloat(dimension.substring(0, dimension.length() - 2)));
        } else if (dimension.endsWith("dp")) {
            ret = absRound(HTCIMMData.mDensity
                    * rowAdjust
                    * Float.parseFloat(dimension.substring(0, dimension.length() - 2)));
        } else if (dimension.endsWith("px")) {
            // px and unsuffixed values are parsed as integers and are not scaled. Fractional text
            // such as '2.5px' throws NumberFormatException.
            ret = Integer.parseInt(dimension.substring(0, dimension.length() - 2));
        } else if (dimension.startsWith("@")) {
            ret = (int) mRes.getDimension(mRes.getIdentifier(dimension, null, mPackageName));
        } else {
            ret = Integer.parseInt(dimension);
        }
        return ret;
    }

    /**
     * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
     */
    private int absRound(float value) {
        int ret = 0;
        if (value > 0) {
            ret = (int) (value + 0.5f);
        } else {
            ret = (int) (value - 0.5f);
        }
        return ret;
    }

    /**
     * Computes the default keyboard height once, from the landscape or portrait dimension scaled
     * by SIPUtils.getLengthScale, and caches it. The isLand of the first call decides the cached
     * value, and later calls return it whatever isLand they pass.
     */
    private int getKBHeight(boolean isLand) {
        if (mKBHeight == 0) {
            float scale = SIPUtils.getLengthScale(mRes);
            if (isLand) {
                mKBHeight = SIPUtils.round(scale
                        * mRes.getDimensionPixelSize(R.dimen.keyboard_height_land));
            } else {
                mKBHeight = SIPUtils.round(scale
                        * mRes.getDimensionPixelSize(R.dimen.keyboard_height));
            }
        }
        return mKBHeight;
    }

    /**
     * Parses each padding string with parseDimension, so rowAdjust scales dp and sp entries but
     * leaves px, '@' references and plain numbers as they are.
     */
    private int[] convertStringArrayToIntArray(String[] rawArray, float fRowAdjust) {
        int[] ret = new int[rawArray.length];
        for (int idx = 0; idx < ret.length; idx++) {
            ret[idx] = parseDimension(rawArray[idx], fRowAdjust);
        }
        return ret;
    }
}
