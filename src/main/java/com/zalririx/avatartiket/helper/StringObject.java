/*
 * Collects app-wide string values and key names as public static fields, with no methods; other
 * code reads them directly.
 */
package com.zalririx.avatartiket.helper;

public class StringObject {

    /**
     * Not final, so an assignment at runtime would change this value for every reader.
     */
    public static String MERCHANT_ID = "1";

    public static String KETERANGAN = "[DEV] ";
    public static String KODE_VA = "5113";
     public static String IS_PROD = "0";



    public static String CODE_RECEIPTS= "code_receipts";
    public static String PAY_DATETIME = "pay_datetime";
    public static String NOMOR_VA = "nomor_va";
    public static  String NAMA_PEMBELI = "nama_pembeli";
    public static  String EMAIL = "email";
    public static  String QRCODE_RECEIPTS= "qrcode_receipts";
    public static  String VERSION_APPS= "1.1";


    /*transaksi atm*/
    public static String SALE_STATUS= "sale_status";
    public static String SALE_NOTE= "sale_note";
    public static  String SALE_IS_UPPED= "sale_is_upped";

    /**
     * PRINT_VA and PRINT_NOTA hold different text, so callers can tell the two print kinds apart
     * by comparing against them.
     */
    public static  String PRINT_VA= "tagihan";
    public static String PRINT_NOTA= "nota";

    public static String QRCODE_CEK_TIKET= "qrcode_cek_tiket";
    public static String QRCODE_TICKET= "qrcode_tickets";



}
