/*
 * Builds the order summary once, in onCreate, from the static TicketContent and CountryContent
 * that earlier screens filled, and does not change that state itself. The list, the ticket count,
 * the formatted total and the visitor text are set one after another from those collections. Back
 * and the up arrow both go through confirmBack, so leaving this screen needs a confirmation, while
 * Next keeps it on the stack underneath PaymentActivity.
 */
package com.zalririx.avatartiket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalririx.avatartiket.adapter.TicketSummaryRecyclerViewAdapter;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.CountryContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Order summary before payment: the ordered tickets of TicketContent, the ticket count, the
 * visitors of CountryContent and the grand total. Next opens PaymentActivity.
 */
public class SummaryActivity extends AppCompatActivity {
    /**
     * Grouping without decimals in the device locale's symbols; a total of 150000 is shown as
     * "150,000" with a comma separator, or "150.000" in a locale that groups with dots, and
     * fractions are rounded away.
     */
    private final NumberFormat formatter = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the tickets that were ordered are listed.
        List<Ticket> list = new ArrayList<>();
        // A ticket with qtyAdult 2 and qtyChild 0 is listed, and one with 0 and 0 is left out.
        for (Ticket item : TicketContent.ITEMS) {
            if (item.qtyAdult + item.qtyChild > 0) list.add(item);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(new TicketSummaryRecyclerViewAdapter(list));

        TextView tvTotalPax = (TextView) findViewById(R.id.tvTotalPax);
        // The count shown is computed by TicketContent over all of its tickets, not from the
        // filtered list above.
        tvTotalPax.setText(String.valueOf(TicketContent.totalQTY()));

        TextView tvGrandTotal = (TextView) findViewById(R.id.tvGrandTotal);
        // The total is prefixed with "Rp " and formatted by the grouping formatter above.
        tvGrandTotal.setText("Rp " + formatter.format(TicketContent.hitungTotal()));

        // One line per visitor country; "-" when the countries were skipped.
        StringBuilder visitors = new StringBuilder();
        // Single-country entries show the male count after "L" and the female count after "P".
        for (Country country : CountryContent.ITEMS_SINGLE) {
            visitors.append(country.name).append(": L ").append(country.totalMale)
                    .append(", P ").append(country.totalFemale).append("\n");
        }
        // Packet entries show only the country name with a "(paket)" mark, without counts.
        for (Country country : CountryContent.ITEMS_PACKET) {
            visitors.append(country.name).append(" (paket)\n");
        }
        TextView tvVisitor = (TextView) findViewById(R.id.tvVisitor);
        // trim removes the last newline; when both lists are empty the builder is empty and "-" is
        // shown.
        tvVisitor.setText(visitors.length() > 0 ? visitors.toString().trim() : "-");

        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so going back from PaymentActivity returns to the
                // summary.
                startActivity(new Intent(SummaryActivity.this, PaymentActivity.class));
            }
        });
    }

    /**
     * Confirming drops the order and returns to MainActivity, as SaleInputCountryActivity does.
     */
    private void confirmBack() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SummaryActivity.this, R.style.MyDialogTheme);
        // Not cancelable, so the user must choose Ya or Batal.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Batalkan transaksi?");
        alertDialog.setMessage("Data tiket yang dipesan dalam transaksi akan hilang.");
        alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Ya clears the task above MainActivity and finishes this screen, the ordered data
                // being abandoned with it.
                Intent i = new Intent(SummaryActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                finish();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Batal only closes the dialog and keeps the summary open.
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks first through the dialog.
        confirmBack();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
