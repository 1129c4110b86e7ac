// Stand-in for the Epson ePOS2 SDK (a device): a printer that is online and ready once connected.
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Buffers the added commands as bytes (text as UTF-8, ESC/POS-style control bytes for alignment,
 * size and cut). sendData appends the buffer to the file named by the system property
 * "avatartiket.printer.out" (default target/printer-output.txt) and reports the job, code 0, to
 * the listener.
 */
public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int CUT_FEED = 1;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_ON = 1;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;
    public static final int BATTERY_LEVEL_0 = 1;
    public static final int BATTERY_LEVEL_1 = 2;

    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    private ReceiveListener mListener;
    private String mTarget;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < 0 || lang < 0) {
            throw new Epos2Exception("Invalid printer series or language");
        }
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        mListener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty() || mTarget != null) {
            throw new Epos2Exception("Cannot connect to " + target);
        }
        mTarget = target;
    }

    public void disconnect() throws Epos2Exception {
        checkConnected();
        mTarget = null;
    }

    public void beginTransaction() throws Epos2Exception {
        checkConnected();
    }

    public void endTransaction() throws Epos2Exception {
        checkConnected();
    }

    private void checkConnected() throws Epos2Exception {
        if (mTarget == null) {
            throw new Epos2Exception("Not connected");
        }
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(mTarget != null ? TRUE : FALSE);
    }

    public void addTextAlign(int align) {
        mBuffer.write(0x1B);
        mBuffer.write(0x61);
        mBuffer.write(align);
    }

    public void addTextSize(int width, int height) {
        mBuffer.write(0x1D);
        mBuffer.write(0x21);
        mBuffer.write((width - 1) << 4 | (height - 1));
    }

    public void addText(String text) {
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        mBuffer.write(data, 0, data.length);
    }

    /**
     * The cut type is ignored in this stub: every cut writes the same bytes, whereas the SDK's
     * addCut uses the type it is given.
     */
    public void addCut(int type) {
        mBuffer.write(0x1D);
        mBuffer.write(0x56);
        mBuffer.write(0x42);
        mBuffer.write(0);
    }

    public void clearCommandBuffer() {
        mBuffer.reset();
    }

    /**
     * The timeout is ignored here. The listener is called at once on the calling thread with code
     * 0, whereas the SDK sends the job to the device and reports the result later through
     * onPtrReceive.
     */
    public void sendData(int timeout) throws Epos2Exception {
        checkConnected();
        try (FileOutputStream out = new FileOutputStream(System.getProperty("avatartiket.printer.out", "target/printer-output.txt"), true)) {
            mBuffer.writeTo(out);
        } catch (IOException e) {
            throw new Epos2Exception("Send failed to " + mTarget + ": " + e.getMessage());
        }
        mBuffer.reset();
        if (mListener != null) {
            mListener.onPtrReceive(this, 0, getStatus(), "");
        }
    }
}
