package com.zalririx.avatartiket.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap and text helpers for the ESC/POS mini printer.
 */
public class Utils {
    /** A line of the printer's code page block characters, to check the code page. */
    public static final byte[] UNICODE_TEXT = {(byte) 0xB0, (byte) 0xB1, (byte) 0xB2, (byte) 0xDB, 10};

    /**
     * The bitmap as one GS v 0 raster image: 8 pixels a byte, left to right, a dark opaque pixel
     * prints as a dot.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && gray < 128) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
