// Stand-in for the Epson ePOS2 SDK (a device): the error the printer reports.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public Epos2Exception(String message) {
        super(message);
    }
}
