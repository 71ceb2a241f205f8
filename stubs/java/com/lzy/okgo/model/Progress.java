package com.lzy.okgo.model;

/** Stand-in for OkGo 3.x Progress (not served): how far a transfer is. */
public class Progress {

    /** Share done, 0..1 (0 while the total length is unknown). */
    public float fraction;
    public long currentSize;
    public long totalSize = -1;

    Progress copyOf() {
        Progress p = new Progress();
        p.currentSize = currentSize;
        p.totalSize = totalSize;
        p.fraction = totalSize > 0 ? Math.min(1f, currentSize * 1f / totalSize) : 0f;
        return p;
    }

    public Progress snapshot() {
        return copyOf();
    }
}
