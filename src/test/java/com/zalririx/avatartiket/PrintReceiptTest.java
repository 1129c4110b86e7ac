/*
 * Sells two adult tickets through the full sales flow as the cashier. It then prints on the
 * printer chosen in PrinterSettingActivity and checks both the printed bytes and the history
 * record. For the Star and rb_epson options, output is read from a temp file named by the
 * avatartiket.printer.out system property. For the mini printer, output is read from the
 * Robolectric Bluetooth socket's sink on a separate thread. Paper-size and confirmation dialogs
 * are answered through ShadowDialog.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.DeviceList;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.HistoryPrint;
import com.zalririx.avatartiket.stub.StubData;
import com.starmicronics.starioextension.StarIoExt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** J4: a sale printed on each printer the app drives, and the print recorded in tb_data_print. */
public class PrintReceiptTest extends AppTestBase {

    /**
     * Output for the file-based printers goes here; its length turning non-zero is the sign that
     * something was printed.
     */
    private File out;
    /**
     * Each test sets this after login, and the helpers read the shown page from it; it is replaced
     * when a later screen returns to MainActivity.
     */
    private MainActivity main;
    /**
     * Reads tb_data_print through getListHistoryPrint; a non-empty list is the wait condition for
     * a recorded print.
     */
    private SQLiteHandler db;

    @Before
    public void printerOutput() throws IOException {
        out = File.createTempFile("printer", ".txt");
        // Set before any login, so the path is already in place whenever the app prints.
        System.setProperty("avatartiket.printer.out", out.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = new SQLiteHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void starPrinterPrintsReceiptTicketsAndTheSalesRecapAfterThePaperSizeIsPicked() throws IOException {
        main = login("kasir", "kasir123");
        setUpStarPrinter();
        // btnTicket prints the receipt together with its tickets and is recorded as type "1".
        print(sellTwoAdultTickets().findViewById(R.id.constraint_button_reprint), R.id.btnTicket);
        pickPaperSize3Inch();

        waitFor(() -> !db.getListHistoryPrint().isEmpty());
        // server.sales().get(0) is the only sale made so far.
        assertPrinted(new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII), server.sales().get(0), "1");

        // The sales recap on the same printer: the report's rows and its total.
        Files.write(out.toPath(), new byte[0]);
        main.onNavigationItemSelected(navigation().findItem(R.id.nav_report_sales));
        shadowOf(Looper.getMainLooper()).idle();
        View report = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        waitFor(() -> ((TextView) report.findViewById(R.id.tvTotal)).getText().toString().contains("50,000"));
        report.findViewById(R.id.btnPrint).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickPaperSize3Inch();
        waitFor(() -> out.length() > 0);
        // Keeps only printable ASCII and newlines, so the regex sees text lines without printer
        // command bytes.
        String recap = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII).replaceAll("[^\\x20-\\x7e\n]", "");
        assertTrue(recap, recap.matches("(?s).*\\(kasir\\)\n.*Total +50,000\n.*"));
    }

    @Test
    public void uploadedSaleIsReprintedFromItsHistoryDetails() throws IOException {
        main = login("kasir", "kasir123");
        setUpStarPrinter();
        sellTwoAdultTickets();

        main.onNavigationItemSelected(navigation().findItem(R.id.nav_history));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        // RecyclerView creates no view holders until it is measured and laid out; a 1000 by 2000
        // box leaves room for the rows searched.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDetail).performClick();
        HistoryDetailsActivity details = next(main, HistoryDetailsActivity.class);
        TextView total = details.findViewById(R.id.tvGrandTotal);
        waitFor(() -> total.getText().toString().contains("50,000"));
        print(details.findViewById(R.id.rePrint), R.id.btnNota);
        // The first attempt is cancelled at the paper size. assertPrinted later requires exactly
        // one history row, so the cancelled attempt must record nothing.
        cancelPaperSize();
        print(details.findViewById(R.id.rePrint), R.id.btnNota);
        pickPaperSize3Inch();

        waitFor(() -> !db.getListHistoryPrint().isEmpty());
        // btnNota prints the receipt alone as type "0", so no ticket number may appear.
        assertPrinted(new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII), server.sales().get(0), "0");
    }

    @Test
    public void bluetoothMiniPrinterGetsTheLatestSaleWithItsTicketsOnItsSocket() throws InterruptedException {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Mini Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = login("kasir", "kasir123");
        pickMiniPrinter();
        PaymentSuccessActivity first = sellTwoAdultTickets();
        // Finishing returns to a new MainActivity, and main is replaced so the second sale starts
        // from it.
        first.findViewById(R.id.constraint_button_finish).performClick();
        main = next(first, MainActivity.class);

        PaymentSuccessActivity success = sellTwoAdultTickets();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The reader starts before printing, so it is already polling when the socket appears.
        Thread printerSide = readSocket(bytes);
        print(success.findViewById(R.id.constraint_button_reprint), R.id.btnTicket);
        waitFor(() -> !db.getListHistoryPrint().isEmpty());
        // join makes the reader's writes visible to this thread, waiting up to 15 seconds.
        printerSide.join(15000);
        String printed = new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
        assertPrinted(printed, server.sales().get(1), "1");
        // The first sale's ticket numbers must be absent, because only the newest sale is printed.
        for (StubData.QrTicket ticket : server.sales().get(0).ticket) {
            assertFalse(printed.contains(ticket.ticket_address));
        }
    }

    @Test
    public void historyReprintOnAMiniPrinterThatFailsIsNotRecorded() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = login("kasir", "kasir123");
        pickMiniPrinter();
        sellTwoAdultTickets();

        main.onNavigationItemSelected(navigation().findItem(R.id.nav_history));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list);
        row(history, 0).findViewById(R.id.btnDetail).performClick();
        HistoryDetailsActivity details = next(main, HistoryDetailsActivity.class);
        TextView total = details.findViewById(R.id.tvGrandTotal);
        waitFor(() -> total.getText().toString().contains("50,000"));
        // The printer goes away after the first bytes.
        new Thread(() -> {
            try {
                // Polls HistoryDetailsActivity's socket, not the PaymentSuccessActivity socket
                // that readSocket uses.
                while (HistoryDetailsActivity.getSocket() == null) {
                    Thread.sleep(10);
                }
                InputStream in = shadowOf(HistoryDetailsActivity.getSocket()).getOutputStreamSink();
                // One byte is read, then the sink is closed, so the app's later writes fail.
                in.read();
                in.close();
            } catch (IOException | InterruptedException e) {
                // the printing thread has ended
            }
        }).start();
        print(details.findViewById(R.id.rePrint), R.id.btnNota);

        // The wait also ends on a history row, so a wrongly recorded print fails at once instead
        // of waiting out the timeout.
        waitFor(() -> "Tidak dapat terhubung ke printer".equals(ShadowToast.getTextOfLatestToast()) || !db.getListHistoryPrint().isEmpty());
        assertTrue(db.getListHistoryPrint().isEmpty());
    }

    @Test
    public void epsonPrinterPrintsTheSalesRecap() throws IOException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = login("kasir", "kasir123");
        PrinterSettingActivity setting = printerSetting();
        setting.findViewById(R.id.rb_epson).performClick();
        ((EditText) setting.findViewById(R.id.et_epson_target)).setText("BT:00:01:90:AA:BB:CC");
        setting.findViewById(R.id.btn_save).performClick();
        sellTwoAdultTickets();

        main.onNavigationItemSelected(navigation().findItem(R.id.nav_report_sales));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment report = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        TextView total = report.getView().findViewById(R.id.tvTotal);
        waitFor(() -> total.getText().toString().contains("50,000"));
        report.getView().findViewById(R.id.btnPrint).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> out.length() > 0);

        // This output is read as UTF-8, unlike the ASCII reads for the other printers, and its
        // lines are matched without stripping.
        String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("REKAPAN"));
        assertTrue(printed, printed.matches("(?s).*Total Penjualan:\n.*Rp\\. 50,000\n.*"));
        // Exactly one transaction, the single sale made in this test.
        assertTrue(printed, printed.matches("(?s).*Jumlah Transaksi:\n.*1\n.*"));
    }

    private PrinterSettingActivity printerSetting() {
        shadowOf(main).clickMenuItem(R.id.actionPrinter);
        return next(main, PrinterSettingActivity.class);
    }

    /** Chooses the Bluetooth mini printer in the printer setting and picks the first bonded device. */
    private void pickMiniPrinter() {
        PrinterSettingActivity setting = printerSetting();
        setting.findViewById(R.id.rb_mini).performClick();
        setting.findViewById(R.id.btn_save).performClick();
        // Position 0 is the one bonded device each Bluetooth test sets up.
        shadowOf(next(setting, DeviceList.class).<ListView>findViewById(R.id.list_devices)).performItemClick(0);
    }

    /** Sells two adult "Tiket Masuk" for cash through the sales page and returns the success screen. */
    private PaymentSuccessActivity sellTwoAdultTickets() {
        Fragment sale = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        RecyclerView list = sale.getView().findViewById(R.id.list);
        // Measuring and laying out the list gives row 0 a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Two taps give the "(Dewasa x2)" line that assertPrinted looks for.
        row.itemView.findViewById(R.id.btnPlusAdult).performClick();
        row.itemView.findViewById(R.id.btnPlusAdult).performClick();
        sale.getView().findViewById(R.id.btnNext).performClick();
        SaleInputCountryActivity country = next(main, SaleInputCountryActivity.class);
        country.findViewById(R.id.btnSkip).performClick();
        SummaryActivity summary = next(country, SummaryActivity.class);
        summary.findViewById(R.id.btnNext).performClick();
        PaymentActivity payment = next(summary, PaymentActivity.class);
        payment.findViewById(R.id.cash).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        cash.findViewById(R.id.btn_uang_pas).performClick();
        cash.findViewById(R.id.btnFinish).performClick();
        // Child 0 of android.R.id.content is the activity's layout root. Its last child is
        // clicked, which works only while that button stays last.
        ViewGroup screen = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(screen.getChildCount() - 1).performClick(); // Selesaikan Transaksi
        return next(payment, PaymentSuccessActivity.class);
    }

    private void setUpStarPrinter() {
        PrinterSettingActivity setting = printerSetting();
        ((EditText) setting.findViewById(R.id.et_star_port)).setText("BT:Star");
        ((Spinner) setting.findViewById(R.id.sp_star_emulation)).setSelection(StarIoExt.Emulation.EscPosMobile.ordinal());
        setting.findViewById(R.id.btn_save).performClick();
    }

    private Menu navigation() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** The print button, then receipt only (btnNota) or with tickets (btnTicket), confirming the printer is connected. */
    private static void print(View printButton, int choice) {
        printButton.performClick();
        // Order matters here. The choice dialog is the latest when its button is clicked, and that
        // click leaves the printer confirmation as the latest dialog, which is answered with its
        // positive button.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Batal on the paper-size dialog leaves no progress dialog blocking the screen. */
    private static void cancelPaperSize() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    private static void pickPaperSize3Inch() {
        AlertDialog paperSize = (AlertDialog) ShadowDialog.getLatestDialog();
        // The paper-size list is answered by index, not by label.
        shadowOf(paperSize.getListView()).performItemClick(1); // 3 inci (576 dot)
    }

    /** The sale's line and total, and with type "1" each of its tickets, are printed; the print is recorded under the sale's server id. */
    private void assertPrinted(String printed, StubData.Sale sale, String type) {
        String text = printed.replaceAll("[^\\x20-\\x7e\n]", "");
        // (?s) lets .* cross lines, " ?" accepts "Dewasa x2" with or without a space, and "Total
        // +" allows any padding before 50,000.
        assertTrue(text, text.matches("(?s).*Tiket Masuk.*\\(Dewasa ?x2\\).*Total +50,000\n.*"));
        for (StubData.QrTicket ticket : sale.ticket) {
            // Each ticket's "No. Tiket" line must be present exactly when type is "1".
            assertEquals(text, type.equals("1"), text.contains("No. Tiket " + ticket.ticket_address));
        }
        List<HistoryPrint> prints = db.getListHistoryPrint();
        assertEquals(1, prints.size());
        // The single row must carry the server's id_sales for this sale, kept as a string.
        assertEquals(String.valueOf(sale.id_sales), prints.get(0).id_sale);
        assertEquals(type, prints.get(0).type);
    }

    /** Reads, as the printer would, all the app writes to the mini printer's socket until the app's side ends. */
    private static Thread readSocket(ByteArrayOutputStream to) {
        Thread reader = new Thread(() -> {
            try {
                // Polls every 10 ms, because the app opens the socket on its own thread and
                // schedule.
                while (PaymentSuccessActivity.getSocket() == null) {
                    Thread.sleep(10);
                }
                InputStream in = shadowOf(PaymentSuccessActivity.getSocket()).getOutputStreamSink();
                byte[] buffer = new byte[4096];
                // read returns -1 once the app's side closes, which ends the loop and the thread.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    to.write(buffer, 0, n);
                }
            } catch (IOException | InterruptedException e) {
                // the printing thread has ended
            }
        });
        reader.start();
        return reader;
    }
}
