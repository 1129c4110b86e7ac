package com.zalririx.avatartiket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Base of the threads Communication starts. It opens the port by name unless the caller gave an
 * open one, releases only a port it opened itself, and runs every callback on the UI thread,
 * since the callbacks touch views.
 */
abstract class PortThread extends Thread {
    final Object mLock;
    private final StarIOPort mGivenPort;
    private final String mPortName;
    private final String mPortSettings;
    private final int mTimeout;
    private final Context mContext;

    PortThread(Object lock, StarIOPort port, String portName, String portSettings, int timeout, Context context) {
        mLock = lock;
        mGivenPort = port;
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
    }

    StarIOPort openPort() throws StarIOPortException {
        return mGivenPort != null ? mGivenPort : StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
    }

    void releasePort(StarIOPort port) {
        if (port != null && port != mGivenPort) {
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
                // Nothing is left to do with a port that cannot be released.
            }
        }
    }

    static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void report(final Communication.SendCallback callback, final Communication.Result result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(result == Communication.Result.Success, result);
            }
        });
    }
}
