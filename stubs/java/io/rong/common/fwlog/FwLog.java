// Stand-in for the IM SDK's framework log writer: writes through android.util.Log.
package io.rong.common.fwlog;

import android.util.Log;

public class FwLog {
    public static void write(int level, int type, String tag, String keys, String values) {
        Log.println(level <= 1 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO, "FwLog",
                tag + " " + keys + " " + values + " (type " + type + ")");
    }
}
