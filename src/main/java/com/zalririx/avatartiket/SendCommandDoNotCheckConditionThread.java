/*
 * Sends a ready-made command buffer to a Star printer on its own thread. It holds the shared lock
 * object while it opens, writes and releases the port, then reports a single Communication.Result
 * through the callback after the lock is released. The port is either passed in by the caller or
 * opened by PortThread from a name, settings, timeout and context.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Opens the port and writes the commands without checking the printer's status.
 */
class SendCommandDoNotCheckConditionThread extends PortThread {
    private final byte[] mCommands;
    private final Communication.SendCallback mCallback;

    SendCommandDoNotCheckConditionThread(Object lock, byte[] commands, StarIOPort port, Communication.SendCallback callback) {
        // Port name, settings, timeout and context are left empty because the port is already
        // given.
        super(lock, port, null, null, 0, null);
        mCommands = commands;
        mCallback = callback;
    }

    SendCommandDoNotCheckConditionThread(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, Communication.SendCallback callback) {
        super(lock, null, portName, portSettings, timeout, context);
        mCommands = commands;
        mCallback = callback;
    }

    @Override
    public void run() {
        // The result is moved to each step before that step runs, so an exception leaves the name
        // of the step that threw; a failure inside writePort reports ErrorWritePort.
        Communication.Result result = Communication.Result.ErrorOpenPort;
        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = openPort();
                result = Communication.Result.ErrorWritePort;
                port.writePort(mCommands, 0, mCommands.length);
                result = Communication.Result.Success;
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
