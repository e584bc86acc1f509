/*
 * String settings map: put skips empty keys or values, and getInt parses the stored value on each
 * read.
 */
package com.sollato.tablet.ads;

import android.text.TextUtils;

import java.util.HashMap;

public class OnlineConfigure {
    public HashMap<String, String> values = new HashMap<String, String>();
    
    /**
     * A missing key or an unparsable value gives defaultValue: "3" gives 3, while "3.5" or "0x3"
     * gives the default.
     */
    public int getInt(String key, int defaultValue)
    {
        int r = defaultValue;
        
        if (values != null) {
            if (values.containsKey(key)) {
                String svr = values.get(key);
                try {
                    r = Integer.parseInt(svr);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        
        return r;
    }
    
    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) { 
            values.put(key, value);
        }
    }
}
