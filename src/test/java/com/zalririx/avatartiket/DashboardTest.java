/*
 * Stores two paid sales directly in SQLite, then opens the dashboard. The test checks today's
 * total sale and the labels of the ticket and payment pie charts. The slices helper reads the
 * labels by drawing the chart onto a canvas that records text instead of painting it.
 */
package com.zalririx.avatartiket;

import static com.zalririx.avatartiket.SalesReportTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalririx.avatartiket.helper.SQLiteHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DashboardTest extends AppTestBase {

    @Test
    public void showsTodaysTotalsAndPieCharts() {
        MainActivity main = login("admin", "admin123");
        // Sale 1: 2 × 25000 + 15000 = 65000, paid 70000 in cash. Sale 2: 50000 + 30000 = 80000,
        // paid 80000 by EDC.
        storeSale(1, 2, 1, 25000, 15000, 1, 70000);
        storeSale(2, 1, 1, 50000, 30000, 2, 80000);

        View dashboard = open(main, R.id.nav_dashboard, DashboardFragment.class);
        waitFor(() -> text(dashboard, R.id.tvTotalSale).startsWith("Rp."));
        // The total sums sale totals, not payments: 65000 + 80000 = 145000, whereas the amounts
        // paid would give 150000.
        assertEquals("Rp. 145,000", text(dashboard, R.id.tvTotalSale));
        // Adults are 2 + 1 = 3 and children 1 + 1 = 2. Payments are grouped by type as 70k and
        // 80k.
        assertEquals(Arrays.asList("Adult 3", "Child 2"), slices(dashboard.findViewById(R.id.chartTicket)));
        assertEquals(Arrays.asList("Tunai 70k", "EDC 80k"), slices(dashboard.findViewById(R.id.chartPayment)));
    }

    /** Stores a paid sale of one ticket line the way PaymentActivity's insertSaleSQLite does. */
    private static void storeSale(int idTicket, int adult, int child, int priceAdult, int priceChild, int idPayment, int paid) {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The second argument is the amount paid and the third the sale total. The returned row id
        // links the payment and detail rows below.
        int idSale = (int) db.addSale(2, paid, adult * priceAdult + child * priceChild, now, " ", "", "1", now, "", "");
        db.addSalePayment(idSale, idPayment, paid);
        db.addSaleDetail(idSale, idTicket, adult, child, priceAdult, priceChild, 0, 0, "Dewasa", "Anak");
    }

    /** The slice labels the chart draws. */
    private static List<String> slices(View chart) {
        List<String> texts = new ArrayList<>();
        // Gives the chart a 300 × 300 size, without which it has nothing to draw into.
        chart.layout(0, 0, 300, 300);
        // Every drawText call is captured in order instead of painted, so the list holds the slice
        // labels as the chart drew them.
        chart.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
