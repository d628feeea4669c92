package com.huawei.hms.scankit.p;

import android.os.Handler;

/**
 * The camera source; its handler, when set, hears around each preview frame.
 */
public final class Ka {
    public Handler b;
}
