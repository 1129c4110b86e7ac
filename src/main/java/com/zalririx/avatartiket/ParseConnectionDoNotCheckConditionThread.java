/*
 * Runs on its own thread under the shared lock, so it never overlaps other port work that
 * synchronizes on the same object. It opens a port by name or uses the one passed in, writes the
 * parser's commands, reads one answer into a 1024-byte buffer and lets the parser judge it. The
 * outcome reaches the callback on the UI thread through report.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.IPeripheralCommandParser;

/**
 * Sends the parser's query without checking the printer's status, then hands the answer to the
 * parser. ErrorReadPort when the parser cannot read the answer.
 */
class ParseConnectionDoNotCheckConditionThread extends PortThread {
    private final IPeripheralCommandParser mParser;
    private final Communication.SendCallback mCallback;

    ParseConnectionDoNotCheckConditionThread(Object lock, IPeripheralCommandParser parser, String portName, String portSettings, int timeout, Context context, Communication.SendCallback callback) {
        super(lock, null, portName, portSettings, timeout, context);
        mParser = parser;
        mCallback = callback;
    }

    ParseConnectionDoNotCheckConditionThread(Object lock, IPeripheralCommandParser parser, StarIOPort port, Communication.SendCallback callback) {
        // With a given port, the name, settings, timeout and context go unused:
        // PortThread.openPort returns that port, and releasePort leaves it open.
        super(lock, port, null, null, 0, null);
        mParser = parser;
        mCallback = callback;
    }

    @Override
    public void run() {
        Communication.Result result = Communication.Result.ErrorOpenPort;
        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = openPort();
                result = Communication.Result.ErrorWritePort;
                byte[] commands = mParser.createSendCommands();
                port.writePort(commands, 0, commands.length);
                result = Communication.Result.ErrorReadPort;
                byte[] buffer = new byte[1024];
                // Only one read is made. The count that readPort returns tells parse how many
                // bytes of the buffer are filled, and a false result leaves ErrorReadPort.
                if (mParser.parse(buffer, port.readPort(buffer, 0, buffer.length))) {
                    result = Communication.Result.Success;
                }
            } catch (StarIOPortException e) {
                // result already names the failed step
            } finally {
                releasePort(port);
            }
        }
        // Called outside the synchronized block, so the lock is free before the callback is
        // posted.
        report(mCallback, result);
    }
}
