// Stand-in for the Star Micronics StarIO SDK (a device): a printer port that is always online and ready.
package com.starmicronics.stario;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Every byte written to the port is appended to the file named by the system property
 * "avatartiket.printer.out" (default target/printer-output.txt), so a print can be read back.
 * Opening fails only for an empty port name. The stand-in printer sends nothing back.
 */
public class StarIOPort {
    private final String mPortName;

    private StarIOPort(String portName) {
        mPortName = portName;
    }

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        if (portName == null || portName.isEmpty()) {
            throw new StarIOPortException("Cannot open port: no port name");
        }
        return new StarIOPort(portName);
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return new StarPrinterStatus();
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return new StarPrinterStatus();
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        return new StarPrinterStatus();
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        try (FileOutputStream out = new FileOutputStream(System.getProperty("avatartiket.printer.out", "target/printer-output.txt"), true)) {
            out.write(data, offset, length);
        } catch (IOException e) {
            throw new StarIOPortException("Write failed on " + mPortName + ": " + e.getMessage());
        }
    }

    public int readPort(byte[] buffer, int offset, int length) throws StarIOPortException {
        return 0;
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        Map<String, String> info = new HashMap<>();
        info.put("ModelName", mPortName);
        info.put("FirmwareVersion", "stand-in");
        return info;
    }
}
