/*
 * Builds a receipt through the createLocalizeReceipts factory, which stores the paper width in
 * dots. appendTextReceiptData and createRasterReceiptImage then route to the abstract per-width
 * builders that a subclass fills in. Text output goes into a Star ICommandBuilder, while raster
 * output is a Bitmap. createBitmapFromText is a static helper that draws lines of text as such a
 * bitmap. mPaperSize is private and set only by the factory, so a subclass built any other way
 * keeps 0 and always gets the 3 inch layout.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.List;

/**
 * A receipt in the layouts a Star printer can take. The paper size, in dots, picks the layout:
 * 384 is 2 inch, 576 3 inch, 832 4 inch, 512 the ESC/POS 3 inch and 210 the dot-impact 3 inch.
 */
public abstract class ILocalizeReceipts {
    protected String mLanguageCode;
    protected StarIoExt.CharacterCode mCharacterCode;
    /**
     * Any value other than 384, 832, 512 or 210 falls to the 3 inch layout.
     */
    private int mPaperSize;

    /**
     * English is the only implementation, so the language index picks nothing yet.
     */
    public static ILocalizeReceipts createLocalizeReceipts(int language, int paperSize, Context context, String address,
                                                           String company, String phone, String datetime, String nomorNota,
                                                           String jenisPrint, String qrcodeNota, String namaVA, boolean isEnglishReceipts,
                                                           List<Ticket> listSale, List<Payment> listPayment, List<TicketQRCode> ticketQRCode) {
        // The subclass gets every receipt argument except the paper size, which is set on the
        // object afterwards.
        ILocalizeReceipts receipts = new EnglishReceiptsImpl(context, address, company, phone, datetime, nomorNota, jenisPrint,
                qrcodeNota, namaVA, isEnglishReceipts, listSale, listPayment, ticketQRCode);
        receipts.mPaperSize = paperSize;
        return receipts;
    }

    public void appendTextReceiptData(ICommandBuilder builder, boolean utf8) {
        // For example, 210 picks the dot-impact text, while an unlisted 600 reaches default and
        // gets the 3 inch text.
        switch (mPaperSize) {
            case 384:
                append2inchTextReceiptData(builder, utf8);
                break;
            case 832:
                append4inchTextReceiptData(builder, utf8);
                break;
            case 512:
                appendEscPos3inchTextReceiptData(builder, utf8);
                break;
            case 210:
                appendDotImpact3inchTextReceiptData(builder, utf8);
                break;
            default:
                append3inchTextReceiptData(builder, utf8);
                break;
        }
    }

    /**
     * Dot impact has no raster layout, so 210 gets the 3 inch image like 576.
     */
    public Bitmap createRasterReceiptImage() {
        // Any size not listed here, 0 included, lands on the 3 inch image.
        switch (mPaperSize) {
            case 384:
                return create2inchRasterReceiptImage();
            case 832:
                return create4inchRasterReceiptImage();
            case 512:
                return createEscPos3inchRasterReceiptImage();
            default:
                return create3inchRasterReceiptImage();
        }
    }

    /**
     * Black text on white, one line per "\n", printWidth dots wide and as tall as the lines.
     */
    public static Bitmap createBitmapFromText(String printText, int textSize, int printWidth, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so for example ascent -22.3 and descent 5.9 give a line height of
        // ceil(28.2) = 29 dots.
        int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        // Limit -1 keeps trailing empty strings, so "a\n" gives two lines and the bitmap gets a
        // blank line at the bottom.
        String[] lines = printText.split("\n", -1);

        // createBitmap rejects a height of 0, so the height is floored at 1 in case lineHeight
        // rounds to 0.
        Bitmap bitmap = Bitmap.createBitmap(printWidth, Math.max(1, lines.length * lineHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }

    public abstract void append2inchTextReceiptData(ICommandBuilder builder, boolean utf8);

    public abstract void append3inchTextReceiptData(ICommandBuilder builder, boolean utf8);

    public abstract void append4inchTextReceiptData(ICommandBuilder builder, boolean utf8);

    public abstract Bitmap create2inchRasterReceiptImage();

    public abstract Bitmap create3inchRasterReceiptImage();

    public abstract Bitmap create4inchRasterReceiptImage();

    public abstract Bitmap createCouponImage(Resources resources);

    public abstract Bitmap createEscPos3inchRasterReceiptImage();

    public abstract void appendEscPos3inchTextReceiptData(ICommandBuilder builder, boolean utf8);

    public abstract void appendDotImpact3inchTextReceiptData(ICommandBuilder builder, boolean utf8);

    public abstract void appendTextLabelData(ICommandBuilder builder, boolean utf8);

    public abstract void appendPasteTextLabelData(ICommandBuilder builder, String text, boolean utf8);

    public abstract String createPasteTextLabelString();
}
