// Stand-in for the Star Micronics StarIO Extension SDK (a device): a query sent to a peripheral and the parse of its answer.
package com.starmicronics.starioextension;

public interface IPeripheralCommandParser {
    byte[] createSendCommands();

    boolean parse(byte[] response, int length);
}
