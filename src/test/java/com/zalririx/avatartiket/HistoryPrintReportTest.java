/*
 * Covers the print history report. The test uploads two sales and three prints to the stub server,
 * lists all of today's prints, then narrows them to one cashier with the spinner and Go and checks
 * each row's number, print type and cashier. A second test removes the page while a Go request is
 * pending and checks that no progress dialog is left showing.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryPrintReportTest extends AppTestBase {

    @Test
    public void listsTodaysPrintsOfTheChosenCashier() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(3, 2, 2, 1, 1, 2, 80000);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Two prints by user 3 (sale 1 receipt only, sale 2 with tickets) and one by user 2 (sale
        // 2 receipt).
        post("print/upload", "id_sales", 1, "print_id_user", 3, "print_datetime", now, "is_with_ticket", "0");
        post("print/upload", "id_sales", 2, "print_id_user", 3, "print_datetime", now, "is_with_ticket", "1");
        post("print/upload", "id_sales", 2, "print_id_user", 2, "print_datetime", now, "is_with_ticket", "0");

        View history = open(main, R.id.nav_report_print, HistoryPrintFragment.class);
        RecyclerView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Before any filter, all three prints are listed.
        assertEquals(3, list.getAdapter().getItemCount());

        Spinner cashier = history.findViewById(R.id.spinnerKasir);
        // Selects the cashier by the label the spinner shows, not by position.
        for (int i = 0; i < cashier.getCount(); i++) {
            if (cashier.getItemAtPosition(i).toString().equals("Kasir Satu")) cashier.setSelection(i);
        }
        // Go installs a new adapter, so the test keeps the old one and waits until the list's
        // adapter is a different object.
        RecyclerView.Adapter<?> all = list.getAdapter();
        // Lets the spinner's selection be delivered before Go reads it.
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.btnGo).performClick();
        waitFor(() -> list.getAdapter() != all);
        assertEquals(2, list.getAdapter().getItemCount());
        // Sale 2's print with tickets comes first, then sale 1's receipt. The row shows the
        // username "kasir", not the display name picked in the spinner.
        assertEquals("No. A00000112", rowText(list, 0, R.id.tvId));
        assertEquals("Cetak Nota & Tiket", rowText(list, 0, R.id.tvTypePrint));
        assertEquals("kasir", rowText(list, 0, R.id.tvCashier));
        assertEquals("No. A00000111", rowText(list, 1, R.id.tvId));
        assertEquals("Cetak Nota", rowText(list, 1, R.id.tvTypePrint));
    }

    @Test
    public void leavingThePageBeforeTheReplyIsHarmless() {
        MainActivity main = login("admin", "admin123");
        View history = open(main, R.id.nav_report_print, HistoryPrintFragment.class);
        RecyclerView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        history.findViewById(R.id.btnGo).performClick();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // commitNow removes the page at once, while the Go request is still outstanding.
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // Passes once no progress dialog is still showing after the reply arrives for the removed
        // page.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
