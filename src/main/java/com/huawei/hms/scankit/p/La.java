package com.huawei.hms.scankit.p;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.wst.VAA9TV.R;

/**
 * Passes each camera preview frame to the callback.
 */
public final class La implements Camera.PreviewCallback {
    private Aa.d a;
    private Ka b;

    public La(Ka source, Aa.d callback) {
        this.a = callback;
        this.b = source;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = this.b.b;
        // Frames still reach the callback when no handler is set; only the surrounding messages
        // are skipped.
        if (handler == null) {
            this.a.a(data);
            return;
        }
        // Signal the handler before and after the frame is delivered
        Message.obtain(handler, R.integer.config_navAnimTime, "MLKitCamera").sendToTarget();
        this.a.a(data);
        Message.obtain(handler, R.integer.config_tooltipAnimTime).sendToTarget();
    }
}
