/*
 * Shows the signed-in user's name and username and routes four buttons through the single onClick.
 * The user is read from SQLite in onResume rather than in onCreate. Edit opens EditProfileActivity
 * on top of this screen, scan and history replace this screen, and logout asks for confirmation
 * first.
 */
package com.zalririx.avatartiket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SessionManager;

import java.util.HashMap;

/**
 * Home of the ticket-scanner users (level 6), sent here by MainActivity: shows the user and
 * opens the scan screens, the profile form and logout.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private SQLiteHandler db;
    private SessionManager session;
    private TextView tvName, tvUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        db = new SQLiteHandler(this);
        session = new SessionManager(this);

        tvName = (TextView) findViewById(R.id.tvName);
        tvUsername = (TextView) findViewById(R.id.tvUsername);
        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.btnEdit).setOnClickListener(this);
        findViewById(R.id.btnScanQR).setOnClickListener(this);
        findViewById(R.id.btnHistoryScan).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so a change made in EditProfileActivity shows.
        HashMap<String, String> user = db.getUserLoginDetails();
        tvName.setText(user.get("name"));
        tvUsername.setText(user.get("username"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnEdit) {
            startActivity(new Intent(this, EditProfileActivity.class));
        } else if (id == R.id.btnLogout) {
            confirmLogoutDialog();
        } else {
            // The screens MainActivity allows level 6 (scan QR, scan history; not cek tiket). They
            // go back to MainActivity, which sends level 6 here again.
            Intent in = new Intent(this, id == R.id.btnScanQR ? ScanQRCodeTicketActivity.class
                    : HistoryScanTicketActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            // Finishing here means this screen is built again, with a fresh onResume read, when
            // MainActivity sends the user back.
            finish();
        }
    }

    private void confirmLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        // Not cancelable by an outside tap or Back, so the user has to answer yes or no.
        builder.setCancelable(false);
        builder.setMessage("Yakin ingin keluar?");
        builder.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clears the session flag first, so LoginActivity's onCreate shows the form instead of sending
     * the user straight back to MainActivity. Only the login row is deleted; the stored merchant,
     * users and tickets remain for a later offline login.
     */
    private void logout() {
        session.setLogin(false);
        db.deleteUserLogin();
        Intent in = new Intent(this, LoginActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }
}
