// Stand-in for the Star Micronics StarIO Extension SDK (a device's command set): turns the calls into bytes.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Text is kept as given; the rest become ESC/POS-style control bytes (ESC = 0x1B, GS = 0x1D).
 * A bitmap becomes a GS v 0 raster image, one bit per pixel, set for dark pixels.
 */
class CommandBuilder implements ICommandBuilder {
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    private void add(int... bytes) {
        for (int b : bytes) {
            mBytes.write(b);
        }
    }

    public void append(byte[] data) {
        mBytes.write(data, 0, data.length);
    }

    public void appendCodePage(CodePageType type) {
        add(0x1B, 0x74, type.ordinal());
    }

    public void appendInternational(InternationalType type) {
        add(0x1B, 0x52, type.ordinal());
    }

    public void appendCharacterSpace(int space) {
        add(0x1B, 0x20, space);
    }

    public void appendAlignment(AlignmentPosition position) {
        add(0x1B, 0x61, position.ordinal());
    }

    public void appendEmphasis(byte[] data) {
        add(0x1B, 0x45, 1);
        append(data);
        add(0x1B, 0x45, 0);
    }

    public void appendInvert(byte[] data) {
        add(0x1D, 0x42, 1);
        append(data);
        add(0x1D, 0x42, 0);
    }

    public void appendUnderLine(byte[] data) {
        add(0x1B, 0x2D, 1);
        append(data);
        add(0x1B, 0x2D, 0);
    }

    public void appendMultiple(byte[] data, int width, int height) {
        add(0x1D, 0x21, (width - 1) << 4 | (height - 1));
        append(data);
        add(0x1D, 0x21, 0);
    }

    public void appendMultipleHeight(int height) {
        add(0x1D, 0x21, height - 1);
    }

    public void appendUnitFeed(int dots) {
        add(0x1B, 0x4A, dots);
    }

    /**
     * The action is ignored, so every cut gives the same bytes; the StarIO Extension SDK varies
     * the cut and feed by action.
     */
    public void appendCutPaper(CutPaperAction action) {
        add(0x1D, 0x56, 0x42, 0);
    }

    /**
     * Cell size, error level, then the data is stored and printed.
     */
    public void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell) {
        // The model argument is ignored here, unlike the SDK.
        int n = data.length + 3;
        add(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, cell);
        add(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30 + level.ordinal());
        add(0x1D, 0x28, 0x6B, n & 0xFF, n >> 8, 0x31, 0x50, 0x30);
        append(data);
        add(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
    }

    /**
     * Symbology is ignored and the same barcode type byte is always written, unlike the SDK.
     */
    public void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri) {
        add(0x1D, 0x68, height, 0x1D, 0x77, width.ordinal() + 2, 0x1D, 0x48, hri ? 2 : 0);
        add(0x1D, 0x6B, 0x49, data.length);
        append(data);
    }

    /**
     * diffusion is ignored, so pixels are only thresholded, whereas the SDK dithers when it is
     * true.
     */
    public void appendBitmap(Bitmap bitmap, boolean diffusion) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] row = new int[width];
        add(0x1D, 0x76, 0x30, 0, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8);
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int i = 0; i < rowBytes; i++) {
                int b = 0;
                for (int bit = 0; bit < 8 && i * 8 + bit < width; bit++) {
                    int c = row[i * 8 + bit];
                    if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                        b |= 0x80 >> bit;
                    }
                }
                mBytes.write(b);
            }
        }
    }

    public byte[] getCommands() {
        return mBytes.toByteArray();
    }
}
