// Stand-in for the Star Micronics StarIO Extension SDK (a device's command set): the command builder.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * Each enum holds only the constants the app uses, and the SDK defines many more.
 */
public interface ICommandBuilder {
    enum CodePageType { CP998, UTF8 }

    enum InternationalType { USA }

    enum AlignmentPosition { Left, Center }

    enum QrCodeModel { No2 }

    enum QrCodeLevel { L }

    enum CutPaperAction { PartialCutWithFeed }

    enum BarcodeSymbology { Code128 }

    enum BarcodeWidth { Mode2 }

    void append(byte[] data);

    void appendCodePage(CodePageType type);

    void appendInternational(InternationalType type);

    void appendCharacterSpace(int space);

    void appendAlignment(AlignmentPosition position);

    void appendEmphasis(byte[] data);

    void appendInvert(byte[] data);

    void appendUnderLine(byte[] data);

    void appendMultiple(byte[] data, int width, int height);

    void appendMultipleHeight(int height);

    void appendUnitFeed(int dots);

    void appendCutPaper(CutPaperAction action);

    void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell);

    void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    byte[] getCommands();
}
