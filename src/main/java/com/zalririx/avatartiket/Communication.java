/*
 * Offers static entry points for printer port work: each one builds a worker thread object from
 * its arguments, starts it and returns at once, so the caller learns the outcome only through the
 * callback it passed. Overloads take either an already open StarIOPort or a port name, a settings
 * string, a millisecond value and an Android context. The Result values and the four callback
 * interfaces are the shapes in which those outcomes are reported back.
 */
package com.zalririx.avatartiket;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.IPeripheralCommandParser;

import java.util.Map;

public class Communication {

    /**
     * Outcome codes carried by SendCallback and SerialNumberCallback; Success is the only value
     * that is not an error.
     */
    public enum Result {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorWritePort,
        ErrorReadPort,
    }

    /**
     * Returns before the send has happened; the work runs on the new thread and its result arrives
     * only through callback.
     */
    static public void sendCommands(Object delegate, byte[] commands, StarIOPort port, SendCallback callback) {
        (new SendCommandThread(delegate, commands, port, callback)).start();
    }

    static public void sendCommandsDoNotCheckCondition(Object delegate, byte[] commands, StarIOPort port, SendCallback callback) {
        (new SendCommandDoNotCheckConditionThread(delegate, commands, port, callback)).start();
    }

    /**
     * Overload for callers that have no open port: the thread receives the port name, settings,
     * millis and context instead.
     */
    static public void sendCommands(Object delegate, byte[] commands, String portName, String portSettings, int millis, Context context, SendCallback callback) {
        (new SendCommandThread(delegate, commands, portName, portSettings, millis, context, callback)).start();
    }

    static public void sendCommandsDoNotCheckCondition(Object delegate, byte[] commands, String portName, String portSettings, int millis, Context context, SendCallback callback) {
        (new SendCommandDoNotCheckConditionThread(delegate, commands, portName, portSettings, millis, context, callback)).start();
    }

    static public void retrieveStatus(Object delegate, String portName, String portSettings, int millis, Context context, StatusCallback callback) {
        (new RetrieveStatusThread(delegate, portName, portSettings, millis, context, callback)).start();
    }

    static public void getFirmwareInformation(Object delegate, String portName, String portSettings, int millis, Context context, FirmwareInformationCallback callback) {
        (new GetFirmwareInformationThread(delegate, portName, portSettings, millis, context, callback)).start();
    }

    static public void getSerialNumber(Object delegate, String portName, String portSettings, int millis, Context context, SerialNumberCallback callback) {
        (new GetSerialNumberThread(delegate, portName, portSettings, millis, context, callback)).start();
    }

    /**
     * Takes a peripheral command parser instead of a raw byte array, yet still reports through a
     * SendCallback.
     */
    static public void parseDoNotCheckCondition(Object delegate, IPeripheralCommandParser parser, String portName, String portSettings, int millis, Context context, SendCallback callback) {
        (new ParseConnectionDoNotCheckConditionThread(delegate, parser, portName, portSettings, millis, context, callback)).start();
    }

    static public void parseDoNotCheckCondition(Object delegate, IPeripheralCommandParser parser, StarIOPort port, SendCallback callback) {
        (new ParseConnectionDoNotCheckConditionThread(delegate, parser, port, callback)).start();
    }

    /**
     * The callback interfaces have package access, so only code in this package can implement
     * them.
     */
    interface SendCallback {
        public void onStatus(boolean availableSend, Communication.Result result);
    }

    interface StatusCallback {
        public void onStatus(StarPrinterStatus status);
    }

    interface FirmwareInformationCallback {
        public void onFirmwareInformation(Map<String, String> info);
    }

    interface SerialNumberCallback {
        public void onSerialNumber(Communication.Result result, String serialNumber);
    }
}
