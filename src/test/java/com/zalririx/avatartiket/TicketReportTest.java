/*
 * Tests the ticket report page opened from the drawer: today's totals overall and per ticket, the
 * range that Go loads after a preset was picked in between, and leaving the page before a failing
 * report returns. Sales are put on the stub server with uploadSale, and the range and failure
 * cases reuse helpers from PaymentReportTest.
 */
package com.zalririx.avatartiket;

import static com.zalririx.avatartiket.SalesReportTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.io.IOException;

public class TicketReportTest extends AppTestBase {

    @Test
    public void showsTodaysTotalsPerTicket() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(2, 2, 2, 1, 1, 2, 80000);

        View report = open(main, R.id.nav_report_ticket, TicketReportFragment.class);
        RecyclerView perTicket = report.findViewById(R.id.listResume);
        waitFor(() -> perTicket.getAdapter() != null);
        // The grand total is the sum of the two per-ticket rows below: 80,000 + 65,000 = 145,000.
        assertEquals("Rp. 145,000", text(report, R.id.tvTotal));
        assertEquals("3", text(report, R.id.tvQtyAdult));
        assertEquals("2", text(report, R.id.tvQtyChild));

        assertEquals(2, perTicket.getAdapter().getItemCount());
        // In this list the tvDate field holds the ticket name, and "Entrance Ticket" comes first.
        assertEquals("Entrance Ticket", rowText(perTicket, 0, R.id.tvDate));
        assertEquals("Rp. 80,000", rowText(perTicket, 0, R.id.tvTotal));
        assertEquals("Tiket Masuk", rowText(perTicket, 1, R.id.tvDate));
        assertEquals("Rp. 65,000", rowText(perTicket, 1, R.id.tvTotal));
    }

    @Test
    public void goLoadsTheRangeShownAfterAPresetInBetween() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        View report = open(main, R.id.nav_report_ticket, TicketReportFragment.class);
        // Waiting for this total ensures the first report has loaded before the range is changed.
        waitFor(() -> text(report, R.id.tvTotal).equals("Rp. 65,000"));

        PaymentReportTest.pickRangeThenTodayThenRange(main, 4);
        // The shown range is the custom one, proving Go read the dates kept in the fields rather
        // than the preset's.
        waitFor(() -> text(report, R.id.tvTgl).equals("2020-01-01 - 2020-01-02"));
    }

    @Test
    public void leavingBeforeTheReportFailsDoesNotCrash() throws IOException {
        PaymentReportTest.leaveBeforeTheReportFails(R.id.nav_report_ticket, TicketReportFragment.class);
    }
}
