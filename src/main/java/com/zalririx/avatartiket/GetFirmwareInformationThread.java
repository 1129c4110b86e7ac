/*
 * Runs on its own thread: it opens the port under the shared lock, reads the firmware information
 * map, releases the port and hands the map, or null on any port exception, to the callback on the
 * UI thread.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.Map;

/**
 * Reports the printer's firmware information, or null when the port cannot be opened or read.
 */
class GetFirmwareInformationThread extends PortThread {
    private final Communication.FirmwareInformationCallback mCallback;

    GetFirmwareInformationThread(Object lock, String portName, String portSettings, int timeout, Context context, Communication.FirmwareInformationCallback callback) {
        super(lock, null, portName, portSettings, timeout, context);
        mCallback = callback;
    }

    @Override
    public void run() {
        Map<String, String> info = null;
        // Holding the lock shared with the other port threads keeps their open, use and release
        // steps from overlapping.
        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = openPort();
                info = port.getFirmwareInformation();
            } catch (StarIOPortException e) {
                // info stays null
            } finally {
                releasePort(port);
            }
        }
        final Map<String, String> result = info;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onFirmwareInformation(result);
            }
        });
    }
}
