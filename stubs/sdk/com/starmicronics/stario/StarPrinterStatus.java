// Stand-in for the Star Micronics StarIO SDK (a device): the status a port reports.
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
