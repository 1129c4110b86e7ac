/*
 * Runs the admin's ticket page through add, edit, delete and swipe refresh. Each change is checked
 * in three places: the list row, the server's ticket record and the local copy read back through
 * SQLiteHandler. The radio choices map to stored fields: radioSingle gives is_packet 0, radioGroup
 * gives 1, and radioMancanegara gives the category "mancanegara". Further tests cover the kept
 * description, price digits, the log time, and leaving the page during a download.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.stub.StubData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class ManageTicketTest extends AppTestBase {

    private static void fill(Dialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Scans every locally stored ticket for the id and returns null when none matches; the delete
     * check waits for that null.
     */
    private static Ticket local(int id) {
        for (Ticket t : new SQLiteHandler(RuntimeEnvironment.getApplication()).getTicketDetails()) {
            if (t.id == id) return t;
        }
        return null;
    }

    @Test
    public void adminAddsEditsAndDeletesATicket() throws Exception {
        MainActivity main = login("admin", "admin123");
        RecyclerView list = open(main, R.id.nav_tickets, TicketFragment.class).findViewById(R.id.list);
        // Row 3 is the last of the four starting tickets (positions 0 to 3), so the new ticket is
        // expected at position 4.
        row(list, 3);

        main.findViewById(R.id.fab).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form, R.id.txtName, "Tiket Malam");
        fill(form, R.id.txtAdultLabel, "Dewasa");
        fill(form, R.id.txtAdultPrice, "40000");
        fill(form, R.id.txtAdultInsurance, "1000");
        fill(form, R.id.txtChildLabel, "Anak");
        fill(form, R.id.txtChildPrice, "20000");
        fill(form, R.id.txtChildInsurance, "500");
        ((RadioButton) form.findViewById(R.id.radioShow)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radioSingle)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radioNusantara)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();

        assertEquals("Tiket Malam", ((TextView) row(list, 4).findViewById(R.id.tvTicketName)).getText().toString());
        // added is the server's own record for the new ticket. The asserts after the edit and the
        // delete read this same object and expect it to have changed in place.
        StubData.Ticket added = server.tickets().get(4);
        assertEquals("Tiket Malam", added.ticket_name);
        assertEquals(40000, added.price_adult);
        assertEquals(0, added.is_packet);
        assertEquals(40000, local(added.id_ticket).adultPrice);

        row(list, 4).findViewById(R.id.btnEdit).performClick();
        form = ShadowDialog.getLatestDialog();
        fill(form, R.id.txtName, "Tiket Malam Hari");
        fill(form, R.id.txtAdultPrice, "45000");
        ((RadioButton) form.findViewById(R.id.radioMancanegara)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radioGroup)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();

        // The local copy changes later than the click, so the test waits on it before checking the
        // other fields.
        waitFor(() -> "Tiket Malam Hari".equals(local(added.id_ticket).name));
        assertEquals("Tiket Malam Hari", added.ticket_name);
        assertEquals(45000, added.price_adult);
        assertEquals("mancanegara", added.ticket_type);
        assertEquals("mancanegara", local(added.id_ticket).category);
        assertEquals(1, added.is_packet);
        assertEquals(1, local(added.id_ticket).packet);
        assertEquals("Tiket Malam Hari", ((TextView) row(list, 4).findViewById(R.id.tvTicketName)).getText().toString());
        // Reopening the form must show radioGroup checked, so the form loads the packet flag back
        // from the stored ticket.
        row(list, 4).findViewById(R.id.btnEdit).performClick();
        form = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) form.findViewById(R.id.radioGroup)).isChecked());
        form.findViewById(R.id.btnCancel).performClick();

        row(list, 4).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> local(added.id_ticket) == null);
        assertEquals(1, added.deleted);
        // The count is back to four: the deleted ticket leaves the list and local storage, while
        // the server keeps it with deleted set to 1.
        assertEquals(4, list.getAdapter().getItemCount());

        // A swipe reloads the list from the server (here after another device renamed ticket 1).
        server.tickets().get(0).ticket_name = "Tiket Masuk Pagi";
        swipe(main);
        // The server's ticket at index 0 has id 1, so the rename shows locally as ticket 1 and on
        // screen as row 0.
        waitFor(() -> "Tiket Masuk Pagi".equals(local(1).name));
        waitFor(() -> list.getAdapter().getItemCount() == 4
                && "Tiket Masuk Pagi".equals(((TextView) row(list, 0).findViewById(R.id.tvTicketName)).getText().toString()));
    }

    @Test
    public void editKeepsTheDescriptionTakesAtMostNineDigitsAndLogsItsTime() throws Exception {
        server.tickets().get(0).ticket_desc = "Termasuk asuransi";
        MainActivity main = login("admin", "admin123");
        RecyclerView list = open(main, R.id.nav_tickets, TicketFragment.class).findViewById(R.id.list);
        row(list, 0);
        assertEquals("Termasuk asuransi", local(1).desc);

        String editedAt = ManageUserTest.secondLater();
        row(list, 0).findViewById(R.id.btnEdit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Ten digits, which would exceed Integer.MAX_VALUE (2,147,483,647). Keeping the first nine
        // gives 300,000,000, as the next wait expects.
        fill(form, R.id.txtAdultPrice, "3000000000");
        form.findViewById(R.id.btnSave).performClick();

        waitFor(() -> local(1).adultPrice == 300000000);
        assertEquals(300000000, server.tickets().get(0).price_adult);
        assertEquals("Termasuk asuransi", local(1).desc);
        assertTrue(ManageUserTest.lastLogTime().compareTo(editedAt) >= 0);
    }

    @Test
    public void leavingBeforeTheDownloadArrivesDoesNotCrash() throws Exception {
        MainActivity main = login("admin", "admin123");
        open(main, R.id.nav_tickets, TicketFragment.class);
        // The stand-in answers only once it gets the lock, so the answer comes after the page is left.
        synchronized (server) {
            swipe(main);
            open(main, R.id.nav_sales, SaleFragment.class);
        }
        // Passes once every dialog shown during the test, such as a progress dialog, has been
        // closed rather than left open.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Pulls the shown page's list down, as a swipe does. */
    static void swipe(MainActivity main) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener private, so the test reads it by
        // reflection and calls it directly. getDeclaredField throws NoSuchFieldException if the
        // field carries another name.
        SwipeRefreshLayout swipe = main.findViewById(R.id.SwipeR);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
