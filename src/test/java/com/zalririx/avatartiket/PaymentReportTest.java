package com.zalririx.avatartiket;

import static com.zalririx.avatartiket.SalesReportTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

public class PaymentReportTest extends AppTestBase {

    @Test
    public void showsTodaysTotalsPerPaymentWithChange() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(2, 2, 2, 1, 1, 2, 80000);

        View report = open(main, R.id.nav_report_payment, PaymentReportFragment.class);
        RecyclerView perPayment = report.findViewById(R.id.listResume);
        waitFor(() -> perPayment.getAdapter() != null);
        assertEquals("Rp. 150,000", text(report, R.id.tvTotalPayment));
        assertEquals("Rp. 145,000", text(report, R.id.tvTotalPrice));
        assertEquals("Rp. 5,000", text(report, R.id.tvTotalChange));

        assertEquals(2, perPayment.getAdapter().getItemCount());
        assertEquals("EDC", rowText(perPayment, 0, R.id.tvPaymentName));
        assertEquals("Rp. 80,000", rowText(perPayment, 0, R.id.tvTotalPrice));
        assertEquals("Tunai", rowText(perPayment, 1, R.id.tvPaymentName));
        assertEquals("Rp. 65,000", rowText(perPayment, 1, R.id.tvTotalPrice));
        assertEquals("Rp. 5,000", rowText(perPayment, 1, R.id.tvTotalChange));
    }
}
