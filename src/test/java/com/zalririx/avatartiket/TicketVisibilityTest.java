/*
 * Tests the ticket settings popup opened from the sales page's toolbar, where each row pairs a
 * ticket name with a show checkbox. Cancelled edits are dropped, saved ones reach the stub server
 * as each ticket's hide flag, and refused saves end in a single summary toast. The toolbar item
 * must still open the popup after the drawer's printer setting item was used. popup lays the
 * dialog's list out by hand so its rows exist as child views for box to find by name.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalririx.avatartiket.stub.StubData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TicketVisibilityTest extends AppTestBase {

    @Test
    public void untickedTicketIsSavedHiddenAndCancelledEditsAreDropped() {
        MainActivity main = SaleFlowTest.kasir();
        RecyclerView sales = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list);
        // A set adapter means the sales page has loaded its tickets before the toolbar is used.
        waitFor(() -> sales.getAdapter() != null);

        box(popup(main), "Tiket Masuk").performClick();
        // Cancel must throw away the untick above.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();

        RecyclerView list = popup(main);
        // Reopening shows the cancelled change was dropped.
        assertTrue(box(list, "Tiket Masuk").isChecked());
        // The box was ticked, so this click unticks it and hides the ticket once saved.
        box(list, "Entrance Ticket").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Berhasil, silahkan refresh list tiket.".equals(ShadowToast.getTextOfLatestToast()));

        for (StubData.Ticket t : server.tickets()) {
            // Only "Entrance Ticket" is saved hidden (1); every other ticket, including the one
            // whose untick was cancelled, stays 0.
            assertEquals(t.ticket_name, t.ticket_name.equals("Entrance Ticket") ? 1 : 0, t.hide);
        }
        // Saving the visibility leaves other fields unchanged, such as the second ticket's adult
        // price.
        assertEquals(50000, server.tickets().get(1).price_adult);
    }

    @Test
    public void refusedSavesShowOneSummaryAfterTheLastReply() {
        MainActivity main = SaleFlowTest.kasir();
        // Every stub ticket is marked deleted, so each save in the popup fails.
        for (StubData.Ticket t : server.tickets()) t.deleted = 1;
        int toasts = ShadowToast.shownToastCount();
        popup(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Ada beberapa data tiket yang gagal disimpan".equals(ShadowToast.getTextOfLatestToast()));
        // A further second lets any late replies show their own toasts; the count must still have
        // grown by exactly one.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void toolbarStillWorksAfterTheDrawerOpensThePrinterSetting() {
        MainActivity main = SaleFlowTest.kasir();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_printer_setting, 0);
        assertTrue(popup(main).getChildCount() > 0);
    }

    /** Opens the popup from the sales page's toolbar and returns its laid-out ticket list. */
    private static RecyclerView popup(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.actionSetting);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Without a measure and layout the RecyclerView creates no child rows, and box would find
        // nothing. The 4000-pixel height leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static CheckBox box(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvTicketName)).getText().toString().equals(name)) {
                return row.findViewById(R.id.cbShow);
            }
        }
        // An AssertionError fails the test naming the ticket whose row is missing.
        throw new AssertionError("no row " + name);
    }
}
