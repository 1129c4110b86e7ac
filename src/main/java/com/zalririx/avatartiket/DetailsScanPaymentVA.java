/*
 * Shows whether a virtual-account bill was paid, based on a boolean read from shared preferences,
 * and offers navigation either back to the scanner screen or on to DetailsSaleVA. init binds the
 * views and applies the paid or failed state; the click listeners are attached after it because
 * they need the buttons it binds.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SharedPreferencesManager;

public class DetailsScanPaymentVA extends AppCompatActivity {
    private static final String TAG = "DetailsScanPaymentVA";
    private ProgressDialog pDialog;
    private SharedPreferences pref;
    private Button btnBack;
    private Button btnNext;
    private TextView tvStatusPaymnet;
    private ImageView imgTicketStatus;

    private String nomor_virtual_account;
    private String status;

    /**
     * Boxed Boolean, but it is filled from getBoolean, which returns a primitive, so it is never
     * null after init.
     */
    private Boolean billPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_scan_payment_va);

        init();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes activities above an existing scanner instance, NO_HISTORY
                // keeps the scanner out of the back stack once the user leaves it, and finish
                // closes this screen as well.
                Intent intent = new Intent(DetailsScanPaymentVA.this,ScanVerifikasiPembayaranVA.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so going back from DetailsSaleVA returns here.
                Intent intent = new Intent(DetailsScanPaymentVA.this, DetailsSaleVA.class);
                startActivity(intent);
            }
        });
    }

    private void init(){
        btnBack = (Button) findViewById(R.id.buttonBack);
        btnNext = (Button) findViewById(R.id.buttonNext);
        tvStatusPaymnet = (TextView) findViewById(R.id.textview_payment_status);
        imgTicketStatus = (ImageView) findViewById(R.id.img_status);

        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);

        // Defaults to false, so a missing key shows the failed state.
        billPaid = pref.getBoolean(SharedPreferencesManager.STATUS_PAYMENT_VA, false);

        // The paid state keeps the layout's default image and the Next button; the failed state
        // swaps in the failure image and hides Next, so the sale details cannot be opened.
        if (billPaid) {
            tvStatusPaymnet.setText(R.string.payment_va_success);
        } else {
            tvStatusPaymnet.setText(R.string.payment_va_failed);
            imgTicketStatus.setImageResource(R.drawable.ic_failed);
            btnNext.setVisibility(View.GONE);
        }
    }


}
