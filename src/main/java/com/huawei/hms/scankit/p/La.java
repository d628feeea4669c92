/*
 * Forwards each camera preview frame to a callback, posting messages to the source's handler
 * around each delivery when one is present.
 */
package com.huawei.hms.scankit.p;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.wst.VAA9TV.R;

public final class La implements Camera.PreviewCallback {
    private Aa.d callback;
    private Ka source;

    public La(Ka source, Aa.d callback) {
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The handler is read again on every frame, so setting or clearing it on the source takes
        // effect from the next frame.
        Handler handler = this.source.b;
        // Without a handler, the frame still reaches the callback.
        if (handler == null) {
            this.callback.a(data);
            return;
        }
        // Signal the handler before and after the frame is delivered
        Message.obtain(handler, R.integer.config_navAnimTime, "MLKitCamera").sendToTarget();
        this.callback.a(data);
        Message.obtain(handler, R.integer.config_tooltipAnimTime).sendToTarget();
    }
}
