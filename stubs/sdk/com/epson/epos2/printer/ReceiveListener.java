// Stand-in for the Epson ePOS2 SDK (a device): told when a sent job has printed.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
