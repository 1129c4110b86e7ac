/*
 * Drives the commission screens end to end against the stub server. Most tests upload sales before
 * logging in. A commission officer or an admin then takes a commission, and the test checks the
 * server's flag, the local SQLite report, the report screen and its Excel export. Other tests
 * cover date-range reloads and leaving a page before its reply arrives. takeFirstCommission is the
 * shared step: it waits for the rows, taps the first row's take button and confirms the dialog.
 */
package com.zalririx.avatartiket;

import static com.zalririx.avatartiket.SalesReportTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filterable;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.Commission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

public class CommissionTest extends AppTestBase {

    /**
     * Formatted as yyyy-MM-dd, so it matches the report's date arguments and the exported file
     * name.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void commissionOfficerTakesACommissionFromTheHomeList() {
        // The first call is sale 1 with ticket 1 (two adults, one child, 70000 paid). The second
        // is sale 2 with ticket 2 (one adult, one child, 80000 paid). Both are cashier 3's.
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(3, 2, 2, 1, 1, 2, 80000);
        // The commission login lands on CommisionFragment straight away, with no drawer pick.
        MainActivity main = login("komisi", "komisi123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CommisionFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());

        RecyclerView list = takeFirstCommission(main.findViewById(R.id.frame_container), 2);

        assertEquals(1, list.getAdapter().getItemCount());
        // Only sale 2 is left, so the tapped first row was sale 1. That is why server sale index 0
        // carries the flag.
        assertEquals("2", rowText(list, 0, R.id.tvSaleID));
        assertEquals(1, server.sales().get(0).commission_taken);
        Commission taken = new SQLiteHandler(RuntimeEnvironment.getApplication()).getCommissionReport(today, today).get(0);
        // Taking the commission writes a local report row for sale 1: 5000 commission on a 65000
        // transaction.
        assertEquals(5000, taken.totalCommission);
        assertEquals(65000, taken.total_transaksi);
    }

    @Test
    public void aCommissionTakenFromTheFilteredListIsTheOneTapped() {
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(3, 2, 2, 1, 1, 2, 80000);
        MainActivity main = login("komisi", "komisi123");
        RecyclerView list = main.findViewById(R.id.list);
        // Both sales must be listed before filtering. Filtering on "2" leaves only sale 2's row.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((Filterable) list.getAdapter()).getFilter().filter("2");

        // The first row of the filtered list is sale 2, so taking it must flag server index 1 and
        // leave index 0 alone.
        takeFirstCommission(main.findViewById(R.id.frame_container), 1);

        // Sale 2 has left the list, so the filter "2" now matches nothing.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, server.sales().get(0).commission_taken);
        assertEquals(1, server.sales().get(1).commission_taken);
        ((Filterable) list.getAdapter()).getFilter().filter("");
        // Clearing the filter shows the remaining sale 1 again.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", rowText(list, 0, R.id.tvSaleID));
    }

    @Test
    public void takenCommissionShowsInTheReportAndItsExport() throws Exception {
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        MainActivity main = login("admin", "admin123");
        takeFirstCommission(open(main, R.id.nav_commission, CommisionFragment.class), 1);

        View report = open(main, R.id.nav_report_commission, CommissionReportFragment.class);
        // The report fills in after its query returns, so the test waits for the "Rp" prefix
        // before comparing.
        waitFor(() -> text(report, R.id.tot_commision).startsWith("Rp"));
        assertEquals("Rp 5,000", text(report, R.id.tot_commision));
        // These two views show the transaction total (65,000) and the commission (5,000).
        assertEquals("65,000", text(report, R.id.tvCommissionAdult));
        assertEquals("5,000", text(report, R.id.tvCommissionChild));

        report.findViewById(R.id.btnExport).performClick();
        waitFor(() -> "Data disimpan ke file Xls".equals(ShadowToast.getTextOfLatestToast()));
        // The export is named from the shown range, "laporan commission <from> - <to>.xls", in
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "laporan commission " + today + " - " + today + ".xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // Row 4 is the first data row: column 0 holds 1, column 2 the transaction total and column
        // 3 the commission. Row 5 holds the "Total" line.
        assertEquals("1", sheet.getCell(0, 4).getContents());
        assertEquals("65000", sheet.getCell(2, 4).getContents());
        assertEquals("5000", sheet.getCell(3, 4).getContents());
        assertEquals("Total", sheet.getCell(0, 5).getContents());
        assertEquals("5000", sheet.getCell(3, 5).getContents());
    }

    @Test
    public void goLoadsTheRangeShownAfterAPresetInBetween() {
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        MainActivity main = login("admin", "admin123");
        RecyclerView list = open(main, R.id.nav_commission, CommisionFragment.class).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The helper ends on a range without today's sale, so Go must load the dates now shown,
        // not the preset picked in between, and the list empties.
        PaymentReportTest.pickRangeThenTodayThenRange(main, 6);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theReportLoadsTheRangeShownAfterAPresetInBetween() {
        // Stores one commission row for today (5000 on a 65000 transaction) straight into SQLite,
        // skipping the take flow.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addCommission(1, 1, today, 5000, 0, 5000, 65000);
        MainActivity main = login("admin", "admin123");
        View report = open(main, R.id.nav_report_commission, CommissionReportFragment.class);
        waitFor(() -> text(report, R.id.tot_commision).equals("Rp 5,000"));

        PaymentReportTest.pickRangeThenTodayThenRange(main, 6);
        // The range shown is 2020-01-01 to 2020-01-02. It holds no commission, so the total view
        // shows 0.
        waitFor(() -> text(report, R.id.tvTanggal).equals("2020-01-01 - 2020-01-02"));
        assertEquals("0", text(report, R.id.tvCommissionAdult));
    }

    @Test
    public void leavingBeforeTheListArrivesDoesNotCrash() {
        MainActivity main = login("admin", "admin123");
        // The stand-in answers only once it gets the lock, so the answer comes after the page is left.
        synchronized (server) {
            // Holding the server's lock delays its reply until after the switch to the sales page.
            open(main, R.id.nav_commission, CommisionFragment.class);
            open(main, R.id.nav_sales, SaleFragment.class);
        }
        // Passes only if every dialog has been dismissed and nothing threw when the late reply
        // came in.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Waits for the commission list (rows sales), takes the first row's commission and confirms. */
    private static RecyclerView takeFirstCommission(View screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Reading the row text lays the list out, so findViewHolderForAdapterPosition(0) below
        // returns a holder instead of null.
        rowText(list, 0, R.id.tvSaleID);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.take).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the server accepts the take.
        waitFor(() -> "Komisi berhasil diambil".equals(ShadowToast.getTextOfLatestToast()));
        return list;
    }

    @Test
    public void theExportSumsTheTransactionsOfOneDate() {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // Two rows on one date: commissions 5000 and 5000, transactions 65000 and 75000.
        db.addCommission(1, 1, today, 5000, 0, 5000, 65000);
        db.addCommission(2, 1, today, 4000, 1000, 5000, 75000);

        Commission day = db.exportCommissionReport(today, today).get(0);
        // The export merges them into one row for the date: 5000 + 5000 = 10000, and 65000 + 75000
        // = 140000.
        assertEquals(10000, day.total_commission);
        assertEquals(140000, day.total_transaksi);
    }
}
