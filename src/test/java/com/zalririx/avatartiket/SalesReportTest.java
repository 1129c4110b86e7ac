/*
 * Checks the sales report screen as admin against sales uploaded to the stub server. The first
 * test compares the on-screen totals and the last row of the exported Excel file with the two
 * uploaded sales. The second test checks that the range label follows a date range picked after a
 * preset. The third hands the early-leave case to a helper shared with PaymentReportTest.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

public class SalesReportTest extends AppTestBase {

    @Test
    public void showsTodaysSalesTotalsAndExportsThemToExcel() throws Exception {
        MainActivity main = login("admin", "admin123");
        // The first sale alone shows a total of 65,000 in the next test, so 145,000 = 65,000 +
        // 80,000. On screen the adult and child parts, 100,000 + 45,000, give the same sum.
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(2, 2, 2, 1, 1, 2, 80000);

        View report = open(main, R.id.nav_report_sales, SalesReportFragment.class);
        // The list loads asynchronously, so the totals are read only after its adapter is set.
        waitFor(() -> ((RecyclerView) report.findViewById(R.id.listSale)).getAdapter() != null);
        assertEquals("Rp. 145,000", text(report, R.id.tvTotal));
        assertEquals("Rp. 100,000", text(report, R.id.tvTotalAdult));
        assertEquals("Rp. 45,000", text(report, R.id.tvTotalChild));
        assertEquals("3", text(report, R.id.tvQtyAdult));
        assertEquals("2", text(report, R.id.tvQtyChild));

        report.findViewById(R.id.btnExportXLS).performClick();
        // The export runs in the background, so the test waits for the success toast before
        // opening the file.
        waitFor(() -> "Laporan berhasil di ekspor.".equals(ShadowToast.getTextOfLatestToast()));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The file name repeats today as both the start and the end of the range and sits at the
        // root of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "report sales " + today + " - " + today + ".xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // The last row holds the totals: quantities in columns 2 and 3 and the grand total in
        // column 6, written without currency formatting.
        int last = sheet.getRows() - 1;
        assertEquals("Total", sheet.getCell(0, last).getContents());
        assertEquals("3", sheet.getCell(2, last).getContents());
        assertEquals("2", sheet.getCell(3, last).getContents());
        assertEquals("145000", sheet.getCell(6, last).getContents());
    }

    @Test
    public void goLoadsTheRangeShownAfterAPresetInBetween() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        View report = open(main, R.id.nav_report_sales, SalesReportFragment.class);
        waitFor(() -> text(report, R.id.tvTotal).equals("Rp. 65,000"));

        // The label must show the range picked last, not the preset chosen in between.
        PaymentReportTest.pickRangeThenTodayThenRange(main, 4);
        waitFor(() -> text(report, R.id.tvTgl).equals("2020-01-01 - 2020-01-02"));
    }

    @Test
    public void leavingBeforeTheReportFailsDoesNotCrash() throws IOException {
        PaymentReportTest.leaveBeforeTheReportFails(R.id.nav_report_sales, SalesReportFragment.class);
    }

    /**
     * Static so that the waitFor lambdas and the assertions share one way of reading a text view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
