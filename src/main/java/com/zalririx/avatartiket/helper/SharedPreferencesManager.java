/*
 * Holds the preferences file name and the key names for sale, upload, virtual account,
 * transaction, receipt and history entries. The class stores no values itself, and nothing in it
 * reads or writes them.
 */
package com.zalririx.avatartiket.helper;

public class SharedPreferencesManager {
    /**
     * These fields are public and not final, so an assignment at runtime changes the key for every
     * caller.
     */
    public static String SP_NAME = "ATM_SharedPreferences";

    /**
     * Each key must stay unique within the file named by SP_NAME, because two constants with the
     * same text would read and write the same entry.
     */
    public static String SALE_ID = "SaleID";
    public static String IS_UPLOAD_SALE = "isUploadSale";
    public static String SALE_ID_ONLINE = "SaleIDOnline"; /* ini berguna untuk id sale online*/
    public static String IS_SUCCESS_UPLOAD = "isSuccessUpload";
    public static String IS_UPLOAD_REKONSILIASI = "isUploadRekonsiliasi";
    public static String IS_UPLOAD_LOG = "isUploadLog";


    /* Print QRCode */
    public static  String PRINT_QRCODE = "Print_QRCode";


    public static String TOTAL_MALE= "total_male";
    public static String TOTAL_FEMALE= "isUpload";


    /* Virtual Account*/
    public static String NOMOR_VA = "nomorVA";
    public  static String NAME_VA = "nameVA";
    public static String EMAIL_VA = "emailVA";
    public static String DATE_TICKET_EXPIRED = "date_ticket_expired";

    public static String ID_SALE_VA = "id_sale_va";

    public static String STATUS_PAYMENT_VA = "status_paymnet_va";

    public static String DATETIME_TRANSACTION = "datetime_transaction";
    public static String NOTE_TRANSACTION = "note_transaction";

    public static String CODE_QR_NOTA = "code_qr_nota";
    public static String KEY_CEK_NOTA = "key_cek_nota";

    public static String HISTORY_STATUS = "history_status";
    public static String HISTORY_USER = "history_user";

    public static String HISTORY_START_DATE = "history_start_date";
    public static String HISTORY_END_DATE = "history_end_date";

}
