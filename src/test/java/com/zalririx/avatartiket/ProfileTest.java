/*
 * Checks profile editing against the stub server and the local SQLite login record. The first test
 * edits the cashier's name, phone and password, then proves the change by logging out and back in
 * with the new password and reading the drawer header. The second test submits a one-character
 * password and then a wrong old password as admin, and expects a field error each time with the
 * stored hash left unchanged. The stub server lists admin at index 0 and the cashier at index 1,
 * which is how each test finds its own user record.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.stub.StubData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    @Test
    public void cashierEditsOwnProfileAndLogsInWithTheNewPassword() {
        MainActivity main = login("kasir", "kasir123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btnEdit).performClick();
        EditProfileActivity profile = next(main, EditProfileActivity.class);
        // The form opens already filled with the stored name.
        assertEquals("Kasir Satu", ((EditText) profile.findViewById(R.id.txtName)).getText().toString());

        ((EditText) profile.findViewById(R.id.txtName)).setText("Kasir Utama");
        ((EditText) profile.findViewById(R.id.txtPhone)).setText("081233334444");
        ((EditText) profile.findViewById(R.id.txtOldPassword)).setText("kasir123");
        ((EditText) profile.findViewById(R.id.txtPassword)).setText("kasirbaru");
        profile.findViewById(R.id.btnSave).performClick();

        // Saving completes asynchronously, so the test waits for the activity to finish before
        // reading the stub server's record.
        waitFor(profile::isFinishing);
        StubData.User kasir = server.users().get(1);
        assertEquals("Kasir Utama", kasir.name);
        assertEquals("081233334444", kasir.phone);
        // The server holds the hash produced by LoginActivity.MD5, not the plain password.
        assertEquals(LoginActivity.MD5("kasirbaru"), kasir.password);
        // The local login record must change too; the drawer header checked at the end shows this
        // name after logging in again.
        assertEquals("Kasir Utama", new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserLoginDetails().get("name"));

        // Logging out asks for confirmation; pressing the positive button and idling the main
        // looper lets the logout run and LoginActivity start.
        open(main, R.id.nav_logout, SaleFragment.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(main, LoginActivity.class);
        // This login succeeds only if the server accepted the new password.
        main = login("kasir", "kasirbaru");
        TextView header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvName);
        assertEquals("Kasir Utama", header.getText().toString());
    }

    @Test
    public void aWrongOldOrOneCharacterPasswordKeepsThePassword() {
        MainActivity main = login("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.actionProfile);
        EditProfileActivity profile = next(main, EditProfileActivity.class);
        EditText oldPassword = profile.findViewById(R.id.txtOldPassword);
        EditText password = profile.findViewById(R.id.txtPassword);
        oldPassword.setText("admin123");
        // "7" is one character, below the two-character minimum, so the error lands on the new
        // password field.
        password.setText("7");
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals("Kata sandi minimal 2 karakter", password.getError().toString());

        // The new password now has a valid length, so the only fault left is the wrong old
        // password, and the error moves to that field.
        oldPassword.setText("salah");
        password.setText("adminbaru");
        profile.findViewById(R.id.btnSave).performClick();

        assertEquals("Kata sandi lama salah", oldPassword.getError().toString());
        // Idling the main looper runs any posted work first, so the screen staying open is not
        // merely a matter of timing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profile.isFinishing());
        assertEquals(LoginActivity.MD5("admin123"), server.users().get(0).password);
    }
}
