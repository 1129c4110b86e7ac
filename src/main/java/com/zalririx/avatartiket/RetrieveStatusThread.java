/*
 * Reads the printer's status once on its own thread, holding the shared lock while the port is
 * open, and posts the status to the callback on the UI thread.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Reports the printer's status, or null when the port cannot be opened or read.
 */
class RetrieveStatusThread extends PortThread {
    private final Communication.StatusCallback mCallback;

    RetrieveStatusThread(Object lock, String portName, String portSettings, int timeout, Context context, Communication.StatusCallback callback) {
        super(lock, null, portName, portSettings, timeout, context);
        mCallback = callback;
    }

    @Override
    public void run() {
        StarPrinterStatus status = null;
        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = openPort();
                status = port.retreiveStatus();
            } catch (StarIOPortException e) {
                // status stays null
            } finally {
                releasePort(port);
            }
        }
        // Copied into a final local because the anonymous Runnable can capture only final
        // variables, and status is assigned again inside the try.
        final StarPrinterStatus result = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onStatus(result);
            }
        });
    }
}
