/*
 * Builds, for each supported language, a new HashMap that turns a character code into an integer
 * key index for a tablet keyboard layout. Each public creatMap method fills its map with the
 * layout's letters, numbered from 0 in the order they are put, and then calls build_common, which
 * adds the shared entries. build_common numbers the ten codes 48 to 57 starting at the map's size
 * at the moment it is called, so it has to run after all the letters are in. The other shared
 * codes get the fixed values 102 to 105. The methods share no state beyond one constant, and each
 * call returns a new map.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.latinim.Intf.IKeyMapFactory;

import java.util.HashMap;

/**
 * Class of QWERTY map
 */
public class KeyMapFactoryTablet implements IKeyMapFactory {
    /**
     * Starting table size for every map. HashMap only treats it as an initial size and grows as
     * needed. ENG ends with 52 entries (26 letters plus 26 shared), so maps are expected to grow
     * past this value.
     */
    private static final int SIZE_HASHMAP_INIT_CAPACITY = 40;
    /**
     * Adds the entries every layout shares to a map that already holds its letters. The caller
     * must put its letters first, because the ten codes get indices that depend on the current
     * size. The fixed values 102 to 105 are far above the largest letter index put here (42), so
     * they don't clash with letter indices.
     */
    private void build_common(HashMap<Integer, Integer> map)
    {
        // Size is read before anything is added. For ENG the 26 letters give sz = 26, so codes 48
        // to 57 get indices 26 to 35. For GRC, with 25 letters, they get 25 to 34.
        int sz = map.size();
        // Indices follow the code order. Code 48 gets sz and code 57 gets sz + 9, with no gap
        // after the last letter index as long as every letter key is distinct and numbered 0 to sz
        // - 1.
        for(int i = 0; i < 10; ++i)
            map.put(48 + i, sz + i);
        // These three are fixed values, not relative to sz. Callers can test them directly
        // whatever the layout's letter count.
        map.put(8, 103);//KEYCODE_DEL
        map.put(32, 104);//KEYCODE_SPACE
        map.put(10, 105);//KEYCODE_NEWLINE

        //Add Keymap for Alert
        map.put((int)',', 102);//KEYCODE_ALERT
        // All thirteen punctuation-like codes share value 102, so the map is many-to-one here and
        // cannot be inverted to recover which key was pressed. Because put replaces, any layout
        // that had already put one of these codes as a letter would lose that letter's index.
        map.put((int)'.', 102);//KEYCODE_ALERT
        map.put((int)';', 102);//KEYCODE_ALERT
        map.put((int)'!', 102);//KEYCODE_ALERT
        map.put((int)'?', 102);//KEYCODE_ALERT
        map.put((int)'-', 102);//KEYCODE_ALERT
        map.put((int)'\'', 102);//KEYCODE_ALERT
        // Plain int code points, not char literals. They are added to every layout, not just the
        // Arabic-script ones.
        map.put(1548, 102);     //Arabic comma
        map.put(1567, 102);     //Arabic question mark
        map.put((int)':', 102);//KEYCODE_ALERT
        map.put((int)'/', 102);//KEYCODE_ALERT
        map.put((int)'(', 102);//KEYCODE_ALERT
        map.put((int)')', 102);//KEYCODE_ALERT
    }
    /**
     * Letters are numbered in keyboard-row order: q to p get 0 to 9, a to l get 10 to 18, and z to
     * m get 19 to 25.
     */
    @Override
    public HashMap<Integer, Integer> creatMapENG() {
        // A fresh map on each call, so a caller can change the result without affecting later
        // calls.
        HashMap<Integer, Integer> eng = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        eng.put((int)'q', 0);
        eng.put((int)'w', 1);
        eng.put((int)'e', 2);
        eng.put((int)'r', 3);
        eng.put((int)'t', 4);
        eng.put((int)'y', 5);
        eng.put((int)'u', 6);
        eng.put((int)'i', 7);
        eng.put((int)'o', 8);
        eng.put((int)'p', 9);
        eng.put((int)'a', 10);
        eng.put((int)'s', 11);
        eng.put((int)'d', 12);
        eng.put((int)'f', 13);
        eng.put((int)'g', 14);
        eng.put((int)'h', 15);
        eng.put((int)'j', 16);
        eng.put((int)'k', 17);
        eng.put((int)'l', 18);
        eng.put((int)'z', 19);
        eng.put((int)'x', 20);
        eng.put((int)'c', 21);
        eng.put((int)'v', 22);
        eng.put((int)'b', 23);
        eng.put((int)'n', 24);
        eng.put((int)'m', 25);
        // Must come last, since build_common reads the 26 entries already present to place the ten
        // codes at 26 to 35.
        build_common(eng);
        return eng;
    }

    /**
     * Same indices as ENG except that 'z' and 'y' trade places: 'z' is 5 and 'y' is 19.
     */
    @Override
    public HashMap<Integer, Integer> creatMapGER() {
        HashMap<Integer, Integer> ger = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        ger.put((int)'q', 0);
        ger.put((int)'w', 1);
        ger.put((int)'e', 2);
        ger.put((int)'r', 3);
        ger.put((int)'t', 4);
        ger.put((int)'z', 5);
        ger.put((int)'u', 6);
        ger.put((int)'i', 7);
        ger.put((int)'o', 8);
        ger.put((int)'p', 9);
        ger.put((int)'a', 10);
        ger.put((int)'s', 11);
        ger.put((int)'d', 12);
        ger.put((int)'f', 13);
        ger.put((int)'g', 14);
        ger.put((int)'h', 15);
        ger.put((int)'j', 16);
        ger.put((int)'k', 17);
        ger.put((int)'l', 18);
        ger.put((int)'y', 19);
        ger.put((int)'x', 20);
        ger.put((int)'c', 21);
        ger.put((int)'v', 22);
        ger.put((int)'b', 23);
        ger.put((int)'n', 24);
        ger.put((int)'m', 25);
        build_common(ger);
        return ger;
    }

    /**
     * Differs from ENG in two swapped pairs: 'a' is 0 and 'q' is 10, and 'z' is 1 and 'w' is 19.
     * All other letters keep ENG's indices.
     */
    @Override
    public HashMap<Integer, Integer> creatMapFRA() {
        HashMap<Integer, Integer> fra = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        fra.put((int)'a', 0);
        fra.put((int)'z', 1);
        fra.put((int)'e', 2);
        fra.put((int)'r', 3);
        fra.put((int)'t', 4);
        fra.put((int)'y', 5);
        fra.put((int)'u', 6);
        fra.put((int)'i', 7);
        fra.put((int)'o', 8);
        fra.put((int)'p', 9);
        fra.put((int)'q', 10);
        fra.put((int)'s', 11);
        fra.put((int)'d', 12);
        fra.put((int)'f', 13);
        fra.put((int)'g', 14);
        fra.put((int)'h', 15);
        fra.put((int)'j', 16);
        fra.put((int)'k', 17);
        fra.put((int)'l', 18);
        fra.put((int)'w', 19);
        fra.put((int)'x', 20);
        fra.put((int)'c', 21);
        fra.put((int)'v', 22);
        fra.put((int)'b', 23);
        fra.put((int)'n', 24);
        fra.put((int)'m', 25);
        build_common(fra);
        return fra;
    }

    /**
     * Keys are int code points rather than char literals. There are 25 letters numbered 0 to 24,
     * one fewer than ENG, so build_common starts the ten codes at 25.
     */
    @Override
    public HashMap<Integer, Integer> creatMapGRC() {
        HashMap<Integer, Integer> grc = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        grc.put(962, 0);
        grc.put(949, 1);
        grc.put(961, 2);
        grc.put(964, 3);
        grc.put(965, 4);
        grc.put(952, 5);
        grc.put(953, 6);
        grc.put(959, 7);
        grc.put(960, 8);
        grc.put(945, 9);
        grc.put(963, 10);
        grc.put(948, 11);
        grc.put(966, 12);
        grc.put(947, 13);
        grc.put(951, 14);
        grc.put(958, 15);
        grc.put(954, 16);
        grc.put(955, 17);
        grc.put(950, 18);
        grc.put(967, 19);
        grc.put(968, 20);
        grc.put(969, 21);
        grc.put(946, 22);
        grc.put(957, 23);
        grc.put(956, 24);
        build_common(grc);
        return grc;
    }
    /**
     * 29 letters numbered 0 to 28. Three extra letters sit inside the rows ('å' 10, 'æ' 11, 'ø'
     * 21), which pushes every letter after them up: 'a' is 12 here instead of ENG's 10. The ten
     * codes start at 29.
     */
    @Override
    public HashMap<Integer, Integer> creatMapDAN() {
        HashMap<Integer, Integer> dan = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        dan.put((int)'q', 0);
        dan.put((int)'w', 1);
        dan.put((int)'e', 2);
        dan.put((int)'r', 3);
        dan.put((int)'t', 4);
        dan.put((int)'y', 5);
        dan.put((int)'u', 6);
        dan.put((int)'i', 7);
        dan.put((int)'o', 8);
        dan.put((int)'p', 9);
        // A char literal cast to int. Its key is the char value, so the source file's encoding
        // must keep these literals intact.
        dan.put((int)'å', 10);
        dan.put((int)'æ', 11);
        dan.put((int)'a', 12);
        dan.put((int)'s', 13);
        dan.put((int)'d', 14);
        dan.put((int)'f', 15);
        dan.put((int)'g', 16);
        dan.put((int)'h', 17);
        dan.put((int)'j', 18);
        dan.put((int)'k', 19);
        dan.put((int)'l', 20);
        dan.put((int)'ø', 21);
        dan.put((int)'z', 22);
        dan.put((int)'x', 23);
        dan.put((int)'c', 24);
        dan.put((int)'v', 25);
        dan.put((int)'b', 26);
        dan.put((int)'n', 27);
        dan.put((int)'m', 28);

        build_common(dan);
        return dan;
    }

    /**
     * Same indices as DAN except for two letters: 'ä' takes 11 where DAN has 'æ', and 'ö' takes 21
     * where DAN has 'ø'.
     */
    @Override
    public HashMap<Integer, Integer> creatMapSWE() {

        HashMap<Integer, Integer> swe = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        swe.put((int)'q', 0);
        swe.put((int)'w', 1);
        swe.put((int)'e', 2);
        swe.put((int)'r', 3);
        swe.put((int)'t', 4);
        swe.put((int)'y', 5);
        swe.put((int)'u', 6);
        swe.put((int)'i', 7);
        swe.put((int)'o', 8);
        swe.put((int)'p', 9);
        swe.put((int)'å', 10);
        swe.put((int)'ä', 11);
        swe.put((int)'a', 12);
        swe.put((int)'s', 13);
        swe.put((int)'d', 14);
        swe.put((int)'f', 15);
        swe.put((int)'g', 16);
        swe.put((int)'h', 17);
        swe.put((int)'j', 18);
        swe.put((int)'k', 19);
        swe.put((int)'l', 20);
        swe.put((int)'ö', 21);
        swe.put((int)'z', 22);
        swe.put((int)'x', 23);
        swe.put((int)'c', 24);
        swe.put((int)'v', 25);
        swe.put((int)'b', 26);
        swe.put((int)'n', 27);
        swe.put((int)'m', 28);
        build_common(swe);
        return swe;
    }

    /**
     * Entry for entry the same as creatMapDAN: same 29 letters, same indices.
     */
    @Override
    public HashMap<Integer, Integer> creatMapNOR() {
        HashMap<Integer, Integer> nor = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        nor.put((int)'q', 0);
        nor.put((int)'w', 1);
        nor.put((int)'e', 2);
        nor.put((int)'r', 3);
        nor.put((int)'t', 4);
        nor.put((int)'y', 5);
        nor.put((int)'u', 6);
        nor.put((int)'i', 7);
        nor.put((int)'o', 8);
        nor.put((int)'p', 9);
        nor.put((int)'å', 10);
        nor.put((int)'æ', 11);
        nor.put((int)'a', 12);
        nor.put((int)'s', 13);
        nor.put((int)'d', 14);
        nor.put((int)'f', 15);
        nor.put((int)'g', 16);
        nor.put((int)'h', 17);
        nor.put((int)'j', 18);
        nor.put((int)'k', 19);
        nor.put((int)'l', 20);
        nor.put((int)'ø', 21);
        nor.put((int)'z', 22);
        nor.put((int)'x', 23);
        nor.put((int)'c', 24);
        nor.put((int)'v', 25);
        nor.put((int)'b', 26);
        nor.put((int)'n', 27);
        nor.put((int)'m', 28);
        build_common(nor);
        return nor;
    }

    /**
     * 33 code points numbered 0 to 32, so build_common places the ten codes at 33 to 42.
     */
    @Override
    public HashMap<Integer, Integer> creatMapRUS() {
        HashMap<Integer, Integer> rus = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        rus.put(1081	, 0);
        rus.put(1094	, 1);
        rus.put(1091	, 2);
        rus.put(1082	, 3);
        rus.put(1077	, 4);
        rus.put(1085	, 5);
        rus.put(1075	, 6);
        rus.put(1096	, 7);
        rus.put(1097	, 8);
        rus.put(1079	, 9);
        rus.put(1092	, 10);
        rus.put(1099	, 11);
        rus.put(1074	, 12);
        rus.put(1072	, 13);
        rus.put(1087	, 14);
        rus.put(1088	, 15);
        rus.put(1086	, 16);
        rus.put(1083	, 17);
        rus.put(1076	, 18);
        rus.put(1078	, 19);
        rus.put(1103	, 20);
        rus.put(1095	, 21);
        rus.put(1089	, 22);
        rus.put(1084	, 23);
        rus.put(1080	, 24);
        rus.put(1090	, 25);
        rus.put(1100	, 26);
        rus.put(1073	, 27);
        rus.put(1102	, 28);
        rus.put(1105	, 29);
        rus.put(1101	, 30);
        rus.put(1093	, 31);
        rus.put(1098	, 32);
        build_common(rus);
        return rus;
    }

    /**
     * 33 code points numbered 0 to 32. Several of them also appear in creatMapRUS but at other
     * indices, for example 1099 is 0 here and 11 there.
     */
    @Override
    public HashMap<Integer, Integer> creatMapBUL() {
        HashMap<Integer, Integer> bul = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        bul.put(1099	,0);
        bul.put(1091	,1);
        bul.put(1077	,2);
        bul.put(1080	,3);
        bul.put(1096	,4);
        bul.put(1097	,5);
        bul.put(1082	,6);
        bul.put(1089	,7);
        bul.put(1076	,8);
        bul.put(1079	,9);
        bul.put(1100	,10);
        bul.put(1103	,11);
        bul.put(1072	,12);
        bul.put(1086	,13);
        bul.put(1078	,14);
        bul.put(1075	,15);
        bul.put(1090	,16);
        bul.put(1085	,17);
        bul.put(1074	,18);
        bul.put(1084	,19);
        bul.put(1102	,20);
        bul.put(1081	,21);
        bul.put(1098	,22);
        bul.put(1101	,23);
        bul.put(1092	,24);
        bul.put(1093	,25);
        bul.put(1087	,26);
        bul.put(1088	,27);
        bul.put(1083	,28);
        bul.put(1117	,29);
        bul.put(1094	,30);
        bul.put(1095	,31);
        bul.put(1073	,32);
        build_common(bul);
        return bul;
    }
    /**
     * Delegates to the private builder. The result is a new map on each call, as with the other
     * creatMap methods.
     */
    @Override
    public HashMap<Integer, Integer> creatMapRUS_HW() {
        HashMap<Integer, Integer> map = null;
        map = creatMapRUS_HW_VISION();
        return map;
    }

    /**
     * Holds the same first 31 entries as creatMapRUS (indices 0 to 30) but leaves out RUS's last
     * two codes, 1093 and 1098. build_common therefore starts the ten codes at 31, not 33, so
     * those codes get different indices than in RUS.
     */
    private HashMap<Integer, Integer> creatMapRUS_HW_VISION() {
        HashMap<Integer, Integer> rus = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        rus.put(1081	, 0);
        rus.put(1094	, 1);
        rus.put(1091	, 2);
        rus.put(1082	, 3);
        rus.put(1077	, 4);
        rus.put(1085	, 5);
        rus.put(1075	, 6);
        rus.put(1096	, 7);
        rus.put(1097	, 8);
        rus.put(1079	, 9);
        rus.put(1092	, 10);
        rus.put(1099	, 11);
        rus.put(1074	, 12);
        rus.put(1072	, 13);
        rus.put(1087	, 14);
        rus.put(1088	, 15);
        rus.put(1086	, 16);
        rus.put(1083	, 17);
        rus.put(1076	, 18);
        rus.put(1078	, 19);
        rus.put(1103	, 20);
        rus.put(1095	, 21);
        rus.put(1089	, 22);
        rus.put(1084	, 23);
        rus.put(1080	, 24);
        rus.put(1090	, 25);
        rus.put(1100	, 26);
        rus.put(1073	, 27);
        rus.put(1102	, 28);
        rus.put(1105	, 29);
        rus.put(1101	, 30);

        build_common(rus);
        return rus;
    }

    /**
     * 29 code points numbered 0 to 28, with the ten codes at 29 to 38.
     */
    @Override
    public HashMap<Integer, Integer> creatMapARA() {
        HashMap<Integer, Integer> ara = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        ara.put(1590	, 0);
        ara.put(1589	, 1);
        ara.put(1602	, 2);
        ara.put(1601	, 3);
        ara.put(1594	, 4);
        ara.put(1593	, 5);
        ara.put(1607	, 6);
        ara.put(1582	, 7);
        ara.put(1581	, 8);
        ara.put(1580	, 9);
        ara.put(1588	, 10);
        ara.put(1587	, 11);
        ara.put(1610	, 12);
        ara.put(1576	, 13);
        ara.put(1604	, 14);
        ara.put(1575	, 15);
        ara.put(1578	, 16);
        ara.put(1606	, 17);
        ara.put(1605	, 18);
        ara.put(1603	, 19);
        ara.put(1592	, 20);
        ara.put(1591	, 21);
        ara.put(1584	, 22);
        ara.put(1583	, 23);
        ara.put(1586	, 24);
        ara.put(1585	, 25);
        ara.put(1608	, 26);
        ara.put(1577	, 27);
        ara.put(1579	, 28);
        build_common(ara);
        return ara;
    }

    /**
     * 27 code points numbered 0 to 26, with the ten codes at 27 to 36.
     */
    @Override
    public HashMap<Integer, Integer> creatMapHEB() {
        HashMap<Integer, Integer> heb = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        heb.put(1507	, 0);
        heb.put(1509	, 1);
        heb.put(1511	, 2);
        heb.put(1512	, 3);
        heb.put(1488	, 4);
        heb.put(1496	, 5);
        heb.put(1493	, 6);
        heb.put(1503	, 7);
        heb.put(1501	, 8);
        heb.put(1508	, 9);
        heb.put(1513	, 10);
        heb.put(1491	, 11);
        heb.put(1490	, 12);
        heb.put(1499	, 13);
        heb.put(1506	, 14);
        heb.put(1497	, 15);
        heb.put(1495	, 16);
        heb.put(1500	, 17);
        heb.put(1498	, 18);
        heb.put(1494	, 19);
        heb.put(1505	, 20);
        heb.put(1489	, 21);
        heb.put(1492	, 22);
        heb.put(1504	, 23);
        heb.put(1502	, 24);
        heb.put(1510	, 25);
        heb.put(1514	, 26);
        build_common(heb);
        return heb;
    }

    /**
     * 40 code points numbered 0 to 39, the largest letter set apart from THA. The ten codes go to
     * 40 to 49, still below the fixed 102.
     */
    @Override
    public HashMap<Integer, Integer> creatMapKAZ() {
        HashMap<Integer, Integer> kaz = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        kaz.put(1241	, 0);
        kaz.put(1110	, 1);
        kaz.put(1187	, 2);
        kaz.put(1171	, 3);
        kaz.put(1199	, 4);
        kaz.put(1201	, 5);
        kaz.put(1179	, 6);
        kaz.put(1257	, 7);
        kaz.put(1211	, 8);
        kaz.put(1079	, 9);
        kaz.put(1093	, 10);
        kaz.put(1081	, 11);
        kaz.put(1094	, 12);
        kaz.put(1091	, 13);
        kaz.put(1082	, 14);
        kaz.put(1077	, 15);
        kaz.put(1085	, 16);
        kaz.put(1075	, 17);
        kaz.put(1096	, 18);
        kaz.put(1097	, 19);
        kaz.put(1078	, 20);
        kaz.put(1101	, 21);
        kaz.put(1092	, 22);
        kaz.put(1099	, 23);
        kaz.put(1074	, 24);
        kaz.put(1072	, 25);
        kaz.put(1087	, 26);
        kaz.put(1088	, 27);
        kaz.put(1086	, 28);
        kaz.put(1083	, 29);
        kaz.put(1076	, 30);
        kaz.put(1102	, 31);
        kaz.put(1103	, 32);
        kaz.put(1095	, 33);
        kaz.put(1089	, 34);
        kaz.put(1084	, 35);
        kaz.put(1080	, 36);
        kaz.put(1090	, 37);
        kaz.put(1100	, 38);
        kaz.put(1073	, 39);
        build_common(kaz);
        return kaz;
    }

    /**
     * Matches creatMapRUS index for index except at 11, 29, 30 and 32, where other code points
     * take the slot (for example 1110 at 11 instead of 1099). The ten codes go to 33 to 42.
     */
    @Override
    public HashMap<Integer, Integer> creatMapUKR() {
        HashMap<Integer, Integer> ukr = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        ukr.put(1081	, 0);
        ukr.put(1094	, 1);
        ukr.put(1091	, 2);
        ukr.put(1082	, 3);
        ukr.put(1077	, 4);
        ukr.put(1085	, 5);
        ukr.put(1075	, 6);
        ukr.put(1096	, 7);
        ukr.put(1097	, 8);
        ukr.put(1079	, 9);
        ukr.put(1092	, 10);
        ukr.put(1110	, 11);
        ukr.put(1074	, 12);
        ukr.put(1072	, 13);
        ukr.put(1087	, 14);
        ukr.put(1088	, 15);
        ukr.put(1086	, 16);
        ukr.put(1083	, 17);
        ukr.put(1076	, 18);
        ukr.put(1078	, 19);
        ukr.put(1103	, 20);
        ukr.put(1095	, 21);
        ukr.put(1089	, 22);
        ukr.put(1084	, 23);
        ukr.put(1080	, 24);
        ukr.put(1090	, 25);
        ukr.put(1100	, 26);
        ukr.put(1073	, 27);
        ukr.put(1102	, 28);
        ukr.put(1169	, 29);
        ukr.put(1108	, 30);
        ukr.put(1093	, 31);
        ukr.put(1111	, 32);
        build_common(ukr);
        return ukr;
    }

    /**
     * 39 code points numbered 0 to 38, so build_common places the ten codes at 39 to 48.
     */
    @Override
    public HashMap<Integer, Integer> creatMapARM() {
        HashMap<Integer, Integer> arm = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        arm.put(1383	, 0);
        arm.put(1385	, 1);
        arm.put(1411	, 2);
        arm.put(1393	, 3);
        arm.put(1403	, 4);
        arm.put(1415	, 5);
        arm.put(1408	, 6);
        arm.put(1401	, 7);
        arm.put(1395	, 8);
        arm.put(1386	, 9);
        arm.put(1399	, 10);
        arm.put(1412	, 11);
        arm.put(1400	, 12);
        arm.put(1381	, 13);
        arm.put(1404	, 14);
        arm.put(1407	, 15);
        arm.put(1384	, 16);
        arm.put(1410	, 17);
        arm.put(1387	, 18);
        arm.put(1413	, 19);
        arm.put(1402	, 20);
        arm.put(1377	, 21);
        arm.put(1405	, 22);
        arm.put(1380	, 23);
        arm.put(1414	, 24);
        arm.put(1379	, 25);
        arm.put(1392	, 26);
        arm.put(1397	, 27);
        arm.put(1391	, 28);
        arm.put(1388	, 29);
        arm.put(1389	, 30);
        arm.put(1382	, 31);
        arm.put(1394	, 32);
        arm.put(1409	, 33);
        arm.put(1406	, 34);
        arm.put(1378	, 35);
        arm.put(1398	, 36);
        arm.put(1396	, 37);
        arm.put(1390	, 38);
        build_common(arm);
        return arm;
    }

    /**
     * ENG's letters plus code point 241 at index 19, which pushes 'z' to 'm' up by one to 20 to
     * 26. With 27 letters the ten codes start at 27.
     */
    @Override
    public HashMap<Integer, Integer> creatMapCAT() {
        HashMap<Integer, Integer> cat = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        cat.put((int)'q'	, 0);
        cat.put((int)'w'	, 1);
        cat.put((int)'e'	, 2);
        cat.put((int)'r'	, 3);
        cat.put((int)'t'	, 4);
        cat.put((int)'y'	, 5);
        cat.put((int)'u'	, 6);
        cat.put((int)'i'	, 7);
        cat.put((int)'o'	, 8);
        cat.put((int)'p'	, 9);
        cat.put((int)'a'	, 10);
        cat.put((int)'s'	, 11);
        cat.put((int)'d'	, 12);
        cat.put((int)'f'	, 13);
        cat.put((int)'g'	, 14);
        cat.put((int)'h'	, 15);
        cat.put((int)'j'	, 16);
        cat.put((int)'k'	, 17);
        cat.put((int)'l'	, 18);
        // A plain int here, unlike the char literals around it. The key is the same whichever way
        // it is written.
        cat.put(241	, 19);
        cat.put((int)'z'	, 20);
        cat.put((int)'x'	, 21);
        cat.put((int)'c'	, 22);
        cat.put((int)'v'	, 23);
        cat.put((int)'b'	, 24);
        cat.put((int)'n'	, 25);
        cat.put((int)'m'	, 26);
        build_common(cat);
        return cat;
    }

    /**
     * 28 code points numbered 0 to 27. Some keys are shared with creatMapARA at other indices, for
     * example 1589 is 0 here and 1 in ARA. The ten codes go to 28 to 35 plus two more, 28 to 37.
     */
    @Override
    public HashMap<Integer, Integer> creatMapFAR() {
        HashMap<Integer, Integer> far = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        far.put(1589, 0);
        far.put(1602, 1);
        far.put(1601, 2);
        far.put(1594, 3);
        far.put(1593, 4);
        far.put(1607, 5);
        far.put(1582, 6);
        far.put(1581, 7);
        far.put(1580, 8);
        far.put(1670, 9);
        far.put(1588, 10);
        far.put(1587, 11);
        far.put(1740, 12);
        far.put(1576, 13);
        far.put(1604, 14);
        far.put(1575, 15);
        far.put(1578, 16);
        far.put(1606, 17);
        far.put(1605, 18);
        far.put(1705, 19);
        far.put(1591, 20);
        far.put(1586, 21);
        far.put(1585, 22);
        far.put(1584, 23);
        far.put(1583, 24);
        far.put(1662, 25);
        far.put(1608, 26);
        far.put(1711, 27);

        build_common(far);
        return far;
    }
    @Override
    public HashMap<Integer, Integer> creatMapTHA() {
        HashMap<Integer, Integer> tha = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        // Hex literals are just int code points. This first block numbers 43 distinct keys 0 to
        // 42.
        tha.put(0xE45	, 0);
        tha.put(0xE46	, 1);
        tha.put(0xE20	, 2);
        tha.put(0xE16	, 3);
        tha.put(0xE38	, 4);
        tha.put(0xE36	, 5);
        tha.put(0xE04	, 6);
        tha.put(0xE15	, 7);
        tha.put(0xE08	, 8);
        tha.put(0xE02	, 9);
        tha.put(0xE0A	, 10);
        tha.put(0xE44	, 11);
        tha.put(0xE33	, 12);
        tha.put(0xE1E	, 13);
        tha.put(0xE30	, 14);
        tha.put(0xE31	, 15);
        tha.put(0xE35	, 16);
        tha.put(0xE23	, 17);
        tha.put(0xE19	, 18);
        tha.put(0xE22	, 19);
        tha.put(0xE1A	, 20);
        tha.put(0xE25	, 21);
        tha.put(0xE1F	, 22);
        tha.put(0xE2B	, 23);
        tha.put(0xE01	, 24);
        tha.put(0xE14	, 25);
        tha.put(0xE40	, 26);
        tha.put(0xE49	, 27);
        tha.put(0xE48	, 28);
        tha.put(0xE32	, 29);
        tha.put(0xE2A	, 30);
        tha.put(0xE27	, 31);
        tha.put(0xE07	, 32);
        tha.put(0xE1B	, 33);
        tha.put(0xE41	, 34);
        tha.put(0xE2D	, 35);
        tha.put(0xE34	, 36);
        tha.put(0xE37	, 37);
        tha.put(0xE17	, 38);
        tha.put(0xE21	, 39);
        tha.put(0xE43	, 40);
        tha.put(0xE1C	, 41);
        tha.put(0xE1D	, 42);

        // A second set of 38 different keys reuses indices 0 to 37, so each of these indices is
        // reached from two codes. For example 0xE45 and 0xE51 both give 0. None of these keys
        // repeats one from the first block, so no earlier entry is overwritten.
        tha.put(0xE51	, 0);
        tha.put(0xE52	, 1);
        tha.put(0xE53	, 2);
        tha.put(0xE54	, 3);
        tha.put(0xE39	, 4);
        tha.put(0xE55	, 5);
        tha.put(0xE56	, 6);
        tha.put(0xE57	, 7);
        tha.put(0xE58	, 8);
        tha.put(0xE59	, 9);
        tha.put(0xE50	, 10);
        tha.put(0xE24	, 11);
        tha.put(0xE0E	, 12);
        tha.put(0xE11	, 13);
        tha.put(0xE18	, 14);
        tha.put(0xE4D	, 15);
        tha.put(0xE4A	, 16);
        tha.put(0xE13	, 17);
        tha.put(0xE2F	, 18);
        tha.put(0xE0D	, 19);
        tha.put(0xE10	, 20);
        tha.put(0xE2C	, 21);
        tha.put(0xE09	, 22);
        tha.put(0xE06	, 23);
        tha.put(0xE0F	, 24);
        tha.put(0xE42	, 25);
        tha.put(0xE0C	, 26);
        tha.put(0xE47	, 27);
        tha.put(0xE4B	, 28);
        tha.put(0xE29	, 29);
        tha.put(0xE28	, 30);
        tha.put(0xE0B	, 31);
        tha.put(0xE12	, 32);
        tha.put(0xE3F	, 33);
        tha.put(0xE2E	, 34);
        tha.put(0xE4C	, 35);
        tha.put(0xE3A	, 36);
        tha.put(0xE26	, 37);
        // The map now holds 81 entries, so build_common numbers the ten codes 81 to 90 rather than
        // 43 to 52. This leaves a gap after the highest letter index, 42.
        build_common(tha);
        return  tha;
    }
}
