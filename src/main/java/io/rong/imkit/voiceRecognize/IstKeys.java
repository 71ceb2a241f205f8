/*
 * Holds string constants for key names such as sid, rate and eos, so callers share one spelling of
 * each key.
 */
package io.rong.imkit.voiceRecognize;

public class IstKeys {
    public static final String SID = "sid";
    public static final String RSE = "rse";

    public static final String RST = "rst";

    public static final String EOS = "eos";

    public static final String AUE = "aue";
    public static final String DWA = "dwa";

    public static final String BOS = "bos";

    public static final String RATE = "rate";

    public static final String HOT_WORD = "Hotword";

}
