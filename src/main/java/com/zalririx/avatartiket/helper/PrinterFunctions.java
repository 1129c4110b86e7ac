package com.zalririx.avatartiket.helper;

import android.content.res.Resources;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

/**
 * Turns a receipt into the bytes a Star printer takes, for Communication.sendCommands.
 */
public class PrinterFunctions {

    /**
     * The receipt as text commands, at the paper size the receipt was created for. The receipt
     * itself ends each slip with its cut.
     */
    public static byte[] createTextReceiptData(StarIoExt.Emulation emulation, ILocalizeReceipts localizeReceipts, boolean utf8) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        localizeReceipts.appendTextReceiptData(builder, utf8);
        return builder.getCommands();
    }

    /**
     * The receipt drawn as one image, followed by a cut.
     */
    public static byte[] createRasterReceiptData(StarIoExt.Emulation emulation, ILocalizeReceipts localizeReceipts, Resources resources) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.appendBitmap(localizeReceipts.createRasterReceiptImage(), false);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        return builder.getCommands();
    }
}
