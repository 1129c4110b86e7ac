/*
 * Keeps a local SQLite database for ticket selling: the logged-in account, merchant and store
 * settings, the user, ticket, payment-type and country lists, and each sale with its ticket lines,
 * payments, visitor countries, issued tickets and commission, plus log, reconciliation and
 * print-history records waiting to be sent. onCreate builds the tables and three views that join
 * sales to users, tickets and payment types, and onUpgrade drops all of them and rebuilds. Pending
 * records are inserted with an upload flag of 0, readers return the rows still at 0, and update
 * methods set the flag to 1 once they are sent. Each data method opens the database, runs one
 * statement or cursor, and closes it before a normal return. Readers map cursor columns by
 * position, so the column order in onCreate and in the views must stay in step with them.
 */
package com.zalririx.avatartiket.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalririx.avatartiket.model.Commission;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.HistoryPrint;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentType;
import com.zalririx.avatartiket.model.Rekonsiliasi;
import com.zalririx.avatartiket.model.Sale;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.zalririx.avatartiket.model.TotalPayment;
import com.zalririx.avatartiket.model.TotalTicket;
import com.zalririx.avatartiket.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One helper per Context; the schema is created lazily on the first getReadableDatabase or
 * getWritableDatabase call, not in the constructor.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table and view, so all local sales, logs and pending uploads are lost.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * File name of the database inside the app's private database directory; changing it starts a
     * new, empty database instead of migrating the old one.
     */
    private static final String DATABASE_NAME = "atm";
    /**
     * Holds the signed-in account; getUserLoginDetails reads only its first row, so
     * deleteUserLogin is expected before a new addUserLogin.
     */
    public static final String TABLE_USER_LOGIN = "user_login";

    // Login User Table Columns names
    public static final String KEY_ID_LOGIN = "id_login";
    public static final String KEY_EMAIL_LOGIN = "email";
    public static final String KEY_USERNAME_LOGIN = "username";
    public static final String KEY_NAME_LOGIN = "name";
    public static final String KEY_PASSWORD_LOGIN = "password";
    public static final String KEY_PHONE_LOGIN = "phone";
    public static final String KEY_LEVEL_LOGIN = "level";
    /**
     * Declared INTEGER in the table but read back with getString, so callers receive the uid as
     * text.
     */
    public static final String KEY_UID_LOGIN = "uid";

    // Table Merchant
    public static final String TABLE_MERCHANT = "merchant";
    /**
     * Both merchant columns are TEXT; the table is read by position, id_merchant at 0 and
     * id_client at 1.
     */
    public static final String KEY_ID_MERCHANT ="id_merchant";
    public static final String KEY_MERCHANT_ID_CLIENT ="id_client";

    // Table Store
    public static final String TABLE_STORE = "store";
    /**
     * The store flags below are stored as TEXT, whatever values the caller passes, and are
     * returned as strings by getStoreDetails.
     */
    public static final String KEY_KODE_MERCHANT = "kode_merchant";
    public static final String KEY_NAME_STORE = "name";
    public static final String KEY_PHONE_STORE = "phone";
    public static final String KEY_ADDRESS_STORE = "address";
    public static final String KEY_KABUPATEN_STORE = "id_kabupaten";
    public static final String KEY_MERCHANT_PREVIX_VA = "previx_va_merchant";
    public static final String KEY_MERCHANT_IS_SKIP_GENDER = "is_skip_gender_merchant";
    public static final String KEY_MERCHANT_IS_USING_INSURANCE = "is_using_insurance_merchant";
    public static final String KEY_MERCHANT_IS_ONE_DAY_TICKET = "is_one_day_ticket";
    public static final String KEY_MERCHANT_PRINT_QRCODE = "print_qrcode_merchant";

    // Table User & Kasir
    public static final String TABLE_USER = "user";
    /**
     * The user table has no primary key or unique constraint, so adding the same id_user twice
     * keeps both rows and updateUser then changes both.
     */
    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_USERNAME_USER = "username";
    public static final String KEY_PASSWORD_USER = "password";
    public static final String KEY_NAME_USER = "name";
    public static final String KEY_EMAIL_USER = "email";
    public static final String KEY_PHONE_USER = "phone";
    public static final String KEY_LEVEL_USER = "level";

    // Table Ticket
    private static final String TABLE_TICKET = "ticket";
    /**
     * The ticket table has no primary key either; updateTicket matches every row with the given
     * id_ticket.
     */
    private static final String KEY_TICKET_ID = "id_ticket";
    private static final String KEY_TICKET_NAME = "ticket_name";
    private static final String KEY_TICKET_DESCRIPTION = "ticket_desc";
    private static final String KEY_TICKET_PRICE_ADULT = "price_adult";
    private static final String KEY_TICKET_PRICE_CHILD = "price_child";
    private static final String KEY_TICKET_COMMISSION_ADULT = "comm_adult";
    private static final String KEY_TICKET_COMMISSION_CHILD = "comm_child";
    private static final String KEY_TICKET_MERCHANT_ID = "merchant_id";
    private static final String KEY_TICKET_HIDE = "hide";
    private static final String KEY_TICKET_LABEL_ADULT = "label_adult";
    private static final String KEY_TICKET_LABEL_CHILD = "label_child";
    private static final String KEY_TICKET_CATEGORY = "category";
    private static final String KEY_TICKET_IS_PACKET = "is_packet";

    // Table Sale
    public static final String TABLE_SALE_NAME = "sales";
    /**
     * AUTOINCREMENT primary key of the sales table; the string "id_sales" is also used by
     * KEY_ID_SALES and KEY_COMMISION_ID_SALE, so the same column name appears in the sales,
     * detail, payment, ticket and commission tables.
     */
    public static final String KEY_SALE_ID = "id_sales";
    public static final String KEY_SALE_ID_USER = "id_user";
    public static final String KEY_SALE_TOTAL_PAY = "total_pay";
    public static final String KEY_SALE_PRICE_TOTAL = "price_total";
    public static final String KEY_SALE_CODE_RECEIPTS = "code";
    public static final String KEY_SALE_EMAIL = "email";
    public static final String KEY_SALE_NOMOR_VA = "nomor_va";
    public static final String KEY_SALE_STATUS_PAYMENT = "payment_status";
    public static final String KEY_SALE_PAY_DATETIME = "pay_datetime";
    public static final String KEY_SALE_NAMA_PEMBELI = "nama_pembeli";
    /**
     * Despite the sale prefix, this flag lives in the reconciliation table, not in sales.
     */
    public static final String KEY_ISSALE_UPLOADED = "isSaleUploaded";
    public static final String KEY_SALE_DATETIME = "sale_datetime";
    /**
     * 0 while the sale waits to be sent; getSale returns only rows at 0 and updateSaleUploaded
     * sets it to 1.
     */
    public static final String KEY_SALE_UPLOADED = "uploaded";
    /**
     * Separate 0/1-style progress value written by updateProcessUploaded and returned by
     * getDataSale under SALE_IS_UPPED.
     */
    public static final String KEY_SALE_PROSES = "process";
    public static final String KEY_SALE_NOTE = "note_trx";

    // Table Payment
    private static final String TABLE_PAYMENT_TYPE = "payment_type";
    /**
     * Payment-type ids are stored without a key; updatePaymentType matches every row with the id.
     */
    private static final String KEY_PAYMENT_ID = "id_payment";
    private static final String KEY_PAYMENT_NAME = "payment_name";

    // Table Country
    public static final String TABLE_COUNTRY_NAME = "tb_country";
    /**
     * Country ids are stored as TEXT in tb_country but as INTEGER in tb_sale_country, so joins
     * between them rely on SQLite type conversion.
     */
    public static final String KEY_COUNTRY_ID = "id_country";
    public static final String KEY_COUNTRY_CODE = "code_country";
    public static final String KEY_COUNTRY_NAME = "name_country";

    // Table Country Sale
    public static final String TABLE_SALE_COUNTRY_NAME = "tb_sale_country";
    /**
     * Foreign value linking a visitor-country row to sales.id_sales; no constraint enforces that
     * the sale exists.
     */
    public static final String KEY_ID_SALE_COUNTRY = "id_sale";
    public static final String KEY_ID_COUNTRY = "id_country";
    public static final String KEY_TOTAL_MALE = "total_male";
    public static final String KEY_TOTAL_FEMALE = "total_female";

    // Deleted Status
    public static final String KEY_DELETE_STORE = "deleted";
    /**
     * Reused for the ticket and payment_type tables, and readers filter on deleted = 0, so rows
     * with 1 or NULL stay hidden.
     */
    public static final String KEY_DELETED_USER = "deleted";

    //Table Commission
    private static final String TABLE_COMMISION_NAME = "commission";
    /**
     * One commission row per sale, summed by date in the report queries below.
     */
    private static final String KEY_COMMISION_ID_SALE = "id_sales";
    private static final String KEY_COMMISION_ID_MERCHANT = "id_merchant";
    private static final String KEY_COMMISION_DATE = "sale_date";
    private static final String KEY_COMMISION_ADULT = "comm_adult";
    private static final String KEY_COMMISION_CHILD = "comm_child";
    private static final String KEY_COMMISION_TOTAL_COMM = "total_comm";
    private static final String KEY_COMMISION_TOTAL_TRANSAKSI = "total_transaksi";

    // Table Sales Detail
    private static final String TABLE_SALES_DETAIL = "sales_detail";
    /**
     * One row per ticket type in a sale, with the adult and child counts and the unit prices and
     * commissions copied at the time of sale.
     */
    private static final String KEY_ID_SALES = "id_sales";
    private static final String KEY_ID_TICKET = "id_ticket";
    private static final String KEY_JUMLAH_ADULT = "adult";
    private static final String KEY_JUMLAH_CHILD = "child";
    private static final String KEY_PRICE_ADULT = "price_adult";
    private static final String KEY_PRICE_CHILD = "price_child";
    private static final String KEY_COMM_ADULT = "comm_adult";
    private static final String KEY_COMM_CHILD = "comm_child";
    private static final String KEY_LABEL_ADULT = "label_adult";
    private static final String KEY_LABEL_CHILD = "label_child";

    // Table Sales Payment
    private static final String TABLE_SALES_PAYMENT = "sales_payment";
    /**
     * One row per payment method used in a sale, with the amount in KEY_VALUE.
     */
    private static final String KEY_ID_PAYMENT = "id_payment";
    private static final String KEY_VALUE = "value";

    // Table Ticket Sold
    private static final String TABLE_SALES_TICKET = "sales_ticket";
    /**
     * One row per issued ticket; the ticket_address column holds the QR code text passed to
     * addSaleTicket.
     */
    private static final String KEY_ID_TICKET_SALE = "id_ticket";
    private static final String KEY_NAME_TICKET = "name";
    private static final String KEY_ALAMAT_TICKET = "ticket_address";
    private static final String KEY_TYPE_TICKET = "type";
    private static final String KEY_STATUS_TICKET = "status";

    // table Log
    public static final String TABLE_LOG_NAME = "tb_log";
    /**
     * AUTOINCREMENT id used by updateLogUploaded to mark a single log row as sent.
     */
    public static final String KEY_LOG_ID = "id_log";
    public static final String KEY_LOG_DATETIME = "datetime";
    public static final String KEY_LOG_ACTIVITY = "activity";
    public static final String KEY_LOG_ID_USER = "id_user";
    public static final String KEY_LOG_ID_MERCHANT = "id_merchant";
    public static final String KEY_LOG_ID_CLIENT = "id_client";
    public static final String KEY_LOG_UPLOADED = "uploaded";

    // table Rekonsiliasi
    public static final String TABLE_CASH_BPD_NAME = "tb_cash_bpd";
    /**
     * AUTOINCREMENT id used by updateRekonsiliasiUploaded; the stored column name is spelled
     * exactly as in the string and must stay that way for existing databases.
     */
    public static final String KEY_ID_CASH_PAYMENT = "id_cash_paymnet";
    public static final String KEY_ID_SALE_REKONSILIASI = "id_sale_rekonsiliasi";
    public static final String KEY_NAME = "name_rekon";
    public static final String KEY_TYPE = "type_rekon";
    public static final String KEY_NOMOR_TRANSAKSI = "no_transaksi";
    public static final String KEY_GRAND_TOTAL = "grand_total";
    public static final String KEY_JUMLAH_TIKET = "jumlah_tiket";
    public static final String KEY_TANGGAL_TIKET = "tgl_tiket";
    public static final String KEY_KETERANGAN = "keterangan";
    public static final String KEY_REKONSILIASI_UPLOADED = "uploaded";

    // Table Print History
    public static final String TABLE_PRINT_HISTORY_NAME = "tb_data_print";
    /**
     * AUTOINCREMENT id used by updateDataHistoryUploaded to flag one print record.
     */
    public static final String KEY_PRINT_ID ="id_print_history";
    public static final String KEY_PRINT_ID_SALE ="id_sale_print";
    public static final String KEY_PRINT_ID_USER ="id_user_print";
    public static final String KEY_PRINT_DATE_TIME ="print_datetime";
    public static final String KEY_PRINT_TYPE ="type_print";
    public static final String KEY_PRINT_IS_SALE_UPLOADED ="is_sale_uploaded";
    public static final String KEY_PRINT_IS_UPLOADED ="print_uploaded";

    /**
     * A null CursorFactory makes the framework use its default cursors.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called once when the database file has no schema yet, and again from onUpgrade after
     * everything is dropped; none of the statements use IF NOT EXISTS, so they fail if any object
     * is still present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The only UNIQUE column in the schema is the login username, so a second addUserLogin
        // with the same username is rejected by SQLite and insert returns -1.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER_LOGIN + "("
                + KEY_ID_LOGIN + " INTEGER PRIMARY KEY,"
                + KEY_EMAIL_LOGIN + " TEXT,"
                + KEY_USERNAME_LOGIN + " TEXT UNIQUE,"
                + KEY_NAME_LOGIN + " TEXT,"
                + KEY_PASSWORD_LOGIN + " TEXT,"
                + KEY_PHONE_LOGIN + " TEXT,"
                + KEY_LEVEL_LOGIN + " TEXT,"
                + KEY_UID_LOGIN + " INTEGER" + ")";
        db.execSQL(CREATE_LOGIN_TABLE);

        // User & Kasir
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID_USER + " INTEGER,"
                + KEY_USERNAME_USER + " TEXT,"
                + KEY_PASSWORD_USER + " TEXT,"
                + KEY_NAME_USER + " TEXT,"
                + KEY_EMAIL_USER + " TEXT,"
                + KEY_PHONE_USER + " TEXT,"
                + KEY_LEVEL_USER + " TEXT,"
                + KEY_DELETED_USER + " INTEGER" + ")";
        // Column order id_user, username, password, name, email, phone, level, deleted is relied
        // on by the User readers (indices 0 to 6) and getPasswordUser (index 2).
        db.execSQL(CREATE_USER_TABLE);

        // Table Ticket
        String CREATE_TICKET_TABLE = "CREATE TABLE " + TABLE_TICKET + "("
                + KEY_TICKET_ID + " INTEGER,"
                + KEY_TICKET_NAME + " TEXT,"
                + KEY_TICKET_DESCRIPTION + " TEXT,"
                + KEY_TICKET_PRICE_ADULT + " INTEGER,"
                + KEY_TICKET_PRICE_CHILD + " INTEGER,"
                + KEY_TICKET_COMMISSION_ADULT + " INTEGER,"
                + KEY_TICKET_COMMISSION_CHILD + " INTEGER,"
                + KEY_TICKET_MERCHANT_ID + " INTEGER,"
                + KEY_DELETED_USER + " INTEGER,"
                + KEY_TICKET_HIDE + " INTEGER,"
                + KEY_TICKET_LABEL_ADULT + " TEXT,"
                + KEY_TICKET_LABEL_CHILD + " TEXT,"
                + KEY_TICKET_CATEGORY + " TEXT,"
                + KEY_TICKET_IS_PACKET + " INTEGER" + ")";
        // Column positions 0 to 13 here are read by getTicketDetails, which skips merchant_id (7)
        // and deleted (8).
        db.execSQL(CREATE_TICKET_TABLE);

        // Table Payment Type
        String CREATE_PAYMENT_TYPE_TABLE = "CREATE TABLE " + TABLE_PAYMENT_TYPE + "("
                + KEY_PAYMENT_ID + " INTEGER,"
                + KEY_PAYMENT_NAME + " TEXT,"
                + KEY_DELETED_USER + " INTEGER" + ")";
        // Payment types are read as id at 0 and name at 1.
        db.execSQL(CREATE_PAYMENT_TYPE_TABLE);

        // Table Sale Country
        String CREATE_SALE_COUNTRY_TABLE = "CREATE TABLE " + TABLE_SALE_COUNTRY_NAME + "("
                + KEY_ID_SALE_COUNTRY + " INTEGER,"
                + KEY_ID_COUNTRY + " INTEGER,"
                + KEY_TOTAL_MALE + " INTEGER,"
                + KEY_TOTAL_FEMALE + " INTEGER" + ")";
        // Positions id_sale 0, id_country 1, total_male 2, total_female 3 are used by
        // getSaleCountry.
        db.execSQL(CREATE_SALE_COUNTRY_TABLE);

        // Table Sale
        String CREATE_SALE_TABLE = "CREATE TABLE " + TABLE_SALE_NAME + "("
                + KEY_SALE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_SALE_ID_USER + " INTEGER,"
                + KEY_SALE_TOTAL_PAY + " INTEGER,"
                + KEY_SALE_PRICE_TOTAL + " INTEGER,"
                + KEY_SALE_DATETIME + " DATETIME,"
                + KEY_SALE_CODE_RECEIPTS + " TEXT,"
                + KEY_SALE_EMAIL + " TEXT,"
                + KEY_SALE_NOMOR_VA + " TEXT,"
                + KEY_SALE_STATUS_PAYMENT + " TEXT,"
                + KEY_SALE_PAY_DATETIME + " TEXT,"
                + KEY_SALE_NAMA_PEMBELI + " TEXT,"
                + KEY_SALE_UPLOADED + " INTEGER,"
                + KEY_SALE_PROSES + " INTEGER,"
                + KEY_SALE_NOTE + " TEXT" + ")";
        // sale_datetime sits at index 4, before code at 5, and getDataSale reads indices 5 to 13
        // on that basis.
        db.execSQL(CREATE_SALE_TABLE);

        // Table Sale Detail
        String CREATE_SALE_DETAILS_TABLE = "CREATE TABLE " + TABLE_SALES_DETAIL + "("
                + KEY_ID_SALES + " INTEGER,"
                + KEY_ID_TICKET + " INTEGER,"
                + KEY_JUMLAH_ADULT + " INTEGER,"
                + KEY_JUMLAH_CHILD + " INTEGER,"
                + KEY_PRICE_ADULT + " INTEGER,"
                + KEY_PRICE_CHILD + " INTEGER,"
                + KEY_COMM_ADULT + " INTEGER,"
                + KEY_COMM_CHILD + " INTEGER,"
                + KEY_LABEL_ADULT + " TEXT,"
                + KEY_LABEL_CHILD + " TEXT" + ")";
        // Prices and commissions are stored per unit; the line totals are computed in
        // vw_sales_detail.
        db.execSQL(CREATE_SALE_DETAILS_TABLE);

        // Table Ticket Sold
        String CREATE_TICKET_SOLD_TABLE = "CREATE TABLE " + TABLE_SALES_TICKET + "("
                + KEY_ID_SALES + " INTEGER,"
                + KEY_ID_TICKET_SALE + " INTEGER,"
                + KEY_NAME_TICKET + " TEXT,"
                + KEY_ALAMAT_TICKET + " TEXT,"
                + KEY_TYPE_TICKET + " INTEGER,"
                + KEY_STATUS_TICKET + " INTEGER" + ")";
        // Positions id_sales 0, id_ticket 1, name 2, ticket_address 3, type 4, status 5 are used
        // by getTicketQRCode.
        db.execSQL(CREATE_TICKET_SOLD_TABLE);

        // Table Commission
        String CREATE_COMMISION_TABLE = "CREATE TABLE " + TABLE_COMMISION_NAME + "("
                + KEY_COMMISION_ID_SALE + " INTEGER,"
                + KEY_COMMISION_ID_MERCHANT + " INTEGER,"
                + KEY_COMMISION_DATE + " TEXT,"
                + KEY_COMMISION_ADULT + " INTEGER,"
                + KEY_COMMISION_CHILD + " INTEGER,"
                + KEY_COMMISION_TOTAL_COMM + " INTEGER,"
                + KEY_COMMISION_TOTAL_TRANSAKSI + " INTEGER" + ")";
        // sale_date is TEXT; the report queries wrap it in date() for filtering.
        db.execSQL(CREATE_COMMISION_TABLE);

        // Table Sales Payment
        String CREATE_PAYMENT_TABLE = "CREATE TABLE " + TABLE_SALES_PAYMENT + "("
                + KEY_ID_SALES + " INTEGER,"
                + KEY_ID_PAYMENT + " INTEGER,"
                + KEY_VALUE + " INTEGER" + ")";
        // Joined to payment_type through id_payment in vw_sales_payment.
        db.execSQL(CREATE_PAYMENT_TABLE);

        // Table Merchant
        String CREATE_MERCHANT_TABLE = "CREATE TABLE " + TABLE_MERCHANT + "("
                + KEY_ID_MERCHANT + " TEXT, " + KEY_MERCHANT_ID_CLIENT + " TEXT)";
        // Only two columns; getMerchantDetails reads them by position.
        db.execSQL(CREATE_MERCHANT_TABLE);

        // Table Store
        String CREATE_STORE_TABLE = "CREATE TABLE " + TABLE_STORE + "("
                + KEY_ID_MERCHANT + " TEXT,"
                + KEY_KODE_MERCHANT + " TEXT,"
                + KEY_NAME_STORE + " TEXT,"
                + KEY_ADDRESS_STORE + " TEXT,"
                + KEY_PHONE_STORE + " TEXT,"
                + KEY_KABUPATEN_STORE + " TEXT,"
                + KEY_DELETE_STORE + " TEXT,"
                + KEY_MERCHANT_PREVIX_VA + " TEXT,"
                + KEY_MERCHANT_IS_SKIP_GENDER + " TEXT,"
                + KEY_MERCHANT_IS_USING_INSURANCE + " TEXT,"
                + KEY_MERCHANT_IS_ONE_DAY_TICKET + " TEXT,"
                + KEY_MERCHANT_PRINT_QRCODE + " TEXT" + ")";
        // Column order id_merchant, kode_merchant, name, address, phone, id_kabupaten, deleted and
        // the five merchant flags matches indices 0 to 11 in getStoreDetails.
        db.execSQL(CREATE_STORE_TABLE);

        // Table Log
        String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_LOG_NAME + "("
                + KEY_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_LOG_DATETIME + " TEXT,"
                + KEY_LOG_ACTIVITY + " TEXT,"
                + KEY_LOG_ID_USER + " TEXT,"
                + KEY_LOG_ID_MERCHANT + " TEXT,"
                + KEY_LOG_ID_CLIENT + " TEXT,"
                + KEY_LOG_UPLOADED + " INTEGER" + ")";
        // Log positions id_log 0 through uploaded 6 are used by getLogActivity.
        db.execSQL(CREATE_LOG_TABLE);

        // Table History Print
        String CREATE_PRINT_HISTORY_TABLE = "CREATE TABLE " + TABLE_PRINT_HISTORY_NAME + "("
                + KEY_PRINT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_PRINT_ID_SALE + " TEXT,"
                + KEY_PRINT_ID_USER + " TEXT,"
                + KEY_PRINT_DATE_TIME + " TEXT,"
                + KEY_PRINT_TYPE + " TEXT,"
                + KEY_PRINT_IS_SALE_UPLOADED + " INTEGER,"
                + KEY_PRINT_IS_UPLOADED + " INTEGER" + ")";
        // Positions id 0, sale 1, user 2, datetime 3, type 4, is_sale_uploaded 5, print_uploaded 6
        // are used by both history readers.
        db.execSQL(CREATE_PRINT_HISTORY_TABLE);

        // Table Rekonsiliasi
        String CREATE_REKONSILIASI_BPD_TABLE = "CREATE TABLE " + TABLE_CASH_BPD_NAME + "("
                + KEY_ID_CASH_PAYMENT + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ID_SALE_REKONSILIASI + " TEXT,"
                + KEY_NAME + " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_NOMOR_TRANSAKSI + " TEXT,"
                + KEY_GRAND_TOTAL + " TEXT,"
                + KEY_JUMLAH_TIKET + " TEXT,"
                + KEY_TANGGAL_TIKET + " TEXT,"
                + KEY_KETERANGAN + " TEXT,"
                + KEY_ISSALE_UPLOADED + " INTEGER,"
                + KEY_REKONSILIASI_UPLOADED + " INTEGER" + ")";
        // Positions 0 to 10, with isSaleUploaded at 9 and uploaded at 10, are used by both
        // reconciliation readers.
        db.execSQL(CREATE_REKONSILIASI_BPD_TABLE);

        // Table Country
        String CREATE_COUNTRY_TABLE = "CREATE TABLE " + TABLE_COUNTRY_NAME + "("
                + KEY_COUNTRY_ID + " TEXT,"
                + KEY_COUNTRY_CODE + " TEXT,"
                + KEY_COUNTRY_NAME + " TEXT" + ")";
        // Read by getCountry as id, code, name at indices 0, 1, 2.
        db.execSQL(CREATE_COUNTRY_TABLE);

        // Table for view
        String CREATE_VIEW_SALES = "CREATE VIEW vw_sales AS "
                + "select `s`.`id_sales`      AS `id_sales`,"
                + "`s`.`id_user`       AS `id_user`,"
                + "`u`.`username`      AS `username`,"
                + "`u`.`name`          AS `name`,"
                + "`u`.`email`         AS `email`,"
                + "`u`.`phone`         AS `phone`,"
                + "`u`.`level`         AS `level`,"
                + "`u`.`deleted`       AS `deleted`,"
                + "`s`.`total_pay`     AS `total_pay`,"
                + "`s`.`price_total`   AS `price_total`,"
                + "`s`.`sale_datetime` AS `sale_datetime`,"
                + "`s`.`uploaded` AS `uploaded`,"
                + "`s`.`process` AS `process`,"
                + "`s`.`note_trx` AS `note_trx`"
                + "from `sales` `s` left join `user` `u` "
                + "    on `s`.`id_user` = `u`.`id_user`";
        // LEFT JOIN keeps sales whose id_user matches no user row, with the user columns NULL; the
        // result has 14 columns, id_sales 0 to note_trx 13, which getSale reads by index.
        db.execSQL(CREATE_VIEW_SALES);

        // Built on vw_sales, which is created first, and on sales_detail and ticket, all with LEFT
        // JOINs so a detail row survives a missing ticket or sale.
        String CREATE_VIEW_SALES_DETAILS = "CREATE VIEW vw_sales_detail AS "
                + "select  `sd`.`id_sales`     AS `id_sales`,"
                + " `s`.`id_user`       AS `id_user`,"
                + " `s`.`username`      AS `username`,"
                + " `s`.`name`          AS `name`,"
                + " `s`.`email`         AS `email`,"
                + " `s`.`phone`         AS `phone`,"
                + " `s`.`level`         AS `level`,"
                + " `s`.`deleted`       AS `deleted`,"
                + " `s`.`total_pay`     AS `total_pay`,"
                + " `s`.`price_total`   AS `price_total`,"
                + " `s`.`sale_datetime` AS `sale_datetime`,"
                + " date(`s`.`sale_datetime`) AS `sale_datetime_date`,"
                + " time(`s`.`sale_datetime`) AS `sale_datetime_time`,"
                + " `sd`.`id_ticket`    AS `id_ticket`,"
                + " `sd`.`adult`        AS `adult`,"
                + " `sd`.`child`        AS `child`,"
                + " `sd`.`price_adult`  AS `price_adult_sold`,"
                + " `sd`.`price_child`  AS `price_child_sold`,"
                + " `sd`.`comm_adult`       AS `comm_adult`,"
                + " `sd`.`comm_child`       AS `comm_child`,"
                + " (`sd`.`price_adult` * `sd`.`adult`) AS `price_adult_total`,"
                + " (`sd`.`price_child` * `sd`.`child`) AS `price_child_total`,"
                + " ((`sd`.`price_child` * `sd`.`child`) + (`sd`.`price_adult` * `sd`.`adult`)) AS `price_sold_total`,"
                + " `t`.`ticket_name`   AS `ticket_name`,"
                + " `t`.`ticket_desc`   AS `ticket_desc`,"
                + " `t`.`price_adult`   AS `price_adult`,"
                + " `t`.`price_child`   AS `price_child`,"
                + " `t`.`deleted`       AS `deleted_ticket`,"
                + " `sd`.`label_adult`        AS `label_adult`,"
                + " `sd`.`label_child`        AS `label_child`"
                + "from `sales_detail` `sd`    left join `ticket` `t`      on `sd`.`id_ticket` = `t`.`id_ticket`   left join `vw_sales` `s`     on `s`.`id_sales` = `sd`.`id_sales`";
        // The derived totals multiply unit price by count; for example adult 2 at 50000 and child
        // 1 at 25000 give price_adult_total 100000, price_child_total 25000 and price_sold_total
        // 125000. Column positions 13 to 29 are read by getHistoryDetails and getSaleDetail, and
        // sale_datetime_date is what the dashboard range filters compare.
        db.execSQL(CREATE_VIEW_SALES_DETAILS);

        String CREATE_VIEW_SALES_PAYMENT = "CREATE VIEW vw_sales_payment AS "
                + "select  `sp`.`id_sales`     AS `id_sales`,"
                + " `s`.`id_user`       AS `id_user`,"
                + " `s`.`username`      AS `username`,"
                + " `s`.`name`          AS `name`,"
                + " `s`.`email`         AS `email`,"
                + " `s`.`phone`         AS `phone`,"
                + " `s`.`level`         AS `level`,"
                + " `s`.`deleted`       AS `deleted`,"
                + " `s`.`total_pay`     AS `total_pay`,"
                + " `s`.`price_total`   AS `price_total`,"
                + " `s`.`sale_datetime` AS `sale_datetime`,"
                + " date(`s`.`sale_datetime`) AS `sale_datetime_date`,"
                + " time(`s`.`sale_datetime`) AS `sale_datetime_time`,"
                + " `sp`.`id_payment`   AS `id_payment`,"
                + " `sp`.`value`        AS `value`,"
                + " `pt`.`payment_name` AS `payment_name`,"
                + " `pt`.`deleted`      AS `deleted_payment`"
                + "from `sales_payment` `sp`    left join `payment_type` `pt`      on `sp`.`id_payment` = `pt`.`id_payment`   left join `vw_sales` `s`     on `s`.`id_sales` = `sp`.`id_sales`";
        // Seventeen columns, with id_payment at 13, value at 14 and payment_name at 15, which
        // getSalePayment and getSalePaymentHistory read; price_total stays at 9 as in vw_sales.
        db.execSQL(CREATE_VIEW_SALES_PAYMENT);

        Log.d(TAG, "Database tables created");
    }

    /// Upgrade table database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop tables and views if exist
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOGIN);
        // Every table is dropped because onCreate uses plain CREATE TABLE; nothing is migrated, so
        // all rows are discarded on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MERCHANT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALES_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALES_TICKET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMISION_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALES_PAYMENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_TYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_NAME);
        // The views are dropped as well, since onCreate's CREATE VIEW statements would otherwise
        // fail on existing names.
        db.execSQL("DROP VIEW IF EXISTS vw_sales");
        db.execSQL("DROP VIEW IF EXISTS vw_sales_detail");
        db.execSQL("DROP VIEW IF EXISTS vw_sales_payment");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALE_COUNTRY_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASH_BPD_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRINT_HISTORY_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Storing insertLog into database
     */
    public void insertLog(String datetime, String activity, String user, String merchant, String client) {
        // Appends one log row; nothing is deduplicated, so repeated calls with the same text
        // create separate rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LOG_DATETIME, datetime);
        values.put(KEY_LOG_ACTIVITY, activity);
        values.put(KEY_LOG_ID_USER, user);
        values.put(KEY_LOG_ID_MERCHANT, merchant);
        // KEY_MERCHANT_ID_CLIENT holds the same string as KEY_LOG_ID_CLIENT, so the client value
        // lands in the log's id_client column.
        values.put(KEY_MERCHANT_ID_CLIENT, client);
        // Starting at 0 puts the row into the getLogActivity result until updateLogUploaded flips
        // it.
        values.put(KEY_LOG_UPLOADED, 0);

        // Inserting Row
        long id = db.insert(TABLE_LOG_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New log inserted into sqlite: " + id);
    }

    /**
     * Delete All Log if upload sucess
     */
    public void deleteAllLogUploaded() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The text literal '1' is converted to a number under the INTEGER column affinity, so this
        // removes exactly the rows updateLogUploaded set to 1.
        db.delete(TABLE_LOG_NAME, "uploaded='1'", null);
        db.close();

        Log.d(TAG, "Delete All Log is already uploaded");
    }

    /**
     * Delete All Rekonsiliasi if upload sucess
     */
    public void deleteAllRekonsiliasiUploaded() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes reconciliation rows that updateRekonsiliasiUploaded marked; rows whose upload is
        // still 0 are kept.
        db.delete(TABLE_CASH_BPD_NAME, "uploaded='1'", null);
        db.close();

        Log.d(TAG, "Delete All Rekonsiliasi is already uploaded");
    }

    /**
     * Delete Sale if upload sucess
     */
    public void deleteSaleUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removing a sale takes this call plus the detail, ticket and payment deletes below, each
        // in its own connection with no shared transaction, so a failure part way leaves the other
        // rows in place. KEY_ID_SALES has the same string as KEY_SALE_ID, and the quoted id is
        // compared numerically.
        db.delete(TABLE_SALE_NAME, KEY_ID_SALES + "='" + id + "'", null);
        db.close();

        Log.d(TAG, "Delete Sale is already uploaded id " + id);
    }

    public void deleteSaleDetailsUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every ticket line of the sale, matched by id_sales.
        db.delete(TABLE_SALES_DETAIL, KEY_ID_SALES + "='" + id + "'", null);
        db.close();

        Log.d(TAG, "Delete Sale Details id " + id);
    }

    public void deleteSaleDetailsSaleTicketUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every issued ticket of the sale from sales_ticket.
        db.delete(TABLE_SALES_TICKET, KEY_ID_SALES + "='" + id + "'", null);
        db.close();

        Log.d(TAG, "Delete Sale Ticket Details id " + id);
    }

    public void deleteSalePaymentUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every payment line of the sale from sales_payment.
        db.delete(TABLE_SALES_PAYMENT, KEY_ID_SALES + "='" + id + "'", null);
        db.close();

        Log.d(TAG, "Delete Payment id " + id);
    }

    /**
     * List Log Activity
     */
    public List<com.zalririx.avatartiket.model.Log> getLogActivity(){
        // Returns all log rows whose uploaded flag is 0, in table order, as model Log objects; an
        // empty table gives an empty list.
        List<com.zalririx.avatartiket.model.Log> listLog = new ArrayList<com.zalririx.avatartiket.model.Log>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LOG_NAME +
                " WHERE uploaded = 0", null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // Indices follow the tb_log column order from id_log (0) to uploaded (6).
                com.zalririx.avatartiket.model.Log log = new com.zalririx.avatartiket.model.Log(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6));

                listLog.add(log);
            }
        }
        cursor.close();
        db.close();

        return listLog;
    }

    /**
     * Marks a single log row, matched by its primary key, so deleteAllLogUploaded can later remove
     * it.
     */
    public void updateLogUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LOG_UPLOADED, 1);
        db.update(TABLE_LOG_NAME, values, KEY_LOG_ID + "=" + id, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Update Log Success Upload into sqlite: " + id);
    }

    /**
     * Storing new rekonsiliasi into database
     */
    public long addRekonsiliasiBPD(String id_sale, String name, String type, String no_transaksi, String grand_total, String jml_tiket, String tgl_tiket, String keterangan) {

        // Create database writable
        SQLiteDatabase db = this.getWritableDatabase();

        // Every value is stored as given into TEXT columns, including grand_total and
        // jumlah_tiket.
        ContentValues values = new ContentValues();
        values.put(KEY_ID_SALE_REKONSILIASI, id_sale);
        values.put(KEY_NAME, name);
        values.put(KEY_TYPE, type);
        values.put(KEY_NOMOR_TRANSAKSI, no_transaksi);
        values.put(KEY_GRAND_TOTAL, grand_total);
        values.put(KEY_JUMLAH_TIKET, jml_tiket);
        values.put(KEY_TANGGAL_TIKET, tgl_tiket);
        values.put(KEY_KETERANGAN, keterangan);
        // A new row starts with both flags at 0, so getRekonsiliasi ignores it until
        // updateRekonsiliasiSaleUploaded sets isSaleUploaded to 1 for its sale.
        values.put(KEY_ISSALE_UPLOADED, 0);
        values.put(KEY_REKONSILIASI_UPLOADED, 0);

        // Inserting Row
        long id = db.insert(TABLE_CASH_BPD_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New cash rekonsilisai BPD into sqlite: " + id);

        // Returns the new AUTOINCREMENT id, or -1 when SQLiteDatabase.insert fails.
        return id;
    }

    /**
     * Returns the rows ready to send: not yet uploaded and with their sale already uploaded; the
     * two-step flag means a reconciliation row is sent only after its sale.
     */
    public List<Rekonsiliasi> getRekonsiliasi(){
        List<Rekonsiliasi> rekonsiliasi = new ArrayList<Rekonsiliasi>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CASH_BPD_NAME +
                " WHERE uploaded = 0 AND isSaleUploaded=1", null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Rekonsiliasi rekon = new Rekonsiliasi(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getInt(9),
                        cursor.getInt(10));
                rekonsiliasi.add(rekon);
            }
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Total Rekonsiliasi ready upload: " + rekonsiliasi.size());

        return rekonsiliasi;
    }

    /**
     * Returns every reconciliation row for one sale regardless of its flags.
     */
    public List<Rekonsiliasi> getRekonsiliasiByIdSale(int id){
        List<Rekonsiliasi> rekonsiliasi = new ArrayList<Rekonsiliasi>();
        // id_sale_rekonsiliasi is a TEXT column, so the integer literal is compared as text and
        // matches only values stored in plain decimal form.
        String selectQuery = "SELECT * FROM " + TABLE_CASH_BPD_NAME +
                " WHERE " + KEY_ID_SALE_REKONSILIASI + " =" + id;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Rekonsiliasi rekon = new Rekonsiliasi(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getInt(9),
                        cursor.getInt(10));
                Log.d(TAG, "Cek isUploaded sqlite: " + cursor.getString(7));
                rekonsiliasi.add(rekon);
            }
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Get data rekonsiliasi ID Sale : " + id);

        return rekonsiliasi;
    }

    /**
     * Sets isSaleUploaded on every reconciliation row for the given sale id, which makes them
     * visible to getRekonsiliasi.
     */
    public void updateRekonsiliasiSaleUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ISSALE_UPLOADED, 1);
        db.update(TABLE_CASH_BPD_NAME, values, KEY_ID_SALE_REKONSILIASI + "=" + id, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Edit Sale Uploaded status, id: " + id);
    }

    /**
     * Marks one reconciliation row by its primary key; deleteAllRekonsiliasiUploaded removes it
     * afterwards.
     */
    public void updateRekonsiliasiUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_REKONSILIASI_UPLOADED, 1);
        db.update(TABLE_CASH_BPD_NAME, values, KEY_ID_CASH_PAYMENT + "=" + id, null);
        db.close(); // Closing database connection

        Log.d(TAG, "rekonsiliasi update : " + id);
    }

    /**
     *  Storing login user details in database
     */
    public void addUserLogin(String email, String username, String name, String password
            , String phone, int level, int uid) {
        // Stores the signed-in account; level is put as an int into a TEXT column, so it is stored
        // as text and read back by getUserLoginDetails as a string.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EMAIL_LOGIN, email); // Email
        values.put(KEY_USERNAME_LOGIN, username); // Username
        values.put(KEY_NAME_LOGIN, name); // Name
        values.put(KEY_PASSWORD_LOGIN, password); // Password
        values.put(KEY_PHONE_LOGIN, phone); // Phone
        values.put(KEY_LEVEL_LOGIN, level); // Level
        values.put(KEY_UID_LOGIN, uid); // Uid

        // Inserting Row
        long id = db.insert(TABLE_USER_LOGIN, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Getting user data from database
     */
    public HashMap<String, String> getUserLoginDetails() {
        // Reads only the first row; with no stored login the map is empty, so callers can test
        // isEmpty to know whether someone is signed in.
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER_LOGIN;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put(KEY_EMAIL_LOGIN, cursor.getString(1));
            user.put(KEY_USERNAME_LOGIN, cursor.getString(2));
            user.put(KEY_NAME_LOGIN, cursor.getString(3));
            user.put(KEY_PASSWORD_LOGIN, cursor.getString(4));
            user.put(KEY_PHONE_LOGIN, cursor.getString(5));
            user.put(KEY_LEVEL_LOGIN, cursor.getString(6));
            user.put(KEY_UID_LOGIN, cursor.getString(7));
        }
        cursor.close();
        db.close();
        // return user
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

        return user;
    }

    /**
     * Looks up a user by id_user with a bound parameter and returns the password from column 2
     * under KEY_PASSWORD_USER; the map is empty when no row matches.
     */
    public HashMap<String, String> getPasswordUser(String idUser) {
        HashMap<String, String> password = new HashMap<String, String>();
        String selectQuery =  "SELECT * FROM " + TABLE_USER + " WHERE " + KEY_ID_USER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idUser)});
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            password.put(KEY_PASSWORD_USER, cursor.getString(2));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching user from Sqlite: " + password.toString());

        return password;
    }

    /**
     * Delete the stored login user
     */
    public void deleteUserLogin() {
        // Removes every login row, which is what getUserLoginDetails treats as signed out.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER_LOGIN, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     *  Storing login merchant details in database
     */
    public void addMerchant(String id_merchant, String id_client) {
        // Appends a merchant row; getMerchantDetails returns only the first row, so deleteMerchant
        // must run before storing a different merchant.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_MERCHANT, id_merchant); // id_merchant
        values.put(KEY_MERCHANT_ID_CLIENT, id_client); // id_client

        // Inserting Row
        long id = db.insert(TABLE_MERCHANT, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New merchant inserted into sqlite: " + id);
    }

    /**
     * Getting merchant data from database
     */
    public HashMap<String, String> getMerchantDetails() {
        // Returns id_merchant and id_client from the first merchant row, or an empty map when the
        // table is empty.
        HashMap<String, String> merchant = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_MERCHANT;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            merchant.put(KEY_ID_MERCHANT, cursor.getString(0));
            merchant.put(KEY_MERCHANT_ID_CLIENT, cursor.getString(1));
        }
        cursor.close();
        db.close();
        // return merchant
        Log.d(TAG, "Fetching merchant from Sqlite: " + merchant.toString());

        return merchant;
    }

    /**
     * Delete the stored merchant
     */
    public void deleteMerchant() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_MERCHANT, null, null);
        db.close();

        Log.d(TAG, "Deleted all merchant info from sqlite");
    }

    /**
     *  Storing login store details in database
     */
    public void addStore(String id_merchant, String kode_merchant, String name, String address,
                         String phone, String kabupaten, String deleted, String previx_va, String is_skip_gender,
                         String is_using_insurance, String is_one_day_ticket, String print_qrcode) {
        // Appends a store row with all twelve settings; as with the merchant, only the first row
        // is ever read back.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_MERCHANT, id_merchant); // id_merchant
        values.put(KEY_KODE_MERCHANT, kode_merchant); // kode_merchant
        values.put(KEY_NAME_STORE, name); // name
        values.put(KEY_ADDRESS_STORE, address); // address
        values.put(KEY_PHONE_STORE, phone); // contact person
        values.put(KEY_KABUPATEN_STORE, kabupaten); // kabupaten
        values.put(KEY_DELETE_STORE, deleted); // deleted
        values.put(KEY_MERCHANT_PREVIX_VA, previx_va); // previx_va_merchant
        values.put(KEY_MERCHANT_IS_SKIP_GENDER, is_skip_gender); // is_skip_gender_merchant
        values.put(KEY_MERCHANT_IS_USING_INSURANCE, is_using_insurance); // is_using_insurance
        values.put(KEY_MERCHANT_IS_ONE_DAY_TICKET, is_one_day_ticket); // is_one_day_ticket
        values.put(KEY_MERCHANT_PRINT_QRCODE, print_qrcode); // print_qrcode

        // Inserting Row
        long id = db.insert(TABLE_STORE, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New store inserted into sqlite: " + id);
    }

    /**
     * Getting store data from database
     */
    public HashMap<String, String> getStoreDetails() {
        // Returns the first store row keyed by the column constants, or an empty map; the flags
        // come back as the strings stored by addStore.
        HashMap<String, String> store = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_STORE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            store.put(KEY_ID_MERCHANT, cursor.getString(0));
            store.put(KEY_KODE_MERCHANT, cursor.getString(1));
            store.put(KEY_NAME_STORE, cursor.getString(2));
            store.put(KEY_ADDRESS_STORE, cursor.getString(3));
            store.put(KEY_PHONE_STORE, cursor.getString(4));
            store.put(KEY_KABUPATEN_STORE, cursor.getString(5));
            store.put(KEY_DELETE_STORE, cursor.getString(6));
            store.put(KEY_MERCHANT_PREVIX_VA, cursor.getString(7));
            store.put(KEY_MERCHANT_IS_SKIP_GENDER, cursor.getString(8));
            store.put(KEY_MERCHANT_IS_USING_INSURANCE, cursor.getString(9));
            store.put(KEY_MERCHANT_IS_ONE_DAY_TICKET, cursor.getString(10));
            store.put(KEY_MERCHANT_PRINT_QRCODE, cursor.getString(11));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching store from Sqlite: " + store.toString());

        return store;
    }

    /**
     * Editing store data
     */
    public void updateStore(String id_merchant, String name, String address, String phone) {
        // Updates only the name, address and phone of the store rows whose id_merchant equals the
        // bound value; the flags are kept.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME_STORE, name); // Name
        values.put(KEY_ADDRESS_STORE, address); // Address
        values.put(KEY_PHONE_STORE, phone); // Phone

        db.update(TABLE_STORE, values, KEY_ID_MERCHANT + "=?", new String[]{String.valueOf(id_merchant)});
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id_merchant);
    }

    /**
     * Delete data store
     */
    public void deleteStore() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_STORE, null, null);
        db.close();

        Log.d(TAG, "Deleted all store info from sqlite");
    }

    /**
     *  Storing list kasir details in database
     */
    public void addUser(int id_user, String username, String password, String name,
                        String email, String phone, int level, int deleted) {
        // Inserts a user or cashier row as given; no check for an existing id_user is made here.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_USER, id_user); // Id User
        values.put(KEY_USERNAME_USER, username); // Username
        values.put(KEY_PASSWORD_USER, password); // Password
        values.put(KEY_NAME_USER, name); // Name
        values.put(KEY_EMAIL_USER, email); // Email
        values.put(KEY_PHONE_USER, phone); // Phone
        values.put(KEY_LEVEL_USER, level); // Level
        values.put(KEY_DELETED_USER, deleted); // Deleted

        // Inserting Row
        db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id_user);
    }

    /**
     * Editing user data
     */
    public void updateUser(int id_user, String username, String password, String name, String email,
                           String phone, int level, int deleted) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME_USER, username); // Username
        // An empty or one-character password leaves the stored password unchanged, so callers can
        // send "" to keep it; a null password throws before the update runs.
        if (password.length() > 1)
            values.put(KEY_PASSWORD_USER, password); // Password
        values.put(KEY_NAME_USER, name); // Name
        values.put(KEY_EMAIL_USER, email); // Email
        values.put(KEY_PHONE_USER, phone); // Phone
        values.put(KEY_LEVEL_USER, level); // Level
        values.put(KEY_DELETED_USER, deleted); // Deleted

        // Matches every row with this id_user, since the user table has no key.
        db.update(TABLE_USER, values, KEY_ID_USER + "=" + id_user, null);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id_user);
    }

    /**
     * Getting user dan kasir data from database
     */
    public List<User> getUserDetails() {
        // Returns the users with deleted = 0; rows with a NULL deleted value are excluded too,
        // because NULL = 0 is not true in SQL.
        List<User> user = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE "
                + KEY_DELETED_USER + " = 0", null);
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // The User model gets columns 0 to 6, including the password at 2; the deleted
                // flag at 7 is not passed.
                User mUser = new User(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6));

                // Adding to ArrayList
                user.add(mUser);
            }
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    public List<User> getUserKasir() {
        List<User> user = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Active users whose level is 5 or 4; level is a TEXT column, so the numbers are compared
        // as the text '5' and '4'.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE "
                + KEY_DELETED_USER + " = 0 AND (" + KEY_LEVEL_USER + " = 5 OR "
                + KEY_LEVEL_USER + " = 4)" , null);
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                User mUser = new User(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6));

                // Adding to ArrayList
                user.add(mUser);
            }
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    public List<User> getUserScanner() {
        List<User> user = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Active users whose level is 6 or 4, so level 4 users appear in both this list and
        // getUserKasir.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE "
                + KEY_DELETED_USER + " = 0 AND (" + KEY_LEVEL_USER + " = 6 OR "
                + KEY_LEVEL_USER + " = 4)" , null);
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                User mUser = new User(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6));

                // Adding to ArrayList
                user.add(mUser);
            }
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * CHECKING Login
     */
    public User checkLogin(String username, String password) {

        // Returns null when no active user has exactly this username and password, otherwise a
        // User built from the first match.
        User user = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String Query = "SELECT  * FROM " + TABLE_USER + " WHERE "
                + KEY_USERNAME_USER + " = ? and "
                + KEY_PASSWORD_USER + " = ? and "
                + KEY_DELETED_USER + " = 0";
        // Both values are bound as parameters and compared as stored, so the match is
        // case-sensitive under SQLite's default collation.
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(username), String.valueOf(password)});
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user = new User(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getInt(6));
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Delete all users
     */
    public void deleteAllUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     *  Storing list payment type details in database
     */
    public void addPaymentType(int id_payment, String payment_name, int deleted) {
        // Appends a payment type; duplicates by id are not prevented here.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PAYMENT_ID, id_payment); // Id Payment
        values.put(KEY_PAYMENT_NAME, payment_name); // Payment Name
        values.put(KEY_DELETED_USER, deleted); // Deleted

        // Inserting Row
        db.insert(TABLE_PAYMENT_TYPE, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id_payment);
    }

    /**
     * Editing payment type data
     */
    public void updatePaymentType(int id_payment, String payment_name, int deleted) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PAYMENT_NAME, payment_name); // Payment Name
        values.put(KEY_DELETED_USER, deleted); // Deleted

        // Changes name and deleted flag of every row with this id_payment.
        db.update(TABLE_PAYMENT_TYPE, values, KEY_PAYMENT_ID + "=" + id_payment, null);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id_payment);
    }

    /**
     * Getting payment type data from database
     */
    public List<PaymentType> getPaymentTypeDetails() {
        // Returns active payment types as id and name, in table order.
        List<PaymentType> paymentType = new ArrayList<PaymentType>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_PAYMENT_TYPE + " WHERE "
                + KEY_DELETED_USER + " = 0", null);
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                PaymentType mPaymentType = new PaymentType(cursor.getInt(0),
                        cursor.getString(1));

                // Adding to ArrayList
                paymentType.add(mPaymentType);
            }
        }
        cursor.close();
        db.close();
        return paymentType;
    }

    /**
     * Delete all payment type
     */
    public void deleteAllPaymentType() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_PAYMENT_TYPE, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Storing ticket type details in database
     */
    public void addTicket(int id_ticket, String ticket_name, String ticket_desc,
                          int price_adult, int price_child, int comm_adult, int comm_child, int merchantId,
                          int deleted, int hide, String labelAdult, String labelChild, String category, int isPackage) {
        // Inserts a ticket type with the merchant id it belongs to; no check for an existing
        // id_ticket is made.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TICKET_ID, id_ticket); // Ticket id
        values.put(KEY_TICKET_NAME, ticket_name); // Ticket Name
        values.put(KEY_TICKET_DESCRIPTION, ticket_desc); // Ticket desc
        values.put(KEY_TICKET_PRICE_ADULT, price_adult); // Price Adult
        values.put(KEY_TICKET_PRICE_CHILD, price_child); // Price Anak
        values.put(KEY_TICKET_COMMISSION_ADULT, comm_adult); // comm adult
        values.put(KEY_TICKET_COMMISSION_CHILD, comm_child); // comm anak
        values.put(KEY_TICKET_MERCHANT_ID, merchantId); // id merchant
        values.put(KEY_DELETED_USER, deleted); // Deleted
        values.put(KEY_TICKET_HIDE, hide); // Hide
        values.put(KEY_TICKET_LABEL_ADULT, labelAdult);
        values.put(KEY_TICKET_LABEL_CHILD, labelChild);
        values.put(KEY_TICKET_CATEGORY, category);
        values.put(KEY_TICKET_IS_PACKET, isPackage);

        // Inserting Row
        db.insert(TABLE_TICKET, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New Ticket inserted into sqlite: " + values);
    }

    /**
     * The parameter order here is price_adult, comm_adult, price_child, comm_child, unlike
     * addTicket, so callers must pass them in this order; merchant_id is not changed.
     */
    public void updateTicket(int id_ticket, String ticket_name, String ticket_desc,
                             int price_adult, int comm_adult, int price_child, int comm_child, int deleted,
                             int hide, String labelAdult, String labelChild, String category, int isPackage) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TICKET_NAME, ticket_name); // Ticket Name
        values.put(KEY_TICKET_DESCRIPTION, ticket_desc); // Ticket desc
        values.put(KEY_TICKET_PRICE_ADULT, price_adult); // Price Adult
        values.put(KEY_TICKET_PRICE_CHILD, price_child); // Price Anak
        values.put(KEY_TICKET_COMMISSION_ADULT, comm_adult); // comm adult
        values.put(KEY_TICKET_COMMISSION_CHILD, comm_child); // comm anak
        values.put(KEY_DELETED_USER, deleted); // Deleted
        values.put(KEY_TICKET_HIDE, hide); // Hide
        values.put(KEY_TICKET_LABEL_ADULT, labelAdult);
        values.put(KEY_TICKET_LABEL_CHILD, labelChild);
        values.put(KEY_TICKET_CATEGORY, category);
        values.put(KEY_TICKET_IS_PACKET, isPackage);

        // Matches every row with this id_ticket.
        db.update(TABLE_TICKET, values, KEY_TICKET_ID + "=" + id_ticket, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Ticket updated into sqlite: " + id_ticket);
    }

    /**
     * Getting ticket data from database
     */
    public List<Ticket> getTicketDetails() {
        List<Ticket> listTicket = new ArrayList<Ticket>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Only the deleted flag filters; hidden tickets (hide = 1) are still returned, with the
        // hide value passed to the Ticket model.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_TICKET + " WHERE "
                + KEY_DELETED_USER + " = 0", null);

        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // Index 9 is hide and indices 10 to 13 are the labels, category and is_packet,
                // following the ticket column order.
                Ticket mTicket = new Ticket(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getInt(13));

                // Adding to ArrayList
                listTicket.add(mTicket);
            }
        }
        cursor.close();
        db.close();
        return listTicket;
    }

    /**
     * Delete all ticket
     */
    public void deleteAllTicket() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_TICKET, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Appends one country; ids are stored as TEXT.
     */
    public void addCountry(String id_country, String code_country, String name_country) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COUNTRY_ID, id_country); //Country id
        values.put(KEY_COUNTRY_CODE, code_country); // Country code
        values.put(KEY_COUNTRY_NAME, name_country); // Country Name

        // Inserting Row
        db.insert(TABLE_COUNTRY_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New country inserted into sqlite: " + id_country);
    }

    /**
     * Returns every country row as id, code and name, in table order.
     */
    public List<Country> getCountry() {
        List<Country> country = new ArrayList<Country>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_COUNTRY_NAME, null);
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Country c = new Country(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2));

                // Adding to ArrayList
                country.add(c);
            }
        }
        cursor.close();
        db.close();
        return country;
    }

    /**
     * Delete all country
     */
    public void deleteAllCountry() {
        // Clears the country list, typically before it is refilled with addCountry.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_COUNTRY_NAME, null, null);
        db.close();

        Log.d(TAG, "Deleted all country info from sqlite");
    }

    /**
     * Storing sale details in database
     */
    public long addSale(int id_user, int total_pay, int price_total, String sale_datetime,
                        String nomor_va, String email, String status, String pay_datetime,
                        String nama_pembeli, String note) {
        // Creates the sale header; the returned id is the new id_sales that the detail, payment,
        // ticket, country and commission rows are keyed by.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SALE_ID_USER, id_user); //user id
        values.put(KEY_SALE_TOTAL_PAY, total_pay);
        values.put(KEY_SALE_PRICE_TOTAL, price_total);
        values.put(KEY_SALE_DATETIME, sale_datetime);
        // The receipt code starts empty and is filled later by updateCodeSale.
        values.put(KEY_SALE_CODE_RECEIPTS, "");
        values.put(KEY_SALE_EMAIL, email);
        values.put(KEY_SALE_NOMOR_VA, nomor_va);
        values.put(KEY_SALE_STATUS_PAYMENT, status);
        values.put(KEY_SALE_PAY_DATETIME, pay_datetime);
        values.put(KEY_SALE_NAMA_PEMBELI, nama_pembeli);
        // Both upload and process flags start at 0, so getSale returns the sale until
        // updateSaleUploaded runs.
        values.put(KEY_SALE_UPLOADED, 0);
        values.put(KEY_SALE_PROSES, 0);
        values.put(KEY_SALE_NOTE, note);

        // Inserting Row
        long id = db.insert(TABLE_SALE_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New sale inserted into sqlite: " + id);

        // The new id_sales from AUTOINCREMENT, or -1 if the insert failed.
        return id;
    }

    /**
     * Inserts a header row with a given id_sales and uploaded already 1, leaving the other columns
     * NULL; if that id already exists the primary key rejects it and -1 is returned. With
     * AUTOINCREMENT, later addSale ids continue above the largest id ever used.
     */
    public long setIdOffline(int id_sale) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SALE_ID, id_sale); // sale id
        values.put(KEY_SALE_UPLOADED, 1);

        // Inserting Row
        long id = db.insert(TABLE_SALE_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New sale inserted into sqlite: " + id);

        return id;
    }

    /**
     * Changes only the buyer email and name of the sale with this id.
     */
    public void updateEmailSale(int id_sale, String email, String nama_pembeli) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SALE_EMAIL, email); // email pembeli
        values.put(KEY_SALE_NAMA_PEMBELI, nama_pembeli); // nama pembeli

        db.update(TABLE_SALE_NAME, values, KEY_SALE_ID + "=" + id_sale, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Ticket updated into sqlite: " + id_sale);
    }

    /**
     * Stores the receipt code that addSale left empty.
     */
    public void updateCodeSale(int id_sale, String code) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SALE_CODE_RECEIPTS, code);

        db.update(TABLE_SALE_NAME, values, KEY_SALE_ID + "=" + id_sale, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Kode Sale updated into sqlite: " + id_sale);
    }

    /**
     * Returns the receipt code of the sale, or null when no sale has this id; the id is the
     * primary key, so the loop sees at most one row.
     */
    public String selectSaleAddress(int id_sale) {
        String code = null;
        String selectQuery = "SELECT " + KEY_SALE_CODE_RECEIPTS + " FROM " + TABLE_SALE_NAME +
                " WHERE " + KEY_SALE_ID + "=" + id_sale;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                code = cursor.getString(0);
            }
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Kode Sale Select: " + code + ", id Sale " + id_sale);

        return code;
    }

    /**
     * Reads one sale header by position into a map keyed by StringObject names; the map is empty
     * when the id is not found.
     */
    public HashMap<String, String> getDataSale(Integer id) {
        HashMap<String, String> sale = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + TABLE_SALE_NAME + " WHERE " + KEY_SALE_ID + " ="+id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            sale.put(StringObject.CODE_RECEIPTS, cursor.getString(5));
            sale.put(StringObject.EMAIL, cursor.getString(6));
            sale.put(StringObject.NOMOR_VA, cursor.getString(7));
            sale.put(StringObject.SALE_STATUS, cursor.getString(8));
            sale.put(StringObject.PAY_DATETIME, cursor.getString(9));
            sale.put(StringObject.NAMA_PEMBELI, cursor.getString(10));
            // Index 12 is the process column, so SALE_IS_UPPED carries the value set by
            // updateProcessUploaded, not the uploaded flag at 11.
            sale.put(StringObject.SALE_IS_UPPED, cursor.getString(12));
            sale.put(StringObject.SALE_NOTE, cursor.getString(13));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching merchant from Sqlite: " + sale.toString());

        return sale;
    }

    /**
     * Writes the given value into the process column of one sale.
     */
    public  void updateProcessUploaded(int id, int upload){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SALE_PROSES, upload);
        db.update(TABLE_SALE_NAME, values, KEY_SALE_ID + "=" + id, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Update Sale Process Upload into sqlite: " + id);
    }

    /**
     * Records male and female visitor counts for one country within a sale.
     */
    public void addSaleCountry(int id_sale, int id_country, int male, int female) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_SALE_COUNTRY, id_sale); //Sale id
        values.put(KEY_ID_COUNTRY, id_country); // Country id
        values.put(KEY_TOTAL_MALE, male); // Total male
        values.put(KEY_TOTAL_FEMALE, female); // Total female

        // Inserting Row
        db.insert(TABLE_SALE_COUNTRY_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New sale country inserted into sqlite: " + id_sale);
    }

    /**
     * Looks up a country by exact name and returns its id and code from the first match, or an
     * empty map.
     */
    public HashMap<String, String> getCountryDetails(String country) {
        HashMap<String, String> countryDetails = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + TABLE_COUNTRY_NAME + " WHERE " +
                KEY_COUNTRY_NAME + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(country)});
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            countryDetails.put(KEY_COUNTRY_ID, cursor.getString(0));
            countryDetails.put(KEY_COUNTRY_CODE, cursor.getString(1));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching merchant from Sqlite: " + countryDetails.toString());

        return countryDetails;
    }

    /**
     * Returns the visitor counts stored for one sale; the quoted id is compared numerically under
     * the column's INTEGER affinity.
     */
    public List<Country> getSaleCountry(int id_sale) {
        List<Country> sale_country = new ArrayList<Country>();
        String selectQuery = "SELECT * FROM " + TABLE_SALE_COUNTRY_NAME
                + " WHERE " + KEY_ID_SALE_COUNTRY + "='" + id_sale + "'";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // Only the country id and counts are set; code and name are passed as empty
                // strings.
                Country mCountry = new Country(
                        cursor.getString(1),
                        "",
                        "",
                        cursor.getInt(2),
                        cursor.getInt(3));

                // Adding to ArrayList
                sale_country.add(mCountry);
            }
        }
        cursor.close();
        db.close();

        return sale_country;
    }

    /**
     * Storing sale details in database
     */
    public void addSaleDetail(int id_sales, int id_ticket, int adult, int child, int price_adult,
                              int price_child, int comm_adult, int comm_child, String label_adult, String label_child) {
        // Stores one ticket line of a sale; the unit prices and commissions are kept here so later
        // price changes do not alter past sales.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_SALES, id_sales);
        values.put(KEY_ID_TICKET, id_ticket);
        values.put(KEY_JUMLAH_ADULT, adult);
        values.put(KEY_JUMLAH_CHILD, child);
        values.put(KEY_PRICE_ADULT, price_adult);
        values.put(KEY_PRICE_CHILD, price_child);
        values.put(KEY_COMM_ADULT, comm_adult);
        values.put(KEY_COMM_CHILD, comm_child);
        values.put(KEY_LABEL_ADULT, label_adult);
        values.put(KEY_LABEL_CHILD, label_child);

        // Inserting Row
        long id = db.insert(TABLE_SALES_DETAIL, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Storing sale payment details in database
     */
    public void addSalePayment(int sale_id, int payment_id, int value) {
        // Stores one payment line; several calls for the same sale record a split payment.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_SALES, sale_id); // Sale id
        values.put(KEY_ID_PAYMENT, payment_id); // Payment id
        values.put(KEY_VALUE, value); // Value

        // Inserting Row
        long id = db.insert(TABLE_SALES_PAYMENT, null, values);
        Log.d(TAG, "New sale Payment inserted into sqlite: " + sale_id);
        db.close(); // Closing database connection

        Log.d(TAG, "New payment inserted into sqlite: " + id);
    }

    /**
     * Storing ticket sale details in database
     */
    public long addSaleTicket(int id_sales, int id_ticket, String nama, String qr_code, String type) {
        // Records one issued ticket with its QR code text and returns its rowid, or -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_SALES, id_sales); //Sale id
        values.put(KEY_ID_TICKET_SALE, id_ticket); // Ticket id
        values.put(KEY_NAME_TICKET, nama); // Name
        values.put(KEY_ALAMAT_TICKET, qr_code); // Ticket address
        values.put(KEY_TYPE_TICKET, type); // Type
        // New tickets start with status 0.
        values.put(KEY_STATUS_TICKET, 0); // Status

        // Inserting Row
        long id = db.insert(TABLE_SALES_TICKET, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New ticket sale inserted into sqlite: " + id);

        return id;
    }

    /**
     * Returns every issued ticket of a sale with its QR code, read by sales_ticket position.
     */
    public List<TicketQRCode> getTicketQRCode(int id_sales) {
        List<TicketQRCode> listQRCode = new ArrayList<TicketQRCode>();
        String selectQuery = "SELECT * FROM " + TABLE_SALES_TICKET + " WHERE " + KEY_ID_SALES + " = " + id_sales;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                TicketQRCode qrCode = new TicketQRCode(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5));
                listQRCode.add(qrCode);
            }
        }
        cursor.close();
        db.close();

        return listQRCode;
    }

    /**
     * Returns every sale header still waiting to be sent, built from vw_sales.
     */
    public List<Sale> getSale(){
        List<Sale> sale = new ArrayList<Sale>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Select all sales not yet uploaded
        Cursor cursor = db.rawQuery("SELECT * FROM vw_sales WHERE uploaded = 0", null);

        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // Mapping from vw_sales: id_sales 0, sale_datetime 10, user name 3, price_total 9,
                // total_pay 8, id_user 1, process 12.
                Sale mSale = new Sale(
                        cursor.getInt(0),
                        cursor.getString(10),
                        cursor.getString(3),
                        cursor.getInt(9),
                        cursor.getInt(8),
                        cursor.getInt(1),
                        cursor.getInt(12));

                // Setiap row data akan ditambahkan ke ArrayList
                sale.add(mSale);
            }
        }
        cursor.close();
        db.close();

        // return sale
        return sale;
    }

    /**
     * Getting sales detail
     */
    public List<Ticket> getHistoryDetails(int idSales) {
        // Returns the ticket lines of one sale from vw_sales_detail.
        List<Ticket> listTicket = new ArrayList<Ticket>();
        String selectQuery = "SELECT * FROM vw_sales_detail WHERE " + KEY_ID_SALES +  "=" +idSales;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // Mapping: id_ticket 13, ticket_name 23, unit prices 16 and 17, counts 14 and 15,
                // line totals 20 and 21, commissions 18 and 19, labels 28 and 29.
                Ticket ticket = new Ticket(
                        cursor.getInt(13),
                        cursor.getString(23),
                        cursor.getInt(16),
                        cursor.getInt(17),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getInt(20),
                        cursor.getInt(21),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getString(28),
                        cursor.getString(29));
                listTicket.add(ticket);
            }
        }
        cursor.close();
        db.close();
        return listTicket;
    }

    /**
     * Same result as getHistoryDetails, but the id comes in as a String and is bound as a
     * parameter.
     */
    public List<Ticket> getSaleDetail(String id_sales) {
        List<Ticket> ticket = new ArrayList<Ticket>();
        String Query = "SELECT * FROM vw_sales_detail WHERE " + KEY_ID_SALES + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(id_sales)});
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Ticket mTicket = new Ticket(
                        cursor.getInt(13),
                        cursor.getString(23),
                        cursor.getInt(16),
                        cursor.getInt(17),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getInt(20),
                        cursor.getInt(21),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getString(28),
                        cursor.getString(29));
                ticket.add(mTicket);
            }
        }
        cursor.close();
        db.close();

        return ticket;
    }

    /**
     * Getting sales payment
     */
    public List<Payment> getSalePayment(String id_sales) {
        // Returns the payment lines of one sale as id_payment (13, read as text), payment_name
        // (15) and value (14).
        List<Payment> payment = new ArrayList<Payment>();
        String Query = "SELECT * FROM vw_sales_payment WHERE " + KEY_ID_SALES + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(id_sales)});
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Payment mPayment = new Payment(
                        cursor.getString(13),
                        cursor.getString(15),
                        cursor.getInt(14));
                payment.add(mPayment);

            }
        }
        cursor.close();
        db.close();

        return payment;
    }

    /**
     * Get Payment History List
     */
    public List<Payment> getSalePaymentHistory(String id_sales) {
        // Same as getSalePayment but also passes the sale's price_total from index 9.
        List<Payment> payment = new ArrayList<Payment>();
        String Query = "SELECT * FROM vw_sales_payment WHERE " + KEY_ID_SALES + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(id_sales)});
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Payment mPayment = new Payment(
                        cursor.getString(13),
                        cursor.getString(15),
                        cursor.getInt(14),
                        cursor.getInt(9));
                payment.add(mPayment);

            }
        }
        cursor.close();
        db.close();

        return payment;
    }

    /**
     * Marks one sale as sent, which removes it from getSale.
     */
    public void updateSaleUploaded(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SALE_UPLOADED, 1);
        db.update(TABLE_SALE_NAME, values, KEY_SALE_ID + "=" + id, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Sale success upload id: " + id);
    }

    /**
     * Dashboard Select total ticket sales
     */
    public List<TotalTicket> getTotalAdultChild(String date_start, String date_end) {
        // Sums adult and child counts over sales whose date falls in the inclusive range; start
        // and end must be in the YYYY-MM-DD form that date() produces.
        List<TotalTicket> List = new ArrayList<TotalTicket>();
        String selectQuery = "SELECT SUM(" + KEY_JUMLAH_ADULT + ") AS ta,"
                + "SUM(" + KEY_JUMLAH_CHILD + ") AS tc"
                + " FROM vw_sales_detail WHERE " + KEY_SALE_DATETIME + "_date BETWEEN ? AND ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date_start), String.valueOf(date_end)});
        // Move to first row
        cursor.moveToFirst();
        // An aggregate always returns one row, but with no matching sales the sums are NULL, so
        // the list stays empty instead of holding zero totals.
        if (!cursor.isNull(0)) {
            TotalTicket ta = new TotalTicket("Adult", cursor.getInt(0));
            List.add(ta);
            TotalTicket tc = new TotalTicket("Child", cursor.getInt(1));
            List.add(tc);
        }
        cursor.close();
        db.close();

        return List;
    }

    /**
     * Dashboard Select total payment per type sales
     */
    public List<TotalPayment> getDashboardPayment(String date_start, String date_end) {
        // Totals the payment amounts per payment type in the inclusive date range, one entry per
        // id_payment group.
        List<TotalPayment> paymentList = new ArrayList<TotalPayment>();
        String selectQuery = "SELECT " + KEY_PAYMENT_NAME + ","
                + "SUM(" + KEY_VALUE + ") AS vals "
                + "FROM vw_sales_payment WHERE " + KEY_SALE_DATETIME + "_date BETWEEN ? AND ?"
                + " group by " + KEY_ID_PAYMENT;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date_start), String.valueOf(date_end)});
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                TotalPayment totPayment = new TotalPayment(
                        cursor.getString(0), cursor.getInt(1));
                paymentList.add(totPayment);
            }
        }
        cursor.close();
        db.close();
        return paymentList;
    }

    /**
     * Dashboard Select total sales
     */
    public int getTotalSalesDashboard(String date_start, String date_end) {
        // Sums price_sold_total over the date range; the aggregate always yields one row, so the
        // count check always passes.
        int totalSale = 0;
        String selectQuery = "SELECT SUM(" + "price_sold_total) AS ps_sum"
                + " from vw_sales_detail WHERE " + KEY_SALE_DATETIME + "_date BETWEEN ? AND ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date_start), String.valueOf(date_end)});
        // Move to first row
        cursor.moveToFirst();

        if (cursor.getCount() > 0){
            totalSale = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalSale;
    }

    /**
     * Stores the commission for one sale; the totals are computed by the caller.
     */
    public void addCommission(int id_sales, int id_merchant, String date, int comm_adult, int comm_child,
                              int total_comm, int total_transaksi) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COMMISION_ID_SALE, id_sales); //Sale id
        values.put(KEY_COMMISION_ID_MERCHANT, id_merchant); // id_merchant
        values.put(KEY_COMMISION_DATE, date); // Date
        values.put(KEY_COMMISION_ADULT, comm_adult);
        values.put(KEY_COMMISION_CHILD, comm_child);
        values.put(KEY_COMMISION_TOTAL_COMM, total_comm);
        values.put(KEY_COMMISION_TOTAL_TRANSAKSI, total_transaksi);

        // Inserting Row
        long id = db.insert(TABLE_COMMISION_NAME, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New store inserted into sqlite: " + id);
    }

    /**
     * Getting commission totals for a date range
     */
    public List<Commission> getCommissionReport(String sd, String ed) {
        // Sums commissions over an inclusive date range; without GROUP BY the query yields exactly
        // one row, so the list always has one entry, even when no commission matches.
        List<Commission> list_commission = new ArrayList<Commission>();
        String selectQuery = "select sum(" + KEY_COMMISION_ADULT + ")"
                + " as comm_adult,"
                + " sum(" + KEY_COMMISION_CHILD +") as comm_child,"
                + " sum(" + KEY_COMMISION_TOTAL_COMM + ") as total_comm,"
                + " sum(" + KEY_COMMISION_TOTAL_TRANSAKSI + ") as total_transaksi"
                + " from " + TABLE_COMMISION_NAME
                + " where date(" + KEY_COMMISION_DATE + ") between ? AND ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sd), String.valueOf(ed)});
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Commission com = new Commission(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3));
                list_commission.add(com);
            }
        }
        cursor.close();
        db.close();
        return list_commission;
    }

    public List<Commission> exportCommissionReport(String sd, String ed) {
        List<Commission> list_commission = new ArrayList<Commission>();
        // Groups by the raw sale_date text while filtering on date(sale_date), so values that
        // differ in time of day form separate groups; id_sales and id_merchant come from one row
        // of each group.
        String selectQuery = "select " + KEY_COMMISION_ID_SALE
                + ","+KEY_COMMISION_ID_MERCHANT + ","+ KEY_COMMISION_DATE
                + ",sum("+KEY_COMMISION_ADULT + ")"
                + " as comm_adult,"
                + " sum(" + KEY_COMMISION_CHILD +") as comm_child,"
                + " sum(" + KEY_COMMISION_TOTAL_COMM + ") as total_comm,"
                + " sum(" + KEY_COMMISION_TOTAL_TRANSAKSI + ") as total_transaksi"
                + " from " + TABLE_COMMISION_NAME
                + " where date(" + KEY_COMMISION_DATE + ") between ? AND ?"
                + " GROUP BY " + KEY_COMMISION_DATE;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sd), String.valueOf(ed)});
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                Commission com = new Commission(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getInt(6));
                list_commission.add(com);
            }
        }
        cursor.close();
        db.close();

        return list_commission;
    }

    /**
     * Getting total commission from database
     */
    public int getTotalCommision() {
        // Sums total_comm over the whole table, with no date filter.
        int total_comm = 0;
        String selectQuery = "SELECT sum(" + KEY_COMMISION_TOTAL_COMM + ") as total_comm"
                + " from " + TABLE_COMMISION_NAME;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            total_comm = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return total_comm;
    }

    /**
     * Records one print event; isSaleUploaded tells whether the sale was already sent, and the
     * print's own upload flag starts at 0.
     */
    public long insertHistoryPrint(String idSalePrint, String idUserPrint, String date, String typePrint,
                                  Integer isSaleUploaded) {
        // Create database writable
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRINT_ID_SALE, idSalePrint);
        values.put(KEY_PRINT_ID_USER, idUserPrint);
        values.put(KEY_PRINT_DATE_TIME, date);
        values.put(KEY_PRINT_TYPE, typePrint);
        values.put(KEY_PRINT_IS_SALE_UPLOADED, isSaleUploaded);
        values.put(KEY_PRINT_IS_UPLOADED, 0);

        // Inserting Row
        long id = db.insert(TABLE_PRINT_HISTORY_NAME, null, values);
        db.close(); // Closing database connection
        Log.d(TAG, "New history print insert into sqlite: " + id);
        return id;
    }

    /**
     * Returns prints not yet sent whose sale was already sent.
     */
    public List<HistoryPrint> getListHistoryPrint(){
        List<HistoryPrint> listHistoryPrint = new ArrayList<HistoryPrint>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PRINT_HISTORY_NAME +
                " WHERE " + KEY_PRINT_IS_UPLOADED + " = 0 AND " + KEY_PRINT_IS_SALE_UPLOADED + "= 1 ", null);
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                HistoryPrint hisPrint = new HistoryPrint(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6));
                listHistoryPrint.add(hisPrint);
            }
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Total History print ready upload: " + listHistoryPrint.size());

        return listHistoryPrint;
    }

    /**
     * Returns the unsent prints of one sale that were recorded before its sale was sent.
     */
    public List<HistoryPrint> getHistoryPrintBySaleId(String idSale){
        List<HistoryPrint> listHistoryPrint = new ArrayList<HistoryPrint>();
        String selectQuery = "SELECT * FROM " + TABLE_PRINT_HISTORY_NAME +
                " WHERE " + KEY_PRINT_IS_UPLOADED + " = 0 AND " + KEY_PRINT_IS_SALE_UPLOADED + "= 0 AND "
                + KEY_PRINT_ID_SALE + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idSale)});
        while(cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                HistoryPrint hisPrint = new HistoryPrint(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6));
                listHistoryPrint.add(hisPrint);
            }
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Total History print ready upload: " + listHistoryPrint.size());

        return listHistoryPrint;
    }

    /**
     * Marks one print record as sent, removing it from both history readers.
     */
    public void updateDataHistoryUploaded(int idPrintHistory){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRINT_IS_UPLOADED, 1);

        db.update(TABLE_PRINT_HISTORY_NAME, values, KEY_PRINT_ID + "=" + idPrintHistory, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Edit data history uploaded status, id: " + idPrintHistory);
    }
}
