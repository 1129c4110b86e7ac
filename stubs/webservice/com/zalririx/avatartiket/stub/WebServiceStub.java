// Stand-in for the merchant web service (/api/...) and the BPD Bali virtual-account service (/bpd/...), in memory on loopback.
package com.zalririx.avatartiket.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalririx.avatartiket.stub.StubData.Bill;
import com.zalririx.avatartiket.stub.StubData.Line;
import com.zalririx.avatartiket.stub.StubData.LogRecord;
import com.zalririx.avatartiket.stub.StubData.Paid;
import com.zalririx.avatartiket.stub.StubData.PaymentType;
import com.zalririx.avatartiket.stub.StubData.Pax;
import com.zalririx.avatartiket.stub.StubData.PrintRecord;
import com.zalririx.avatartiket.stub.StubData.QrTicket;
import com.zalririx.avatartiket.stub.StubData.Sale;
import com.zalririx.avatartiket.stub.StubData.Seed;
import com.zalririx.avatartiket.stub.StubData.Ticket;
import com.zalririx.avatartiket.stub.StubData.User;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One small HTTP server that answers every endpoint of helper.AppConfig: the merchant's web
 * service under /api/ and the bank's (BPD Bali) virtual-account service under /bpd/. Requests are
 * form-encoded (query string for GET); answers are JSON in the shapes the app reads. All data is
 * held in memory, seeded from stubs/webservice/seed.json, and every answer is computed from it.
 *
 * <p>Run: {@code mvn -q test-compile exec:java -Dexec.mainClass=com.zalririx.avatartiket.stub.WebServiceStub
 * -Dexec.classpathScope=test} (port: first argument, else system property avatartiket.port, else 8089).
 * Tests: {@code WebServiceStub s = WebServiceStub.start(port); ... s.stop();}
 *
 * <p>Bank-side extras: bpd/cek_tagihan (nomor_va) tells whether a VA bill is paid,
 * bpd/bayar_tagihan (nomor_va) plays the customer paying it.
 */
public class WebServiceStub {

    public static final String SEED_FILE = "stubs/webservice/seed.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern NESTED = Pattern.compile("(\\w+)\\[(\\d+)]\\[(\\w+)]");

    private final Seed seed;
    private final List<Sale> sales = new ArrayList<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final List<PrintRecord> prints = new ArrayList<>();
    private final List<LogRecord> logs = new ArrayList<>();
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastSale, lastSaleTicket, lastPrint, lastVa;
    private HttpServer http;

    public WebServiceStub(Path seedFile) throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        api("login", this::login);
        api("check_version", p -> map("sukses", true, "data", map("config_value", seed.config_value)));
        api("ticket/load", p -> map("sukses", true, "data", ticketsOf(num(p.get("merchant_id")))));
        api("ticket/add", this::addTicket);
        api("ticket/update", this::updateTicket);
        api("ticket/delete", this::deleteTicket);
        api("user/add", this::addUser);
        api("user/update", this::updateUser);
        api("user/delete", this::deleteUser);
        api("merchant/update", this::updateMerchant);
        api("sale/upload", this::uploadSale);
        api("sale/generate_no_va", p -> map("sukses", true, "code", String.format("%06d", ++lastVa)));
        api("sale/history", this::history);
        api("sale/detail", this::saleDetail);
        api("sale/request_void", this::requestVoid);
        api("sale/input_token_void", this::inputTokenVoid);
        api("sale/cancel_void", this::cancelVoid);
        api("log/upload", this::uploadLog);
        api("print/history", this::printHistory);
        api("print/upload", this::uploadPrint);
        api("scan/ticket", this::scanTicket);
        api("scan/receipt", this::scanReceipt);
        api("scan/use_ticket", this::useTicket);
        api("scan/use_receipt", this::useReceipt);
        api("scan/history_group", this::historyScanGroup);
        api("scan/history_ticket", p -> historyScanTicket(p, false));
        api("scan/history_nuspen", p -> historyScanTicket(p, true));
        api("report/sale", p -> report(p, false));
        api("report/ticket", p -> report(p, true));
        api("report/payment", this::reportPayment);
        api("commission/list", this::commissions);
        api("commission/take", this::takeCommission);
        routes.put("/bpd/insert_tagihan", this::insertBill);
        routes.put("/bpd/sync_tagihan", this::syncBills);
        routes.put("/bpd/void_tagihan", this::voidBill);
        routes.put("/bpd/rekonsiliasi_cash", this::reconcileCash);
        routes.put("/bpd/cek_tagihan", this::checkBill);
        routes.put("/bpd/bayar_tagihan", this::payBill);
    }

    private void api(String path, Function<Map<String, String>, Object> route) {
        routes.put("/api/" + path, route);
    }

    // ---------------------------------------------------------------- lifecycle and accessors

    /** Starts a stand-in seeded from SEED_FILE on 127.0.0.1:port (0 picks a free port). */
    public static WebServiceStub start(int port) throws IOException {
        WebServiceStub stub = new WebServiceStub(Paths.get(SEED_FILE));
        stub.listen(port);
        return stub;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("avatartiket.port", 8089);
        WebServiceStub stub = start(port);
        System.out.println("Web service stand-in on http://127.0.0.1:" + stub.port() + "/api/ (bank: /bpd/)");
    }

    public synchronized List<Sale> sales() {
        return Collections.unmodifiableList(new ArrayList<>(sales));
    }

    public synchronized List<User> users() {
        return Collections.unmodifiableList(new ArrayList<>(seed.users));
    }

    public synchronized List<Ticket> tickets() {
        return Collections.unmodifiableList(new ArrayList<>(seed.tickets));
    }

    public synchronized List<Bill> bills() {
        return Collections.unmodifiableList(new ArrayList<>(bills.values()));
    }

    public synchronized List<PrintRecord> prints() {
        return Collections.unmodifiableList(new ArrayList<>(prints));
    }

    public synchronized List<LogRecord> logs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    public synchronized StubData.Store store() {
        return seed.store;
    }

    /** The cancellation token the admin would receive for a sale after sale/request_void, else null. */
    public synchronized String tokenFor(int idSales) {
        Sale s = sale(idSales);
        return s == null ? null : s.void_token;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Function<Map<String, String>, Object> route = routes.get(ex.getRequestURI().getPath());
        int code = 200;
        Object answer;
        if (route == null) {
            code = 404;
            answer = map("sukses", false, "message", "Tidak ditemukan: " + ex.getRequestURI().getPath());
        } else {
            try {
                synchronized (this) {
                    answer = route.apply(p);
                }
            } catch (RuntimeException e) {
                code = 500;
                answer = map("sukses", false, "message", e.toString());
            }
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Rows sent as group[i][field] (e.g. detail[0][id_ticket]), in index order. */
    private static List<Map<String, String>> rows(Map<String, String> p, String group) {
        TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = NESTED.matcher(e.getKey());
            if (m.matches() && m.group(1).equals(group)) {
                rows.computeIfAbsent(Integer.valueOf(m.group(2)), i -> new HashMap<>()).put(m.group(3), e.getValue());
            }
        }
        return new ArrayList<>(rows.values());
    }

    /** Rows sent flat as field[i] (e.g. id_ticket[0], adult[0]), as long as the first field has index i. */
    private static List<Map<String, String>> flatRows(Map<String, String> p, String... fields) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; p.containsKey(fields[0] + "[" + i + "]"); i++) {
            Map<String, String> row = new HashMap<>();
            for (String f : fields) row.put(f, p.get(f + "[" + i + "]"));
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** The first value that is set (not null, empty or "null"). */
    private static String or(String... values) {
        for (String v : values) if (v != null && !v.trim().isEmpty() && !v.equals("null")) return v;
        return "";
    }

    private static int num(String v) {
        v = or(v);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
    }

    private static String day(String dateTime) {
        return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
    }

    private static boolean inRange(String dateTime, String start, String end) {
        String d = day(dateTime);
        return !d.isEmpty() && d.compareTo(start) >= 0 && d.compareTo(end) <= 0;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    static String md5(String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- look-ups

    private Sale sale(int id) {
        for (Sale s : sales) if (s.id_sales == id) return s;
        return null;
    }

    /** The sale with this id, if it belongs to the merchant. */
    private Sale sale(Map<String, String> p) {
        Sale s = sale(num(p.get("id_sales")));
        return s != null && s.id_merchant == num(p.get("id_merchant")) ? s : null;
    }

    private User user(int id) {
        for (User u : seed.users) if (u.id_user == id) return u;
        return null;
    }

    private String userName(int id) {
        return person(id).username;
    }

    private User person(int id) {
        User u = user(id);
        return u == null ? new User() : u;
    }

    private Ticket ticket(int id) {
        for (Ticket t : seed.tickets) if (t.id_ticket == id) return t;
        return null;
    }

    private List<Ticket> ticketsOf(int merchant) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : seed.tickets) if (t.id_merchant == merchant) list.add(t);
        return list;
    }

    private String paymentName(int id) {
        for (PaymentType t : seed.payment_type) if (t.id_payment == id) return t.payment_name;
        return "";
    }

    private QrTicket qrTicket(String address) {
        for (Sale s : sales) for (QrTicket q : s.ticket) if (q.ticket_address.equals(address)) return q;
        return null;
    }

    /** The receipt number the app prints: "A" + merchant, client and offline id, or "W" + merchant and sale id for web sales, zero-padded to 8 digits. */
    static String receiptNo(Sale s) {
        boolean web = s.id_client == 0 && s.id_offline == 0;
        String digits = web ? "" + s.id_merchant + s.id_sales : "" + s.id_merchant + s.id_client + s.id_offline;
        return (web ? "W" : "A") + "0".repeat(Math.max(0, 8 - digits.length())) + digits;
    }

    private static boolean paid(Sale s) {
        return s.sale_status == 1 || s.sale_status == 3;
    }

    // ---------------------------------------------------------------- login, users, merchant, tickets

    private Object login(Map<String, String> p) {
        for (User u : seed.users) {
            if (u.deleted == 0 && u.username.equals(p.get("username")) && u.password.equals(md5(or(p.get("password"))))) {
                List<User> users = new ArrayList<>();
                for (User o : seed.users) if (o.id_merchant == u.id_merchant) users.add(o);
                return map("sukses", true,
                        "user", map("id_user", u.id_user, "username", u.username, "name", u.name, "email", u.email,
                                "phone", u.phone, "level", u.level),
                        "merchant", seed.merchant, "store", seed.store, "users", users,
                        "tickets", ticketsOf(u.id_merchant), "payment_type", seed.payment_type, "country", seed.country);
            }
        }
        return map("sukses", false, "message", "Username atau password salah");
    }

    private boolean usernameTaken(String username, int exceptId) {
        for (User u : seed.users) if (u.deleted == 0 && u.id_user != exceptId && u.username.equals(username)) return true;
        return false;
    }

    private Object addUser(Map<String, String> p) {
        if (or(p.get("username")).isEmpty() || usernameTaken(p.get("username"), 0)) {
            return map("sukses", false, "message", "Username sudah digunakan");
        }
        User u = new User();
        for (User o : seed.users) u.id_user = Math.max(u.id_user, o.id_user);
        u.id_user++;
        u.id_merchant = num(p.get("id_merchant"));
        u.password = md5(or(p.get("password")));
        fillUser(u, p);
        seed.users.add(u);
        return map("sukses", true, "id_user", u.id_user);
    }

    private void fillUser(User u, Map<String, String> p) {
        u.username = p.get("username");
        u.name = or(p.get("name"));
        u.email = or(p.get("email"));
        u.phone = or(p.get("phone"));
        u.level = num(p.get("level"));
    }

    private Object updateUser(Map<String, String> p) {
        User u = user(num(p.get("id_user")));
        if (u == null || u.deleted == 1) return map("sukses", false, "message", "Pengguna tidak ditemukan");
        if (or(p.get("username")).isEmpty() || usernameTaken(p.get("username"), u.id_user)) {
            return map("sukses", false, "message", "Username sudah digunakan");
        }
        fillUser(u, p);
        if (!or(p.get("password")).isEmpty()) u.password = md5(p.get("password"));
        return map("sukses", true);
    }

    private Object deleteUser(Map<String, String> p) {
        User u = user(num(p.get("id_user")));
        if (u == null || u.deleted == 1) return map("sukses", false, "message", "Pengguna tidak ditemukan");
        u.deleted = 1;
        return map("sukses", true);
    }

    private Object updateMerchant(Map<String, String> p) {
        if (num(p.get("id_merchant")) != seed.merchant.id_merchant) return map("sukses", false, "message", "Merchant tidak ditemukan");
        seed.store.name = or(p.get("merchant_name"));
        seed.store.phone = or(p.get("merchant_phone"));
        seed.store.address = or(p.get("merchant_address"));
        return map("sukses", true);
    }

    private void fillTicket(Ticket t, Map<String, String> p) {
        t.ticket_name = or(p.get("ticket_name"));
        t.price_adult = num(p.get("price_adult"));
        t.price_child = num(p.get("price_child"));
        t.insurance_adult = num(p.get("insurance_adult"));
        t.insurance_child = num(p.get("insurance_child"));
        t.hide = num(p.get("hide"));
        t.label_adult = or(p.get("label_adult"));
        t.label_child = or(p.get("label_child"));
        t.ticket_type = or(p.get("ticket_type"), "nusantara");
        t.is_packet = num(p.get("is_packet"));
    }

    private Object addTicket(Map<String, String> p) {
        Ticket t = new Ticket();
        for (Ticket o : seed.tickets) t.id_ticket = Math.max(t.id_ticket, o.id_ticket);
        t.id_ticket++;
        t.id_merchant = num(p.get("id_merchant"));
        fillTicket(t, p);
        seed.tickets.add(t);
        return map("sukses", true, "id_ticket", t.id_ticket);
    }

    private Ticket merchantTicket(Map<String, String> p) {
        Ticket t = ticket(num(p.get("id_ticket")));
        return t != null && t.id_merchant == num(p.get("id_merchant")) && t.deleted == 0 ? t : null;
    }

    private Object updateTicket(Map<String, String> p) {
        Ticket t = merchantTicket(p);
        if (t == null) return map("sukses", false, "message", "Tiket tidak ditemukan");
        fillTicket(t, p);
        return map("sukses", true);
    }

    private Object deleteTicket(Map<String, String> p) {
        Ticket t = merchantTicket(p);
        if (t == null) return map("sukses", false, "message", "Tiket tidak ditemukan");
        t.deleted = 1;
        return map("sukses", true);
    }

    // ---------------------------------------------------------------- sales

    /**
     * Stores a sale sent in any of the app's three forms: header fields as sales[x] or bare x,
     * lines as detail[i][x] or flat x[i], payments as payment[i][id_payment|value] or flat
     * id_payment[i]/amount[i], visitors as dataPax[i][x], and optional QR tickets as flat
     * id_ticket_ticket[i]/type[i]/ticket_address[i]. A sale already stored under the same merchant,
     * client and offline id is answered again instead of being stored twice.
     */
    private Object uploadSale(Map<String, String> p) {
        Function<String, String> head = k -> p.containsKey("sales[" + k + "]") ? p.get("sales[" + k + "]") : p.get(k);
        int merchant = num(head.apply("id_merchant")), client = num(head.apply("id_client")), offline = num(head.apply("id_offline"));
        for (Sale old : sales) {
            if (offline != 0 && old.id_merchant == merchant && old.id_client == client && old.id_offline == offline) {
                return uploaded(old);
            }
        }
        Sale s = new Sale();
        s.id_sales = ++lastSale;
        s.id_merchant = merchant;
        s.id_client = client;
        s.id_offline = offline;
        s.id_user = num(head.apply("id_user"));
        s.price_total = num(head.apply("price_total"));
        s.total_pay = num(head.apply("total_pay"));
        s.sale_status = num(head.apply("sale_status"));
        s.sale_datetime = or(head.apply("sale_datetime"), p.get("sale_date"), now());
        s.visit_datetime = or(head.apply("visit_datetime"), p.get("visit_date"), s.sale_datetime);
        s.pay_datetime = or(head.apply("pay_datetime"), paid(s) ? s.sale_datetime : "");
        s.sale_address = or(head.apply("sale_address"));
        s.email = or(head.apply("email"));
        s.no_va_bpd = or(head.apply("no_va_bpd"));
        s.cust_name = or(head.apply("cust_name"));
        s.note = or(head.apply("note"));

        List<Map<String, String>> lines = rows(p, "detail");
        if (lines.isEmpty()) {
            lines = flatRows(p, "id_ticket", "adult", "child", "price_adult", "price_child", "comm_adult", "comm_child",
                    "label_adult", "label_child");
        }
        for (Map<String, String> r : lines) {
            Ticket t = ticket(num(r.get("id_ticket")));
            Line l = new Line();
            l.id_ticket = num(r.get("id_ticket"));
            l.ticket_name = or(r.get("ticket_name"), t == null ? "" : t.ticket_name);
            l.adult = num(r.get("adult"));
            l.child = num(r.get("child"));
            l.price_adult_sold = num(r.get("price_adult"));
            l.price_child_sold = num(r.get("price_child"));
            l.price_adult_total = l.adult * l.price_adult_sold;
            l.price_child_total = l.child * l.price_child_sold;
            l.comm_adult = num(r.get("comm_adult"));
            l.comm_child = num(r.get("comm_child"));
            l.insurance_adult = num(r.get("insurance_adult"));
            l.insurance_child = num(r.get("insurance_child"));
            l.label_adult = or(r.get("label_adult"), t == null ? "" : t.label_adult);
            l.label_child = or(r.get("label_child"), t == null ? "" : t.label_child);
            l.ticket_type = t == null ? "nusantara" : t.ticket_type;
            s.detail.add(l);
        }
        List<Map<String, String>> payments = rows(p, "payment");
        if (payments.isEmpty()) payments = flatRows(p, "id_payment", "amount");
        for (Map<String, String> r : payments) {
            Paid pay = new Paid();
            pay.id_payment = num(r.get("id_payment"));
            pay.payment_name = paymentName(pay.id_payment);
            pay.value = num(or(r.get("value"), r.get("amount")));
            s.payment.add(pay);
        }
        for (Map<String, String> r : rows(p, "dataPax")) {
            Pax x = new Pax();
            x.id_country = num(r.get("id_country"));
            x.male = num(r.get("male"));
            x.female = num(r.get("female"));
            s.pax.add(x);
        }
        List<Map<String, String>> sent = flatRows(p, "id_ticket_ticket", "type", "ticket_address");
        if (sent.isEmpty()) {
            for (Line l : s.detail) {
                for (int i = 0; i < l.adult; i++) addQrTicket(s, l.id_ticket, l.ticket_name, l.label_adult, null);
                for (int i = 0; i < l.child; i++) addQrTicket(s, l.id_ticket, l.ticket_name, l.label_child, null);
            }
        } else {
            for (Map<String, String> r : sent) {
                Ticket t = ticket(num(r.get("id_ticket_ticket")));
                addQrTicket(s, num(r.get("id_ticket_ticket")), t == null ? "" : t.ticket_name, or(r.get("type")), r.get("ticket_address"));
            }
        }
        sales.add(s);
        Bill bill = bills.get(s.no_va_bpd);
        if (bill != null) applyBill(bill);
        return uploaded(s);
    }

    private void addQrTicket(Sale s, int idTicket, String name, String type, String address) {
        QrTicket q = new QrTicket();
        q.id_sales_ticket = ++lastSaleTicket;
        q.id_sales = s.id_sales;
        q.id_ticket = idTicket;
        q.ticket_name = name;
        q.type = type;
        boolean fresh = or(address).isEmpty() || qrTicket(address) != null;
        q.ticket_address = fresh ? String.format("%d%07d%04d", s.id_merchant, q.id_sales_ticket, random.nextInt(10000)) : address;
        s.ticket.add(q);
    }

    private Object uploaded(Sale s) {
        return map("sukses", true, "message", "Transaksi tersimpan", "id_sales", String.valueOf(s.id_sales), "sales_ticket", s.ticket);
    }

    private Map<String, Object> detail(Sale s) {
        List<Object> payments = new ArrayList<>();
        for (Paid pay : s.payment) {
            payments.add(map("id_payment", String.valueOf(pay.id_payment), "payment_name", pay.payment_name,
                    "total_pay", pay.value, "price_total", s.price_total));
        }
        return map("id_sales", s.id_sales, "sale_datetime", s.sale_datetime, "visit_datetime", s.visit_datetime,
                "pay_datetime", s.pay_datetime, "note", s.sale_status == 2 ? s.void_note : s.note, "email", s.email, "name", person(s.id_user).name,
                "cust_name", s.cust_name, "no_va_bpd", s.no_va_bpd, "price_total", s.price_total, "total_pay", s.total_pay,
                "sale_status", s.sale_status, "ticket_taken", s.ticket_taken, "id_merchant", String.valueOf(s.id_merchant),
                "id_client", String.valueOf(s.id_client), "id_offline", String.valueOf(s.id_offline),
                "sale_address", s.sale_address, "detail", s.detail, "ticket", s.ticket, "payment", payments);
    }

    private Object saleDetail(Map<String, String> p) {
        Sale s = sale(p);
        return s == null ? map("sukses", false, "message", "Transaksi tidak ditemukan") : map("sukses", true, "data", detail(s));
    }

    private int printCount(int idSales) {
        int n = 0;
        for (PrintRecord r : prints) if (r.id_sales == idSales) n++;
        return n;
    }

    private Object history(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Sale s : sales) {
            if (s.id_merchant != num(p.get("id_merchant")) || !inRange(s.sale_datetime, or(p.get("date_start")), or(p.get("date_end")))) continue;
            if (p.containsKey("sale_status") && s.sale_status != num(p.get("sale_status"))) continue;
            if (p.containsKey("id_user") && s.id_user != num(p.get("id_user"))) continue;
            List<Object> payments = new ArrayList<>();
            for (Paid pay : s.payment) payments.add(map("id_payment", pay.id_payment, "payment_name", pay.payment_name));
            data.add(map("id_sales", s.id_sales, "id_client", s.id_client, "id_offline", s.id_offline,
                    "id_merchant", String.valueOf(s.id_merchant), "sale_datetime", s.sale_datetime, "payment", payments,
                    "id_user", String.valueOf(s.id_user), "username", userName(s.id_user), "price_total", s.price_total,
                    "total_pay", s.total_pay, "ticket_taken", s.ticket_taken, "sale_status", s.sale_status, "note", s.note,
                    "print_status", String.valueOf(printCount(s.id_sales))));
        }
        return map("sukses", true, "data", data);
    }

    // ---------------------------------------------------------------- cancellation (void)

    private Object requestVoid(Map<String, String> p) {
        Sale s = sale(p);
        if (s == null) return map("sukses", false, "message", "Transaksi tidak ditemukan");
        if (s.sale_status != 1 || s.ticket_taken == 1) return map("sukses", false, "message", "Transaksi tidak dapat dibatalkan");
        s.sale_status = 3;
        s.void_token = String.format("%06d", random.nextInt(1000000));
        s.void_note = or(p.get("note"));
        s.void_by = num(p.get("id_user"));
        return map("sukses", true, "message", "Token pembatalan dikirim ke admin");
    }

    /** The sale, if it awaits cancellation and the token is its own. */
    private Sale voiding(Map<String, String> p) {
        Sale s = sale(p);
        return s != null && s.sale_status == 3 && s.void_token != null && s.void_token.equals(p.get("token")) ? s : null;
    }

    private Object inputTokenVoid(Map<String, String> p) {
        return voiding(p) == null ? map("sukses", false, "pesan", "Token pembatalan tidak valid") : map("sukses", true);
    }

    private Object cancelVoid(Map<String, String> p) {
        Sale s = voiding(p);
        if (s == null) return map("sukses", false, "pesan", "Token pembatalan tidak valid");
        s.sale_status = 1;
        s.void_token = null;
        return map("sukses", true);
    }

    // ---------------------------------------------------------------- logs and print history

    private Object uploadLog(Map<String, String> p) {
        for (Map<String, String> r : rows(p, "log")) logs.add(GSON.fromJson(GSON.toJsonTree(r), LogRecord.class));
        return map("sukses", true);
    }

    private Object uploadPrint(Map<String, String> p) {
        Sale s = sale(num(p.get("id_sales")));
        if (s == null) return map("success", false, "message", "Transaksi tidak ditemukan");
        PrintRecord r = new PrintRecord();
        r.id_history = ++lastPrint;
        r.id_sales = s.id_sales;
        r.id_user = num(p.get("print_id_user"));
        r.print_datetime = or(p.get("print_datetime"), now());
        r.is_with_ticket = or(p.get("is_with_ticket"), "0");
        prints.add(r);
        return map("success", true);
    }

    /** By sale (id_sales), or by day (print_datetime) with id_merchant and an optional print_id_user. */
    private Object printHistory(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (PrintRecord r : prints) {
            Sale s = sale(r.id_sales);
            if (p.containsKey("id_sales") && r.id_sales != num(p.get("id_sales"))) continue;
            if (p.containsKey("print_datetime") && !day(r.print_datetime).equals(day(p.get("print_datetime")))) continue;
            if (p.containsKey("id_merchant") && s.id_merchant != num(p.get("id_merchant"))) continue;
            if (p.containsKey("print_id_user") && r.id_user != num(p.get("print_id_user"))) continue;
            data.add(map("id_history", r.id_history, "id_sales", String.valueOf(s.id_sales), "id_client", s.id_client,
                    "id_offline", s.id_offline, "id_merchant", String.valueOf(s.id_merchant), "print_datetime", r.print_datetime,
                    "username", userName(r.id_user), "is_with_ticket", r.is_with_ticket));
        }
        return map("success", true, "data", data);
    }

    // ---------------------------------------------------------------- scanning

    private Object scanTicket(Map<String, String> p) {
        QrTicket q = qrTicket(or(p.get("ticket_address")));
        Sale s = q == null ? null : sale(q.id_sales);
        if (s == null || s.id_merchant != num(p.get("id_merchant"))) return map("sukses", false, "pesan", "Tiket tidak ditemukan");
        if (s.sale_status == 0) return map("sukses", false, "pesan", "Tagihan tiket belum dibayar");
        return map("sukses", true, "data", map("id_sales_ticket", String.valueOf(q.id_sales_ticket),
                "status", String.valueOf(q.status), "visit_datetime", s.visit_datetime, "id_ticket", String.valueOf(q.id_ticket),
                "ticket_name", q.ticket_name, "type", q.type, "sale_status", String.valueOf(s.sale_status)));
    }

    private Object scanReceipt(Map<String, String> p) {
        for (Sale s : sales) {
            if (s.id_merchant != num(p.get("id_merchant")) || !s.sale_address.equals(or(p.get("sale_address")))) continue;
            if (s.sale_status == 0) return map("sukses", false, "pesan", "Tagihan nota belum dibayar");
            return map("sukses", true, "data", map("id_sales", String.valueOf(s.id_sales),
                    "ticket_taken", String.valueOf(s.ticket_taken), "visit_datetime", s.visit_datetime,
                    "sale_status", String.valueOf(s.sale_status)));
        }
        return map("sukses", false, "pesan", "Nota tidak ditemukan");
    }

    private Object useTicket(Map<String, String> p) {
        for (Sale s : sales) {
            for (QrTicket q : s.ticket) {
                if (q.id_sales_ticket != num(p.get("id_sales_ticket")) || s.id_merchant != num(p.get("id_merchant"))) continue;
                if (q.status == 1 || s.sale_status != 1) return map("sukses", false, "message", "Tiket tidak dapat digunakan");
                q.status = 1;
                q.used_at = now();
                q.used_by = num(p.get("id_user"));
                return map("sukses", true);
            }
        }
        return map("sukses", false, "message", "Tiket tidak ditemukan");
    }

    /** Using a receipt admits all its tickets: they are marked used too. */
    private Object useReceipt(Map<String, String> p) {
        Sale s = sale(p);
        if (s == null) return map("sukses", false, "message", "Nota tidak ditemukan");
        if (s.ticket_taken == 1 || s.sale_status != 1) return map("sukses", false, "message", "Nota tidak dapat digunakan");
        s.ticket_taken = 1;
        s.taken_at = now();
        s.taken_by = num(p.get("id_user"));
        for (QrTicket q : s.ticket) q.status = 1;
        return map("sukses", true);
    }

    private boolean scanMatches(Map<String, String> p, Sale s, String usedAt, int usedBy) {
        return usedAt != null && inRange(usedAt, or(p.get("start_date")), or(p.get("end_date")))
                && (!p.containsKey("id_merchant") || s.id_merchant == num(p.get("id_merchant")))
                && (!p.containsKey("id_user") || usedBy == num(p.get("id_user")))
                && receiptNo(s).contains(or(p.get("no_nota")));
    }

    /** Receipts used in the date range (top-level array). */
    private Object historyScanGroup(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Sale s : sales) {
            if (s.ticket_taken == 1 && scanMatches(p, s, s.taken_at, s.taken_by)) {
                rows.add(map("id_sales", String.valueOf(s.id_sales), "no_nota", receiptNo(s), "name", person(s.taken_by).name,
                        "used_at", s.taken_at));
            }
        }
        return rows;
    }

    /** QR tickets scanned one by one in the date range (top-level array); packetsOnly gives the wristband (packet) tickets. */
    private Object historyScanTicket(Map<String, String> p, boolean packetsOnly) {
        List<Object> rows = new ArrayList<>();
        for (Sale s : sales) {
            for (QrTicket q : s.ticket) {
                Ticket t = ticket(q.id_ticket);
                if (packetsOnly && (t == null || t.is_packet != 1) || !scanMatches(p, s, q.used_at, q.used_by)) continue;
                rows.add(map("id_sales", String.valueOf(s.id_sales), "no_nota", receiptNo(s), "name", person(q.used_by).name,
                        "used_at", q.used_at, "ticket_name", q.ticket_name, "type", q.type));
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- reports and commission

    /** Paid sales of the merchant whose pay day is in date_start..date_end, of id_user if sent. */
    private List<Sale> paidSales(Map<String, String> p) {
        List<Sale> list = new ArrayList<>();
        for (Sale s : sales) {
            if (paid(s) && s.id_merchant == num(p.get("id_merchant"))
                    && inRange(or(s.pay_datetime, s.sale_datetime), or(p.get("date_start")), or(p.get("date_end")))
                    && (!p.containsKey("id_user") || s.id_user == num(p.get("id_user")))) {
                list.add(s);
            }
        }
        return list;
    }

    /** Adds the line's counts to the row under key, creating the row from keyValues. */
    private static void add(Map<String, Map<String, Object>> rows, String key, Line l, Object... keyValues) {
        Map<String, Object> row = rows.computeIfAbsent(key, k -> {
            Map<String, Object> r = map(keyValues);
            r.putAll(map("adult", 0, "child", 0, "adult_total", 0, "child_total", 0, "total_sales", 0));
            return r;
        });
        row.put("adult", (int) row.get("adult") + l.adult);
        row.put("child", (int) row.get("child") + l.child);
        row.put("adult_total", (int) row.get("adult_total") + l.price_adult_total);
        row.put("child_total", (int) row.get("child_total") + l.price_child_total);
        row.put("total_sales", (int) row.get("total_sales") + l.price_adult_total + l.price_child_total);
    }

    /** Sales report (per day and cashier) or, with perTicket, ticket report (per ticket, and per day, ticket and cashier). */
    private Object report(Map<String, String> p, boolean perTicket) {
        List<Sale> list = paidSales(p);
        Map<String, Map<String, Object>> total = new TreeMap<>(), byTicket = new TreeMap<>(), byDay = new TreeMap<>();
        add(total, "", new Line());
        for (Sale s : list) {
            String day = day(or(s.pay_datetime, s.sale_datetime)), user = userName(s.id_user);
            for (Line l : s.detail) {
                add(total, "", l);
                if (perTicket) {
                    add(byTicket, l.ticket_name, l, "ticket_name", l.ticket_name);
                    add(byDay, day + "\n" + l.ticket_name + "\n" + user, l, "pay_datetime", day, "ticket_name", l.ticket_name, "username", user);
                } else {
                    add(byDay, day + "\n" + user, l, "pay_datetime", day, "username", user);
                }
            }
        }
        Map<String, Object> sum = total.get("");
        sum.put("total_trans", String.valueOf(list.size()));
        Map<String, Object> answer = map("sukses", true, "totalPenjualan", List.of(sum));
        if (perTicket) answer.put("totalPerTicket", new ArrayList<>(byTicket.values()));
        answer.put("totalPerTanggal", new ArrayList<>(byDay.values()));
        return answer;
    }

    /** Payment report: each payment covers the bill up to what is left of it; the rest is change (susuk). */
    private Object reportPayment(Map<String, String> p) {
        Map<String, Map<String, Object>> total = new TreeMap<>(), byPayment = new TreeMap<>(), byDay = new TreeMap<>();
        String[] sums = {"total_payment", "total_belanja", "susuk"};
        for (Sale s : paidSales(p)) {
            String day = day(or(s.pay_datetime, s.sale_datetime)), user = userName(s.id_user);
            int left = s.price_total;
            for (Paid pay : s.payment) {
                int covered = Math.min(pay.value, left);
                left -= covered;
                int[] amounts = {pay.value, covered, pay.value - covered};
                for (Map<String, Object> row : List.of(
                        total.computeIfAbsent("", k -> map()),
                        byPayment.computeIfAbsent(pay.payment_name, k -> map("payment_name", pay.payment_name)),
                        byDay.computeIfAbsent(day + "\n" + pay.payment_name + "\n" + user,
                                k -> map("pay_datetime", day, "payment_name", pay.payment_name, "username", user)))) {
                    for (int i = 0; i < sums.length; i++) row.merge(sums[i], amounts[i], (a, b) -> (int) a + (int) b);
                }
            }
        }
        Map<String, Object> sum = total.getOrDefault("", map());
        for (String k : sums) sum.putIfAbsent(k, 0);
        return map("sukses", true, "totalKeselurhan", List.of(sum), "totalPerPayment", new ArrayList<>(byPayment.values()),
                "totalPerTanggal", new ArrayList<>(byDay.values()));
    }

    /** Commission per unit: the comm value sent, else the insurance value (the app sends the ticket's commission under either). */
    private static int commission(int comm, int insurance) {
        return comm != 0 ? comm : insurance;
    }

    private Object commissions(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Sale s : sales) {
            if (s.sale_status != 1 || s.commission_taken == 1 || s.id_merchant != num(p.get("id_merchant"))
                    || !inRange(s.sale_datetime, or(p.get("date_start")), or(p.get("date_end")))) continue;
            List<Object> detail = new ArrayList<>();
            int sum = 0;
            for (Line l : s.detail) {
                int adult = l.adult * commission(l.comm_adult, l.insurance_adult);
                int child = l.child * commission(l.comm_child, l.insurance_child);
                sum += adult + child;
                detail.add(map("id_sales", s.id_sales, "comm_adult_total", adult, "comm_child_total", child, "comm_total", adult + child));
            }
            if (sum > 0) {
                data.add(map("id_sales", s.id_sales, "id_merchant", s.id_merchant, "price_total", s.price_total,
                        "sale_datetime", s.sale_datetime, "detail", detail));
            }
        }
        return data.isEmpty() ? map("sukses", false, "message", "Tidak ada data") : map("sukses", true, "data", data);
    }

    private Object takeCommission(Map<String, String> p) {
        Sale s = sale(p);
        if (s == null || s.sale_status != 1 || s.commission_taken == 1) return map("sukses", false, "message", "Komisi tidak dapat diambil");
        s.commission_taken = 1;
        return map("sukses", true);
    }

    // ---------------------------------------------------------------- bank (BPD Bali)

    private static Map<String, Object> pesan(boolean status, String message) {
        return map("status", status, "message", message);
    }

    private Bill newBill(Map<String, String> p) {
        Map<String, String> text = new HashMap<>(p);
        text.keySet().removeAll(List.of("grand_total", "jumlah_tiket", "sudah_bayar", "reversed"));
        Bill b = GSON.fromJson(GSON.toJsonTree(text), Bill.class);
        b.grand_total = num(p.get("grand_total"));
        b.jumlah_tiket = num(p.get("jumlah_tiket"));
        bills.put(b.kode_tiket, b);
        return b;
    }

    /** Registers an unpaid VA bill under kode_tiket (the VA number). */
    private Object insertBill(Map<String, String> p) {
        String no = or(p.get("kode_tiket"));
        if (no.isEmpty() || bills.containsKey(no)) return map("sukses_konek", true, "pesan", pesan(false, "Nomor tagihan tidak valid"));
        newBill(p);
        return map("sukses_konek", true, "pesan", pesan(true, "Tagihan berhasil dibuat"));
    }

    /** Records a cash/EDC/QRIS sale as a paid bill. */
    private Object reconcileCash(Map<String, String> p) {
        String no = or(p.get("kode_tiket"));
        if (bills.containsKey(no)) return map("sukses_konek", true, "sudah_ada", true);
        if (no.isEmpty()) return map("sukses_konek", true, "bayar", map("sukses_konek", true, "pesan", pesan(false, "Nomor tagihan kosong")));
        Bill b = newBill(p);
        b.sudah_bayar = true;
        b.tanggal_bayar = now();
        return map("sukses_konek", true, "bayar", map("sukses_konek", true, "pesan", pesan(true, "Pembayaran tercatat")));
    }

    /** Marks the unpaid sales on this paid VA bill as paid; answers how many changed. */
    private int applyBill(Bill b) {
        int n = 0;
        for (Sale s : sales) {
            if (b.sudah_bayar && !b.reversed && s.sale_status == 0 && s.no_va_bpd.equals(b.kode_tiket)) {
                s.sale_status = 1;
                s.total_pay = s.price_total;
                s.pay_datetime = b.tanggal_bayar;
                n++;
            }
        }
        return n;
    }

    private Object syncBills(Map<String, String> p) {
        int n = 0;
        for (Bill b : bills.values()) n += applyBill(b);
        return map("sukses", true, "message", n + " tagihan tersinkronisasi", "jumlah", n);
    }

    /** The bill under nomor_va, bare or with the ATM Bersama prefix (the store's previx_va_merchant). */
    private Bill bill(Map<String, String> p) {
        String no = or(p.get("nomor_va")), prefix = seed.store.previx_va_merchant;
        Bill b = bills.get(no);
        return b == null && !prefix.isEmpty() && no.startsWith(prefix) ? bills.get(no.substring(prefix.length())) : b;
    }

    /** Bank-side: is the VA bill paid? Also brings its sale up to date and returns it as sale/detail's data. */
    private Object checkBill(Map<String, String> p) {
        Bill b = bill(p);
        if (b == null) return map("sukses", false, "message", "Tagihan tidak ditemukan");
        applyBill(b);
        Map<String, Object> answer = map("sukses", true, "sudah_bayar", b.sudah_bayar && !b.reversed, "nomor_va", b.kode_tiket,
                "nama", b.nama, "grand_total", b.grand_total, "tanggal_bayar", b.tanggal_bayar, "id_sales", "");
        for (Sale s : sales) {
            if (s.no_va_bpd.equals(b.kode_tiket)) {
                answer.put("id_sales", String.valueOf(s.id_sales));
                answer.put("data", detail(s));
            }
        }
        return answer;
    }

    /** Bank-side: the customer pays the VA bill. */
    private Object payBill(Map<String, String> p) {
        Bill b = bill(p);
        if (b == null) return map("sukses", false, "message", "Tagihan tidak ditemukan");
        if (b.sudah_bayar) return map("sukses", false, "message", "Tagihan sudah dibayar");
        b.sudah_bayar = true;
        b.tanggal_bayar = now();
        return map("sukses", true, "message", "Pembayaran berhasil", "nomor_va", b.kode_tiket);
    }

    /** Reverses a paid transaction, found by receipt number (kode_tiket) or as a bill; the sale becomes cancelled. */
    private Object voidBill(Map<String, String> p) {
        String no = or(p.get("kode_tiket"));
        Sale sale = null;
        for (Sale s : sales) if (receiptNo(s).equals(no)) sale = s;
        Bill b = bills.get(no);
        if (sale == null && b == null) return map("sukses_konek", true, "pesan", pesan(false, "Transaksi " + no + " tidak ditemukan"));
        if (sale != null ? !paid(sale) : !b.sudah_bayar || b.reversed) return map("sukses_konek", true, "sudah_bayar", false);
        if (sale != null) sale.sale_status = 2;
        if (b != null) b.reversed = true;
        return map("sukses_konek", true, "sudah_bayar", true,
                "reversal", map("sukses_konek", true, "pesan", pesan(true, "Reversal berhasil")));
    }
}
