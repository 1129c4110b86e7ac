// Stand-in for the Epson ePOS2 SDK (a device): the status of a printer that is online and ready once connected.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int mConnection;

    PrinterStatusInfo(int connection) {
        mConnection = connection;
    }

    public int getConnection() {
        return mConnection;
    }

    public int getOnline() {
        return mConnection;
    }

    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    // 0: paper loaded, switch off, no error, battery full; no Printer constant uses 0 for these.
    public int getPaper() {
        return 0;
    }

    public int getPanelSwitch() {
        return 0;
    }

    public int getErrorStatus() {
        return 0;
    }

    public int getAutoRecoverError() {
        return 0;
    }

    public int getBatteryLevel() {
        return 0;
    }
}
