/*
 * Tests uploading sales stored on the device. The upload runs both from the sync page's button and
 * from UploadSaleService started directly. Each test checks that the stub server receives the sale
 * and that the local SQLite sale table empties. The service test also follows a print record and
 * the activity log through two passes, since logs are sent only by a pass that finds nothing
 * pending.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.UploadSaleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SyncTest extends SaleTestBase {

    /**
     * JUnit builds a new test instance per test, so each test gets its own handler on the
     * Robolectric application.
     */
    private final SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());

    @Test
    public void syncPageUploadsTheSaleStoredOffline() {
        MainActivity main = login("kasir", "kasir123");
        storeSale();

        RecyclerView list = open(main, R.id.nav_sync, SyncFragment.class).findViewById(R.id.list);
        // The stored sale is listed by its number before syncing.
        assertEquals("A00000111", HistoryTest.text(row(list, 0), R.id.tvId));
        main.findViewById(R.id.fabSync).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(1, server.sales().size());
        // The server's total of 25000 is the sale storeSale made offline.
        assertEquals(25000, server.sales().get(0).price_total);
        assertTrue(db.getSale().isEmpty());
    }

    @Test
    public void uploadServiceSendsPendingSalesThenPrintsAndLogs() {
        login("kasir", "kasir123");
        // Login starts the upload service; its intent is kept so both passes below run with it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        int idSale = storeSale();
        db.insertHistoryPrint(String.valueOf(idSale), "3", "2024-01-01 10:00:00", "1", 0);
        // Login and storing the sale have already written log entries, so the log starts
        // non-empty.
        assertFalse(db.getLogActivity().isEmpty());

        Robolectric.buildService(UploadSaleService.class, started).create().startCommand(0, 1);
        waitFor(() -> db.getHistoryPrintBySaleId(String.valueOf(idSale)).isEmpty());
        // The print record reaches the server under the id the server gave the sale.
        assertEquals(server.sales().get(0).id_sales, server.prints().get(0).id_sales);
        assertTrue(db.getSale().isEmpty());

        // Logs wait for a pass that finds no sale pending.
        Robolectric.buildService(UploadSaleService.class, started).create().startCommand(0, 2);
        waitFor(() -> db.getLogActivity().isEmpty());
        assertFalse(server.logs().isEmpty());
    }
}
