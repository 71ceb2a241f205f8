// Stand-in for the IM SDK's copy of Universal Image Loader's FailReason, made from the served UIL 1.9.5 one.
package io.rong.imageloader.core.assist;

public class FailReason {
    public enum FailType { IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public static FailReason of(com.nostra13.universalimageloader.core.assist.FailReason r) {
        return r == null ? null : new FailReason(FailType.valueOf(r.getType().name()), r.getCause());
    }

    public FailType getType() { return type; }
    public Throwable getCause() { return cause; }
}
