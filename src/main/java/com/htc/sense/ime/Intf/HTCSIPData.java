/*
 * Public record of a SIP's package name, name, id (initially -1) and pixel size.
 */
package com.htc.sense.ime.Intf;

public class HTCSIPData {
    public String packageName = "";
    public String sipName = "";
    public int sipID = -1;
    public int sipHeight = 0;
    public int sipWidth = 0;
}
