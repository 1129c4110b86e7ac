// Stand-in for the Star Micronics StarIO Extension SDK (a device's command set).
package com.starmicronics.starioextension;

public class StarIoExt {
    public enum Emulation { StarGraphic, EscPos, EscPosMobile, StarDotImpact }

    public enum CharacterCode { Standard }

    /**
     * Every emulation gets the same ESC/POS-like bytes from the stand-in builder.
     */
    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new CommandBuilder();
    }
}
