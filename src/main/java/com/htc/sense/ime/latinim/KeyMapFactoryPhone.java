/*
 * Builds, for each layout, a new HashMap from a character's code point to the index of the key
 * that types it. Each public creatMap method first puts its own letter keys in row order, numbered
 * from 0 upward, and then calls build_common. build_common numbers the digits from the map's
 * current entry count and gives fixed indices to backspace, space, enter and one shared
 * punctuation key. The class keeps no instance state, so every call returns an independent map
 * that the caller owns. Because digit indices come from the map's size, the letter entries must be
 * complete and free of duplicate keys before build_common runs.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.latinim.Intf.IKeyMapFactory;

import java.util.HashMap;

/**
 * Each creatMap method allocates a fresh map on every call, so a caller may change its result
 * without affecting later calls or other layouts.
 */
public class KeyMapFactoryPhone implements IKeyMapFactory {

    /**
     * This is only a sizing hint for new HashMap. With the default 0.75 load factor, a capacity of
     * 40 becomes a 64-slot table that holds 48 entries before growing. Every map here ends larger:
     * creatMapGRC, the smallest, has 25 letters plus 26 common entries, which is 51. The maps
     * therefore grow on their own, and this number sets no limit on their content.
     */
    private static final int SIZE_HASHMAP_INIT_CAPACITY = 40;

    // Digits take the key indices right after the letters; backspace, space, enter and punctuation use fixed slots.
    private void build_common(HashMap<Integer, Integer> map_in) {
        // size is read before anything is added here, so it equals the number of letter entries
        // the caller put in. For creatMapENG that is 26, and the digits get 26..35. Calling this
        // twice, or putting extra keys in before the call, would shift every digit index.
        int size = map_in.size();

        // Keys are the code points '0' (48) through '9' (57), and values run from size to size+9.
        // The largest start among these maps is 81, in creatMapTHA, so digits reach at most 90 and
        // stay below the fixed slots 102 to 105.
        for ( int i = 0 ; i < 10 ; i++) {
            map_in.put(i + (int)'0', i + size);
        }

        // These puts come after the letters, so a letter entry with the same code point would be
        // overwritten. None of the letter sets here uses backspace, space or newline.
        map_in.put((int)'\b', 103);
        map_in.put((int)' ', 104);
        map_in.put((int)'\n', 105);

        // All thirteen punctuation characters share index 102, so a key index cannot tell which of
        // them was typed; the map only goes from character to key. The two given in hex, 0x60C and
        // 0x61F, land on 102 as well.
        map_in.put((int)',', 102);
        map_in.put((int)'.', 102);
        map_in.put((int)';', 102);
        map_in.put((int)'!', 102);
        map_in.put((int)'?', 102);
        map_in.put((int)'-', 102);
        map_in.put((int)'\'', 102);
        map_in.put(0x60C, 102);
        map_in.put(0x61F, 102);
        map_in.put((int)':', 102);
        map_in.put((int)'/', 102);
        map_in.put((int)'(', 102);
        map_in.put((int)')', 102);
    }


    /**
     * Letters follow three rows of 10, 9 and 7 keys numbered left to right: q..p take 0..9, a..l
     * take 10..18 and z..m take 19..25. Only lowercase code points are keys, so HashMap.get on an
     * uppercase letter returns null.
     */
    @Override
    public HashMap<Integer, Integer> creatMapENG() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'q', 0);
        map.put((int)'w', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'y', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put((int)'a', 10);
        map.put((int)'s', 11);
        map.put((int)'d', 12);
        map.put((int)'f', 13);
        map.put((int)'g', 14);
        map.put((int)'h', 15);
        map.put((int)'j', 16);
        map.put((int)'k', 17);
        map.put((int)'l', 18);
        map.put((int)'z', 19);
        map.put((int)'x', 20);
        map.put((int)'c', 21);
        map.put((int)'v', 22);
        map.put((int)'b', 23);
        map.put((int)'n', 24);
        map.put((int)'m', 25);

        // This call must come after the 26 letters: build_common reads size 26 here, which gives
        // '0' index 26 and '9' index 35.
        build_common(map);
        return map;
    }

    /**
     * Uses the same grid as creatMapENG, except that z and y trade places (z at 5, y at 19). With
     * 26 letters, the digits still start at 26.
     */
    @Override
    public HashMap<Integer, Integer> creatMapGER() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'q', 0);
        map.put((int)'w', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'z', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put((int)'a', 10);
        map.put((int)'s', 11);
        map.put((int)'d', 12);
        map.put((int)'f', 13);
        map.put((int)'g', 14);
        map.put((int)'h', 15);
        map.put((int)'j', 16);
        map.put((int)'k', 17);
        map.put((int)'l', 18);
        map.put((int)'y', 19);
        map.put((int)'x', 20);
        map.put((int)'c', 21);
        map.put((int)'v', 22);
        map.put((int)'b', 23);
        map.put((int)'n', 24);
        map.put((int)'m', 25);

        build_common(map);

        return map;
    }

    /**
     * Uses the same 26-key grid as creatMapENG, with a and q swapped (0 and 10) and z and w
     * swapped (1 and 19). Digits therefore still run 26..35.
     */
    @Override
    public HashMap<Integer, Integer> creatMapFRA() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'a', 0);
        map.put((int)'z', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'y', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put((int)'q', 10);
        map.put((int)'s', 11);
        map.put((int)'d', 12);
        map.put((int)'f', 13);
        map.put((int)'g', 14);
        map.put((int)'h', 15);
        map.put((int)'j', 16);
        map.put((int)'k', 17);
        map.put((int)'l', 18);
        map.put((int)'w', 19);
        map.put((int)'x', 20);
        map.put((int)'c', 21);
        map.put((int)'v', 22);
        map.put((int)'b', 23);
        map.put((int)'n', 24);
        map.put((int)'m', 25);

        build_common(map);
        return map;
    }

    /**
     * 25 entries fill indices 0..24, one fewer than creatMapENG, so build_common starts the digits
     * at 25 and puts '9' at 34. The keys are char literals cast to int, so each is the literal's
     * code point.
     */
    @Override
    public HashMap<Integer, Integer> creatMapGRC() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'ς', 0);
        map.put((int)'ε', 1);
        map.put((int)'ρ', 2);
        map.put((int)'τ', 3);
        map.put((int)'υ', 4);
        map.put((int)'θ', 5);
        map.put((int)'ι', 6);
        map.put((int)'ο', 7);
        map.put((int)'π', 8);
        map.put((int)'α', 9);
        map.put((int)'σ', 10);
        map.put((int)'δ', 11);
        map.put((int)'φ', 12);
        map.put((int)'γ', 13);
        map.put((int)'η', 14);
        map.put((int)'ξ', 15);
        map.put((int)'κ', 16);
        map.put((int)'λ', 17);
        map.put((int)'ζ', 18);
        map.put((int)'χ', 19);
        map.put((int)'ψ', 20);
        map.put((int)'ω', 21);
        map.put((int)'β', 22);
        map.put((int)'ν', 23);
        map.put((int)'μ', 24);
        build_common(map);
        return map;
    }

    /**
     * Rows grow to 11, 11 and 7 keys. 0x00E5 joins the first row at 10, and 0x00E6 and 0x00F8 end
     * the second row at 20 and 21, which pushes z..m to 22..28. With 29 entries, the digits run
     * 29..38.
     */
    @Override
    public HashMap<Integer, Integer> creatMapDAN() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'q', 0);
        map.put((int)'w', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'y', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put(0x00E5, 10);
        map.put((int)'a', 11);
        map.put((int)'s', 12);
        map.put((int)'d', 13);
        map.put((int)'f', 14);
        map.put((int)'g', 15);
        map.put((int)'h', 16);
        map.put((int)'j', 17);
        map.put((int)'k', 18);
        map.put((int)'l', 19);
        map.put(0x00E6, 20);
        map.put(0x00F8, 21);
        map.put((int)'z', 22);
        map.put((int)'x', 23);
        map.put((int)'c', 24);
        map.put((int)'v', 25);
        map.put((int)'b', 26);
        map.put((int)'n', 27);
        map.put((int)'m', 28);

        build_common(map);
        return map;
    }

    /**
     * Uses the same 29-slot grid as creatMapDAN; only the code points at 20 and 21 differ (0x00F6
     * and 0x00E4). The digit indices are therefore also 29..38.
     */
    @Override
    public HashMap<Integer, Integer> creatMapSWE() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'q', 0);
        map.put((int)'w', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'y', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put(0x00E5, 10);
        map.put((int)'a', 11);
        map.put((int)'s', 12);
        map.put((int)'d', 13);
        map.put((int)'f', 14);
        map.put((int)'g', 15);
        map.put((int)'h', 16);
        map.put((int)'j', 17);
        map.put((int)'k', 18);
        map.put((int)'l', 19);
        map.put(0x00F6, 20);
        map.put(0x00E4, 21);
        map.put((int)'z', 22);
        map.put((int)'x', 23);
        map.put((int)'c', 24);
        map.put((int)'v', 25);
        map.put((int)'b', 26);
        map.put((int)'n', 27);
        map.put((int)'m', 28);
        build_common(map);
        return map;
    }

    /**
     * Uses exactly the creatMapDAN code points, but the two at the end of the second row are in
     * the other order: 0x00F8 at 20 and 0x00E6 at 21.
     */
    @Override
    public HashMap<Integer, Integer> creatMapNOR() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'q', 0);
        map.put((int)'w', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'y', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put(0x00E5, 10);
        map.put((int)'a', 11);
        map.put((int)'s', 12);
        map.put((int)'d', 13);
        map.put((int)'f', 14);
        map.put((int)'g', 15);
        map.put((int)'h', 16);
        map.put((int)'j', 17);
        map.put((int)'k', 18);
        map.put((int)'l', 19);
        map.put(0x00F8, 20);
        map.put(0x00E6, 21);
        map.put((int)'z', 22);
        map.put((int)'x', 23);
        map.put((int)'c', 24);
        map.put((int)'v', 25);
        map.put((int)'b', 26);
        map.put((int)'n', 27);
        map.put((int)'m', 28);

        build_common(map);
        return map;
    }

    /**
     * 33 code points fill indices 0..32, so build_common puts '0' at 33 and '9' at 42.
     */
    @Override
    public HashMap<Integer, Integer> creatMapRUS() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0439, 0);
        map.put(0x0446, 1);
        map.put(0x0443, 2);
        map.put(0x043A, 3);
        map.put(0x0435, 4);
        map.put(0x043D, 5);
        map.put(0x0433, 6);
        map.put(0x0448, 7);
        map.put(0x0449, 8);
        map.put(0x0437, 9);
        map.put(0x0444, 10);
        map.put(0x044B, 11);
        map.put(0x0432, 12);
        map.put(0x0430, 13);
        map.put(0x043F, 14);
        map.put(0x0440, 15);
        map.put(0x043E, 16);
        map.put(0x043B, 17);
        map.put(0x0434, 18);
        map.put(0x0436, 19);
        map.put(0x044F, 20);
        map.put(0x0447, 21);
        map.put(0x0441, 22);
        map.put(0x043C, 23);
        map.put(0x0438, 24);
        map.put(0x0442, 25);
        map.put(0x044C, 26);
        map.put(0x0431, 27);
        map.put(0x044E, 28);
        map.put(0x0451, 29);
        map.put(0x044D, 30);
        map.put(0x0445, 31);
        map.put(0x044A, 32);

        build_common(map);
        return map;
    }

    /**
     * Also has 33 entries at 0..32, but in a different order from creatMapRUS and with 0x045D at
     * 29. The digits again land on 33..42.
     */
    @Override
    public HashMap<Integer, Integer> creatMapBUL() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x044B, 0);
        map.put(0x0443, 1);
        map.put(0x0435, 2);
        map.put(0x0438, 3);
        map.put(0x0448, 4);
        map.put(0x0449, 5);
        map.put(0x043A, 6);
        map.put(0x0441, 7);
        map.put(0x0434, 8);
        map.put(0x0437, 9);
        map.put(0x044C, 10);
        map.put(0x044F, 11);
        map.put(0x0430, 12);
        map.put(0x043E, 13);
        map.put(0x0436, 14);
        map.put(0x0433, 15);
        map.put(0x0442, 16);
        map.put(0x043D, 17);
        map.put(0x0432, 18);
        map.put(0x043C, 19);
        map.put(0x044E, 20);
        map.put(0x0439, 21);
        map.put(0x044A, 22);
        map.put(0x044D, 23);
        map.put(0x0444, 24);
        map.put(0x0445, 25);
        map.put(0x043F, 26);
        map.put(0x0440, 27);
        map.put(0x043B, 28);
        map.put(0x045D, 29);
        map.put(0x0446, 30);
        map.put(0x0447, 31);
        map.put(0x0431, 32);
        build_common(map);
        return map;
    }

    /**
     * Delegates to the private builder, so this result follows creatMapRUS_HW_VISION rather than
     * creatMapRUS.
     */
    @Override
    public HashMap<Integer, Integer> creatMapRUS_HW() {
        return creatMapRUS_HW_VISION();
    }

    /**
     * Matches creatMapRUS for indices 0..30 but leaves out the two entries creatMapRUS puts at 31
     * and 32 (0x0445 and 0x044A). With only 31 entries, the digits here start at 31 instead of 33.
     * The two maps therefore give different indices for the same digit: '5' is 36 here and 38 in
     * creatMapRUS.
     */
    private HashMap<Integer, Integer> creatMapRUS_HW_VISION() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0439, 0);
        map.put(0x0446, 1);
        map.put(0x0443, 2);
        map.put(0x043A, 3);
        map.put(0x0435, 4);
        map.put(0x043D, 5);
        map.put(0x0433, 6);
        map.put(0x0448, 7);
        map.put(0x0449, 8);
        map.put(0x0437, 9);
        map.put(0x0444, 10);
        map.put(0x044B, 11);
        map.put(0x0432, 12);
        map.put(0x0430, 13);
        map.put(0x043F, 14);
        map.put(0x0440, 15);
        map.put(0x043E, 16);
        map.put(0x043B, 17);
        map.put(0x0434, 18);
        map.put(0x0436, 19);
        map.put(0x044F, 20);
        map.put(0x0447, 21);
        map.put(0x0441, 22);
        map.put(0x043C, 23);
        map.put(0x0438, 24);
        map.put(0x0442, 25);
        map.put(0x044C, 26);
        map.put(0x0431, 27);
        map.put(0x044E, 28);
        map.put(0x0451, 29);
        map.put(0x044D, 30);

        build_common(map);
        return map;
    }

    /**
     * 29 code points fill indices 0..28, so the digits land on 29..38.
     */
    @Override
    public HashMap<Integer, Integer> creatMapARA() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0636, 0);
        map.put(0x0635, 1);
        map.put(0x0642, 2);
        map.put(0x0641, 3);
        map.put(0x063A, 4);
        map.put(0x0639, 5);
        map.put(0x0647, 6);
        map.put(0x062E, 7);
        map.put(0x062D, 8);
        map.put(0x062C, 9);
        map.put(0x0634, 10);
        map.put(0x0633, 11);
        map.put(0x064A, 12);
        map.put(0x0628, 13);
        map.put(0x0644, 14);
        map.put(0x0627, 15);
        map.put(0x062A, 16);
        map.put(0x0646, 17);
        map.put(0x0645, 18);
        map.put(0x0643, 19);
        map.put(0x0638, 20);
        map.put(0x0637, 21);
        map.put(0x0630, 22);
        map.put(0x062F, 23);
        map.put(0x0632, 24);
        map.put(0x0631, 25);
        map.put(0x0648, 26);
        map.put(0x0629, 27);
        map.put(0x062B, 28);

        build_common(map);
        return map;
    }

    /**
     * 27 code points fill 0..26, and the digits follow at 27..36.
     */
    @Override
    public HashMap<Integer, Integer> creatMapHEB() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x05E3, 0);
        map.put(0x05E5, 1);
        map.put(0x05E7, 2);
        map.put(0x05E8, 3);
        map.put(0x05D0, 4);
        map.put(0x05D8, 5);
        map.put(0x05D5, 6);
        map.put(0x05DF, 7);
        map.put(0x05DD, 8);
        map.put(0x05E4, 9);
        map.put(0x05E9, 10);
        map.put(0x05D3, 11);
        map.put(0x05D2, 12);
        map.put(0x05DB, 13);
        map.put(0x05E2, 14);
        map.put(0x05D9, 15);
        map.put(0x05D7, 16);
        map.put(0x05DC, 17);
        map.put(0x05DA, 18);
        map.put(0x05D6, 19);
        map.put(0x05E1, 20);
        map.put(0x05D1, 21);
        map.put(0x05D4, 22);
        map.put(0x05E0, 23);
        map.put(0x05DE, 24);
        map.put(0x05E6, 25);
        map.put(0x05EA, 26);

        build_common(map);
        return map;
    }

    /**
     * This is the largest single-layer set: 40 code points at 0..39. The digits take 40..49, and
     * the finished map holds 66 entries.
     */
    @Override
    public HashMap<Integer, Integer> creatMapKAZ() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x04D9, 0);
        map.put(0x0456, 1);
        map.put(0x04A3, 2);
        map.put(0x0493, 3);
        map.put(0x04AF, 4);
        map.put(0x04B1, 5);
        map.put(0x049B, 6);
        map.put(0x04E9, 7);
        map.put(0x04BB, 8);
        map.put(0x0437, 9);
        map.put(0x0445, 10);
        map.put(0x0439, 11);
        map.put(0x0446, 12);
        map.put(0x0443, 13);
        map.put(0x043A, 14);
        map.put(0x0435, 15);
        map.put(0x043D, 16);
        map.put(0x0433, 17);
        map.put(0x0448, 18);
        map.put(0x0449, 19);
        map.put(0x0436, 20);
        map.put(0x044D, 21);
        map.put(0x0444, 22);
        map.put(0x044B, 23);
        map.put(0x0432, 24);
        map.put(0x0430, 25);
        map.put(0x043F, 26);
        map.put(0x0440, 27);
        map.put(0x043E, 28);
        map.put(0x043B, 29);
        map.put(0x0434, 30);
        map.put(0x044E, 31);
        map.put(0x044F, 32);
        map.put(0x0447, 33);
        map.put(0x0441, 34);
        map.put(0x043C, 35);
        map.put(0x0438, 36);
        map.put(0x0442, 37);
        map.put(0x044C, 38);
        map.put(0x0431, 39);

        build_common(map);
        return map;
    }

    /**
     * Shares most positions with creatMapRUS, but 11 holds 0x0456 instead of 0x044B, and 29, 30
     * and 32 hold other code points. It still has 33 entries, so the digits are 33..42.
     */
    @Override
    public HashMap<Integer, Integer> creatMapUKR() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0439, 0);
        map.put(0x0446, 1);
        map.put(0x0443, 2);
        map.put(0x043A, 3);
        map.put(0x0435, 4);
        map.put(0x043D, 5);
        map.put(0x0433, 6);
        map.put(0x0448, 7);
        map.put(0x0449, 8);
        map.put(0x0437, 9);
        map.put(0x0444, 10);
        map.put(0x0456, 11);
        map.put(0x0432, 12);
        map.put(0x0430, 13);
        map.put(0x043F, 14);
        map.put(0x0440, 15);
        map.put(0x043E, 16);
        map.put(0x043B, 17);
        map.put(0x0434, 18);
        map.put(0x0436, 19);
        map.put(0x044F, 20);
        map.put(0x0447, 21);
        map.put(0x0441, 22);
        map.put(0x043C, 23);
        map.put(0x0438, 24);
        map.put(0x0442, 25);
        map.put(0x044C, 26);
        map.put(0x0431, 27);
        map.put(0x044E, 28);
        map.put(0x0491, 29);
        map.put(0x0454, 30);
        map.put(0x0445, 31);
        map.put(0x0457, 32);
        build_common(map);
        return map;
    }

    /**
     * 39 code points fill 0..38, so the digits start at 39 and end at 48.
     */
    @Override
    public HashMap<Integer, Integer> creatMapARM() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0567, 0);
        map.put(0x0569, 1);
        map.put(0x0583, 2);
        map.put(0x0571, 3);
        map.put(0x057B, 4);
        map.put(0x0587, 5);
        map.put(0x0580, 6);
        map.put(0x0579, 7);
        map.put(0x0573, 8);
        map.put(0x056A, 9);
        map.put(0x0577, 10);
        map.put(0x0584, 11);
        map.put(0x0578, 12);
        map.put(0x0565, 13);
        map.put(0x057C, 14);
        map.put(0x057F, 15);
        map.put(0x0568, 16);
        map.put(0x0582, 17);
        map.put(0x056B, 18);
        map.put(0x0585, 19);
        map.put(0x057A, 20);
        map.put(0x0561, 21);
        map.put(0x057D, 22);
        map.put(0x0564, 23);
        map.put(0x0586, 24);
        map.put(0x0563, 25);
        map.put(0x0570, 26);
        map.put(0x0575, 27);
        map.put(0x056F, 28);
        map.put(0x056C, 29);
        map.put(0x056D, 30);
        map.put(0x0566, 31);
        map.put(0x0572, 32);
        map.put(0x0581, 33);
        map.put(0x057E, 34);
        map.put(0x0562, 35);
        map.put(0x0576, 36);
        map.put(0x0574, 37);
        map.put(0x056E, 38);

        build_common(map);
        return map;
    }

    /**
     * Follows creatMapENG but puts 0x00F1 at 19, right after l, which shifts z..m up by one to
     * 20..26. With 27 entries, the digits run 27..36.
     */
    @Override
    public HashMap<Integer, Integer> creatMapCAT() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put((int)'q', 0);
        map.put((int)'w', 1);
        map.put((int)'e', 2);
        map.put((int)'r', 3);
        map.put((int)'t', 4);
        map.put((int)'y', 5);
        map.put((int)'u', 6);
        map.put((int)'i', 7);
        map.put((int)'o', 8);
        map.put((int)'p', 9);
        map.put((int)'a', 10);
        map.put((int)'s', 11);
        map.put((int)'d', 12);
        map.put((int)'f', 13);
        map.put((int)'g', 14);
        map.put((int)'h', 15);
        map.put((int)'j', 16);
        map.put((int)'k', 17);
        map.put((int)'l', 18);
        map.put(0x00F1, 19);
        map.put((int)'z', 20);
        map.put((int)'x', 21);
        map.put((int)'c', 22);
        map.put((int)'v', 23);
        map.put((int)'b', 24);
        map.put((int)'n', 25);
        map.put((int)'m', 26);

        build_common(map);
        return map;
    }

    /**
     * 28 code points fill 0..27, so the digits take 28..37. Several of these keys also appear in
     * creatMapARA but at other indices; for example, 0x0635 is 0 here and 1 there. Each method
     * builds its own map, so the two never interfere.
     */
    @Override
    public HashMap<Integer, Integer> creatMapFAR() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0635, 0);
        map.put(0x0642, 1);
        map.put(0x0641, 2);
        map.put(0x063A, 3);
        map.put(0x0639, 4);
        map.put(0x0647, 5);
        map.put(0x062E, 6);
        map.put(0x062D, 7);
        map.put(0x062C, 8);
        map.put(0x0686, 9);
        map.put(0x0634, 10);
        map.put(0x0633, 11);
        map.put(0x06CC, 12);
        map.put(0x0628, 13);
        map.put(0x0644, 14);
        map.put(0x0627, 15);
        map.put(0x062A, 16);
        map.put(0x0646, 17);
        map.put(0x0645, 18);
        map.put(0x06A9, 19);
        map.put(0x0637, 20);
        map.put(0x0632, 21);
        map.put(0x0631, 22);
        map.put(0x0630, 23);
        map.put(0x062F, 24);
        map.put(0x067E, 25);
        map.put(0x0648, 26);
        map.put(0x06AF, 27);
        build_common(map);
        return map;
    }

    /**
     * Fills indices 0..42 with one set of code points, then maps a second set onto 0..37 of the
     * same indices. Most key indices are therefore reached from two characters, while 38..42 each
     * have one. No second-layer code point repeats a first-layer one, so no put overwrites
     * another.
     */
    @Override
    public HashMap<Integer, Integer> creatMapTHA() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(SIZE_HASHMAP_INIT_CAPACITY);
        map.put(0x0E45, 0);
        map.put(0x0E46, 1);
        map.put(0x0E20, 2);
        map.put(0x0E16, 3);
        map.put(0x0E38, 4);
        map.put(0x0E36, 5);
        map.put(0x0E04, 6);
        map.put(0x0E15, 7);
        map.put(0x0E08, 8);
        map.put(0x0E02, 9);
        map.put(0x0E0A, 10);
        map.put(0x0E44, 11);
        map.put(0x0E33, 12);
        map.put(0x0E1E, 13);
        map.put(0x0E30, 14);
        map.put(0x0E31, 15);
        map.put(0x0E35, 16);
        map.put(0x0E23, 17);
        map.put(0x0E19, 18);
        map.put(0x0E22, 19);
        map.put(0x0E1A, 20);
        map.put(0x0E25, 21);
        map.put(0x0E1F, 22);
        map.put(0x0E2B, 23);
        map.put(0x0E01, 24);
        map.put(0x0E14, 25);
        map.put(0x0E40, 26);
        map.put(0x0E49, 27);
        map.put(0x0E48, 28);
        map.put(0x0E32, 29);
        map.put(0x0E2A, 30);
        map.put(0x0E27, 31);
        map.put(0x0E07, 32);
        map.put(0x0E1B, 33);
        map.put(0x0E41, 34);
        map.put(0x0E2D, 35);
        map.put(0x0E34, 36);
        map.put(0x0E37, 37);
        map.put(0x0E17, 38);
        map.put(0x0E21, 39);
        map.put(0x0E43, 40);
        map.put(0x0E1C, 41);
        map.put(0x0E1D, 42);
        // Second character layer, mapped onto the same key positions.
        map.put(0x0E51, 0);
        map.put(0x0E52, 1);
        map.put(0x0E53, 2);
        map.put(0x0E54, 3);
        map.put(0x0E39, 4);
        map.put(0x0E55, 5);
        map.put(0x0E56, 6);
        map.put(0x0E57, 7);
        map.put(0x0E58, 8);
        map.put(0x0E59, 9);
        map.put(0x0E50, 10);
        map.put(0x0E24, 11);
        map.put(0x0E0E, 12);
        map.put(0x0E11, 13);
        map.put(0x0E18, 14);
        map.put(0x0E4D, 15);
        map.put(0x0E4A, 16);
        map.put(0x0E13, 17);
        map.put(0x0E2F, 18);
        map.put(0x0E0D, 19);
        map.put(0x0E10, 20);
        map.put(0x0E2C, 21);
        map.put(0x0E09, 22);
        map.put(0x0E06, 23);
        map.put(0x0E0F, 24);
        map.put(0x0E42, 25);
        map.put(0x0E0C, 26);
        map.put(0x0E47, 27);
        map.put(0x0E4B, 28);
        map.put(0x0E29, 29);
        map.put(0x0E28, 30);
        map.put(0x0E0B, 31);
        map.put(0x0E12, 32);
        map.put(0x0E3F, 33);
        map.put(0x0E2E, 34);
        map.put(0x0E4C, 35);
        map.put(0x0E3A, 36);
        map.put(0x0E26, 37);
        // At this point size is 43 + 38 = 81, the count of distinct keys, not the highest index
        // plus one. The digits therefore get 81..90 rather than following index 42.
        build_common(map);
        return map;
    }
}
