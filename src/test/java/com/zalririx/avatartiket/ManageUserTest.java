/*
 * Exercises the admin's cashier and admin pages by adding, editing and deleting users through
 * their forms. Each change is checked in the list row, in the server's user record found by
 * username and in the local user found by id. Passwords are compared as LoginActivity.MD5 hashes
 * on both sides. Edits are also checked against the newest local log time, measured from a stamp
 * taken by secondLater.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.Log;
import com.zalririx.avatartiket.model.User;
import com.zalririx.avatartiket.stub.StubData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ManageUserTest extends AppTestBase {

    private static void fill(Dialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no local user has the id; the delete check waits for that null.
     */
    private static User local(int id) {
        for (User u : new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails()) {
            if (u.id == id) return u;
        }
        return null;
    }

    private StubData.User remote(String username) {
        for (StubData.User u : server.users()) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }

    /** Waits a second past the list's creation and returns the time now, as log entries stamp it. */
    static String secondLater() throws InterruptedException {
        // Stamps have one-second resolution, so sleeping past a full second makes the returned
        // stamp later than any entry written before the call. A log time at or after it must then
        // come from what follows.
        Thread.sleep(1100);
        // This fixed-width format sorts the same way as text and as time, which lets the tests
        // compare stamps with compareTo.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The time of the newest local log entry. */
    static String lastLogTime() {
        List<Log> logs = new SQLiteHandler(RuntimeEnvironment.getApplication()).getLogActivity();
        // The last element is taken as the newest; an empty log list makes get(-1) throw.
        return logs.get(logs.size() - 1).datetime;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void adminAddsEditsAndDeletesACashier() throws InterruptedException {
        MainActivity main = login("admin", "admin123");
        RecyclerView list = open(main, R.id.nav_cashier, KasirFragment.class).findViewById(R.id.list);
        // The cashier page starts with three rows, so the new cashier is expected at position 3,
        // and deleting it brings the count back to 3.
        assertEquals(3, list.getAdapter().getItemCount());

        main.findViewById(R.id.fab).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form, R.id.txtName, "Kasir Dua");
        fill(form, R.id.txtUsername, "kasir2");
        fill(form, R.id.txtPassword, "rahasia2");
        fill(form, R.id.txtEmail, "kasir2@example.com");
        fill(form, R.id.txtPhone, "081299990000");
        form.findViewById(R.id.btnSave).performClick();

        assertEquals("Kasir Dua", name(list, 3));
        StubData.User added = remote("kasir2");
        // A user added from the cashier page gets level 5 without any radio choice.
        assertEquals(5, added.level);
        assertEquals(LoginActivity.MD5("rahasia2"), added.password);
        assertEquals(LoginActivity.MD5("rahasia2"), local(added.id_user).password);

        String editedAt = secondLater();
        row(list, 3).findViewById(R.id.btnEdit).performClick();
        form = ShadowDialog.getLatestDialog();
        fill(form, R.id.txtName, "Petugas Pindai Dua");
        fill(form, R.id.txtPhone, "081299991111");
        fill(form, R.id.txtPassword, "7");
        ((RadioButton) form.findViewById(R.id.radioscan)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();
        // A one-character password is refused with an error on the field. The next save, with a
        // longer password, goes through.
        assertEquals("Kata sandi minimal 2 karakter", ((EditText) form.findViewById(R.id.txtPassword)).getError().toString());
        fill(form, R.id.txtPassword, "baru123");
        form.findViewById(R.id.btnSave).performClick();

        waitFor(() -> "Petugas Pindai Dua".equals(local(added.id_user).name));
        assertTrue(lastLogTime().compareTo(editedAt) >= 0);
        assertEquals("Petugas Pindai Dua", added.name);
        assertEquals("081299991111", added.phone);
        // Checking radioscan in the edit form moved the user from level 5 to level 6.
        assertEquals(6, added.level);
        assertEquals(LoginActivity.MD5("baru123"), added.password);
        assertEquals(6, local(added.id_user).level);
        assertEquals(LoginActivity.MD5("baru123"), local(added.id_user).password);
        assertEquals("Petugas Pindai Dua", name(list, 3));

        row(list, 3).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait ends when local finds no user with that id.
        waitFor(() -> local(added.id_user) == null);
        assertEquals(1, added.deleted);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void adminEditsAnAdmin() throws InterruptedException {
        MainActivity main = login("admin", "admin123");
        RecyclerView list = open(main, R.id.nav_admin, AdminFragment.class).findViewById(R.id.list);
        assertEquals("Admin Loket", name(list, 0));

        String editedAt = secondLater();
        row(list, 0).findViewById(R.id.btnEdit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form, R.id.txtName, "Admin Utama");
        fill(form, R.id.txtPhone, "081277770000");
        fill(form, R.id.txtPassword, "7");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Kata sandi minimal 2 karakter", ((EditText) form.findViewById(R.id.txtPassword)).getError().toString());
        // An empty password passes, and the server hash below stays MD5("admin123"), so a blank
        // field keeps the old password.
        fill(form, R.id.txtPassword, "");
        form.findViewById(R.id.btnSave).performClick();

        // Local id 2 is the admin shown in row 0.
        waitFor(() -> "Admin Utama".equals(local(2).name));
        assertTrue(lastLogTime().compareTo(editedAt) >= 0);
        StubData.User admin = remote("admin");
        assertEquals("Admin Utama", admin.name);
        assertEquals("081277770000", admin.phone);
        assertEquals(4, admin.level);
        assertEquals(LoginActivity.MD5("admin123"), admin.password);
        assertEquals("081277770000", local(2).phone);
        assertEquals("Admin Utama", name(list, 0));
    }

    @Test
    public void aDeletedAdminLeavesTheCashierAndScannerFilters() {
        MainActivity main = login("admin", "admin123");
        RecyclerView list = open(main, R.id.nav_admin, AdminFragment.class).findViewById(R.id.list);
        int before = list.getAdapter().getItemCount();
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() < before);
        // The server keeps the admin with deleted set to 1 rather than dropping the record.
        assertEquals(1, remote("admin").deleted);

        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // Neither filtered local list may still return the deleted admin.
        for (User u : db.getUserKasir()) assertNotEquals("admin", u.username);
        for (User u : db.getUserScanner()) assertNotEquals("admin", u.username);
    }
}
