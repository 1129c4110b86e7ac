/*
 * Drives LoginActivity with right and wrong passwords and checks where each ends up. A good login
 * opens MainActivity with the user's name and username in the drawer header, and the session is
 * logged in. A bad login keeps the form and shows a message. The last test logs in after the
 * stored database version has been set back.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void goodLoginOpensMainWithTheUserInTheDrawer() {
        MainActivity main = login("kasir", "kasir123");

        View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Kasir Satu", ((TextView) header.findViewById(R.id.tvName)).getText().toString());
        assertEquals("kasir", ((TextView) header.findViewById(R.id.tvUsername)).getText().toString());
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithAMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("kasir");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("salah");
        login.findViewById(R.id.btnLogin).performClick();

        TextView message = login.findViewById(R.id.tvMessage);
        // The message may appear after the click returns, so the test waits for it to become
        // visible instead of reading it at once.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Username atau password salah", message.getText().toString());
        assertFalse(login.isFinishing());
        // No activity was started, so the failed login never reached MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWorksAfterAnUpdateFromAnOlderDatabase() {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // Sets the stored database's version to 3 and closes it, so the login's next open starts
        // from that older version.
        db.getWritableDatabase().setVersion(3);
        db.close();

        MainActivity main = login("kasir", "kasir123");
        assertFalse(main.isFinishing());
    }
}
