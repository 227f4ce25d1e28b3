/*
 * Holds one print object and forwards a combined name, with a fixed value of 4, or a boolean init
 * flag, to its a methods.
 */
package com.evsavex.gcprinter;

import com.evsavex.drv.print;

public class GcAndroidAlg {

    private print printer = new print();
    
    private static final int FLAGS = 4;
    
    /**
     * name becomes name_suffix only when both are non-empty; otherwise name passes through
     * unchanged, null included.
     */
    public String GcA(String data, String extra, String 
            name, String suffix, int mode) {
        String clsName = name;
        if (suffix != null && suffix.length() > 0 
                && name != null && name.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(name).append("_").append(suffix);
            clsName = sb.toString();
        }
        return printer.a(data, extra, clsName, 0, mode, FLAGS);
    }

    public void init(int flag) {
        printer.a(flag == 1);
    }

}
