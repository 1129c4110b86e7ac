/*
 * Covers the cashier's sales history. A receipt print recorded locally before the sale is online
 * must reach the server once the sale is sold online. The history row then shows the sale's
 * number, paid status, payment type and printed status, and its buttons open the detail and
 * print-history screens. Other tests check that Go reloads the shown range and that leaving before
 * the reply arrives is harmless.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends SaleTestBase {

    @Test
    public void historyListsTheSaleWithItsDetailAndPrints() {
        MainActivity main = login("kasir", "kasir123");
        // The receipt was printed before the sale went online, as PaymentSuccessActivity records it.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).insertHistoryPrint("1", "3", "2024-01-01 10:00:00", "0", 0);
        sellOnline();
        // The locally recorded print is uploaded after the sale goes online, so the test waits for
        // exactly one print on the server.
        waitFor(() -> server.prints().size() == 1);

        View row = row(open(main, R.id.nav_history, HistoryFragment.class).findViewById(R.id.list), 0);
        assertEquals("No. A00000111", text(row, R.id.tvId));
        assertEquals("Lunas", text(row, R.id.tvStatus));
        assertEquals("Tunai", text(row, R.id.tvTypePayment));
        // The row reports the receipt as printed because of the print recorded before the sale.
        assertEquals("Sudah dicetak", text(row, R.id.tvStatusPrint));

        row.findViewById(R.id.btnDetail).performClick();
        HistoryDetailsActivity detail = next(main, HistoryDetailsActivity.class);
        // The detail layout becomes visible only after its data loads, so the fields are read
        // after that.
        waitFor(() -> detail.findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
        View screen = detail.getWindow().getDecorView();
        assertEquals("00000111", text(screen, R.id.tv_nomor_transaksi));
        assertEquals("Kasir Satu", text(screen, R.id.tvCashier));
        assertEquals("Tunai", text(screen, R.id.tvTypePayment));

        row.findViewById(R.id.btnHitoryPrint).performClick();
        HistoryPrintActivity prints = next(main, HistoryPrintActivity.class);
        // The print history lists the receipt-only print recorded earlier.
        assertEquals("Cetak Nota", text(row(prints.findViewById(R.id.list), 0), R.id.tvTypePrint));
    }

    @Test
    public void goLoadsTheRangeShownAfterAPresetInBetween() {
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        MainActivity main = login("kasir", "kasir123");
        android.support.v7.widget.RecyclerView list = open(main, R.id.nav_history, HistoryFragment.class).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The range ends without the uploaded sale, so the list must empty if Go uses the dates
        // now shown.
        PaymentReportTest.pickRangeThenTodayThenRange(main, 4);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leavingBeforeTheHistoryArrivesDoesNotCrash() {
        MainActivity main = login("kasir", "kasir123");
        // The stand-in answers only once it gets the lock, so the answer comes after the page is left.
        synchronized (server) {
            open(main, R.id.nav_history, HistoryFragment.class);
            open(main, R.id.nav_sales, SaleFragment.class);
        }
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * Reads a TextView's text by id under the given parent view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
