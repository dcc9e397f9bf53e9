/*
 * Declares one method per three-letter language tag, each returning a HashMap from Integer keys to
 * Integer values; RUS also has a second variant, RUS_HW.
 */
package com.htc.sense.ime.latinim.Intf;

import java.util.HashMap;

public interface IKeyMapFactory {
    /**
     * The interface fixes only the Integer-to-Integer shape; what each entry maps to is left to
     * implementers.
     */
    HashMap<Integer,Integer> creatMapARA();
    HashMap<Integer,Integer> creatMapARM();
    HashMap<Integer,Integer> creatMapBUL();
    HashMap<Integer,Integer> creatMapCAT();
    HashMap<Integer,Integer> creatMapDAN();
    HashMap<Integer,Integer> creatMapENG();
    HashMap<Integer,Integer> creatMapFAR();
    HashMap<Integer,Integer> creatMapFRA();
    HashMap<Integer,Integer> creatMapGER();
    HashMap<Integer,Integer> creatMapGRC();
    HashMap<Integer,Integer> creatMapHEB();
    HashMap<Integer,Integer> creatMapKAZ();
    HashMap<Integer,Integer> creatMapNOR();
    HashMap<Integer,Integer> creatMapRUS();
    HashMap<Integer,Integer> creatMapRUS_HW();
    HashMap<Integer,Integer> creatMapSWE();
    HashMap<Integer,Integer> creatMapTHA();
    HashMap<Integer,Integer> creatMapUKR();
}
