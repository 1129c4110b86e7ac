/*
 * Walks the cashier's sale path from the cart on the sales page through visitor countries, summary
 * and payment to the success screen. It then checks the result in three places: SQLite, the stub
 * server's uploaded sales and the QR ticket list kept for printing. Other tests cover refused
 * input in the country and quantity dialogs, a cancelled payment question and leaving the sync
 * screen early. The static helpers kasir, cart, skipToPayment and payCash chain together in that
 * order and are package-visible; each one returns the screen that the next step needs.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCodeContent;
import com.zalririx.avatartiket.stub.StubData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class SaleFlowTest extends AppTestBase {

    @Test
    public void cashSaleIsStoredUploadedAndPrintsOnlyItsOwnQrTickets() {
        MainActivity main = kasir();
        // Two "Tiket Masuk" and one "Entrance Ticket", three visitors in all. The cart total is
        // formatted "Rp. " while the summary uses "Rp ", so the two expected strings differ.
        View page = cart(main, 2, 1);
        assertEquals("Rp. 100,000", ((TextView) page.findViewById(R.id.tvTotal)).getText().toString());
        page.findViewById(R.id.btnNext).performClick();

        SaleInputCountryActivity countries = next(main, SaleInputCountryActivity.class);
        countries.findViewById(R.id.btn_det_country).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        // The single-country form defaults to Indonesia, and its male 2 plus female 1 make up the
        // three visitors in the cart.
        assertEquals("Indonesia", ((TextView) form.findViewById(R.id.input_country_single)).getText().toString());
        ((TextView) form.findViewById(R.id.tvQtyMale)).setText("2");
        ((TextView) form.findViewById(R.id.tvQtyFemale)).setText("1");
        form.findViewById(R.id.btnFinish).performClick();
        countries.findViewById(R.id.btnNext).performClick();

        SummaryActivity summary = next(countries, SummaryActivity.class);
        assertEquals("Rp 100,000", ((TextView) summary.findViewById(R.id.tvGrandTotal)).getText().toString());
        summary.findViewById(R.id.btnNext).performClick();
        // 120000 is paid against a total of 100000; the stored payment and total_pay keep the
        // tendered amount, not the total.
        PaymentSuccessActivity done = payCash(next(summary, PaymentActivity.class), "120000");

        assertEquals("TRANSAKSI SUKSES", ((TextView) done.findViewById(R.id.text_status)).getText().toString());
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // The sale id is read from shared preferences under SALE_ID, where the default of 0 would
        // match no sale.
        int idSale = done.getSharedPreferences(SharedPreferencesManager.SP_NAME, 0).getInt(SharedPreferencesManager.SALE_ID, 0);
        assertEquals("1", db.getDataSale(idSale).get(StringObject.SALE_STATUS));
        List<String> lines = new ArrayList<>();
        for (Ticket t : db.getHistoryDetails(idSale)) lines.add(t.name + " " + t.qtyAdult);
        // Detail rows come back in cart order, each with its adult quantity.
        assertEquals("[Tiket Masuk 2, Entrance Ticket 1]", lines.toString());
        List<Payment> paid = db.getSalePaymentHistory(String.valueOf(idSale));
        assertEquals(1, paid.size());
        assertEquals(120000, paid.get(0).amount);

        StubData.Sale sold = server.sales().get(0);
        assertEquals(1, server.sales().size());
        assertEquals(100000, sold.price_total);
        assertEquals(120000, sold.total_pay);
        // The sale has two detail lines, one per ticket kind, but three ticket entries, one per
        // person: 2 + 1.
        assertEquals(2, sold.detail.size());
        assertEquals("Tunai", sold.payment.get(0).payment_name);
        assertEquals(3, sold.pax.get(0).male + sold.pax.get(0).female);
        assertEquals(3, sold.ticket.size());
        // The print list holds one QR entry per ticket of this sale.
        assertEquals(3, TicketQRCodeContent.ITEMS.size());

        // The next sale's tickets to print are its own only.
        done.findViewById(R.id.constraint_button_finish).performClick();
        // The second sale of one "Entrance Ticket" skips the countries; the print list must now
        // hold just its one ticket, replaced rather than appended to, and that ticket's code must
        // match the server's ticket_address.
        payCash(skipToPayment(next(done, MainActivity.class), 0, 1), "50000");
        assertEquals(1, TicketQRCodeContent.ITEMS.size());
        assertEquals(server.sales().get(1).ticket.get(0).ticket_address, TicketQRCodeContent.ITEMS.get(0).ticket_code);
    }

    @Test
    public void clearedCountsAreRefusedAndTwoPacketCountriesMatchTheTickets() {
        MainActivity main = kasir();
        View page = cart(main, 1, 0);
        // One "Tiket Masuk" plus three "Paket Rafting" means the packet countries must add up to
        // three.
        plus(page.findViewById(R.id.list), "Paket Rafting", 3);
        page.findViewById(R.id.btnNext).performClick();
        SaleInputCountryActivity countries = next(main, SaleInputCountryActivity.class);

        countries.findViewById(R.id.btn_det_country).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.tvQtyMale)).setText("");
        ((TextView) form.findViewById(R.id.tvQtyFemale)).setText("1");
        form.findViewById(R.id.btnFinish).performClick();

        // An empty packet count is refused with a dialog whose text is read through
        // android.R.id.message.
        packet(countries, "");
        assertEquals("Masukan jumlah pengunjung", message());
        // Two packet entries of 1 and 2 add up to the three rafting packets, so the summary screen
        // must open.
        packet(countries, "1");
        packet(countries, "2");
        countries.findViewById(R.id.btnNext).performClick();
        next(countries, SummaryActivity.class);
    }

    @Test
    public void dismissedEmailQuestionLeavesNoProgressDialog() {
        // One "Tiket Masuk" with no countries goes straight to payment.
        PaymentActivity payment = skipToPayment(kasir(), 1, 0);
        payment.findViewById(R.id.edc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFinish).performClick();
        ArrayList<View> finish = new ArrayList<>();
        // The finish button is found by its visible text, since no view id is used for it.
        payment.getWindow().getDecorView().findViewsWithText(finish, "Selesaikan Transaksi", View.FIND_VIEWS_WITH_TEXT);
        finish.get(0).performClick();
        // Cancelling the latest dialog and idling the looper must leave no progress dialog
        // showing.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    /** Adds a packet visitor country (Indonesia) with the given count through the packet form. */
    private static void packet(SaleInputCountryActivity countries, String count) {
        countries.findViewById(R.id.btn_packet_country).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.input_country)).setText("Indonesia");
        ((TextView) form.findViewById(R.id.tvQtyPacket)).setText(count);
        form.findViewById(R.id.btnFinish).performClick();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void quantityDialogsRefuseMoreThanOneHundredThousand() {
        // With nothing added, row 0 is checked to be "Tiket Masuk" before its quantity fields are
        // used.
        RecyclerView list = cart(kasir(), 0, 0).findViewById(R.id.list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tiket Masuk", ((TextView) row.findViewById(R.id.tvTicketName)).getText().toString());
        for (int qty : new int[] {R.id.tvQtyAdult, R.id.tvQtyChild}) {
            row.findViewById(qty).performClick();
            Dialog form = ShadowDialog.getLatestDialog();
            ((TextView) form.findViewById(R.id.input_qty)).setText("3000000000");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("Maksimal Pemesanan 100.000 Tiket", ShadowToast.getTextOfLatestToast());
            ((TextView) form.findViewById(R.id.input_qty)).setText("100001");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("0", ((TextView) row.findViewById(qty)).getText().toString());
            // The form is dismissed so that the next pass finds the dialog opened for the child
            // field.
            form.dismiss();
        }
    }

    @Test
    public void leavingBeforeTheTicketDownloadFailsDoesNotCrash() throws Exception {
        MainActivity main = kasir();
        // The sync screen is opened and left twice while the socket from silentServer is open; the
        // socket closes at the end of the block, before the wait.
        try (ServerSocket silent = PaymentReportTest.silentServer()) {
            open(main, R.id.nav_sync, SyncFragment.class);
            open(main, R.id.nav_sales, SaleFragment.class);
            ManageTicketTest.swipe(main);
            open(main, R.id.nav_sync, SyncFragment.class);
        }
        // Passes once no progress dialog is still showing, so a failure that arrives after the
        // screens were left must neither crash nor leave its dialog up.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Logs in as the cashier, storage and camera already granted as on a set-up counter device. */
    static MainActivity kasir() {
        // Granting these first keeps permission prompts from interrupting the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return login("kasir", "kasir123");
    }

    /** Adds the quantities with the row + buttons on the sales page and returns the page. */
    static View cart(MainActivity main, int tiketMasuk, int entranceTicket) {
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        RecyclerView list = page.findViewById(R.id.list);
        // The ticket list fills asynchronously, so the test waits for rows before touching them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 1080 by 4000 gives the RecyclerView bound view holders;
        // without a layout, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        plus(list, "Tiket Masuk", tiketMasuk);
        plus(list, "Entrance Ticket", entranceTicket);
        return page;
    }

    /** Fills the cart, skips the visitor countries (the store allows it) and opens PaymentActivity. */
    static PaymentActivity skipToPayment(MainActivity main, int tiketMasuk, int entranceTicket) {
        cart(main, tiketMasuk, entranceTicket).findViewById(R.id.btnNext).performClick();
        SaleInputCountryActivity countries = next(main, SaleInputCountryActivity.class);
        countries.findViewById(R.id.btnSkip).performClick();
        SummaryActivity summary = next(countries, SummaryActivity.class);
        summary.findViewById(R.id.btnNext).performClick();
        return next(summary, PaymentActivity.class);
    }

    private static void plus(RecyclerView list, String name, int times) {
        // The adapter position is found by matching names in TicketContent.ITEMS, which assumes
        // the rows follow that list's order. Only the adult plus button is pressed.
        for (int i = 0; i < TicketContent.ITEMS.size(); i++) {
            if (TicketContent.ITEMS.get(i).name.equals(name)) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                for (int n = 0; n < times; n++) row.findViewById(R.id.btnPlusAdult).performClick();
            }
        }
    }

    /** Pays in cash on PaymentActivity (Tunai card, amount, OK, finish) and returns the success screen. */
    static PaymentSuccessActivity payCash(PaymentActivity payment, String amount) {
        // The finish button is again found by its text after the amount dialog closes.
        payment.findViewById(R.id.cash).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.input_nominal)).setText(amount);
        form.findViewById(R.id.btnFinish).performClick();
        ArrayList<View> finish = new ArrayList<>();
        payment.getWindow().getDecorView().findViewsWithText(finish, "Selesaikan Transaksi", View.FIND_VIEWS_WITH_TEXT);
        finish.get(0).performClick();
        return next(payment, PaymentSuccessActivity.class);
    }
}
