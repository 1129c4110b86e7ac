/*
 * Builds the printer output for ticket-sale receipts, both as command streams appended to a
 * StarIoExt ICommandBuilder and as monospace text rendered into bitmaps. The constructor stores
 * header text, receipt number, print mode, QR payload and the sale, payment and per-ticket QR
 * lists in fields that the text methods only read. Each text method emits, in order: a header, the
 * item lines, the total, then either a payment-and-change block with a QR code or a
 * virtual-account block, a notice, a footer and a cut. When a shared-preferences flag is on, it
 * then adds one cut slip per ticket QR. The raster methods read the static TicketContent and
 * PaymentContent lists instead, and the remaining overrides emit fixed sample text.
 */
package com.zalririx.avatartiket.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Labels switch between English and Indonesian on isEnglishReceipts. Column widths are fixed per
 * paper size and filled with spaces, so layout depends on the printer using a monospace font.
 * Fields are assigned once in the constructor, and the print methods never reassign them, so one
 * instance can print the same receipt repeatedly.
 */
public class EnglishReceiptsImpl extends ILocalizeReceipts {
    /**
     * Padding is written one BLANK_SPACE at a time, so a fill count of n adds exactly n
     * single-byte spaces in either charset; a zero or negative count adds nothing and the two
     * values on that row touch.
     */
    private final static String BLANK_SPACE = " ";
    /**
     * jenisPrint is compared with StringObject.PRINT_VA to choose between the payment block and
     * the virtual-account block. qrcodeNota serves as both the QR payload and the number printed
     * beside it.
     */
    private String address,company,phone,datetime, nomorNota, jenisPrint, qrcodeNota,namaVA;
    private Context context;
    /**
     * Boxed Boolean that is unboxed in every language branch, so passing null makes the first
     * branch that tests it throw NullPointerException.
     */
    private Boolean isEnglishReceipts;
    /**
     * Item rows for the text layouts; an empty list prints no item rows but still prints the total
     * and later sections.
     */
    private List<Ticket> list_sale;
    /**
     * Index 0 supplies both the printed total and the change figure, so the text methods need at
     * least one entry or get(0) throws IndexOutOfBoundsException.
     */
    private List<Payment> list_payment;
    private SQLiteHandler db;
    /**
     * One extra slip is printed per entry when the print-QR preference is on; an empty list prints
     * no slips even with the flag set.
     */
    private List<TicketQRCode> ticket_qrcode;
    /**
     * Text-mode line widths in characters for the 2-, 3- and 4-inch layouts; every padding and
     * wrapping calculation in the matching method subtracts from one of these, so changing one
     * shifts all right-aligned columns of that layout.
     */
    private final int panjang2 = 32, panjang3 = 48, panjang4 = 69;
    /**
     * Line widths in characters for the raster layouts, used instead of the text widths because
     * those layouts are drawn with a monospace Typeface at a given font size and pixel width
     * rather than by the printer's own font.
     */
    private final int panjang2R = 29, panjang3R = 38, panjang4R = 57;
    
    /**
     * Keeps the caller's list references as given rather than copies, so changes the caller makes
     * to those lists before printing appear on the receipt. The parameter spelled addres is stored
     * in address.
     */
    public EnglishReceiptsImpl(Context context,String addres, String company, String phone,
                               String datetime, String nomorNota, String jenisPrint, String qrcodeNota
                               , String namaVA, Boolean isEnglishReceipts,List<Ticket> list_sale, List<Payment> list_payment, List<TicketQRCode> ticketQRCode){
        // Sets the language and character-code fields declared by the ILocalizeReceipts base
        // class, so callers that read them from the base see English and the standard character
        // table for this layout.
        mLanguageCode = "En";
        mCharacterCode = StarIoExt.CharacterCode.Standard;
        this.address = addres;
        this.company = company;
        this.phone = phone;
        this.datetime = datetime;
        this.nomorNota = nomorNota;
        this.jenisPrint = jenisPrint;
        this.qrcodeNota = qrcodeNota;
        this.isEnglishReceipts = isEnglishReceipts;
        this.ticket_qrcode = ticketQRCode;
        this.list_sale = list_sale;
        this.namaVA = namaVA;
        this.list_payment = list_payment;
        this.context = context;
    }



    /**
     * Builds the 2-inch receipt at 32 characters per line. The header is centred, and the body is
     * left-aligned with amounts pushed right by space padding. The print-QR flag is read at the
     * start, but slips are only appended after the main receipt's cut, so each slip prints as a
     * separate piece of paper. Every builder call only appends, so nothing is sent until the
     * caller hands the builder's commands to the printer.
     */
    @Override
    public void append2inchTextReceiptData(ICommandBuilder builder, boolean utf8) {
        // DecimalFormat built from a pattern uses the default locale's symbols, so 150000 prints
        // as "150,000" under an English locale and as "150.000" under an Indonesian one; the
        // padding maths below counts whichever separator appears.
        NumberFormat formatter = new DecimalFormat("#,###");

        // The charset used for getBytes must match the code page sent to the printer on the next
        // line, or the printer reads the bytes under the wrong table. Under US-ASCII,
        // String.getBytes(Charset) replaces every non-ASCII character with '?', so accented text
        // survives only when utf8 is true.
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        // Set once after the code page and before any text, so every later append in this stream
        // uses the same international table and zero extra spacing between characters.
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);

        // Centre alignment stays in force for the heading, company, address and phone until the
        // switch to left alignment after the phone line.
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        // Fixed heading that only the 2-inch and 4-inch text layouts print; the 3-inch layout
        // starts directly with the company.
        builder.append("Bank BPD Bali".getBytes(charset));
        builder.append("\n\n".getBytes(charset));

        // Read once per call with a default of false, so slips are only printed after the
        // preference has been explicitly saved as true.
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        Boolean print_qrcode = pref.getBoolean(SharedPreferencesManager.PRINT_QRCODE, false);

        // Splits the company into at most three pieces. The first two are 32 characters each, and
        // the third is whatever remains, printed whole however long it is. For example, 70
        // characters become 32, 32 and 6. The pieces are appended back to back with no '\n'
        // between them. Each substring is guarded by the length check before it, so its bounds are
        // always in range.
        if (company.length() > panjang2) {
            String tempCompany = company.substring(0, panjang2);
            String tempCompany1 = company.substring(panjang2, company.length());
            builder.append(tempCompany.getBytes(charset));
            if (tempCompany1.length() > panjang2) {
                tempCompany = tempCompany1.substring(0, panjang2);
                tempCompany1 = tempCompany1.substring(panjang2, tempCompany1.length());
                builder.append(tempCompany.getBytes(charset));
                builder.append(tempCompany1.getBytes(charset));
            } else {
                builder.append(tempCompany1.getBytes(charset));
            }
        } else {
            builder.append(company.getBytes(charset));
        }

        // Same splitting as for the company, but nested four deep, so the address gives up to five
        // pieces. The first four are 32 characters each and the last is the rest. For example, 100
        // characters become 32, 32, 32 and 4. No newline follows the address in this layout.
        if (address.length() > panjang2) {
            String tempAdd = address.substring(0, panjang2);
            String tempAdd1 = address.substring(panjang2, address.length());
            builder.append(tempAdd.getBytes(charset));
            if (tempAdd1.length() > panjang2) {
                tempAdd = tempAdd1.substring(0, panjang2);
                tempAdd1 = tempAdd1.substring(panjang2, tempAdd1.length());
                builder.append(tempAdd.getBytes(charset));
                if (tempAdd1.length() > panjang2) {
                    tempAdd = tempAdd1.substring(0, panjang2);
                    tempAdd1 = tempAdd1.substring(panjang2, tempAdd1.length());
                    builder.append(tempAdd.getBytes(charset));
                    if (tempAdd1.length() > panjang2) {
                        tempAdd = tempAdd1.substring(0, panjang2);
                        tempAdd1 = tempAdd1.substring(panjang2, tempAdd1.length());
                        builder.append(tempAdd.getBytes(charset));
                        builder.append(tempAdd1.getBytes(charset));
                    } else {
                        builder.append(tempAdd1.getBytes(charset));
                    }
                } else {
                    builder.append(tempAdd1.getBytes(charset));
                }
            } else {
                builder.append(tempAdd1.getBytes(charset));
            }
        } else {
            builder.append(address.getBytes(charset));
        }
        // Follows the address directly; only the "\n\n" after it ends the centred header block.
        builder.append(("Telp. "+phone).getBytes(charset));
        builder.append("\n\n".getBytes(charset));

        // Everything from the receipt number down to the payment block is left-aligned; later
        // sections switch back to centre where needed.
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);

        // nota is built once here and reused on every QR slip, so each slip carries the main
        // receipt's number.
        String nota = "No. "+nomorNota;
        builder.append((nota+"\n").getBytes(charset));
        // Only the label changes with the language; datetime is printed exactly as passed to the
        // constructor.
        if(isEnglishReceipts){
            builder.append(("Date. "+datetime).getBytes(charset));
        }else {
            builder.append(("Tgl. "+datetime).getBytes(charset));
        }

        // The leading '\n' ends the date line, because the date is appended without a newline of
        // its own.
        builder.append("\n--------------------------------\n".getBytes(charset));

            // Each sale can print an adult block, a child block, both or neither, depending on
            // which quantities are above zero.
            for(int i=0;i<list_sale.size();i++){
                // For example, labelAdult "Adult" and qtyAdult 2 give "(Adult x2)", which is
                // appended after the ticket name and one space.
                String labelAdult = "("+list_sale.get(i).labelAdult+" x"+list_sale.get(i).qtyAdult+")";
                String labelChild = "("+list_sale.get(i).labelChild+" x"+list_sale.get(i).qtyChild+")";
                String priceAdult = formatter.format(list_sale.get(i).adultPrice);
                String priceChild = formatter.format(list_sale.get(i).childPrice);
                String totalAdult = formatter.format(list_sale.get(i).totalAdult);
                String totalChild = formatter.format(list_sale.get(i).totalChild);
                // Spaces needed so the price starts at the left edge and the line total ends at
                // column 32. For example, "50,000" (6) and "100,000" (7) leave 32 - 13 = 19
                // spaces. Both fills are computed even when that age group is then skipped.
                int kFillAdult = panjang2 - (priceAdult.length() + totalAdult.length());
                int kFillChild = panjang2 - (priceChild.length() + totalChild.length());
                // A zero or negative adult quantity skips the whole adult block, including its
                // price row.
                if(list_sale.get(i).qtyAdult>0){
                    String itemCountAdult = list_sale.get(i).name + " " +labelAdult;
                    // Name plus label is printed on one line when it fits in 32 characters.
                    // Otherwise it is cut once at 32, and the remainder goes on a second line
                    // whole, even when it is itself longer than 32.
                    if(itemCountAdult.length()<=panjang2){
                        builder.append((itemCountAdult+"\n").getBytes(charset));
                    }else {
                        String temp = itemCountAdult.substring(0, panjang2);
                        String temp2 = itemCountAdult.substring(panjang2, itemCountAdult.length());
                        builder.append((temp+"\n").getBytes(charset));
                        builder.append((temp2+"\n").getBytes(charset));
                    }
                    // The price row comes after the name lines: the unit price on the left, the
                    // fill, then the line total with its newline.
                    builder.append(priceAdult.getBytes(charset));
                    for(int j=0;j<kFillAdult;j++){
                        builder.append(BLANK_SPACE.getBytes(charset));
                    }
                    builder.append((totalAdult+"\n").getBytes(charset));
                }
                // The child block mirrors the adult block, using the child label, prices, totals
                // and kFillChild.
                if(list_sale.get(i).qtyChild>0){
                    String itemCountChild = list_sale.get(i).name + " " +labelChild;
                    if(itemCountChild.length()<=panjang2){
                        builder.append((itemCountChild+"\n").getBytes(charset));
                    }else {
                        String temp = itemCountChild.substring(0, panjang2);
                        String temp2 = itemCountChild.substring(panjang2, itemCountChild.length());
                        builder.append((temp+"\n").getBytes(charset));
                        builder.append((temp2+"\n").getBytes(charset));
                    }
                    builder.append(priceChild.getBytes(charset));
                    for(int j=0;j<kFillChild;j++){
                        builder.append(BLANK_SPACE.getBytes(charset));
                    }
                    builder.append((totalChild+"\n").getBytes(charset));
                }
            }

        builder.append("\n".getBytes(charset));

        // The total comes from the first payment's price field, not from adding up list_sale, so
        // the two can differ if the caller's data disagrees.
        String totalPrice = formatter.format(list_payment.get(0).price);
        // For example, "Total" (5) and "150,000" (7) give 32 - 12 = 20 spaces, making the line
        // exactly 32 characters.
        int kFill = panjang2 - ("Total".length() + totalPrice.length());
        builder.append("Total".getBytes(charset));
        for(int i=0;i<kFill;i++){
            builder.append(BLANK_SPACE.getBytes(charset));
        }
        builder.append((totalPrice+"\n").getBytes(charset));
        // In any mode other than PRINT_VA, the payment rows, the change and a QR code of
        // qrcodeNota are printed. In PRINT_VA mode, the virtual-account instructions are printed
        // instead.
        if(!StringObject.PRINT_VA.equals(jenisPrint)){

            // Each payment prints one row with its name on the left and its amount right-aligned
            // to column 32.
            for(int i=0;i<list_payment.size();i++){

                String paid = formatter.format(list_payment.get(i).amount);
                String namePayment = list_payment.get(i).name;
                // Only a name equal to "Tunai", ignoring case, is replaced, and only on English
                // receipts; any other name is printed as stored.
                if(isEnglishReceipts && namePayment.equalsIgnoreCase("Tunai"))
                    namePayment = "Cash";
                // The fill is recomputed from the name as printed, so the replacement "Cash" (4
                // characters) is padded differently from "Tunai" (5).
                kFill = panjang2 - (paid.length() + namePayment.length());
                builder.append(namePayment.getBytes(charset));
                for(int j=0;j<kFill;j++){
                    builder.append(BLANK_SPACE.getBytes(charset));
                }
                builder.append((paid+"\n").getBytes(charset));
            }

            String changeS;
            if(isEnglishReceipts){
                changeS = "Change";
            }else{
                changeS = "Kembalian";
            }
            // Change is the first payment's amount minus its price. For example, 200000 - 150000
            // prints as "50,000". If the amount is below the price, the result is negative and
            // prints with a leading minus, such as "-10,000".
            String change = formatter.format(list_payment.get(0).amount-list_payment.get(0).price);
            // For example, "Change" (6) plus "50,000" (6) leaves 20 spaces, while "Kembalian" (9)
            // plus the same amount leaves 17.
            kFill = panjang2 - (changeS.length() + change.length());
            builder.append(changeS.getBytes(charset));
            for(int i=0;i<kFill;i++){
                builder.append(BLANK_SPACE.getBytes(charset));
            }
            builder.append((change+"\n").getBytes(charset));


            // The QR payload is encoded with the platform default charset (UTF-8 on Android), not
            // with the charset picked above, so the QR content does not change with utf8.
            byte[] dataq = qrcodeNota.getBytes();


            // Two blank lines separate the change row from the QR code.
            builder.append("\n".getBytes(charset));
            builder.append("\n".getBytes(charset));
            // The QR code and its number are centred, and centring carries on into the notice and
            // footer after this branch.
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            builder.appendQrCode(dataq, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
            builder.append("\n".getBytes(charset));
            // Prints the same string that was encoded in the QR code, so staff can read the number
            // when a scan fails.
            builder.append(("No. Tiket "+qrcodeNota+"\n").getBytes(charset));

        } else {

            // The virtual-account branch has no payment rows or change. It shows a title, the
            // number for each payment channel, the account name and a QR code.
            builder.append("--------------------------------\n".getBytes(charset));
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            // The Indonesian title is split over two lines here, while the 3-inch and 4-inch
            // layouts keep it on one.
            if(isEnglishReceipts){
                builder.append("Virtual Account Billing".getBytes(charset));
            }else {
                builder.append("Tagihan\nVirtual Account".getBytes(charset));
            }

            builder.append("\n\n".getBytes(charset));
            builder.append(("Mobile/Internet Banking Bank BPD BALI\n").getBytes(charset));
            // The first channel shows qrcodeNota as it is; the second shows it after
            // StringObject.KODE_VA. The QR code below encodes only the unprefixed value.
            builder.append((qrcodeNota).getBytes(charset));
            builder.append("\n\n".getBytes(charset));
            builder.append(("ATM Bersama/Online/E-Banking Bank Lain\n").getBytes(charset));
            builder.append((StringObject.KODE_VA+qrcodeNota).getBytes(charset));
            builder.append("\n".getBytes(charset));
            builder.append(("a.n "+namaVA).getBytes(charset));
            builder.append("\n\n".getBytes(charset));
            // Encoded with the platform default charset, as in the other branch, so the QR content
            // does not depend on utf8.
            byte[] dataq = qrcodeNota.getBytes();

            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            builder.appendQrCode(dataq, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
            builder.append("\n".getBytes(charset));

        }


        // From here on, both branches share the same tail: the notice, separator, footer and cut.
        builder.append("\n".getBytes(charset));

        // The notice goes out in both branches; line breaks inside it are fixed, so it spans two
        // lines whatever the width.
        if(isEnglishReceipts){
            builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
        }else {
            builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
        }


        builder.append("\n\n".getBytes(charset));
        builder.append("--------------------------------\n".getBytes(charset));
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.append("Powered by ticketdesk.example".getBytes(charset));
        builder.append("\n".getBytes(charset));

        // The partial cut closes the main receipt before any slip, so the slips come out as
        // separate pieces.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        // The flag was read at the start of the method. It is tested only here, after the main
        // receipt is complete.
        if(print_qrcode){
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
                // Each slip repeats the company, address and phone header and the receipt number
                // and date, and adds one ticket's description and QR code. The alignment therefore
                // switches back and forth on every pass.
                for(int i=0;i<ticket_qrcode.size();i++){
                    builder.append("\n".getBytes(charset));
                    // The same three-piece company split used in the main header, repeated for
                    // each slip.
                    if (company.length() > panjang2) {
                        String tempCompany = company.substring(0, panjang2);
                        String tempCompany1 = company.substring(panjang2, company.length());
                        builder.append(tempCompany.getBytes(charset));
                        if (tempCompany1.length() > panjang2) {
                            tempCompany = tempCompany1.substring(0, panjang2);
                            tempCompany1 = tempCompany1.substring(panjang2, tempCompany1.length());
                            builder.append(tempCompany.getBytes(charset));
                            builder.append(tempCompany1.getBytes(charset));
                        } else {
                            builder.append(tempCompany1.getBytes(charset));
                        }
                    } else {
                        builder.append(company.getBytes(charset));
                    }
                    // The same five-piece address split used in the main header.
                    if (address.length() > panjang2) {
                        String tempAdd = address.substring(0, panjang2);
                        String tempAdd1 = address.substring(panjang2, address.length());
                        builder.append(tempAdd.getBytes(charset));
                        if (tempAdd1.length() > panjang2) {
                            tempAdd = tempAdd1.substring(0, panjang2);
                            tempAdd1 = tempAdd1.substring(panjang2, tempAdd1.length());
                            builder.append(tempAdd.getBytes(charset));
                            if (tempAdd1.length() > panjang2) {
                                tempAdd = tempAdd1.substring(0, panjang2);
                                tempAdd1 = tempAdd1.substring(panjang2, tempAdd1.length());
                                builder.append(tempAdd.getBytes(charset));
                                if (tempAdd1.length() > panjang2) {
                                    tempAdd = tempAdd1.substring(0, panjang2);
                                    tempAdd1 = tempAdd1.substring(panjang2, tempAdd1.length());
                                    builder.append(tempAdd.getBytes(charset));
                                    builder.append(tempAdd1.getBytes(charset));
                                } else {
                                    builder.append(tempAdd1.getBytes(charset));
                                }
                            } else {
                                builder.append(tempAdd1.getBytes(charset));
                            }
                        } else {
                            builder.append(tempAdd1.getBytes(charset));
                        }
                    } else {
                        builder.append(address.getBytes(charset));
                    }
                    builder.append(("Telp. "+phone).getBytes(charset));
                    builder.append("\n\n".getBytes(charset));

                    // Left alignment for the number and date on the slip. It is switched back to
                    // centre before the slip's QR code.
                    builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);
                    // Uses nota from the main receipt, so every slip shows the same receipt
                    // number.
                    builder.append((nota+"\n").getBytes(charset));
                    if(isEnglishReceipts){
                        builder.append(("Date. "+datetime).getBytes(charset));
                    }else {
                        builder.append(("Tgl. "+datetime).getBytes(charset));
                    }
                    builder.append("\n--------------------------------\n".getBytes(charset));

                    // The description is name and type joined by a space. It gets a leading blank
                    // line only when it fits in 32 characters. A longer one is cut once at 32,
                    // with the remainder printed whole.
                    String ket = ticket_qrcode.get(i).name + " "+ticket_qrcode.get(i).type;
                    if(ket.length()<=panjang2){
                        builder.append(("\n"+ket+"\n").getBytes(charset));
                    }else {
                        String ket1 = ket.substring(0,panjang2);
                        String ket2 = ket.substring(panjang2,ket.length());
                        builder.append((ket1+"\n").getBytes(charset));
                        builder.append((ket2+"\n").getBytes(charset));
                    }

                    // Each slip's QR code encodes that ticket's own code rather than qrcodeNota,
                    // using the platform default charset.
                    byte[] dataQr = ticket_qrcode.get(i).ticket_code.getBytes();

                    builder.append("\n".getBytes(charset));
                    builder.append("\n".getBytes(charset));
                    builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
                    builder.appendQrCode(dataQr, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
                    // The leading '\n' moves the text below the QR code; the ticket code printed
                    // here matches the encoded bytes.
                    builder.append(("\nNo. Tiket "+ticket_qrcode.get(i).ticket_code+"\n").getBytes(charset));
                    builder.append("\n".getBytes(charset));
                    if(isEnglishReceipts){
                        builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
                    }else {
                        builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
                    }
                    builder.append("\n".getBytes(charset));
                    builder.append("\n--------------------------------\n".getBytes(charset));
                    builder.append("Powered by ticketdesk.example".getBytes(charset));
                    builder.append("\n".getBytes(charset));
                    // Every slip ends with its own partial cut, so a list of n entries adds n
                    // separate pieces after the receipt.
                    builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
                }
            }

    }



    /**
     * Builds the 3-inch receipt at 48 characters per line. It differs from the 2-inch layout in
     * four ways: there is no fixed heading; the company and address each end with a newline; each
     * item name and its label are on separate lines; and the notice is printed inside each branch
     * rather than after them.
     */
    @Override
    public void append3inchTextReceiptData(ICommandBuilder builder, boolean utf8) {
        // The charset chosen for getBytes is paired with the code page sent to the printer, as in
        // the 2-inch method; the two choices must stay together in every method that does this.
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);

        // Same locale-dependent grouping as in the other layouts. For example, 150000 becomes
        // "150,000" or "150.000" depending on the default locale.
        NumberFormat formatter = new DecimalFormat("#,###");

        // The print-QR preference is read at the start, with the same default of false, and is
        // used only after the main receipt's cut.
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        Boolean print_qrcode = pref.getBoolean(SharedPreferencesManager.PRINT_QRCODE, false);

        // The company is split into up to three pieces of 48, 48 and the rest. For example, 110
        // characters become 48, 48 and 14.
        if (company.length() > panjang3) {
            String tempCompany = company.substring(0, panjang3);
            String tempCompany1 = company.substring(panjang3, company.length());
            builder.append(tempCompany.getBytes(charset));
            if (tempCompany1.length() > panjang3) {
                tempCompany = tempCompany1.substring(0, panjang3);
                tempCompany1 = tempCompany1.substring(panjang3, tempCompany1.length());
                builder.append(tempCompany.getBytes(charset));
                builder.append(tempCompany1.getBytes(charset));
            } else {
                builder.append(tempCompany1.getBytes(charset));
            }
        } else {
            builder.append(company.getBytes(charset));
        }
        // Unlike the 2-inch layout, a newline ends the company text, so the address starts on a
        // new line.
        builder.append("\n".getBytes(charset));

        // The address is split into up to five pieces of 48 characters, with the last piece
        // printed whole. For example, 150 characters become 48, 48, 48 and 6.
        if (address.length() > panjang3) {
            String tempAdd = address.substring(0, panjang3);
            String tempAdd1 = address.substring(panjang3, address.length());
            builder.append(tempAdd.getBytes(charset));
            if (tempAdd1.length() > panjang3) {
                tempAdd = tempAdd1.substring(0, panjang3);
                tempAdd1 = tempAdd1.substring(panjang3, tempAdd1.length());
                builder.append(tempAdd.getBytes(charset));
                if (tempAdd1.length() > panjang3) {
                    tempAdd = tempAdd1.substring(0, panjang3);
                    tempAdd1 = tempAdd1.substring(panjang3, tempAdd1.length());
                    builder.append(tempAdd.getBytes(charset));
                    if (tempAdd1.length() > panjang3) {
                        tempAdd = tempAdd1.substring(0, panjang3);
                        tempAdd1 = tempAdd1.substring(panjang3, tempAdd1.length());
                        builder.append(tempAdd.getBytes(charset));
                        builder.append(tempAdd1.getBytes(charset));
                    } else {
                        builder.append(tempAdd1.getBytes(charset));
                    }
                } else {
                    builder.append(tempAdd1.getBytes(charset));
                }
            } else {
                builder.append(tempAdd1.getBytes(charset));
            }
        } else {
            builder.append(address.getBytes(charset));
        }
        builder.append("\n".getBytes(charset));
        builder.append(("Telp. "+phone).getBytes(charset));
        builder.append("\n\n".getBytes(charset));

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);

        // nota is kept for reuse on each ticket slip below.
        String nota = "No. "+nomorNota;
        builder.append((nota+"\n").getBytes(charset));
        if(isEnglishReceipts){
            builder.append(("Date. "+datetime).getBytes(charset));
        }else {
            builder.append(("Tgl. "+datetime).getBytes(charset));
        }

        // The separator starts with '\n' to end the date line, which has no newline of its own.
        builder.append("\n------------------------------------------------\n".getBytes(charset));

            for(int i=0;i<list_sale.size();i++){
                String labelAdult = "("+list_sale.get(i).labelAdult+" x"+list_sale.get(i).qtyAdult+")";
                String labelChild = "("+list_sale.get(i).labelChild+" x"+list_sale.get(i).qtyChild+")";
                String priceAdult = formatter.format(list_sale.get(i).adultPrice);
                String priceChild = formatter.format(list_sale.get(i).childPrice);
                String totalAdult = formatter.format(list_sale.get(i).totalAdult);
                String totalChild = formatter.format(list_sale.get(i).totalChild);
                // The right edge is at column 48. For example, "50,000" and "100,000" need 48 - 13
                // = 35 spaces.
                int kFillAdult = panjang3 - (priceAdult.length() + totalAdult.length());
                int kFillChild = panjang3 - (priceChild.length() + totalChild.length());
                if(list_sale.get(i).qtyAdult>0){
                    // Only the name is measured against 48 here. The label always gets its own
                    // line after the name, so it never forces a wrap.
                    String itemCountAdult = list_sale.get(i).name;
                    if(itemCountAdult.length()<=panjang3){
                        builder.append((itemCountAdult+"\n").getBytes(charset));
                        builder.append((labelAdult+"\n").getBytes(charset));
                    }else {
                        // A name longer than 48 characters is cut once. The remainder goes on a
                        // second line whole, followed by the label line.
                        String temp = itemCountAdult.substring(0, panjang3);
                        String temp2 = itemCountAdult.substring(panjang3, itemCountAdult.length());
                        builder.append((temp+"\n").getBytes(charset));
                        builder.append((temp2+"\n").getBytes(charset));
                        builder.append((labelAdult+"\n").getBytes(charset));
                    }
                    builder.append(priceAdult.getBytes(charset));
                    for(int j=0;j<kFillAdult;j++){
                        builder.append(BLANK_SPACE.getBytes(charset));
                    }
                    builder.append((totalAdult+"\n").getBytes(charset));
                }
                // The child block mirrors the adult block using the child fields; it is skipped
                // when qtyChild is zero or less.
                if(list_sale.get(i).qtyChild>0){
                    String itemCountChild = list_sale.get(i).name;
                    if(itemCountChild.length()<=panjang3){
                        builder.append((itemCountChild+"\n").getBytes(charset));
                        builder.append((labelChild+"\n").getBytes(charset));
                    }else {
                        String temp = itemCountChild.substring(0, panjang3);
                        String temp2 = itemCountChild.substring(panjang3, itemCountChild.length());
                        builder.append((temp+"\n").getBytes(charset));
                        builder.append((temp2+"\n").getBytes(charset));
                        builder.append((labelChild+"\n").getBytes(charset));
                    }
                    builder.append(priceChild.getBytes(charset));
                    for(int j=0;j<kFillChild;j++){
                        builder.append(BLANK_SPACE.getBytes(charset));
                    }
                    builder.append((totalChild+"\n").getBytes(charset));
                }
            }


        builder.append("\n".getBytes(charset));
        // The total comes from the first payment's price, as in the other layouts. For example,
        // "Total" and "150,000" leave 48 - 12 = 36 spaces.
        String totalPrice = formatter.format(list_payment.get(0).price);
        int kFill = panjang3 - ("Total".length() + totalPrice.length());
        builder.append("Total".getBytes(charset));
        for(int i=0;i<kFill;i++){
            builder.append(BLANK_SPACE.getBytes(charset));
        }
        builder.append((totalPrice+"\n").getBytes(charset));
        // The same mode test as the other layouts: any mode other than PRINT_VA gets payments,
        // change and QR code; PRINT_VA gets the virtual-account block.
        if(!StringObject.PRINT_VA.equals(jenisPrint)){
            for(int i=0;i<list_payment.size();i++){
                String paid = formatter.format(list_payment.get(i).amount);
                String namePayment = list_payment.get(i).name;

                // "Tunai" becomes "Cash" only on English receipts, and the comparison ignores
                // case.
                if(isEnglishReceipts && namePayment.equalsIgnoreCase("Tunai"))
                    namePayment = "Cash";
                kFill = panjang3 - (paid.length() + namePayment.length());
                builder.append(namePayment.getBytes(charset));
                for(int j=0;j<kFill;j++){
                    builder.append(BLANK_SPACE.getBytes(charset));
                }
                builder.append((paid+"\n").getBytes(charset));
            }

            String changeS;
            if(isEnglishReceipts){
                changeS = "Change";
            }else{
                changeS = "Kembalian";
            }
            // The first payment's amount minus its price. For example, 200000 - 150000 prints as
            // "50,000", and a shortfall prints with a leading minus.
            String change = formatter.format(list_payment.get(0).amount-list_payment.get(0).price);
            kFill = panjang3 - (changeS.length() + change.length());
            builder.append(changeS.getBytes(charset));
            for(int i=0;i<kFill;i++){
                builder.append(BLANK_SPACE.getBytes(charset));
            }
            builder.append((change+"\n").getBytes(charset));


            // Encoded with the platform default charset, so the QR content does not change with
            // utf8.
            byte[] data = qrcodeNota.getBytes();
            builder.append("\n".getBytes(charset));
            builder.append("\n".getBytes(charset));
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            builder.appendQrCode(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
            builder.append("\n".getBytes(charset));
            builder.append(("No. Tiket "+qrcodeNota+"\n").getBytes(charset));
            builder.append("\n".getBytes(charset));
            // In this layout each branch prints the notice itself, directly below its own QR
            // block, rather than once after both branches.
            if(isEnglishReceipts){
                builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
            }else {
                builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
            }

        } else {

            // The Indonesian title stays on one line here, because 48 columns fit it.
            builder.append("------------------------------------------------\n".getBytes(charset));
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            if(isEnglishReceipts){
                builder.append("Virtual Account Billing".getBytes(charset));
            }else {
                builder.append("Tagihan Virtual Account".getBytes(charset));
            }
            builder.append("\n\n".getBytes(charset));
            builder.append(("Mobile/Internet Banking Bank BPD BALI\n").getBytes(charset));
            // The number is shown bare for the first channel and after StringObject.KODE_VA for
            // the second. The QR code encodes the bare value.
            builder.append((qrcodeNota).getBytes(charset));
            builder.append("\n\n".getBytes(charset));
            builder.append(("ATM Bersama/Online/E-Banking Bank Lain\n").getBytes(charset));
            builder.append((StringObject.KODE_VA+qrcodeNota).getBytes(charset));
            builder.append("\n".getBytes(charset));
            builder.append(("a.n "+namaVA).getBytes(charset));
            builder.append("\n\n".getBytes(charset));
            byte[] data = qrcodeNota.getBytes();

            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            builder.appendQrCode(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
            builder.append("\n".getBytes(charset));
            builder.append("\n".getBytes(charset));


            // The same notice as in the other branch, so each path prints it exactly once.
            if(isEnglishReceipts){
                builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
            }else {
                builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
            }

        }


        // Shared tail after both branches: separator, footer and cut. It carries no notice of its
        // own in this layout.
        builder.append("\n\n".getBytes(charset));
        builder.append("------------------------------------------------\n".getBytes(charset));
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.append("Powered by ticketdesk.example".getBytes(charset));
        builder.append("\n".getBytes(charset));

        // The cut separates the main receipt from the optional slips that follow.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        // When the flag is on, one slip is printed per ticket entry, each with the header and
        // ending in its own cut.
        if(print_qrcode) {
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            for(int i=0;i<ticket_qrcode.size();i++){
                builder.append("\n".getBytes(charset));

                // The same three-piece company split at 48 characters, followed by a newline as in
                // the main header.
                if (company.length() > panjang3) {
                    String tempCompany = company.substring(0, panjang3);
                    String tempCompany1 = company.substring(panjang3, company.length());
                    builder.append(tempCompany.getBytes(charset));
                    if (tempCompany1.length() > panjang3) {
                        tempCompany = tempCompany1.substring(0, panjang3);
                        tempCompany1 = tempCompany1.substring(panjang3, tempCompany1.length());
                        builder.append(tempCompany.getBytes(charset));
                        builder.append(tempCompany1.getBytes(charset));
                    } else {
                        builder.append(tempCompany1.getBytes(charset));
                    }
                } else {
                    builder.append(company.getBytes(charset));
                }
                builder.append("\n".getBytes(charset));
                // The same five-piece address split at 48 characters used in the main header.
                if (address.length() > panjang3) {
                    String tempAdd = address.substring(0, panjang3);
                    String tempAdd1 = address.substring(panjang3, address.length());
                    builder.append(tempAdd.getBytes(charset));
                    if (tempAdd1.length() > panjang3) {
                        tempAdd = tempAdd1.substring(0, panjang3);
                        tempAdd1 = tempAdd1.substring(panjang3, tempAdd1.length());
                        builder.append(tempAdd.getBytes(charset));
                        if (tempAdd1.length() > panjang3) {
                            tempAdd = tempAdd1.substring(0, panjang3);
                            tempAdd1 = tempAdd1.substring(panjang3, tempAdd1.length());
                            builder.append(tempAdd.getBytes(charset));
                            if (tempAdd1.length() > panjang3) {
                                tempAdd = tempAdd1.substring(0, panjang3);
                                tempAdd1 = tempAdd1.substring(panjang3, tempAdd1.length());
                                builder.append(tempAdd.getBytes(charset));
                                builder.append(tempAdd1.getBytes(charset));
                            } else {
                                builder.append(tempAdd1.getBytes(charset));
                            }
                        } else {
                            builder.append(tempAdd1.getBytes(charset));
                        }
                    } else {
                        builder.append(tempAdd1.getBytes(charset));
                    }
                } else {
                    builder.append(address.getBytes(charset));
                }
                builder.append("\n".getBytes(charset));
                builder.append(("Telp. "+phone).getBytes(charset));
                builder.append("\n\n".getBytes(charset));

                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);
                builder.append((nota+"\n").getBytes(charset));
                if(isEnglishReceipts){
                    builder.append(("Date. "+datetime).getBytes(charset));
                }else {
                    builder.append(("Tgl. "+datetime).getBytes(charset));
                }

                // The separator followed by an extra blank line puts space between the date and
                // the ticket description.
                builder.append("\n------------------------------------------------\n".getBytes(charset));
                builder.append("\n".getBytes(charset));

                // On this layout's slips, the name and type go on separate centred lines, while
                // the 2-inch and 4-inch slips join them on one left-aligned line.
                String ket1 = ticket_qrcode.get(i).name;
                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
                // A name of up to 48 characters prints on one line. A longer one is cut once at
                // 48, with the remainder whole on the next line; the type always follows on its
                // own line.
                if(ket1.length()<=panjang3){
                    builder.append((ket1+"\n").getBytes(charset));
                    builder.append((ticket_qrcode.get(i).type+"\n").getBytes(charset));
                }else {
                    String ket2 = ket1.substring(0,panjang3);
                    String ket3 = ket1.substring(panjang3,ket1.length());
                    builder.append((ket2+"\n").getBytes(charset));
                    builder.append((ket3+"\n").getBytes(charset));
                    builder.append((ticket_qrcode.get(i).type+"\n").getBytes(charset));
                }

                // Each slip encodes its own ticket code with the platform default charset.
                byte[] data = ticket_qrcode.get(i).ticket_code.getBytes();

                builder.append("\n".getBytes(charset));
                // Centre alignment is already set before the description, so no alignment command
                // is needed before the QR code.
                builder.appendQrCode(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
                builder.append(("\nNo. Tiket "+ticket_qrcode.get(i).ticket_code+"\n").getBytes(charset));
                builder.append("\n".getBytes(charset));
                if(isEnglishReceipts){
                    builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
                }else {
                    builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
                }


                builder.append("\n".getBytes(charset));
                builder.append("\n------------------------------------------------\n".getBytes(charset));
                builder.append("Powered by ticketdesk.example".getBytes(charset));
                builder.append("\n".getBytes(charset));
                // Each slip ends with a partial cut, so slips come off the printer one by one.
                builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

            }
        }

    }

    /**
     * Builds the 4-inch receipt at 69 characters per line. It follows the 2-inch structure with
     * two differences: newlines follow the company and the address in the main header, and the
     * wider fills push amounts to column 69.
     */
    @Override
    public void append4inchTextReceiptData(ICommandBuilder builder, boolean utf8) {
        // Same locale-dependent grouping as the other layouts, built per call so each call formats
        // on its own.
        NumberFormat formatter = new DecimalFormat("#,###");

        // The charset and code page are chosen together, as in every other text method here.
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        // The same fixed heading as the 2-inch layout, absent from the 3-inch one.
        builder.append("Bank BPD Bali".getBytes(charset));
        builder.append("\n\n".getBytes(charset));

        // The flag is read once at the start with a default of false. It decides only whether
        // slips follow the final cut.
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        Boolean print_qrcode = pref.getBoolean(SharedPreferencesManager.PRINT_QRCODE, false);

        // The company is split into up to three pieces of 69, 69 and the rest. For example, 150
        // characters become 69, 69 and 12.
        if (company.length() > panjang4) {
            String tempCompany = company.substring(0, panjang4);
            String tempCompany1 = company.substring(panjang4, company.length());
            builder.append(tempCompany.getBytes(charset));
            if (tempCompany1.length() > panjang4) {
                tempCompany = tempCompany1.substring(0, panjang4);
                tempCompany1 = tempCompany1.substring(panjang4, tempCompany1.length());
                builder.append(tempCompany.getBytes(charset));
                builder.append(tempCompany1.getBytes(charset));
            } else {
                builder.append(tempCompany1.getBytes(charset));
            }
        } else {
            builder.append(company.getBytes(charset));
        }
        // A newline ends the company text in the main header. The slips later in this method do
        // not add one.
        builder.append("\n".getBytes(charset));

        // The address is split into up to five pieces of 69 characters, with the last piece
        // printed whole however long.
        if (address.length() > panjang4) {
            String tempAdd = address.substring(0, panjang4);
            String tempAdd1 = address.substring(panjang4, address.length());
            builder.append(tempAdd.getBytes(charset));
            if (tempAdd1.length() > panjang4) {
                tempAdd = tempAdd1.substring(0, panjang4);
                tempAdd1 = tempAdd1.substring(panjang4, tempAdd1.length());
                builder.append(tempAdd.getBytes(charset));
                if (tempAdd1.length() > panjang4) {
                    tempAdd = tempAdd1.substring(0, panjang4);
                    tempAdd1 = tempAdd1.substring(panjang4, tempAdd1.length());
                    builder.append(tempAdd.getBytes(charset));
                    if (tempAdd1.length() > panjang4) {
                        tempAdd = tempAdd1.substring(0, panjang4);
                        tempAdd1 = tempAdd1.substring(panjang4, tempAdd1.length());
                        builder.append(tempAdd.getBytes(charset));
                        builder.append(tempAdd1.getBytes(charset));
                    } else {
                        builder.append(tempAdd1.getBytes(charset));
                    }
                } else {
                    builder.append(tempAdd1.getBytes(charset));
                }
            } else {
                builder.append(tempAdd1.getBytes(charset));
            }
        } else {
            builder.append(address.getBytes(charset));
        }
        builder.append("\n".getBytes(charset));
        builder.append(("Telp. "+phone).getBytes(charset));
        builder.append("\n\n".getBytes(charset));

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);

        // nota is reused on every slip, so the slips all show this receipt number.
        String nota = "No. "+nomorNota;
        builder.append((nota+"\n").getBytes(charset));
        if(isEnglishReceipts){
            builder.append(("Date. "+datetime).getBytes(charset));
        }else {
            builder.append(("Tgl. "+datetime).getBytes(charset));
        }

        builder.append("\n--------------------------------------------------------------\n".getBytes(charset));

            for(int i=0;i<list_sale.size();i++){
                String labelAdult = "("+list_sale.get(i).labelAdult+" x"+list_sale.get(i).qtyAdult+")";
                String labelChild = "("+list_sale.get(i).labelChild+" x"+list_sale.get(i).qtyChild+")";
                String priceAdult = formatter.format(list_sale.get(i).adultPrice);
                String priceChild = formatter.format(list_sale.get(i).childPrice);
                String totalAdult = formatter.format(list_sale.get(i).totalAdult);
                String totalChild = formatter.format(list_sale.get(i).totalChild);
                // The right edge is column 69. For example, "50,000" and "100,000" leave 69 - 13 =
                // 56 spaces.
                int kFillAdult = panjang4 - (priceAdult.length() + totalAdult.length());
                int kFillChild = panjang4 - (priceChild.length() + totalChild.length());
                if(list_sale.get(i).qtyAdult>0){
                    // As in the 2-inch layout, name and label share a line when the pair fits in
                    // 69 characters; otherwise the text is cut once at 69.
                    String itemCountAdult = list_sale.get(i).name + " " +labelAdult;
                    if(itemCountAdult.length()<=panjang4){
                        builder.append((itemCountAdult+"\n").getBytes(charset));
                    }else {
                        String temp = itemCountAdult.substring(0, panjang4);
                        String temp2 = itemCountAdult.substring(panjang4, itemCountAdult.length());
                        builder.append((temp+"\n").getBytes(charset));
                        builder.append((temp2+"\n").getBytes(charset));
                    }
                    builder.append(priceAdult.getBytes(charset));
                    for(int j=0;j<kFillAdult;j++){
                        builder.append(BLANK_SPACE.getBytes(charset));
                    }
                    builder.append((totalAdult+"\n").getBytes(charset));
                }
                // The child block uses the child label, prices and total, and is skipped when
                // qtyChild is zero or less.
                if(list_sale.get(i).qtyChild>0){
                    String itemCountChild = list_sale.get(i).name + " " +labelChild;
                    if(itemCountChild.length()<=panjang4){
                        builder.append((itemCountChild+"\n").getBytes(charset));
                    }else {
                        String temp = itemCountChild.substring(0, panjang4);
                        String temp2 = itemCountChild.substring(panjang4, itemCountChild.length());
                        builder.append((temp+"\n").getBytes(charset));
                        builder.append((temp2+"\n").getBytes(charset));
                    }
                    builder.append(priceChild.getBytes(charset));
                    for(int j=0;j<kFillChild;j++){
                        builder.append(BLANK_SPACE.getBytes(charset));
                    }
                    builder.append((totalChild+"\n").getBytes(charset));
                }
            }


        builder.append("\n".getBytes(charset));
        String totalPrice = formatter.format(list_payment.get(0).price);
        // For example, "Total" and "150,000" leave 69 - 12 = 57 spaces before the amount.
        int kFill = panjang4 - ("Total".length() + totalPrice.length());
        builder.append("Total".getBytes(charset));
        for(int i=0;i<kFill;i++){
            builder.append(BLANK_SPACE.getBytes(charset));
        }
        builder.append((totalPrice+"\n").getBytes(charset));

        // Any mode other than PRINT_VA prints payment rows, change and a QR code; PRINT_VA prints
        // the virtual-account block.
        if(!StringObject.PRINT_VA.equals(jenisPrint)){
            for(int i=0;i<list_payment.size();i++){

                String paid = formatter.format(list_payment.get(i).amount);
                String namePayment = list_payment.get(i).name;
                // Only "Tunai", ignoring case, is renamed, and only on English receipts.
                if(isEnglishReceipts && namePayment.equalsIgnoreCase("Tunai"))
                    namePayment = "Cash";
                kFill = panjang4 - (paid.length() + namePayment.length());
                builder.append(namePayment.getBytes(charset));
                for(int j=0;j<kFill;j++){
                    builder.append(BLANK_SPACE.getBytes(charset));
                }
                builder.append((paid+"\n").getBytes(charset));
            }

            String changeS;
            if(isEnglishReceipts){
                changeS = "Change";
            }else{
                changeS = "Kembalian";
            }
            // Uses the first payment only. For example, an amount of 200000 against a price of
            // 150000 prints "50,000".
            String change = formatter.format(list_payment.get(0).amount-list_payment.get(0).price);
            kFill = panjang4 - (changeS.length() + change.length());
            builder.append(changeS.getBytes(charset));
            for(int i=0;i<kFill;i++){
                builder.append(BLANK_SPACE.getBytes(charset));
            }
            builder.append((change+"\n").getBytes(charset));


            // Encoded with the platform default charset, independent of utf8.
            byte[] data = qrcodeNota.getBytes();
            builder.append("\n".getBytes(charset));
            builder.append("\n".getBytes(charset));
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            builder.appendQrCode(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
            builder.append("\n".getBytes(charset));
            builder.append(("No. Tiket "+qrcodeNota+"\n").getBytes(charset));

        } else {

            // The virtual-account title stays on one line at this width, in both languages.
            builder.append("--------------------------------------------------------------\n".getBytes(charset));
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            if(isEnglishReceipts){
                builder.append("Virtual Account Billing".getBytes(charset));
            }else {
                builder.append("Tagihan Virtual Account".getBytes(charset));
            }

            builder.append("\n\n".getBytes(charset));
            builder.append(("Mobile/Internet Banking Bank BPD BALI\n").getBytes(charset));
            // The bare number comes first and the number after StringObject.KODE_VA second. The QR
            // code below carries the bare number.
            builder.append((qrcodeNota).getBytes(charset));
            builder.append("\n\n".getBytes(charset));
            builder.append(("ATM Bersama/Online/E-Banking Bank Lain\n").getBytes(charset));
            builder.append((StringObject.KODE_VA+qrcodeNota).getBytes(charset));
            builder.append("\n".getBytes(charset));
            builder.append(("a.n "+namaVA).getBytes(charset));
            builder.append("\n\n".getBytes(charset));

            byte[] data = qrcodeNota.getBytes();
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            builder.appendQrCode(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
            builder.append("\n".getBytes(charset));

        }



        // Here, as in the 2-inch layout, the notice comes once after the branch, so both modes
        // share it.
        builder.append("\n".getBytes(charset));

        if(isEnglishReceipts){
            builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
        }else {
            builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
        }


        builder.append("\n\n".getBytes(charset));
        builder.append("--------------------------------------------------------------\n".getBytes(charset));
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.append("Powered by ticketdesk.example".getBytes(charset));
        builder.append("\n".getBytes(charset));

        // This cut ends the main receipt; any slips follow as separate pieces.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        if(print_qrcode){
            builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            // One slip per ticket entry. Unlike the main header, no newline follows the company or
            // the address on these slips.
            for(int i=0;i<ticket_qrcode.size();i++){
                builder.append("\n".getBytes(charset));

                // The same three-piece company split at 69 characters used in the main header.
                if (company.length() > panjang4) {
                    String tempCompany = company.substring(0, panjang4);
                    String tempCompany1 = company.substring(panjang4, company.length());
                    builder.append(tempCompany.getBytes(charset));
                    if (tempCompany1.length() > panjang4) {
                        tempCompany = tempCompany1.substring(0, panjang4);
                        tempCompany1 = tempCompany1.substring(panjang4, tempCompany1.length());
                        builder.append(tempCompany.getBytes(charset));
                        builder.append(tempCompany1.getBytes(charset));
                    } else {
                        builder.append(tempCompany1.getBytes(charset));
                    }
                } else {
                    builder.append(company.getBytes(charset));
                }


                // The same five-piece address split at 69 characters used in the main header.
                if (address.length() > panjang4) {
                    String tempAdd = address.substring(0, panjang4);
                    String tempAdd1 = address.substring(panjang4, address.length());
                    builder.append(tempAdd.getBytes(charset));
                    if (tempAdd1.length() > panjang4) {
                        tempAdd = tempAdd1.substring(0, panjang4);
                        tempAdd1 = tempAdd1.substring(panjang4, tempAdd1.length());
                        builder.append(tempAdd.getBytes(charset));
                        if (tempAdd1.length() > panjang4) {
                            tempAdd = tempAdd1.substring(0, panjang4);
                            tempAdd1 = tempAdd1.substring(panjang4, tempAdd1.length());
                            builder.append(tempAdd.getBytes(charset));
                            if (tempAdd1.length() > panjang4) {
                                tempAdd = tempAdd1.substring(0, panjang4);
                                tempAdd1 = tempAdd1.substring(panjang4, tempAdd1.length());
                                builder.append(tempAdd.getBytes(charset));
                                builder.append(tempAdd1.getBytes(charset));
                            } else {
                                builder.append(tempAdd1.getBytes(charset));
                            }
                        } else {
                            builder.append(tempAdd1.getBytes(charset));
                        }
                    } else {
                        builder.append(tempAdd1.getBytes(charset));
                    }
                } else {
                    builder.append(address.getBytes(charset));
                }

                builder.append(("Telp. "+phone).getBytes(charset));
                builder.append("\n\n".getBytes(charset));

                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);
                builder.append((nota+"\n").getBytes(charset));
                if(isEnglishReceipts){
                    builder.append(("Date. "+datetime).getBytes(charset));
                }else {
                    builder.append(("Tgl. "+datetime).getBytes(charset));
                }

                builder.append("\n--------------------------------------------------------------\n".getBytes(charset));

                // Name and type are joined on one line when they fit in 69 characters; otherwise
                // the text is cut once at 69, with the remainder printed whole.
                String ket = ticket_qrcode.get(i).name + " "+ticket_qrcode.get(i).type;
                if(ket.length()<=panjang4){
                    builder.append(("\n"+ket+"\n").getBytes(charset));
                }else {
                    String ket1 = ket.substring(0,panjang4);
                    String ket2 = ket.substring(panjang4,ket.length());
                    builder.append((ket1+"\n").getBytes(charset));
                    builder.append((ket2+"\n").getBytes(charset));
                }

                // Each slip's QR code carries its own ticket code, not qrcodeNota.
                byte[] dataQr = ticket_qrcode.get(i).ticket_code.getBytes();

                builder.append("\n".getBytes(charset));
                builder.append("\n".getBytes(charset));
                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
                builder.appendQrCode(dataQr, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 30);
                builder.append(("\nNo. Tiket "+ticket_qrcode.get(i).ticket_code+"\n").getBytes(charset));
                builder.append("\n".getBytes(charset));
                if(isEnglishReceipts){
                    builder.append("Tickets already purchased are not\ncan be exchanged or returned".getBytes(charset));
                }else {
                    builder.append("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan".getBytes(charset));
                }
                // The slip's separator starts with '\n' because the notice above it has no
                // trailing newline in this loop.
                builder.append("\n--------------------------------------------------------------\n".getBytes(charset));
                builder.append("Powered by ticketdesk.example".getBytes(charset));
                builder.append("\n".getBytes(charset));
                // Each slip is finished with its own partial cut.
                builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
            }
        }

    }

    /**
     * Builds a 2-inch receipt as text at 29 characters per line and returns it as a bitmap.
     * Several things differ from the text methods. The date is the device's current time, not
     * datetime. Items and payments come from the static TicketContent and PaymentContent lists,
     * not the constructor lists. The labels are fixed Indonesian words, whatever isEnglishReceipts
     * is. Centring is done with leading spaces, because the text is drawn rather than aligned by
     * the printer.
     */
    @Override
    public Bitmap create2inchRasterReceiptImage() {
        StringBuilder textToPrint = new StringBuilder();
        NumberFormat formatter = new DecimalFormat("#,###");
        // The pattern yields a fixed 16-character string, so its centring pad is always (29 - 16)
        // / 2 = 6 spaces.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String strDate = format.format(now.getTime());

        // An address longer than 29 characters is split once. The first 29 characters go on their
        // own line and the rest is centred on the next line. For example, 40 characters leave an
        // 11-character tail with a fill of 18, giving 9 leading spaces. A tail longer than 29
        // gives a negative fill and no spaces.
        if (address.length() > panjang2R) {
            String headerAdd = address.substring(0, panjang2R);
            String footAdd = address.substring(panjang2R, address.length());
            int kFillAdd = panjang2R - footAdd.length();

            textToPrint.append(headerAdd+"\n");
            for(int i=0;i<kFillAdd/2;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(footAdd+"\n");
        }else {
            // A short address is centred. Integer division rounds down, so a 20-character address
            // with a fill of 9 gets 4 leading spaces.
            int kFillAdd = panjang2R - address.length();
            for(int i=0;i<kFillAdd/2;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(address+"\n");
        }

        // Centring by integer division. For example, an 11-character phone gets (29 - 11) / 2 = 9
        // spaces, and a phone longer than 29 gets none.
        for(int i=0;i<(panjang2R-phone.length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(phone+"\n\n");

        for(int i=0;i<(panjang2R-strDate.length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(strDate);

        // The separator string is reused under the date and again above the footer.
        String otherBreak = ""+
                "-----------------------------" +
                "\n";
        textToPrint.append("\n"+otherBreak);

        // Reads the shared static item list, so the image reflects whatever TicketContent holds
        // when this is called, not list_sale.
        for (Ticket item : TicketContent.ITEMS) {
            String priceAdult = formatter.format(item.adultPrice);
            String priceChild = formatter.format(item.childPrice);
            String totalAdult = formatter.format(item.totalAdult);
            String totalChild = formatter.format(item.totalChild);
            // Right-aligns each line total to column 29. For example, "50,000" and "100,000" leave
            // 29 - 13 = 16 spaces.
            int kFillAdult = panjang2R - (priceAdult.length() + totalAdult.length());
            int kFillChild = panjang2R - (priceChild.length() + totalChild.length());
            if(item.qtyAdult>0){
                // The fit test adds the name, the word and the digits of the quantity. For
                // example, an 11-character name, "dewasa" and "2" give 18, which fits, so the line
                // reads as the name followed by "(dewasa x2)".
                if((item.name.length()+"dewasa".length()+String.valueOf(item.qtyAdult).length())<=panjang2R){
                    textToPrint.append(item.name+"(dewasa x"+item.qtyAdult+")\n");
                }else {
                    // Math.min keeps both substring calls in range even when the name itself is
                    // shorter than 29. In that case the first line is the whole name and the
                    // second line holds only the bracketed label.
                    String tempName = item.name.substring(0, Math.min(panjang2R, item.name.length()));
                    String tempName1 = item.name.substring(Math.min(panjang2R, item.name.length()), item.name.length());
                    textToPrint.append(tempName+"\n");
                    textToPrint.append(tempName1+"(dewasa x"+item.qtyAdult+")\n");
                }
                textToPrint.append(priceAdult);
                for(int j=0;j<kFillAdult;j++){
                    textToPrint.append(BLANK_SPACE);
                }
                textToPrint.append(totalAdult+"\n");
            }
            // The child block mirrors the adult one, with the fixed word "anak-anak" and the child
            // fields, and is skipped when qtyChild is zero or less.
            if(item.qtyChild>0){
                if((item.name.length()+"anak-anak".length()+String.valueOf(item.qtyChild).length())<=panjang2R){
                    textToPrint.append(item.name+"(anak-anak x"+item.qtyChild+")\n");
                }else {
                    String tempName = item.name.substring(0, Math.min(panjang2R, item.name.length()));
                    String tempName1 = item.name.substring(Math.min(panjang2R, item.name.length()), item.name.length());
                    textToPrint.append(tempName+"\n");
                    textToPrint.append(tempName1+"(anak-anak x"+item.qtyChild+")\n");
                }
                textToPrint.append(priceChild);
                for(int j=0;j<kFillChild;j++){
                    textToPrint.append(BLANK_SPACE);
                }
                textToPrint.append(totalChild+"\n");
            }
        }

        textToPrint.append("\n");

        // The total comes from TicketContent.hitungTotal() rather than from the first payment,
        // unlike the text layouts.
        String totalPrice = formatter.format(TicketContent.hitungTotal());
        String total = "Total";
        // For example, "Total" (5) and "150,000" (7) leave 29 - 12 = 17 spaces.
        int kFill = panjang2R - (total.length() + totalPrice.length());
        textToPrint.append(total);
        for(int i=0;i<kFill;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(totalPrice+"\n");

        // One row per payment from the shared static list. Names are printed as stored, with no
        // "Tunai" to "Cash" change in this layout.
        for (Payment item : PaymentContent.ITEMS) {
            String pem = formatter.format(item.amount);
            kFill = panjang2R - (pem.length() + item.name.length());
            textToPrint.append(item.name);
            for(int i=0;i<kFill;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(pem+"\n");
        }

        // Change comes from PaymentContent.hitungChange(), and the label is always "Kembalian"
        // here.
        String change = formatter.format(PaymentContent.hitungChange());
        String chang = "Kembalian";
        kFill = panjang2R - (chang.length() + change.length());
        textToPrint.append(chang);
        for(int i=0;i<kFill;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(change+"\n");

        textToPrint.append(otherBreak);
        // The footer is 29 characters, so (29 - 29) / 2 = 0 and it starts at the left edge.
        for(int i=0;i<(panjang2R-"Powered by ticketdesk.example".length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append("Powered by ticketdesk.example");

        // The font size, pixel width and monospace typeface go to createBitmapFromText together.
        // Monospace matters, because every column above is counted in characters.
        int fontSize = 22;
        int width = 384;
        Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        return createBitmapFromText(textToPrint.toString(), fontSize, width, font);
    }

    /**
     * The 3-inch raster layout works like the 2-inch one at 38 characters per line. Its labels are
     * the fixed English words "adult", "child" and "Change", whatever isEnglishReceipts is. It
     * also reads the static content lists and the current time.
     */
    @Override
    public Bitmap create3inchRasterReceiptImage() {
        StringBuilder textToPrint = new StringBuilder();
        NumberFormat formatter = new DecimalFormat("#,###");

        // The formatted date is 16 characters, so its centring pad is (38 - 16) / 2 = 11 spaces.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String strDate = format.format(now.getTime());

        // An address over 38 characters keeps its first 38 on one line and centres the rest. For
        // example, a 50-character address leaves 12, a fill of 26 and 13 leading spaces.
        if (address.length() > panjang3R) {
            String headerAdd = address.substring(0, panjang3R);
            String footAdd = address.substring(panjang3R, address.length());
            int kFillAdd = panjang3R - footAdd.length();

            textToPrint.append(headerAdd+"\n");
            for(int i=0;i<kFillAdd/2;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(footAdd+"\n");
        }else {
            int kFillAdd = panjang3R - address.length();
            for(int i=0;i<kFillAdd/2;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(address+"\n");
        }

        // The phone is centred with integer division. For example, 11 characters get (38 - 11) / 2
        // = 13 spaces.
        for(int i=0;i<(panjang3R-phone.length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(phone+"\n\n");

        for(int i=0;i<(panjang3R-strDate.length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(strDate);

        String otherBreak = ""+
                "--------------------------------------" +
                "\n";
        textToPrint.append("\n"+otherBreak);

        // Reads TicketContent.ITEMS, so the caller must fill that shared list before asking for
        // the image.
        for (Ticket item : TicketContent.ITEMS) {
            String priceAdult = formatter.format(item.adultPrice);
            String priceChild = formatter.format(item.childPrice);
            String totalAdult = formatter.format(item.totalAdult);
            String totalChild = formatter.format(item.totalChild);
            // For example, "50,000" and "100,000" leave 38 - 13 = 25 spaces before the line total.
            int kFillAdult = panjang3R - (priceAdult.length() + totalAdult.length());
            int kFillChild = panjang3R - (priceChild.length() + totalChild.length());
            if(item.qtyAdult>0){
                // Measures the name, "adult" and the quantity digits against 38. For example, a
                // 30-character name with quantity 12 gives 37 and stays on one line.
                if((item.name.length()+"adult".length()+String.valueOf(item.qtyAdult).length())<=panjang3R){
                    textToPrint.append(item.name+"(adult x"+item.qtyAdult+")\n");
                }else {
                    // Math.min keeps the cut within the name's length, so a short name with a long
                    // label still splits without an exception.
                    String tempName = item.name.substring(0, Math.min(panjang3R, item.name.length()));
                    String tempName1 = item.name.substring(Math.min(panjang3R, item.name.length()), item.name.length());
                    textToPrint.append(tempName+"\n");
                    textToPrint.append(tempName1+"(adult x"+item.qtyAdult+")\n");
                }
                textToPrint.append(priceAdult);
                for(int j=0;j<kFillAdult;j++){
                    textToPrint.append(BLANK_SPACE);
                }
                textToPrint.append(totalAdult+"\n");
            }
            if(item.qtyChild>0){
                if((item.name.length()+"child".length()+String.valueOf(item.qtyChild).length())<=panjang3R){
                    textToPrint.append(item.name+"(child x"+item.qtyChild+")\n");
                }else {
                    String tempName = item.name.substring(0, Math.min(panjang3R, item.name.length()));
                    String tempName1 = item.name.substring(Math.min(panjang3R, item.name.length()), item.name.length());
                    textToPrint.append(tempName+"\n");
                    textToPrint.append(tempName1+"(child x"+item.qtyChild+")\n");
                }
                textToPrint.append(priceChild);
                for(int j=0;j<kFillChild;j++){
                    textToPrint.append(BLANK_SPACE);
                }
                textToPrint.append(totalChild+"\n");
            }
        }

        textToPrint.append("\n");

        // The total comes from TicketContent.hitungTotal(), with 38 - 12 = 26 spaces for a
        // 7-character amount.
        String totalPrice = formatter.format(TicketContent.hitungTotal());
        String total = "Total";
        int kFill = panjang3R - (total.length() + totalPrice.length());
        textToPrint.append(total);
        for(int i=0;i<kFill;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(totalPrice+"\n");

        // Payment names are printed as stored in PaymentContent.ITEMS.
        for (Payment item : PaymentContent.ITEMS) {
            String pem = formatter.format(item.amount);
            kFill = panjang3R - (pem.length() + item.name.length());
            textToPrint.append(item.name);
            for(int i=0;i<kFill;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(pem+"\n");
        }

        // The change value comes from PaymentContent.hitungChange(), and the English label is used
        // unconditionally.
        String change = formatter.format(PaymentContent.hitungChange());
        String chang = "Change";
        kFill = panjang3R - (chang.length() + change.length());
        textToPrint.append(chang);
        for(int i=0;i<kFill;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(change+"\n");

        textToPrint.append(otherBreak);
        // The 29-character footer gets (38 - 29) / 2 = 4 leading spaces.
        for(int i=0;i<(panjang3R-"Powered by ticketdesk.example".length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append("Powered by ticketdesk.example");

        // Font size and pixel width for this paper size are passed to createBitmapFromText along
        // with the monospace typeface.
        int fontSize = 25;
        int width = 576;
        Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        return createBitmapFromText(textToPrint.toString(), fontSize, width, font);
    }

    /**
     * The 4-inch raster layout works like the 3-inch one at 57 characters per line. It uses the
     * same fixed English labels, the current time and the static content lists.
     */
    @Override
    public Bitmap create4inchRasterReceiptImage() {
        StringBuilder textToPrint = new StringBuilder();
        NumberFormat formatter = new DecimalFormat("#,###");

        Date now = Calendar.getInstance().getTime();

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // The 16-character date gets (57 - 16) / 2 = 20 leading spaces.
        String strDate = format.format(now.getTime());

        // An address over 57 characters keeps its first 57 on one line and centres the rest. For
        // example, a 67-character address leaves 10, a fill of 47 and 23 spaces.
        if (address.length() > panjang4R) {
            String headerAdd = address.substring(0, panjang4R);
            String footAdd = address.substring(panjang4R, address.length());
            int kFillAdd = panjang4R - footAdd.length();

            textToPrint.append(headerAdd+"\n");
            for(int i=0;i<kFillAdd/2;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(footAdd+"\n");
        }else {
            int kFillAdd = panjang4R - address.length();
            for(int i=0;i<kFillAdd/2;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(address+"\n");
        }


        // The phone is centred. For example, 11 characters get (57 - 11) / 2 = 23 spaces.
        for(int i=0;i<(panjang4R-phone.length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(phone+"\n\n");

        for(int i=0;i<(panjang4R-strDate.length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(strDate);

        String otherBreak = ""+
                "---------------------------------------------------------" +
                "\n";
        textToPrint.append("\n"+otherBreak);

        // Item rows come from the shared TicketContent.ITEMS list, not from list_sale.
        for (Ticket item : TicketContent.ITEMS) {
            String priceAdult = formatter.format(item.adultPrice);
            String priceChild = formatter.format(item.childPrice);
            String totalAdult = formatter.format(item.totalAdult);
            String totalChild = formatter.format(item.totalChild);
            // For example, "50,000" and "100,000" leave 57 - 13 = 44 spaces.
            int kFillAdult = panjang4R - (priceAdult.length() + totalAdult.length());
            int kFillChild = panjang4R - (priceChild.length() + totalChild.length());
            if(item.qtyAdult>0){
                // The same fit test as the 3-inch layout, against 57 characters.
                if((item.name.length()+"adult".length()+String.valueOf(item.qtyAdult).length())<=panjang4R){
                    textToPrint.append(item.name+"(adult x"+item.qtyAdult+")\n");
                }else {
                    String tempName = item.name.substring(0, Math.min(panjang4R, item.name.length()));
                    String tempName1 = item.name.substring(Math.min(panjang4R, item.name.length()), item.name.length());
                    textToPrint.append(tempName+"\n");
                    textToPrint.append(tempName1+"(adult x"+item.qtyAdult+")\n");
                }
                textToPrint.append(priceAdult);
                for(int j=0;j<kFillAdult;j++){
                    textToPrint.append(BLANK_SPACE);
                }
                textToPrint.append(totalAdult+"\n");
            }
            if(item.qtyChild>0){
                if((item.name.length()+"child".length()+String.valueOf(item.qtyChild).length())<=panjang4R){
                    textToPrint.append(item.name+"(child x"+item.qtyChild+")\n");
                }else {
                    String tempName = item.name.substring(0, Math.min(panjang4R, item.name.length()));
                    String tempName1 = item.name.substring(Math.min(panjang4R, item.name.length()), item.name.length());
                    textToPrint.append(tempName+"\n");
                    textToPrint.append(tempName1+"(child x"+item.qtyChild+")\n");
                }
                textToPrint.append(priceChild);
                for(int j=0;j<kFillChild;j++){
                    textToPrint.append(BLANK_SPACE);
                }
                textToPrint.append(totalChild+"\n");
            }
        }

        textToPrint.append("\n");

        // For example, "Total" and "150,000" leave 57 - 12 = 45 spaces.
        String totalPrice = formatter.format(TicketContent.hitungTotal());
        String total = "Total";
        int kFill = panjang4R - (total.length() + totalPrice.length());
        textToPrint.append(total);
        for(int i=0;i<kFill;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(totalPrice+"\n");

        // Rows come from PaymentContent.ITEMS, with names printed unchanged.
        for (Payment item : PaymentContent.ITEMS) {
            String pem = formatter.format(item.amount);
            kFill = panjang4R - (pem.length() + item.name.length());
            textToPrint.append(item.name);
            for(int i=0;i<kFill;i++){
                textToPrint.append(BLANK_SPACE);
            }
            textToPrint.append(pem+"\n");
        }

        // Change comes from PaymentContent.hitungChange(), labelled in English regardless of the
        // language flag.
        String change = formatter.format(PaymentContent.hitungChange());
        String chang = "Change";
        kFill = panjang4R - (chang.length() + change.length());
        textToPrint.append(chang);
        for(int i=0;i<kFill;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append(change+"\n");

        textToPrint.append(otherBreak);
        // The 29-character footer gets (57 - 29) / 2 = 14 leading spaces.
        for(int i=0;i<(panjang4R-"Powered by ticketdesk.example".length())/2;i++){
            textToPrint.append(BLANK_SPACE);
        }
        textToPrint.append("Powered by ticketdesk.example");

        // These font size and width values are the ones this layout passes to
        // createBitmapFromText.
        int fontSize = 23;
        int width = 832;
        Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        return createBitmapFromText(textToPrint.toString(), fontSize, width, font);
    }

    /**
     * Decodes a bundled drawable on every call. BitmapFactory.decodeResource returns null when the
     * resource cannot be decoded, so callers should handle a null bitmap.
     */
    @Override
    public Bitmap createCouponImage(Resources res) {
        return BitmapFactory.decodeResource(res, R.drawable.atm_logo);
    }

    /**
     * Renders a fixed sample receipt with a monospace font. It uses no constructor fields, so the
     * image is the same for every instance.
     */
    @Override
    public Bitmap createEscPos3inchRasterReceiptImage() {
        Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        return createBitmapFromText(
                "\n" +
                        "      Star Clothing Boutique\n" +
                        "           123 Star Road\n" +
                        "         City, State 12345\n" +
                        "\n" +
                        "Date:MM/DD/YYYY       Time:HH:MM PM\n" +
                        "-----------------------------------\n" +
                        "SALE\n" +
                        "SKU          Description      Total\n" +
                        "300678566    PLAIN T-SHIRT    10.99\n" +
                        "300692003    BLACK DENIM      29.99\n" +
                        "300651148    BLUE DENIM       29.99\n" +
                        "300642980    STRIPED DRESS    49.99\n" +
                        "30063847     BLACK BOOTS      35.99\n" +
                        "\n" +
                        "Subtotal                     156.95\n" +
                        "Tax                            0.00\n" +
                        "-----------------------------------\n" +
                        "Total                       $156.95\n" +
                        "-----------------------------------\n" +
                        "\n" +
                        "Charge\n" +
                        "156.95\n" +
                        "Visa XXXX-XXXX-XXXX-0123\n" +
                        "Refunds and Exchanges\n" +
                        "Within 30 days with receipt\n" +
                        "And tags attached\n",
                24, 512, font);
    }

    /**
     * Emits a fixed sample receipt that shows several builder features: emphasis, an enlarged
     * total, inverted and underlined text, and a Code128 barcode. Nothing here reads the
     * constructor fields, but the charset and code page still follow utf8.
     */
    @Override
    public void appendEscPos3inchTextReceiptData(ICommandBuilder builder, boolean utf8) {
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.append("\n".getBytes(charset));
        builder.append("Star Clothing Boutique\n".getBytes(charset));
        builder.append("123 Star Road\n".getBytes(charset));
        builder.append("City, State 12345\n".getBytes(charset));
        builder.append("\n".getBytes(charset));

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);
        builder.append("Date:MM/DD/YYYY              Time:HH:MM PM\n".getBytes(charset));
        builder.append("------------------------------------------\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        // appendEmphasis applies emphasis only to the bytes passed in, so the text after it prints
        // normally without a reset command.
        builder.appendEmphasis("SALE \n".getBytes(charset));
        builder.append("SKU            Description           Total\n".getBytes(charset));
        builder.append("300678566      PLAIN T-SHIRT         10.99\n".getBytes(charset));
        builder.append("300692003      BLACK DENIM           29.99\n".getBytes(charset));
        builder.append("300651148      BLUE DENIM            29.99\n".getBytes(charset));
        builder.append("300642980      STRIPED DRESS         49.99\n".getBytes(charset));
        builder.append("300638471      BLACK BOOTS           35.99\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        builder.append("Subtotal                            156.95\n".getBytes(charset));
        builder.append("Tax                                   0.00\n".getBytes(charset));
        builder.append("------------------------------------------\n".getBytes(charset));
        // The label is padded in normal size, and then the amount is appended enlarged by 2 in
        // width and 2 in height on the same line.
        builder.append("Total                 ".getBytes(charset));
        builder.appendMultiple("   $156.95\n".getBytes(charset), 2, 2);
        builder.append("------------------------------------------\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        builder.append("Charge\n".getBytes(charset));
        builder.append("156.95\n".getBytes(charset));
        builder.append("Visa XXXX-XXXX-XXXX-0123\n".getBytes(charset));
        builder.append("\n".getBytes(charset));

        // Inversion and underlining each cover only the bytes passed to them, so plain appends
        // around them are unaffected.
        builder.appendInvert("Refunds and Exchanges\n".getBytes(charset));
        builder.append("Within ".getBytes(charset));
        builder.appendUnderLine("30 days".getBytes(charset));
        builder.append(" with receipt\n".getBytes(charset));
        builder.append("And tags attached\n".getBytes(charset));
        builder.append("\n".getBytes(charset));

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        // The barcode data is always encoded as US-ASCII, whatever utf8 and the code page chosen
        // above are. The trailing arguments set the bar width mode, the height and a flag passed
        // as true.
        builder.appendBarcode("{BStar.".getBytes(Charset.forName("US-ASCII")), ICommandBuilder.BarcodeSymbology.Code128,
                                                             ICommandBuilder.BarcodeWidth.Mode2, 40, true);
    }

    /**
     * Emits the same fixed sample as the ESC/POS method, with four differences: there is no
     * leading blank line, the total is not enlarged, there is no barcode, and the output ends
     * after the returns line. Column spacing in the item rows differs slightly from that version.
     */
    @Override
    public void appendDotImpact3inchTextReceiptData(ICommandBuilder builder, boolean utf8) {
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);


        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.append("Star Clothing Boutique\n".getBytes(charset));
        builder.append("123 Star Road\n".getBytes(charset));
        builder.append("City, State 12345\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);
        builder.append("Date:MM/DD/YYYY              Time:HH:MM PM\n".getBytes(charset));
        builder.append("------------------------------------------\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        builder.appendEmphasis("SALE \n".getBytes(charset));
        builder.append("SKU             Description          Total\n".getBytes(charset));
        builder.append("300678566       PLAIN T-SHIRT        10.99\n".getBytes(charset));
        builder.append("300692003       BLACK DENIM          29.99\n".getBytes(charset));
        builder.append("300651148       BLUE DENIM           29.99\n".getBytes(charset));
        builder.append("300642980       STRIPED DRESS        49.99\n".getBytes(charset));
        builder.append("300638471       BLACK BOOTS          35.99\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        builder.append("Subtotal                            156.95\n".getBytes(charset));
        builder.append("Tax                                   0.00\n".getBytes(charset));
        builder.append("------------------------------------------\n".getBytes(charset));
        // The total is plain text padded to the right edge, since this variant does not use
        // appendMultiple.
        builder.append("Total                              $156.95\n".getBytes(charset));
        builder.append("------------------------------------------\n".getBytes(charset));
        builder.append("\n".getBytes(charset));
        builder.append("Charge\n".getBytes(charset));
        builder.append("156.95\n".getBytes(charset));
        builder.append("Visa XXXX-XXXX-XXXX-0123\n".getBytes(charset));
        builder.append("\n".getBytes(charset));

        // Inverted and underlined text is applied only to the given bytes, as in the ESC/POS
        // variant.
        builder.appendInvert("Refunds and Exchanges\n".getBytes(charset));
        builder.append("Within ".getBytes(charset));
        builder.appendUnderLine("30 days".getBytes(charset));
        builder.append(" with receipt\n".getBytes(charset));
    }

    /**
     * Emits a fixed three-line label. The first line is at double height, with unit feeds before
     * and after each line. Height is reset to 1 at the end, so later appends to the same builder
     * print at normal height.
     */
    @Override
    public void appendTextLabelData(ICommandBuilder builder, boolean utf8) {
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);

        builder.appendUnitFeed(40);
        // Only the first line is printed at double height, because the height is set back to 1
        // after the last feed.
        builder.appendMultipleHeight(2);
        builder.append("Star Micronics America, Inc.".getBytes(charset));
        // Each text line is followed by a unit feed instead of '\n', which sets the spacing to the
        // next line.
        builder.appendUnitFeed(64);
        builder.append("65 Clyde Road Suite G".getBytes(charset));
        builder.appendUnitFeed(64);
        builder.append("Somerset, NJ 08873-9997 U.S.A".getBytes(charset));
        builder.appendUnitFeed(64);
        builder.appendMultipleHeight(1);
    }

    /**
     * Appends the caller's text after the charset and code-page setup, encoding it with the chosen
     * charset. A null text throws NullPointerException at getBytes.
     */
    @Override
    public void appendPasteTextLabelData(ICommandBuilder builder, String text, boolean utf8) {
        Charset charset;
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        }
        else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);

        // Under US-ASCII, any non-ASCII character in the caller's text reaches the printer as '?',
        // so only the UTF-8 path keeps it.
        builder.append(text.getBytes(charset));
    }

    /**
     * Returns the same three lines as appendTextLabelData, joined by '\n' and without a trailing
     * newline. It carries no height or feed commands, so passing it to appendPasteTextLabelData
     * prints it at normal size.
     */
    @Override
    public String createPasteTextLabelString() {
        return "Star Micronics America, Inc.\n" +
                "65 Clyde Road Suite G\n" +
                "Somerset, NJ 08873-9997 U.S.A";
    }

}
