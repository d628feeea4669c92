package com.huawei.hms.scankit.p;

/**
 * Holds the callback that receives camera preview frames.
 */
public final class Aa {

    public interface d {
        void a(byte[] data);
    }
}
