/*
 * Holds only constants, the endpoint strings for the app's network calls. Most are relative paths
 * that callers join to the web service base. The commission and bank virtual-account entries are
 * built on URL_HOST when the class is initialized, so they are complete on their own.
 */
package com.zalririx.avatartiket.helper;

/**
 * Endpoints of the merchant's web service and of the bank's virtual-account service.
 * Paths without a host are appended to WebserviceManager.getUrlWebservice(); the bank and
 * commission calls are used alone, so they carry their host (this machine's loopback).
 */
public class AppConfig {

    /**
     * The port comes from the avatartiket.port system property, with a default when it is unset;
     * as a static final it is read once at class initialization, so setting the property later
     * changes nothing.
     */
    public static final String URL_HOST = "http://127.0.0.1:" + System.getProperty("avatartiket.port", "8089") + "/";

    /**
     * Relative paths like these carry no host and must be joined to a base before use.
     */
    public static final String URL_LOGIN = "login";
    public static final String URL_CHECK_VERSION = "check_version";

    // Tickets
    public static final String URL_LOAD_TICKET = "ticket/load";
    /**
     * The ticket add, update and delete paths share the "ticket/" prefix with the load path above.
     */
    public static final String URL_ADD_TICKET = "ticket/add";
    public static final String URL_UPDATE_TICKET = "ticket/update";
    public static final String URL_DELETE_TICKET = "ticket/delete";

    // Users and merchant
    public static final String URL_ADD_USER = "user/add";
    public static final String URL_UPDATE_USER = "user/update";
    public static final String URL_DELETE_USER = "user/delete";
    public static final String URL_UPDATE_MERCHANT = "merchant/update";

    // Sales
    public static final String URL_UPLOAD_SALE = "sale/upload";
    /**
     * Like the other sale paths, this one is relative and goes under the "sale/" prefix.
     */
    public static final String URL_GENERATE_NO_VA = "sale/generate_no_va";
    public static final String URL_GET_HISTORY = "sale/history";
    public static final String URL_DET_HISTORY = "sale/detail";
    public static final String URL_REQUEST_VOID = "sale/request_void";
    public static final String URL_INPUT_TOKEN_VOID = "sale/input_token_void";
    public static final String URL_CANCEL_VOID = "sale/cancel_void";
    public static final String URL_UPLOAD_LOG = "log/upload";
    public static final String URL_GET_HISTORY_PRINT = "print/history";
    public static final String URL_UPLOAD_HISTORY_PRINT = "print/upload";

    // Ticket scanning
    public static final String URL_SCAN_TICKET = "scan/ticket";
    /**
     * The scan and use paths come in pairs, one for single tickets and one for receipts.
     */
    public static final String URL_SCAN_RECEIPTS = "scan/receipt";
    public static final String URL_USE_TICKET = "scan/use_ticket";
    public static final String URL_USE_RECEIPTS = "scan/use_receipt";
    public static final String URL_HISTORY_SCAN_TICKET_GROUP = "scan/history_group";
    public static final String URL_HISTORY_SCAN_TICKET = "scan/history_ticket";
    public static final String URL_HISTORY_SCAN_TICKET_NUSPEN = "scan/history_nuspen";

    // Reports
    public static final String URL_REPORT_SALE = "report/sale";
    public static final String URL_REPORT_TICKET = "report/ticket";
    public static final String URL_REPORT_PAYMENT = "report/payment";

    // Commission
    public static final String URL_COMMISSION = URL_HOST + "api/commission/list";
    public static final String URL_TAKE_COMMISSION = URL_HOST + "api/commission/take";

    // Bank BPD Bali virtual account
    public static final String URL_INSERT_VA_BPD_PAYMENT = URL_HOST + "bpd/insert_tagihan";
    public static final String URL_SYNC_BILL = URL_HOST + "bpd/sync_tagihan";
    public static final String URL_VOID_TAGIHAN = URL_HOST + "bpd/void_tagihan";
    public static final String URL_REKONSILIASI_CASH = URL_HOST + "bpd/rekonsiliasi_cash";
    /**
     * ScanVerifikasiPembayaranVA posts the nomor_va field here and reads the "sukses",
     * "sudah_bayar", "id_sales" and "message" values from the reply.
     */
    public static final String URL_CEK_TAGIHAN_VA = URL_HOST + "bpd/cek_tagihan";
}
