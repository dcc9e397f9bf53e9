/*
 * Plain holder describing one dictionary. It records its kind (the DICT_TYPE_ codes), its source
 * (asset or sdcard), whether it lives locally or in a package, and its file name, path and
 * location. It also carries an update flag and an optional engine image descriptor. Fields are
 * public and set directly or through the constructors.
 */
package com.htc.sense.ime.TPIME;

import com.daltedex.smartinput.engine5.BytesImageDescriptor;

public class TPIMEDictInfo {
    
    public static final int DICT_FROM_NONE = 0;   
    public static final int DICT_FROM_ASSET = 1;
    public static final int DICT_FROM_SDCARD = 2;
    
    public static final int DICT_LOC_NONE = 0;
    public static final int DICT_LOC_LOCAL = 1;
    public static final int DICT_LOC_PACKAGE = 2;
    
    public static final int DICT_TYPE_NONE = 0;
    public static final int DICT_TYPE_ROM = 1;
    public static final int DICT_TYPE_RAM = 2;
    public static final int DICT_TYPE_USR = 3;
    public static final int DICT_TYPE_CEL = 4;
    public static final int DICT_TYPE_CURVE_DATA = 5;
    public static final int DICT_TYPE_CURVE_CONF = 6;
    
    public int dict_type;
    public int dict_from_type;
    public int dict_loc_type;
    public String file_name;
    public String file_path;
    public String dict_loc;
    public boolean dict_update;
    public BytesImageDescriptor imageDescriptor;
    
    /**
     * Defaults to local location (1) and empty strings rather than null.
     */
    public TPIMEDictInfo() {
        dict_type = 0;
        dict_from_type = 0;
        dict_loc_type = 1;
        file_name = "";
        file_path = "";
        dict_loc = "";
        dict_update = false;
        imageDescriptor = null;
    }
    
    /**
     * Unlike the no-argument form, this leaves dict_loc_type at 0 (DICT_LOC_NONE), dict_loc null,
     * dict_update false and imageDescriptor null.
     */
    public TPIMEDictInfo(int type, int from_type, String path, String name) {
        this.dict_type = type;
        this.dict_from_type = from_type;
        this.file_name = name;
        this.file_path = path;
    }
    
    /**
     * Same as the seven-argument form with update false; imageDescriptor stays null in every
     * constructor but must be assigned directly.
     */
    public TPIMEDictInfo(int type, int from_type, int loc_type, String path, String name, String loc) {
        this.dict_type = type;
        this.dict_from_type = from_type;
        this.dict_loc_type = loc_type;
        this.file_name = name;
        this.file_path = path;
        this.dict_loc = loc;
        this.dict_update = false;
    }

    public TPIMEDictInfo(int type, int from_type, int loc_type, String path, String name, String loc, boolean update) {
        this.dict_type = type;
        this.dict_from_type = from_type;
        this.dict_loc_type = loc_type;
        this.file_name = name;
        this.file_path = path;
        this.dict_loc = loc;
        this.dict_update = update;
    }

    public int getDictType() {
        return dict_type;
    }

    public int getDictFromType() {
        return dict_from_type;
    }

    public String getDictFilename() {
        return file_name;
    }

}
