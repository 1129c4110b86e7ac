/*
 * Sends a command buffer to a Star printer inside the printer's checked block, on its own thread.
 * It holds the shared lock object, which keeps it apart from any other PortThread using the same
 * lock, and it reports one Communication.Result through the callback after releasing the port and
 * the lock. The result is set to the current step before each step runs, so both exceptions and
 * bad printer states leave the name of the failing step.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Opens the port, checks the printer is online, writes the commands and checks again that it
 * printed. The result names the step that failed.
 */
class SendCommandThread extends PortThread {
    private final byte[] mCommands;
    private final Communication.SendCallback mCallback;

    SendCommandThread(Object lock, byte[] commands, StarIOPort port, Communication.SendCallback callback) {
        super(lock, port, null, null, 0, null);
        mCommands = commands;
        mCallback = callback;
    }

    SendCommandThread(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, Communication.SendCallback callback) {
        super(lock, null, portName, portSettings, timeout, context);
        mCommands = commands;
        mCallback = callback;
    }

    @Override
    public void run() {
        Communication.Result result = Communication.Result.ErrorOpenPort;
        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = openPort();
                result = Communication.Result.ErrorBeginCheckedBlock;
                // A printer that is offline before writing gets no data, and the result stays
                // ErrorBeginCheckedBlock.
                if (!port.beginCheckedBlock().offline) {
                    result = Communication.Result.ErrorWritePort;
                    port.writePort(mCommands, 0, mCommands.length);
                    result = Communication.Result.ErrorEndCheckedBlock;
                    StarPrinterStatus status = port.endCheckedBlock();
                    // Every condition must hold: a job written to a printer whose cover is found
                    // open in endCheckedBlock reports ErrorEndCheckedBlock, not Success.
                    if (!status.offline && !status.coverOpen && !status.receiptPaperEmpty) {
                        result = Communication.Result.Success;
                    }
                }
            } catch (StarIOPortException e) {
                // result already names the failed step
            } finally {
                // Runs on every path, including when openPort threw and port is still null.
                releasePort(port);
            }
        }
        // Reported outside the synchronized block, so the callback never runs while the lock is
        // held.
        report(mCallback, result);
    }
}
