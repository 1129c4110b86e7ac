/*
 * Tests selling by BPD Bali virtual account. payByVa takes a sale to the payment screen, types a
 * cash amount first, then picks VA and fills in the customer form. The stub server keeps the bill,
 * and bankPays marks it paid through the stub's HTTP endpoint, as the bank would. The tests check
 * that the sale stays unpaid until the drawer's VA sync runs. They also check that the drawer's VA
 * check screen shows the bill unpaid, then paid with a link to its sale.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.stub.StubData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class VaPaymentTest extends AppTestBase {

    @Test
    public void vaSaleStaysUnpaidUntilTheBankIsPaidAndTheBillsAreSynced() throws IOException {
        MainActivity main = SaleFlowTest.kasir();
        PaymentSuccessActivity done = payByVa(main);

        StubData.Bill bill = server.bills().get(0);
        // The bill is for the sale's 25000, not the 60000 cash typed before VA was chosen.
        assertEquals(25000, bill.grand_total);
        assertEquals("Budi", bill.nama);
        // The success screen leaves the local sale's id in shared preferences, under SALE_ID; 0 is
        // the fallback when none was stored.
        int idSale = done.getSharedPreferences(SharedPreferencesManager.SP_NAME, 0).getInt(SharedPreferencesManager.SALE_ID, 0);
        HashMap<String, String> local = new SQLiteHandler(RuntimeEnvironment.getApplication()).getDataSale(idSale);
        // Locally the sale is stored unpaid ("0") with the bill's code as its VA number.
        assertEquals("0", local.get(StringObject.SALE_STATUS));
        assertEquals(bill.kode_tiket, local.get(StringObject.NOMOR_VA));
        assertEquals(0, server.sales().get(0).sale_status);
        assertEquals(bill.kode_tiket, server.sales().get(0).no_va_bpd);
        // Only one payment of 25000 is on the sale, so the earlier cash entry was replaced, not
        // added.
        assertEquals(1, server.sales().get(0).payment.size());
        assertEquals(25000, server.sales().get(0).payment.get(0).value);

        bankPays(bill.kode_tiket);
        // The bank payment alone does not change the sale; only the VA sync below does.
        assertEquals(0, server.sales().get(0).sale_status);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync_va, 0);
        waitFor(() -> "Sinkronisasi sukses".equals(ShadowToast.getTextOfLatestToast()));
        // After the sync the sale is paid (status 1) with its full total recorded.
        assertEquals(1, server.sales().get(0).sale_status);
        assertEquals(25000, server.sales().get(0).total_pay);
    }

    @Test
    public void checkedBillShowsUnpaidThenPaidWithItsSale() throws IOException {
        MainActivity main = SaleFlowTest.kasir();
        payByVa(main);
        String nomorVa = server.bills().get(0).kode_tiket;

        DetailsScanPaymentVA unpaid = check(main, nomorVa);
        assertEquals("Tagihan belum dibayar", ((TextView) unpaid.findViewById(R.id.textview_payment_status)).getText().toString());
        // While unpaid, the button leading to the sale is hidden.
        assertEquals(View.GONE, unpaid.findViewById(R.id.buttonNext).getVisibility());

        bankPays(nomorVa);
        DetailsScanPaymentVA paid = check(main, nomorVa);
        assertEquals("Tagihan sudah dibayar", ((TextView) paid.findViewById(R.id.textview_payment_status)).getText().toString());
        paid.findViewById(R.id.buttonNext).performClick();
        DetailsSaleVA sale = next(paid, DetailsSaleVA.class);
        // The layout can become visible before the total is filled in, so both conditions are
        // awaited.
        waitFor(() -> sale.findViewById(R.id.layout_details).getVisibility() == View.VISIBLE
                && ((TextView) sale.findViewById(R.id.tvGrandTotal)).length() > 0);
        assertEquals("25,000", ((TextView) sale.findViewById(R.id.tvGrandTotal)).getText().toString());
        assertEquals("25,000", ((TextView) sale.findViewById(R.id.tvPaymentTotal)).getText().toString());
        assertEquals("Kasir Satu", ((TextView) sale.findViewById(R.id.tvCashier)).getText().toString());
    }

    /** Sells one "Tiket Masuk" by BPD Bali virtual account, chosen after a cash amount was typed, and returns the success screen. */
    private static PaymentSuccessActivity payByVa(MainActivity main) {
        PaymentActivity payment = SaleFlowTest.skipToPayment(main, 1, 0);
        // The cash amount is typed first to check that choosing VA afterwards still bills the sale
        // total.
        payment.findViewById(R.id.cash).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        ((TextView) cash.findViewById(R.id.input_nominal)).setText("60000");
        cash.findViewById(R.id.btnFinish).performClick();
        payment.findViewById(R.id.va_bpd_bali).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.input_name_va)).setText("Budi");
        ((TextView) form.findViewById(R.id.input_email_va)).setText("budi@mail.co.id");
        form.findViewById(R.id.btnOk).performClick();
        return next(payment, PaymentSuccessActivity.class);
    }

    /** Types the VA number on the drawer's VA check screen and returns the result screen. */
    private static DetailsScanPaymentVA check(MainActivity main, String nomorVa) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_scan_va, 0);
        ScanVerifikasiPembayaranVA scan = next(main, ScanVerifikasiPembayaranVA.class);
        ((TextView) scan.findViewById(R.id.input_nomor_va)).setText(nomorVa);
        scan.findViewById(R.id.btnCek).performClick();
        return next(scan, DetailsScanPaymentVA.class);
    }

    /** The customer pays the bill at the bank (the bank stand-in's bayar_tagihan). */
    private void bankPays(String nomorVa) throws IOException {
        // The request goes to the stub server's own port, at the bank path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/bpd/bayar_tagihan").openConnection();
        // With output enabled and data written, HttpURLConnection sends the request as a POST with
        // the form-encoded body.
        c.setDoOutput(true);
        c.getOutputStream().write(("nomor_va=" + nomorVa).getBytes());
        // Reading the input stream completes the request; the stub's JSON reply must report
        // success.
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"sukses\":true"));
    }
}
