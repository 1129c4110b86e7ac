package com.zalririx.avatartiket.helper;

/**
 * ESC/POS commands sent to the Bluetooth mini printer.
 */
public class PrinterCommands {
    public static final byte[] FEED_LINE = {10};
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 1};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 2};
    /** ESC r 0: print in the first (black) colour. */
    public static final byte[] ESC_FONT_COLOR_DEFAULT = {0x1B, 0x72, 0};
    /** FS ! 0 and ESC ! 0: the default character size and style. */
    public static final byte[] FS_FONT_ALIGN = {0x1C, 0x21, 0, 0x1B, 0x21, 0};
    public static final byte[] ESC_CANCEL_BOLD = {0x1B, 0x45, 0};
}
