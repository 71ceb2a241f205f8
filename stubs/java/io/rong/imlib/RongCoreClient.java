// Stand-in for the IM SDK's core client: only its version string is used.
package io.rong.imlib;

public class RongCoreClient {
    public static String getVersion() {
        return RongIMClient.VERSION;
    }
}
