/*
 * Runs on its own thread: under the shared lock it opens the port, writes the request, reads one
 * reply and releases the port, then posts the result and the serial text to the callback on the UI
 * thread.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Asks the printer for its serial number (GS I, an ESC/POS-style ID request) and reports the
 * answer, or ErrorReadPort when none comes.
 */
class GetSerialNumberThread extends PortThread {
    private static final byte[] REQUEST = {0x1D, 0x49, 0x44};
    private final Communication.SerialNumberCallback mCallback;

    GetSerialNumberThread(Object lock, String portName, String portSettings, int timeout, Context context, Communication.SerialNumberCallback callback) {
        super(lock, null, portName, portSettings, timeout, context);
        mCallback = callback;
    }

    @Override
    public void run() {
        // Advanced before each step, so an exception leaves the result naming the step that
        // failed, e.g. a throw from writePort reports ErrorWritePort.
        Communication.Result result = Communication.Result.ErrorOpenPort;
        String serial = null;
        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = openPort();
                result = Communication.Result.ErrorWritePort;
                port.writePort(REQUEST, 0, REQUEST.length);
                result = Communication.Result.ErrorReadPort;
                byte[] buffer = new byte[64];
                // Only one read is made, so at most 64 bytes of the reply are kept; a read of zero
                // bytes keeps ErrorReadPort with a null serial.
                int length = port.readPort(buffer, 0, buffer.length);
                if (length > 0) {
                    // Decoded with the default charset; trim strips surrounding whitespace and
                    // control bytes.
                    serial = new String(buffer, 0, length).trim();
                    result = Communication.Result.Success;
                }
            } catch (StarIOPortException e) {
                // result already names the failed step
            } finally {
                releasePort(port);
            }
        }
        final Communication.Result finalResult = result;
        final String finalSerial = serial;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onSerialNumber(finalResult, finalSerial);
            }
        });
    }
}
