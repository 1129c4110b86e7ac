/*
 * Robolectric tests of scanning tickets and receipts. A scanner or cashier logs in, a sale is made
 * through the stub server held in `server`, and its ticket or receipt code is typed into the
 * manual-entry popup that typeCode opens from the profile screen. The assertions read both the
 * screens and the stub's stored sales. The tests change those stored sales directly, for example
 * setting a cancelled status, so the app sees the new state on its next lookup. One test checks
 * when the local activity log stamps a failed lookup.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalririx.avatartiket.helper.SQLiteHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScanTicketTest extends SaleTestBase {

    /** The scanner user has allowed storage and camera, so no permission request comes between the screens. */
    @Before
    public void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void typedTicketIsValidUsedOnceThenRefused() {
        // login returns MainActivity; the scan and history buttons are on ProfileActivity, so each
        // test first steps on to it.
        ProfileActivity profile = next(login("scanner", "scanner123"), ProfileActivity.class);
        sellOnline();
        // The code is the first ticket of the first sale on the stub server, so sellOnline must
        // have stored a sale with at least one ticket.
        String code = server.sales().get(0).ticket.get(0).ticket_address;

        DetailsTicketActivity details = typeCode(profile, code);
        assertEquals("Tiket Valid", HistoryTest.text(details.getWindow().getDecorView(), R.id.ticket_status));
        // Showing the ticket is no use of it.
        assertTrue(new SQLiteHandler(RuntimeEnvironment.getApplication()).getLogActivity().stream()
                .noneMatch(log -> log.activity.startsWith("Menggunakan tiket")));
        details.findViewById(R.id.buttonUseTicket).performClick();
        // The wait ends only when the stub records the ticket's status as 1, so the use must reach
        // the server, not just the screen.
        waitFor(() -> server.sales().get(0).ticket.get(0).status == 1);
        // After the ticket is used the app returns to MainActivity, and a fresh scan has to start
        // again from the profile.
        profile = next(next(details, MainActivity.class), ProfileActivity.class);

        View screen = typeCode(profile, code).getWindow().getDecorView();
        assertEquals("Tiket Tidak Valid", HistoryTest.text(screen, R.id.ticket_status));
        // For an invalid ticket, the tgl_berlaku field carries the reason instead of a validity
        // date.
        assertEquals("Tiket sudah pernah digunakan", HistoryTest.text(screen, R.id.tgl_berlaku));
    }

    @Test
    public void ticketOfACancelledSaleIsNotValid() {
        ProfileActivity profile = next(login("scanner", "scanner123"), ProfileActivity.class);
        sellOnline();
        // Setting sale_status to 2 on the stub's record stands for a cancellation; VoidTest shows
        // the same value after a confirmed void.
        server.sales().get(0).sale_status = 2;

        View screen = typeCode(profile, server.sales().get(0).ticket.get(0).ticket_address).getWindow().getDecorView();
        assertEquals("Tiket Tidak Valid", HistoryTest.text(screen, R.id.ticket_status));
        assertEquals("Tiket sudah dibatalkan", HistoryTest.text(screen, R.id.tgl_berlaku));
    }

    @Test
    public void ticketCheckLogsTheTimeOfTheLookup() throws InterruptedException {
        login("kasir", "kasir123");
        ScanCekTiketActivity check = Robolectric.buildActivity(ScanCekTiketActivity.class).setup().get();
        // The sleep of just over one second makes `before` fall in a later whole second than the
        // screen's creation. A time taken at creation would then compare lower and fail the
        // assertion.
        Thread.sleep(1100);
        // This uses the same fixed-width pattern as the log, so compareTo on the strings orders
        // them by time, e.g. "…10:00:01" sorts after "…10:00:00".
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        check.findViewById(R.id.button_input_qrcode).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.input_nomor_qrcode)).setText("123");
        // Code "123" matches no receipt, so the lookup logs "Nota tidak ditemukan".
        popup.findViewById(R.id.btn_search).performClick();
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        waitFor(() -> db.getLogActivity().stream().anyMatch(log -> log.activity.equals("Nota tidak ditemukan")));
        String logged = db.getLogActivity().stream().filter(log -> log.activity.equals("Nota tidak ditemukan")).findFirst().get().datetime;
        // The logged time is the assertion message, so a failure shows it.
        assertTrue(logged, logged.compareTo(before) >= 0);
    }

    @Test
    public void receiptUsedFromItsDetailListIsInTheScanHistory() {
        ProfileActivity profile = next(login("scanner", "scanner123"), ProfileActivity.class);
        sellOnline();

        // The receipt's sale_address is typed here, not a ticket's, so the details screen offers
        // the receipt's ticket list.
        DetailsTicketActivity details = typeCode(profile, server.sales().get(0).sale_address);
        details.findViewById(R.id.buttonDetails).performClick();
        ListDetailsTicketScanNota receipt = next(details, ListDetailsTicketScanNota.class);
        // The receipt's content loads asynchronously; layout_parent becoming visible marks that it
        // has arrived.
        waitFor(() -> receipt.findViewById(R.id.layout_parent).getVisibility() == View.VISIBLE);
        receipt.findViewById(R.id.btnUsesTicket).performClick();
        // Using the tickets from the receipt shows on the server as ticket_taken 1 on the sale.
        waitFor(() -> server.sales().get(0).ticket_taken == 1);
        profile = next(next(receipt, MainActivity.class), ProfileActivity.class);

        profile.findViewById(R.id.btnHistoryScan).performClick();
        HistoryScanTicketActivity history = next(profile, HistoryScanTicketActivity.class);
        View row = row(history.findViewById(R.id.list_history_scan_ticket), 0);
        assertEquals("No. A00000111", HistoryTest.text(row, R.id.tvId));
        assertEquals("Petugas Pindai", HistoryTest.text(row, R.id.tvScanner));
        row.findViewById(R.id.btnDetail).performClick();
        HistoryScanTicketDetailsActivity detail = next(history, HistoryScanTicketDetailsActivity.class);
        waitFor(() -> detail.findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
        assertEquals("A00000111", HistoryTest.text(detail.getWindow().getDecorView(), R.id.tv_nomor_transaksi));

        // A custom range of past days, then a preset and back: Go looks up the days in the fields.
        Spinner range = history.findViewById(R.id.spinnerDate);
        // Position 4 is the custom range, which uses the start and end fields.
        range.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.startDate).performClick();
        // onDateSet is called directly, as the date picker would. The month is zero-based, so
        // 2020, 0, 1 is 1 January 2020.
        history.onDateSet(null, 2020, 0, 1);
        history.findViewById(R.id.endDate).performClick();
        history.onDateSet(null, 2020, 0, 2);
        // Switching to preset 0 and back to 4 checks that Go still reads the dates left in the
        // fields.
        range.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        range.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.list_history_scan_ticket);
        // Go installs a new adapter, so waiting for a different instance than this one marks that
        // the reload has finished.
        RecyclerView.Adapter<?> today = list.getAdapter();
        history.findViewById(R.id.btnGo).performClick();
        waitFor(() -> list.getAdapter() != today);
        // No scans fall in the two 2020 days, so the reloaded list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Opens the scanner from the profile and types the code into its manual popup. */
    private static DetailsTicketActivity typeCode(ProfileActivity profile, String code) {
        profile.findViewById(R.id.btnScanQR).performClick();
        ScanQRCodeTicketActivity scan = next(profile, ScanQRCodeTicketActivity.class);
        scan.findViewById(R.id.button_input_code_qr).performClick();
        // getLatestDialog returns the popup the click just showed.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.input_nomor_qrcode)).setText(code);
        popup.findViewById(R.id.btn_search).performClick();
        return next(scan, DetailsTicketActivity.class);
    }
}
