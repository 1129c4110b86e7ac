// Stand-in for the Star Micronics StarIO SDK (a device): the error a port reports.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
