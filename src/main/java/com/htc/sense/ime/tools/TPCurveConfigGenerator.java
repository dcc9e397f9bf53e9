/*
 * Generates tab-separated geometry config files for a fixed list of keyboard layouts and writes
 * them into two app-private directories. gen(Context) stores the context in the static mContext,
 * then builds a list of configItem entries, each holding an output name, a label string and
 * keyboard XML ids, and calls gen(File) on each entry. That method writes a two-line header and
 * then one block per keyboard id, each block produced by analysisXML. analysisXML loads the
 * Keyboard through mContext and emits key rectangles, upper-case mappings, popup-character
 * mappings and row bands. When both directories have been processed, a message to mHandler shows a
 * toast; mContext must be set by gen(Context) before any configItem is generated, because both
 * Keyboard loading and the toast read it.
 */
package com.htc.sense.ime.tools;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.trace.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one instance field, the Handler; everything else is static or local to gen(Context).
 * Because the Handler is built with the no-argument constructor, an instance has to be created on
 * a thread that has a Looper.
 */
public class TPCurveConfigGenerator {
    /**
     * Separates the fields within each output line, while '\n' ends each record; for example, a
     * key line reads as label, tab, left, tab, top, tab, right, tab, bottom.
     */
    private static final char SEPARATOR = '\t';
    /**
     * Static, so it is shared by every instance and by the static nested configItem, which has no
     * other route to a Context. It is written only in gen(Context) and read by analysisXML to
     * inflate keyboards and by mHandler for the toast; it keeps the last Context passed in after
     * the run ends.
     */
    static Context mContext = null;

    /**
     * Describes one output file. The name forms the file name, the label string is copied as line
     * one, and each keyboard id adds one block. Being a static nested class, it can reach the
     * outer class only through the static mContext.
     */
    public static class configItem {
        /**
         * Used only to build the file name: "english_p" becomes the file english_p_config in the
         * target directory.
         */
        String mKeyboardName = null;
        /**
         * Written as-is as the file's first line with no escaping, so a '\n' inside it would shift
         * every later line of the file by one.
         */
        String mLabelList = null;
        /**
         * Blocks are written in array order, and the array length is written as line two so that a
         * reader knows how many blocks follow.
         */
        int[] mKbdList = null;

        /**
         * Keeps the references as passed; the int array is not copied, so changing it after
         * construction changes what gen writes.
         */
        public configItem(String name, String labelstringList, int[] kbdList) {
            mKeyboardName = name;
            mLabelList = labelstringList;
            mKbdList = kbdList;
        }

        /**
         * Writes dir/<name>_config with the label string on line one, the keyboard count on line
         * two, and then one analysisXML block per id. For example, english_p has three ids, so
         * line two is "3" and three blocks follow in qwerty, azerty, qwertz order. dir must
         * already be a directory or opening the stream throws; an IOException goes back to the
         * caller in gen(Context), which logs it and moves on to the next item.
         */
        public void gen(File dir) throws IOException {
            File f = new File(dir, mKeyboardName + "_config");
            // An existing file is removed and recreated empty before the stream opens, so output
            // from an earlier run is not mixed into the new content.
            if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            // No charset is given, so the platform default is used (UTF-8 on Android); this
            // decides how the non-ASCII labels and popup characters are encoded in the file.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(mLabelList).append('\n');
            // The count is the number of ids, not the number of keys; each block later states its
            // own key and row counts in its header.
            myOutWriter.append(String.valueOf(mKbdList.length)).append('\n');

            // Each id gets its own Keyboard instance and its own block, appended in sequence to
            // the same writer.
            for (int i = 0; i < mKbdList.length; i++) {
                int kbdId = mKbdList[i];
                analysisXML(myOutWriter, kbdId);
            }
            // Closing the writer flushes its buffered characters into fOut; content stays in the
            // writer's buffer until this point.
            myOutWriter.close();
            fOut.close();
        }

        /**
         * Orders keys by label text using String.compareTo, which compares UTF-16 code units, so
         * "Z" sorts before "a". If either label is null it returns 0; the list sorted in
         * analysisXML holds only labelled keys, so that branch is not reached there.
         */
        private final Comparator<Key> keyCompare = new Comparator<Key>() {
            @Override
            public int compare(final Key lhs, final Key rhs) {
                if (lhs.label != null && rhs.label != null) {
                    final String s1 = lhs.label.toString();
                    final String s2 = rhs.label.toString();
                    return s1.compareTo(s2);
                } else {
                    return 0;
                }
            }
        };

        /**
         * Appends one block for keyboard kbdId. The block starts with a header of othercount,
         * count and row count, then has count key lines (label, left, top, right, bottom), then
         * upper-case lines (upper, original), then popup lines (popup char, label), then row lines
         * (top, bottom). For example, one row with keys a, b, c and no popups gives count 3 and
         * three upper-case lines, so othercount is 6 and the header reads "6\t3\t1".
         */
        public void analysisXML(OutputStreamWriter outputStream, int kbdId) throws IOException {
            // Inflates the layout through the static mContext; gen(Context) has to have stored it
            // first.
            Keyboard kbd = new Keyboard(mContext, kbdId);
            List<Key> keyList = kbd.getKeys();
            ArrayList<Key> sortKeyList = new ArrayList<Key>();

            // Only non-function keys with a label are kept, in the order getKeys returns them;
            // every later loop works on this filtered list.
            for (Key key : keyList) {
                if (key.function || (key.label == null)) {
                    continue;
                }
                sortKeyList.add(key);
            }

            // Collects one (top, bottom) band per detected row; only its size is written, and the
            // band values go through the rows builder.
            ArrayList<Point> row = new ArrayList<Point>();
            // Holds the current row's top in x and bottom in y. The (-1, -1) start means the first
            // key opens a row unless its transformed top is exactly -1.
            Point lastRow = new Point(-1, -1);

            // The four builders fill independently in one pass and are concatenated at the end, so
            // the header, which needs the final counts, can be written first.
            StringBuilder mainLabels = new StringBuilder();
            StringBuilder upperCaseLabels = new StringBuilder();
            StringBuilder extendLabels = new StringBuilder();
            StringBuilder rows = new StringBuilder();

            // count is the number of key lines; othercount starts equal to it and later also
            // counts the upper-case and popup lines, so othercount minus count gives the number of
            // mapping lines.
            int count = 0;
            int othercount = 0;
            for (Key key : sortKeyList) {
                if (key.function || (key.label == null)) {
                    continue;
                }
                // The rectangle runs from the key's top-left corner to x+width, y+height, in the
                // keyboard's own coordinates before transformation.
                Point startPoint = new Point(key.x, key.y);
                Point endPoint = new Point(key.x + key.width, key.y + key.height);
                // Both corners pass through Trace.transferOnePoint with the keyboard's full width
                // and height, and every coordinate written to the file, including the row bands,
                // is the transformed value rather than the raw key position.
                startPoint = Trace.transferOnePoint(startPoint, kbd.getWidth(), kbd.getHeight());
                endPoint = Trace.transferOnePoint(endPoint, kbd.getWidth(), kbd.getHeight());

                // A new row is recorded whenever a key's transformed top differs from the current
                // row's top, so rows are found only when getKeys lists keys row by row. For
                // example, tops 10, 10, 50, 50 give two row lines, while 10, 50, 10 give three.
                if (startPoint.y != lastRow.x) {
                    // The band is taken from the first key of the row: its top and bottom stand
                    // for the whole row, even if later keys in that row are taller.
                    lastRow = new Point(startPoint.y, endPoint.y);
                    row.add(lastRow);
                    // The row line is written as soon as the row opens, so row lines follow
                    // first-appearance order.
                    rows.append(lastRow.x).append(SEPARATOR);
                    rows.append(lastRow.y).append('\n');
                }
                // The key lines keep layout order because the sort happens only after this loop.
                mainLabels.append(key.label).append(SEPARATOR);
                mainLabels.append(startPoint.x).append(SEPARATOR);
                mainLabels.append(startPoint.y).append(SEPARATOR);
                mainLabels.append(endPoint.x).append(SEPARATOR);
                mainLabels.append(endPoint.y).append('\n');
                count++;
                othercount++;
            }
            // Sorting comes after the key lines so that they stay in layout order, while the
            // upper-case and popup lines come out in label order. Collections.sort is stable, so
            // keys with equal labels keep their layout order.
            Collections.sort(sortKeyList, keyCompare);
            for (Key key : sortKeyList) {
                if (key.function || (key.label == null)) {
                    continue;
                }
                String s = key.label.toString();
                // The no-argument toUpperCase uses the default locale, so the mapping can depend
                // on the device's settings; for example, in a Turkish locale "i" becomes a dotted
                // capital rather than "I".
                s = s.toUpperCase();
                // Only single-character upper-case forms are written. A label such as "ab" is
                // skipped, as is a one-character label whose upper case grows, for example "ß"
                // becoming "SS". A caseless label like "1" is still written as "1\t1".
                if (s.length() == 1) {
                    upperCaseLabels.append(s).append(SEPARATOR);
                    upperCaseLabels.append(key.label).append('\n');
                    othercount++;
                }
                // Keys without popup characters become an empty string, so the loop below does not
                // run for them.
                String extend = key.popupCharacters == null ? "" : key.popupCharacters.toString();
                for (int index = 0; index < extend.length(); index++) {
                    char cExt = extend.charAt(index);
                    // Only code units at or above 0xC0 are kept, so popup entries below that
                    // value, such as digits and ASCII punctuation, produce no line. A character
                    // found in the popups of two keys produces two lines, one for each label.
                    if (cExt >= '\u00c0') {
                        extendLabels.append(cExt).append(SEPARATOR);
                        extendLabels.append(key.label).append('\n');
                        othercount++;
                    }
                }
            }
            // Header order is othercount, count, row count. The row lines are not included in
            // othercount and are known only through the third field.
            outputStream.append(String.valueOf(othercount)).append(SEPARATOR);
            outputStream.append(String.valueOf(count)).append(SEPARATOR);
            outputStream.append(String.valueOf(row.size())).append('\n');
            // A reader has to split the body by the header counts: count key lines, then
            // othercount minus count mapping lines, then the row lines.
            outputStream.append(mainLabels.toString()).append(upperCaseLabels.toString());
            outputStream.append(extendLabels.toString()).append(rows.toString());
        }

    };

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * TPCurveConfigGenerator instance, and handleMessage runs on that thread. Any message shows
     * the toast; msg.what is not checked.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(mContext, "Gen configuration finished", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Stores the context for configItem and mHandler, writes the first list into
     * BuildInROM_CurveConfig and the second into GooglePlay_CurveConfig, then posts the completion
     * message. Each of the two lists is written completely before the next directory is touched.
     */
    public void gen(final Context context) {
        mContext = context;
        Thread gen = new Thread(new Runnable() {
            @Override
            public void run() {
                // List order is the order in which files are written. Each name appears once per
                // list, so each directory gets one file per name.
                ArrayList<configItem> configs = new ArrayList<TPCurveConfigGenerator.configItem>();
                // Entries ending in _p use layout ids without the _land suffix, and entries ending
                // in _l use the matching _land ids. The label string is copied verbatim as line
                // one of the output file.
                configs.add(new configItem("arabic_p",
                        "\ufebe\ufebc\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufea0\ufeb8\ufeb4\ufef4\ufe91\ufefc\ufe98\ufee8\ufee4\ufedc\ufec8\ufec3\ufeab\ufea9\ufeaf\ufead\ufeed\ufe94\ufe9b",
                        new int[] { R.xml.qwerty_ar }));
                configs.add(new configItem("armenian_p",
                        "\u0567\u0569\u0583\u0571\u057b\u0587\u0580\u0579\u0573\u056a\u0577\u0584\u0578\u0565\u057c\u057f\u0568\u0582\u056b\u0585\u057a\u0561\u057d\u0564\u0586\u0563\u0570\u0575\u056f\u056c\u056d\u0566\u0572\u0581\u057e\u0562\u0576\u0574\u056e",
                        new int[] { R.xml.qwerty_hy }));
                configs.add(new configItem("bulgarian_p",
                        "\u044b\u0443\u0435\u0438\u0448\u0449\u043a\u0441\u0434\u0437\u044c\u044f\u0430\u043e\u0436\u0433\u0442\u043d\u0432\u043c\u044e\u0439\u044a\u044d\u0444\u0445\u043f\u0440\u043b\u045d!-\u0446\u0447\u0431",
                        new int[] { R.xml.qwerty_bg }));
                configs.add(new configItem("catalonia_p",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es }));
                // Several Latin-script entries share the same label string and the single qwerty
                // id, so in this first list their files differ only in name.
                configs.add(new configItem("czech_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("danish_p",
                        "qwertyuiop\u00e5asdfghjkl\u00e6\u00f8zxcvbnm",
                        new int[] { R.xml.qwerty_da }));
                configs.add(new configItem("dutch_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                // Three ids, so english_p_config states "3" on line two and contains three blocks
                // in the order listed.
                configs.add(new configItem("english_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("english_uk_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("estonian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                // The finnish and swedish entries use identical label strings and the same layout,
                // so their files have the same content under different names.
                configs.add(new configItem("finnish_p",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv }));
                configs.add(new configItem("french_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("german_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("greek_p",
                        "\u03c2\u03b5\u03c1\u03c4\u03c5\u03b8\u03b9\u03bf\u03c0\u03b1\u03c3\u03b4\u03c6\u03b3\u03b7\u03be\u03ba\u03bb\u03b6\u03c7\u03c8\u03c9\u03b2\u03bd\u03bc",
                        new int[] { R.xml.qwerty_el }));
                configs.add(new configItem("hebrew_p",
                        "\u05e3\u05e5\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea",
                        new int[] { R.xml.qwerty_he }));
                configs.add(new configItem("hungarian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("indonesian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("italian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("kazakh_p",
                        "\u04d9\u0456\u04a3\u0493\u04af\u04b1\u049b\u04e9\u04bb\u0437\u0445\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0436\u044d\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u044e\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431",
                        new int[] { R.xml.qwerty_kk }));
                configs.add(new configItem("malaysian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("norwegian_p",
                        "qwertyuiop\u00e5asdfghjkl\u00f8\u00e6zxcvbnm",
                        new int[] { R.xml.qwerty_nb }));
                configs.add(new configItem("farsi_p",
                        "\ufeba\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufe9f\u0686\ufeb6\ufeb3\u06cc\ufe8f\ufefc\ufe98\ufee8\ufee3\u06a9\ufec1\ufeaf\ufead\ufeab\ufea9\u067e\ufeed\u06af",
                        new int[] { R.xml.qwerty_fa }));
                configs.add(new configItem("polish_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("portuguese_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("russian_p",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0451!-\u044d\u0445\u044a\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e ",
                        new int[] { R.xml.qwerty_ru }));
                configs.add(new configItem("slovak_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("slovenian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("spanish_p",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es }));
                configs.add(new configItem("swedish_p",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv }));
                // The label string is split over two literals joined with '+', which the compiler
                // combines into one constant; the joined text is what reaches line one.
                configs.add(new configItem("thai_p",
                        "\u0e45\u0e46\u0e20\u0e16 \u0e38\u0e36\u0e04\u0e15\u0e08\u0e02\u0e0a\u0e44\u0e33\u0e1e\u0e30 \u0e31\u0e35\u0e23\u0e19\u0e22\u0e1a\u0e25\u0e1f\u0e2b\u0e01\u0e14\u0e40 \u0e49\u0e48\u0e32\u0e2a\u0e27\u0e07"
                        + "\u0e1b\u0e41\u0e2d \u0e34\u0e37\u0e17\u0e21\u0e43\u0e1c\u0e1c\u0e1d",
                        new int[] { R.xml.qwerty_th }));
                configs.add(new configItem("turkish_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty }));
                configs.add(new configItem("ukrainian_p",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e\u0444\u0456\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0491\u0454\u0445\u0457",
                        new int[] { R.xml.qwerty_uk }));
                // The romanian, latvian, lithuanian, croatian and serbian entries share a label
                // string and qwerty_ee, and in this first list each names only that one layout.
                configs.add(new configItem("romanian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee }));
                configs.add(new configItem("latvian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee }));
                configs.add(new configItem("lithuanian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee }));
                configs.add(new configItem("croatian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee }));
                configs.add(new configItem("serbian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee }));
                // Start of the _l entries, which mirror the _p entries above in the same order but
                // use _land ids.
                configs.add(new configItem("arabic_l",
                        "\ufebe\ufebc\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufea0\ufeb8\ufeb4\ufef4\ufe91\ufefc\ufe98\ufee8\ufee4\ufedc\ufec8\ufec3\ufeab\ufea9\ufeaf\ufead\ufeed\ufe94\ufe9b",
                        new int[] { R.xml.qwerty_ar_land }));
                configs.add(new configItem("armenian_l",
                        "\u0567\u0569\u0583\u0571\u057b\u0587\u0580\u0579\u0573\u056a\u0577\u0584\u0578\u0565\u057c\u057f\u0568\u0582\u056b\u0585\u057a\u0561\u057d\u0564\u0586\u0563\u0570\u0575\u056f\u056c\u056d\u0566\u0572\u0581\u057e\u0562\u0576\u0574\u056e",
                        new int[] { R.xml.qwerty_hy_land }));
                configs.add(new configItem("bulgarian_l",
                        "\u044b\u0443\u0435\u0438\u0448\u0449\u043a\u0441\u0434\u0437\u044c\u044f\u0430\u043e\u0436\u0433\u0442\u043d\u0432\u043c\u044e\u0439\u044a\u044d\u0444\u0445\u043f\u0440\u043b\u045d!-\u0446\u0447\u0431",
                        new int[] { R.xml.qwerty_bg_land }));
                configs.add(new configItem("catalonia_l",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es_land }));
                configs.add(new configItem("czech_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("danish_l",
                        "qwertyuiop\u00e5asdfghjkl\u00e6\u00f8zxcvbnm",
                        new int[] { R.xml.qwerty_da_land }));
                configs.add(new configItem("dutch_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                // As with english_p, three _land layouts produce three blocks in qwerty, azerty,
                // qwertz order.
                configs.add(new configItem("english_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("english_uk_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("estonian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("finnish_l",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv_land }));
                configs.add(new configItem("french_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("german_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("greek_l",
                        "\u03c2\u03b5\u03c1\u03c4\u03c5\u03b8\u03b9\u03bf\u03c0\u03b1\u03c3\u03b4\u03c6\u03b3\u03b7\u03be\u03ba\u03bb\u03b6\u03c7\u03c8\u03c9\u03b2\u03bd\u03bc",
                        new int[] { R.xml.qwerty_el_land }));
                configs.add(new configItem("hebrew_l",
                        "\u05e3\u05e5\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea",
                        new int[] { R.xml.qwerty_he_land }));
                configs.add(new configItem("hungarian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("indonesian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("italian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("kazakh_l",
                        "\u04d9\u0456\u04a3\u0493\u04af\u04b1\u049b\u04e9\u04bb\u0437\u0445\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0436\u044d\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u044e\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431",
                        new int[] { R.xml.qwerty_kk_land }));
                configs.add(new configItem("malaysian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("norwegian_l",
                        "qwertyuiop\u00e5asdfghjkl\u00f8\u00e6zxcvbnm",
                        new int[] { R.xml.qwerty_nb_land }));
                configs.add(new configItem("farsi_l",
                        "\ufeba\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufe9f\u0686\ufeb6\ufeb3\u06cc\ufe8f\ufefc\ufe98\ufee8\ufee3\u06a9\ufec1\ufeaf\ufead\ufeab\ufea9\u067e\ufeed\u06af",
                        new int[] { R.xml.qwerty_fa_land }));
                configs.add(new configItem("polish_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("portuguese_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("russian_l",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0451!-\u044d\u0445\u044a\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e ",
                        new int[] { R.xml.qwerty_ru_land }));
                configs.add(new configItem("slovak_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("slovenian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("spanish_l",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es_land }));
                configs.add(new configItem("swedish_l",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv_land }));
                configs.add(new configItem("thai_l",
                        "\u0e45\u0e46\u0e20\u0e16 \u0e38\u0e36\u0e04\u0e15\u0e08\u0e02\u0e0a\u0e44\u0e33\u0e1e\u0e30 \u0e31\u0e35\u0e23\u0e19\u0e22\u0e1a\u0e25\u0e1f\u0e2b\u0e01\u0e14\u0e40 \u0e49\u0e48\u0e32\u0e2a\u0e27\u0e07"
                                + "\u0e1b\u0e41\u0e2d \u0e34\u0e37\u0e17\u0e21\u0e43\u0e1c\u0e1c\u0e1d",
                        new int[] { R.xml.qwerty_th_land }));
                configs.add(new configItem("turkish_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land }));
                configs.add(new configItem("ukrainian_l",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e\u0444\u0456\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0491\u0454\u0445\u0457",
                        new int[] { R.xml.qwerty_uk_land }));
                // The five entries from romanian_l onward all use qwerty_ee_land with the same
                // label string.
                configs.add(new configItem("romanian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land }));
                configs.add(new configItem("latvian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land }));
                configs.add(new configItem("lithuanian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land }));
                configs.add(new configItem("croatian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land }));
                configs.add(new configItem("serbian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land }));

                // getFileStreamPath returns a File with this name in the app's private files
                // directory, and the code uses it as a directory. mkdirs creates it when it is
                // absent. An existing directory is kept as it is, so files with names not in this
                // list stay there.
                File file = mContext.getFileStreamPath("BuildInROM_CurveConfig");

                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                } else if (!file.exists()) {
                    file.mkdirs();
                }

                // Items are generated one at a time. An IOException is logged under the tag
                // "Cating" and the loop goes on, so one failure does not stop later files;
                // unchecked exceptions, for example from Keyboard loading, are not caught here and
                // end the whole run.
                for (configItem item : configs) {
                    try {
                        item.gen(file);
                    } catch (IOException e) {
                        Log.i("Cating", "Exception e", e);
                    }
                }

                // Second set, written to the Google Play configuration directory
                configs = new ArrayList<TPCurveConfigGenerator.configItem>();
                // Compared with the first list, the czech, dutch, estonian, hungarian, indonesian,
                // italian, malaysian, polish, portuguese, slovak, slovenian and turkish entries
                // list qwerty, azerty and qwertz instead of qwerty alone. The _ee entries list
                // three _ee layouts, so the same file name can hold a different block count in
                // each directory.
                configs.add(new configItem("arabic_p",
                        "\ufebe\ufebc\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufea0\ufeb8\ufeb4\ufef4\ufe91\ufefc\ufe98\ufee8\ufee4\ufedc\ufec8\ufec3\ufeab\ufea9\ufeaf\ufead\ufeed\ufe94\ufe9b",
                        new int[] { R.xml.qwerty_ar }));
                configs.add(new configItem("armenian_p",
                        "\u0567\u0569\u0583\u0571\u057b\u0587\u0580\u0579\u0573\u056a\u0577\u0584\u0578\u0565\u057c\u057f\u0568\u0582\u056b\u0585\u057a\u0561\u057d\u0564\u0586\u0563\u0570\u0575\u056f\u056c\u056d\u0566\u0572\u0581\u057e\u0562\u0576\u0574\u056e",
                        new int[] { R.xml.qwerty_hy }));
                configs.add(new configItem("bulgarian_p",
                        "\u044b\u0443\u0435\u0438\u0448\u0449\u043a\u0441\u0434\u0437\u044c\u044f\u0430\u043e\u0436\u0433\u0442\u043d\u0432\u043c\u044e\u0439\u044a\u044d\u0444\u0445\u043f\u0440\u043b\u045d!-\u0446\u0447\u0431",
                        new int[] { R.xml.qwerty_bg }));
                configs.add(new configItem("catalonia_p",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es }));
                // Three ids here against one for czech_p in the first list, so line two reads "3"
                // in this directory.
                configs.add(new configItem("czech_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("danish_p",
                        "qwertyuiop\u00e5asdfghjkl\u00e6\u00f8zxcvbnm",
                        new int[] { R.xml.qwerty_da }));
                configs.add(new configItem("dutch_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("english_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("english_uk_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                // estonian_p gains azerty and qwertz here; its label string is unchanged from the
                // first list.
                configs.add(new configItem("estonian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("finnish_p",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv }));
                configs.add(new configItem("french_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("german_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("greek_p",
                        "\u03c2\u03b5\u03c1\u03c4\u03c5\u03b8\u03b9\u03bf\u03c0\u03b1\u03c3\u03b4\u03c6\u03b3\u03b7\u03be\u03ba\u03bb\u03b6\u03c7\u03c8\u03c9\u03b2\u03bd\u03bc",
                        new int[] { R.xml.qwerty_el }));
                configs.add(new configItem("hebrew_p",
                        "\u05e3\u05e5\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea",
                        new int[] { R.xml.qwerty_he }));
                configs.add(new configItem("hungarian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("indonesian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("italian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("kazakh_p",
                        "\u04d9\u0456\u04a3\u0493\u04af\u04b1\u049b\u04e9\u04bb\u0437\u0445\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0436\u044d\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u044e\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431",
                        new int[] { R.xml.qwerty_kk }));
                configs.add(new configItem("malaysian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("norwegian_p",
                        "qwertyuiop\u00e5asdfghjkl\u00f8\u00e6zxcvbnm",
                        new int[] { R.xml.qwerty_nb }));
                configs.add(new configItem("farsi_p",
                        "\ufeba\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufe9f\u0686\ufeb6\ufeb3\u06cc\ufe8f\ufefc\ufe98\ufee8\ufee3\u06a9\ufec1\ufeaf\ufead\ufeab\ufea9\u067e\ufeed\u06af",
                        new int[] { R.xml.qwerty_fa }));
                configs.add(new configItem("polish_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("portuguese_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("russian_p",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0451!-\u044d\u0445\u044a\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e ",
                        new int[] { R.xml.qwerty_ru }));
                configs.add(new configItem("slovak_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("slovenian_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("spanish_p",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es }));
                configs.add(new configItem("swedish_p",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv }));
                configs.add(new configItem("thai_p",
                        "\u0e45\u0e46\u0e20\u0e16 \u0e38\u0e36\u0e04\u0e15\u0e08\u0e02\u0e0a\u0e44\u0e33\u0e1e\u0e30 \u0e31\u0e35\u0e23\u0e19\u0e22\u0e1a\u0e25\u0e1f\u0e2b\u0e01\u0e14\u0e40 \u0e49\u0e48\u0e32\u0e2a\u0e27\u0e07"
                                + "\u0e1b\u0e41\u0e2d \u0e34\u0e37\u0e17\u0e21\u0e43\u0e1c\u0e1c\u0e1d",
                        new int[] { R.xml.qwerty_th }));
                configs.add(new configItem("turkish_p",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty,
                                R.xml.azerty,
                                R.xml.qwertz }));
                configs.add(new configItem("ukrainian_p",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e\u0444\u0456\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0491\u0454\u0445\u0457",
                        new int[] { R.xml.qwerty_uk }));
                // The five _ee-based entries from here on list qwerty_ee, azerty_ee and qwertz_ee,
                // so each of their files holds three blocks.
                configs.add(new configItem("romanian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee,
                                R.xml.azerty_ee,
                                R.xml.qwertz_ee }));
                configs.add(new configItem("latvian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee,
                                R.xml.azerty_ee,
                                R.xml.qwertz_ee }));
                configs.add(new configItem("lithuanian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee,
                                R.xml.azerty_ee,
                                R.xml.qwertz_ee }));
                configs.add(new configItem("croatian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee,
                                R.xml.azerty_ee,
                                R.xml.qwertz_ee }));
                configs.add(new configItem("serbian_p",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee,
                                R.xml.azerty_ee,
                                R.xml.qwertz_ee }));
                // The landscape half of the second list follows the same per-language choices as
                // the portrait half above, using _land ids.
                configs.add(new configItem("arabic_l",
                        "\ufebe\ufebc\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufea0\ufeb8\ufeb4\ufef4\ufe91\ufefc\ufe98\ufee8\ufee4\ufedc\ufec8\ufec3\ufeab\ufea9\ufeaf\ufead\ufeed\ufe94\ufe9b",
                        new int[] { R.xml.qwerty_ar_land }));
                configs.add(new configItem("armenian_l",
                        "\u0567\u0569\u0583\u0571\u057b\u0587\u0580\u0579\u0573\u056a\u0577\u0584\u0578\u0565\u057c\u057f\u0568\u0582\u056b\u0585\u057a\u0561\u057d\u0564\u0586\u0563\u0570\u0575\u056f\u056c\u056d\u0566\u0572\u0581\u057e\u0562\u0576\u0574\u056e",
                        new int[] { R.xml.qwerty_hy_land }));
                configs.add(new configItem("bulgarian_l",
                        "\u044b\u0443\u0435\u0438\u0448\u0449\u043a\u0441\u0434\u0437\u044c\u044f\u0430\u043e\u0436\u0433\u0442\u043d\u0432\u043c\u044e\u0439\u044a\u044d\u0444\u0445\u043f\u0440\u043b\u045d!-\u0446\u0447\u0431",
                        new int[] { R.xml.qwerty_bg_land }));
                configs.add(new configItem("catalonia_l",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es_land }));
                // As with czech_p in this list, the _land version now names three layouts instead
                // of one.
                configs.add(new configItem("czech_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("danish_l",
                        "qwertyuiop\u00e5asdfghjkl\u00e6\u00f8zxcvbnm",
                        new int[] { R.xml.qwerty_da_land }));
                configs.add(new configItem("dutch_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("english_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("english_uk_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("estonian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("finnish_l",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv_land }));
                configs.add(new configItem("french_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("german_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("greek_l",
                        "\u03c2\u03b5\u03c1\u03c4\u03c5\u03b8\u03b9\u03bf\u03c0\u03b1\u03c3\u03b4\u03c6\u03b3\u03b7\u03be\u03ba\u03bb\u03b6\u03c7\u03c8\u03c9\u03b2\u03bd\u03bc",
                        new int[] { R.xml.qwerty_el_land }));
                configs.add(new configItem("hebrew_l",
                        "\u05e3\u05e5\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea",
                        new int[] { R.xml.qwerty_he_land }));
                configs.add(new configItem("hungarian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("indonesian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("italian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("kazakh_l",
                        "\u04d9\u0456\u04a3\u0493\u04af\u04b1\u049b\u04e9\u04bb\u0437\u0445\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0436\u044d\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u044e\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431",
                        new int[] { R.xml.qwerty_kk_land }));
                configs.add(new configItem("malaysian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("norwegian_l",
                        "qwertyuiop\u00e5asdfghjkl\u00f8\u00e6zxcvbnm",
                        new int[] { R.xml.qwerty_nb_land }));
                configs.add(new configItem("farsi_l",
                        "\ufeba\ufed8\ufed4\ufed0\ufecc\ufeec\ufea8\ufea4\ufe9f\u0686\ufeb6\ufeb3\u06cc\ufe8f\ufefc\ufe98\ufee8\ufee3\u06a9\ufec1\ufeaf\ufead\ufeab\ufea9\u067e\ufeed\u06af",
                        new int[] { R.xml.qwerty_fa_land }));
                configs.add(new configItem("polish_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("portuguese_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("russian_l",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0451!-\u044d\u0445\u044a\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e ",
                        new int[] { R.xml.qwerty_ru_land }));
                configs.add(new configItem("slovak_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("slovenian_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("spanish_l",
                        "qwertyuiopasdfghjkl\u00f1zxcvbnm",
                        new int[] { R.xml.qwerty_es_land }));
                configs.add(new configItem("swedish_l",
                        "qwertyuiop\u00e5zxcvbnmasdfghjkl\u00f6\u00e4",
                        new int[] { R.xml.qwerty_sv_land }));
                configs.add(new configItem("thai_l",
                        "\u0e45\u0e46\u0e20\u0e16 \u0e38\u0e36\u0e04\u0e15\u0e08\u0e02\u0e0a\u0e44\u0e33\u0e1e\u0e30 \u0e31\u0e35\u0e23\u0e19\u0e22\u0e1a\u0e25\u0e1f\u0e2b\u0e01\u0e14\u0e40 \u0e49\u0e48\u0e32\u0e2a\u0e27\u0e07"
                                + "\u0e1b\u0e41\u0e2d \u0e34\u0e37\u0e17\u0e21\u0e43\u0e1c\u0e1c\u0e1d",
                        new int[] { R.xml.qwerty_th_land }));
                configs.add(new configItem("turkish_l",
                        "abcdefghijklmnopqrstuvwxyz",
                        new int[] { R.xml.qwerty_land,
                                R.xml.azerty_land,
                                R.xml.qwertz_land }));
                configs.add(new configItem("ukrainian_l",
                        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e\u0444\u0456\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u0491\u0454\u0445\u0457",
                        new int[] { R.xml.qwerty_uk_land }));
                // The _ee_land triples mirror the _ee triples above for the landscape files.
                configs.add(new configItem("romanian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land,
                                R.xml.azerty_ee_land,
                                R.xml.qwertz_ee_land }));
                configs.add(new configItem("latvian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land,
                                R.xml.azerty_ee_land,
                                R.xml.qwertz_ee_land }));
                configs.add(new configItem("lithuanian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land,
                                R.xml.azerty_ee_land,
                                R.xml.qwertz_ee_land }));
                configs.add(new configItem("croatian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land,
                                R.xml.azerty_ee_land,
                                R.xml.qwertz_ee_land }));
                configs.add(new configItem("serbian_l",
                        "qwertyuiopzxcvbnmasdfghjkl",
                        new int[] { R.xml.qwerty_ee_land,
                                R.xml.azerty_ee_land,
                                R.xml.qwertz_ee_land }));

                // Reuses the local variable for the second directory. The same existence checks
                // decide whether it is created.
                file = mContext.getFileStreamPath("GooglePlay_CurveConfig");

                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                } else if (!file.exists()) {
                    file.mkdirs();
                }

                // Same per-item handling as the first loop: an IOException on one file is logged
                // and the rest continue.
                for (configItem item : configs) {
                    try {
                        item.gen(file);
                    } catch (IOException e) {
                        Log.i("Cating", "Exception e", e);
                    }
                }

                // Posted only after both loops have run, so the toast appears once every item has
                // been attempted, including items whose IOException was logged. The 1 ms delay
                // hands display to the Handler's thread instead of showing the toast from this
                // code path.
                mHandler.sendEmptyMessageDelayed(0, 1);
            }
        });
        gen.run();
    }
}
