// Records held in memory by the web-service stand-in (WebServiceStub), seeded from stubs/webservice/seed.json.
package com.zalririx.avatartiket.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's records. Field names are the JSON keys the app sends and reads, so Gson maps
 * seed.json onto them and writes them back in the shapes the app expects.
 */
public final class StubData {

    private StubData() {
    }

    /** The content of seed.json. */
    public static class Seed {
        public String config_value = "";
        public Merchant merchant = new Merchant();
        public Store store = new Store();
        public List<User> users = new ArrayList<>();
        public List<Ticket> tickets = new ArrayList<>();
        public List<PaymentType> payment_type = new ArrayList<>();
        public List<Country> country = new ArrayList<>();
    }

    public static class Merchant {
        public int id_merchant, id_client;
    }

    public static class Store {
        public String id_merchant = "", kode_merchant = "", name = "", address = "", phone = "", id_kabupaten = "",
                deleted = "0", previx_va_merchant = "", is_skip_gender_merchant = "0",
                is_using_insurance_merchant = "0", is_one_day_ticket = "0", print_qrcode_merchant = "0";
    }

    /** A user; password is the MD5 hex of the plain password. */
    public static class User {
        public int id_user;
        public String username = "", password = "", name = "", email = "", phone = "";
        public int level, deleted, id_merchant;
    }

    public static class Ticket {
        public int id_ticket;
        public String ticket_name = "", ticket_desc = "";
        public int price_adult, price_child, insurance_adult, insurance_child, id_merchant, deleted, hide;
        public String label_adult = "", label_child = "", ticket_type = "nusantara";
        public int is_packet;
    }

    public static class PaymentType {
        public int id_payment;
        public String payment_name = "";
        public int deleted;
    }

    public static class Country {
        public int id_country;
        public String code_country = "", name_country = "";
    }

    /** A sale; sale_status 0 unpaid VA, 1 paid, 2 cancelled, 3 cancelling. */
    public static class Sale {
        public int id_sales, id_user, id_merchant, id_client, id_offline;
        public String sale_datetime = "", visit_datetime = "", pay_datetime = "";
        public int price_total, total_pay;
        public String sale_address = "", email = "", no_va_bpd = "", cust_name = "", note = "";
        public int sale_status, ticket_taken, taken_by, commission_taken;
        public String taken_at = "";
        /** The pending cancellation: the admin's token, the reason and who asked. */
        public String void_token, void_note = "";
        public int void_by;
        public List<Line> detail = new ArrayList<>();
        public List<Paid> payment = new ArrayList<>();
        public List<Pax> pax = new ArrayList<>();
        public List<QrTicket> ticket = new ArrayList<>();
    }

    /** One ticket line of a sale. */
    public static class Line {
        public int id_ticket;
        public String ticket_name = "";
        public int adult, child, price_adult_sold, price_child_sold, price_adult_total, price_child_total;
        public int comm_adult, comm_child, insurance_adult, insurance_child;
        public String label_adult = "", label_child = "", ticket_type = "";
    }

    /** One payment of a sale. */
    public static class Paid {
        public int id_payment;
        public String payment_name = "";
        public int value;
    }

    /** Visitors of one country in a sale. */
    public static class Pax {
        public int id_country, male, female;
    }

    /** One QR ticket of a sale; status 1 once used. */
    public static class QrTicket {
        public int id_sales_ticket, id_sales, id_ticket;
        public String ticket_name = "", ticket_address = "", type = "";
        public int status;
        public String used_at;
        public int used_by;
    }

    /** A bill at the bank: a virtual account waiting for payment, or a cash sale reconciled as paid. */
    public static class Bill {
        public String kode_tiket = "", nama = "", nama_wisata = "", tanggal_tiket = "", tanggal_kunjungan = "",
                jenis_pembayaran = "", keterangan = "", id_merchant = "", kode_instansi = "";
        public int grand_total, jumlah_tiket;
        public boolean sudah_bayar, reversed;
        public String tanggal_bayar = "";
    }

    public static class PrintRecord {
        public int id_history, id_sales, id_user;
        public String print_datetime = "", is_with_ticket = "0";
    }

    public static class LogRecord {
        public String log_datetime = "", activity = "", id_user = "", id_merchant = "", id_client = "";
    }
}
