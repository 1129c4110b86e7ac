/*
 * Collects the nationality of the visitors in a ticket sale before the summary screen. LoadTicket
 * splits the tickets in TicketContent.ITEMS into single and packet tickets and sums the packet
 * head count into qtyPacket. Two dialog forms then add country rows to the shared CountryContent
 * lists shown by the two SaleCountryAdapter lists: male and female counts for single tickets, one
 * count for packets. Next moves on only when CountryContent.totalQTY() plus qtyPacket equals
 * TicketContent.totalQTY(), and it saves the typed note first. Skip opens the summary with no
 * check, and both back and the up arrow go through a confirmation that returns to MainActivity.
 */
package com.zalririx.avatartiket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.avatartiket.adapter.SaleCountryAdapter;
import com.zalririx.avatartiket.adapter.TicketSaleCountryAdapter;
import com.zalririx.avatartiket.adapter.TicketSalePacketCountryAdapter;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.CountryContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The dialog listeners are anonymous inner classes that read and write the fields below, so
 * counters set in one form or click carry over to later clicks within the same activity instance.
 */
public class SaleInputCountryActivity extends AppCompatActivity {
    /**
     * Two lists show the chosen tickets (single and packet) and two show the country rows entered
     * for them (single and packet).
     */
    private RecyclerView recyclerViewTiket,recyclerViewCountry,recyclerViewTiketPacket,recyclerViewCountryPaket;
    private SaleCountryAdapter adapterSingle,adapterPacket;
    private LinearLayout layoutCountrySingle,layoutTicketSingle,layoutTicketPacket;
    Button addDetCountry,addCountryPacket,next,btnSkip;
    private SharedPreferences pref;
    /**
     * noteTrx mirrors the note field and is written back only by Next; is_skip_gender is the store
     * flag, where "0" hides Skip and, when there are single tickets, opens the single country form
     * at start.
     */
    private String noteTrx,is_skip_gender;
    private SQLiteHandler db;
    private EditText inputNote;
    /**
     * qtyMale and qtyFemale are the open single form's counts and reset to 0 on every opening.
     * qtyPacket is the packet-ticket head count summed once by LoadTicket and used in both total
     * checks. qtyPacketInput is the packet form's count. mtotalMale and mtotalFemale add up every
     * accepted single entry.
     */
    private int qtyMale = 0 , qtyFemale = 0,qtyPacket = 0,qtyPacketInput = 0,mtotalMale = 0,mtotalFemale = 0;
    private TextView tvTotalPax;
        /**
         * Recomputed on each Add or Next click, so it never holds a stale sum between clicks.
         */
        private int totalInput = 0;
    /**
     * Set in LoadTicket before its possible automatic call to openFormCountry, which reads it to
     * decide whether to prefill Indonesia.
     */
    private boolean isNusantara;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_input_country);

            /* SET BACK BUTTON / UP BUTTON ON ACTION BAR */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Database SQLite
        db = new SQLiteHandler(SaleInputCountryActivity.this);
        // The same preferences file is read here for the saved note and written by Next, so the
        // note survives leaving this screen.
        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);


        addDetCountry = (Button)findViewById(R.id.btn_det_country);
        addCountryPacket = (Button)findViewById(R.id.btn_packet_country);
        next = (Button)findViewById(R.id.btnNext);
        btnSkip = (Button)findViewById(R.id.btnSkip);
        tvTotalPax = (TextView) findViewById(R.id.tvTotalPax);

        inputNote = (EditText) findViewById(R.id.edittext_note);

        // Restores a note typed earlier in the transaction; with no saved note the field starts
        // empty.
        noteTrx = pref.getString(SharedPreferencesManager.NOTE_TRANSACTION, "");
        inputNote.setText(noteTrx);

        layoutTicketSingle = (LinearLayout) findViewById(R.id.layout_ticket_single);
        layoutCountrySingle = (LinearLayout) findViewById(R.id.layout_country_single);
        layoutTicketPacket = (LinearLayout) findViewById(R.id.layout_ticket_packet);

        // The skip flag comes from the store row in SQLite and is compared to "0" later in
        // LoadTicket.
        HashMap<String, String> store = db.getStoreDetails();
        is_skip_gender = store.get("is_skip_gender_merchant");

        //LOAD DETAIL TIKET
        recyclerViewTiket = (RecyclerView)findViewById(R.id.list_ticket);
        recyclerViewTiket.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        recyclerViewTiketPacket = (RecyclerView)findViewById(R.id.list_ticket_packet);
        recyclerViewTiketPacket.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        recyclerViewCountry = (RecyclerView)findViewById(R.id.list_country);
        recyclerViewCountry.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        recyclerViewCountryPaket = (RecyclerView)findViewById(R.id.list_country_packet);
        recyclerViewCountryPaket.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Both adapters wrap the static CountryContent lists, so rows added by the forms appear
        // once notifyDataSetChanged is called on the matching adapter.
        adapterSingle = new SaleCountryAdapter(CountryContent.ITEMS_SINGLE, SaleInputCountryActivity.this);
        recyclerViewCountry.setAdapter(adapterSingle);

        adapterPacket = new SaleCountryAdapter(CountryContent.ITEMS_PACKET, SaleInputCountryActivity.this);
        recyclerViewCountryPaket.setAdapter(adapterPacket);

        addDetCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same sum as Next; when it already equals the ticket total, an alert
                // replaces the form so no further single entries can be opened from this button.
                totalInput = CountryContent.totalQTY() + qtyPacket;
                if(totalInput == TicketContent.totalQTY()) {
                    showAlertDialog("Jumlah pengunjung sudah sesuai dengan jumlah tiket");
                } else {
                    openFormCountry();
                }
            }
        });

        addCountryPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The packet button opens its form with no total check.
                openFormCountryPacket();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: CountryContent.totalQTY() returns 3 and qtyPacket is 4, so totalInput
                // is 7; a ticket total of 7 passes, 8 shows the 'not yet matching' alert and 6 the
                // 'exceeds' alert.
                totalInput = CountryContent.totalQTY()+ qtyPacket;
                noteTrx = inputNote.getText().toString();
                if(totalInput == TicketContent.totalQTY()) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(SharedPreferencesManager.NOTE_TRANSACTION, noteTrx);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so SummaryActivity can read the note right away.
                    editor.apply();
                    Intent i = new Intent(SaleInputCountryActivity.this, SummaryActivity.class);
                    // NEW_TASK with CLEAR_TASK starts SummaryActivity in a fresh task with this
                    // screen and its back stack removed, so back from the summary cannot return
                    // here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }  else if(totalInput < TicketContent.totalQTY()) {
                    showAlertDialog("Jumlah pengunjung belum sesuai dengan jumlah tiket yang dibeli");
                } else if(totalInput > TicketContent.totalQTY()) {
                    showAlertDialog("Jumlah pengunjung melebihi dengan jumlah tiket yang dibeli");
                }
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the total check and the note save, so a note edited on this screen is not
                // stored.
                Intent i = new Intent(SaleInputCountryActivity.this, SummaryActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        // Runs last because it sets adapters on the ticket lists, hides layouts and may call
        // openFormCountry, which needs db, adapterSingle and btnSkip already set up.
        LoadTicket();
    }

    /**
     * Builds the single and packet ticket lists from TicketContent.ITEMS, sets up or hides their
     * sections, applies the skip-gender flag and shows the total pax.
     */
    private void LoadTicket(){

        List<Ticket> ITEMS = new ArrayList<Ticket>();
        List<Ticket> ITEMS_PACKET = new ArrayList<Ticket>();

        isNusantara = TicketContent.isNusantara();
        for (Ticket item : TicketContent.ITEMS){
            // Tickets with zero adults and zero children are left out of both lists and out of
            // qtyPacket.
            if (item.qtyAdult + item.qtyChild > 0){
                if (item.packet == 0){
                    ITEMS.add(item);
                } else {
                    ITEMS_PACKET.add(item);
                    // Example: packet tickets of 2 adults + 1 child and 4 adults give qtyPacket =
                    // 3 + 4 = 7; it is added to, never reset, so this must run once per activity
                    // instance.
                    qtyPacket += item.qtyAdult+item.qtyChild;
                }
            }
        }

        if (ITEMS.size()>0) {
            recyclerViewTiket.setAdapter(new TicketSaleCountryAdapter(ITEMS));
        } else {
            // With no single tickets both the single ticket section and the single country section
            // are hidden; with no packet tickets only layoutTicketPacket is hidden.
            layoutTicketSingle.setVisibility(View.GONE);
            layoutCountrySingle.setVisibility(View.GONE);
        }

        if (ITEMS_PACKET.size()>0){
            recyclerViewTiketPacket.setAdapter(new TicketSalePacketCountryAdapter(ITEMS_PACKET,SaleInputCountryActivity.this));
        } else {
            layoutTicketPacket.setVisibility(View.GONE);
        }

        // When the flag is "0", Skip is always hidden; the single form opens automatically only if
        // there is at least one single ticket.
        if (is_skip_gender.equals("0") && ITEMS.size()>0){
            openFormCountry();
            btnSkip.setVisibility(View.GONE);
        } else if (is_skip_gender.equals("0")){
            btnSkip.setVisibility(View.GONE);
        }
        // Shows the ticket total that the country entries must add up to.
        tvTotalPax.setText(String.valueOf(TicketContent.totalQTY()));
    }

    /**
     * Shows a non-cancelable form for one country row on single tickets, with male and female
     * counts. Finish adds the row through CountryContent.addItemSingle after the checks pass, and
     * the close icon discards it.
     */
    private void openFormCountry(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.popup_sale_country, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();
        // Back key and outside taps cannot close the form, so only the close icon or a successful
        // Finish dismisses it.
        alertDialog.setCancelable(false);

        final AutoCompleteTextView inputCountry = (AutoCompleteTextView) subView.findViewById(R.id.input_country_single);

        Button btnFinish = (Button) subView.findViewById(R.id.btnFinish);
        ImageView btnClose = (ImageView) subView.findViewById(R.id.btnClose);

        final EditText totalMale = (EditText) subView.findViewById(R.id.tvQtyMale);
        final EditText totalFemale = (EditText) subView.findViewById(R.id.tvQtyFemale);
        ImageView btnPlusMale = (ImageView)subView.findViewById(R.id.btnPlusMale);
        ImageView btnMinusMale = (ImageView)subView.findViewById(R.id.btnMinusMale);
        ImageView btnPlusFemale = (ImageView)subView.findViewById(R.id.btnPlusFemale);
        ImageView btnMinusFemale = (ImageView)subView.findViewById(R.id.btnMinusFemale);

        // Each opening starts from zero instead of the last form's counts, because these fields
        // are shared across openings.
        qtyMale =0;
        qtyFemale = 0;

        totalMale.setText(String.valueOf(qtyMale));
        totalFemale.setText(String.valueOf(qtyFemale));

        btnPlusMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyMale = qtyMale+1;
                totalMale.setText(String.valueOf(qtyMale));
            }
        });

        btnMinusMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus buttons stop at 0, so the counters never go negative.
                if (qtyMale>0){
                    qtyMale = qtyMale-1;
                    totalMale.setText(String.valueOf(qtyMale));
                }
            }
        });

        btnPlusFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyFemale = qtyFemale+1;
                totalFemale.setText(String.valueOf(qtyFemale));
            }
        });

        btnMinusFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyFemale>0){
                    qtyFemale = qtyFemale-1;
                    totalFemale.setText(String.valueOf(qtyFemale));
                }
            }
        });

        // The country choices are reloaded from SQLite each time the form opens.
        List<CountryDetails> listCountry = new ArrayList<>();
        List<Country> listCountryDB = db.getCountry();
        for (int i=0;i<listCountryDB.size();i++){
            listCountry.add(new CountryDetails(listCountryDB.get(i).id, listCountryDB.get(i).code, listCountryDB.get(i).name));
        }
        // ArrayAdapter shows and filters each CountryDetails by its toString(), the name, so
        // choosing a suggestion puts the plain country name in the field.
        ArrayAdapter<CountryDetails> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                listCountry);
        inputCountry.setAdapter(adapter);

        // For a Nusantara ticket set, when CountryContent.Indonesia() is false the field is
        // prefilled with Indonesia.
        if ( isNusantara && !CountryContent.Indonesia() ){
            // The posted runnable runs after this method returns, so after alertDialog.show()
            // attaches the field to a window, which showDropDown needs.
            inputCountry.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputCountry.showDropDown();
                    inputCountry.setText("Indonesia");
                    // Moves the cursor to the end of the prefilled name so typing continues after
                    // it.
                    inputCountry.setSelection(inputCountry.getText().length());
                }
            }, 1);
        }

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameCountry = inputCountry.getText().toString();
                // The counts are read back from the text fields rather than from the +/- counters,
                // so a number typed by hand is what gets saved. A cleared field counts as 0.
                qtyMale = totalMale.getText().length() == 0 ? 0 : Integer.valueOf(totalMale.getText().toString());
                qtyFemale = totalFemale.getText().length() == 0 ? 0 : Integer.valueOf(totalFemale.getText().toString());

                // Because isEmpty() must hold, this is true only for an empty field; any other
                // text, even blank, goes on to the database lookup.
                if (nameCountry.isEmpty() && nameCountry.trim().length() <= 1){
                    inputCountry.setError("Masukan nama negara.");
                } else {
                    // The typed name decides validity: a null id_country from getCountryDetails
                    // means no matching country and sets an error on the field.
                    HashMap<String, String> detCountry = db.getCountryDetails(nameCountry);
                    String idCountry = detCountry.get("id_country");
                    String codeCountry = detCountry.get("code_country");
                    if (idCountry != null) {
                        // A row needs at least one visitor of either gender; 0 and 0 gives an
                        // alert and keeps the form open.
                        if (qtyMale >0 || qtyFemale>0) {

                            // Example: entries of 2 male and 1 male leave mtotalMale at 3; these
                            // sums are not lowered anywhere here.
                            mtotalMale      = mtotalMale + qtyMale;
                            mtotalFemale    = mtotalFemale + qtyFemale;

                            CountryContent.addItemSingle(
                                    new Country(
                                            idCountry,
                                            codeCountry,
                                            nameCountry,
                                            qtyMale,
                                            qtyFemale
                                    ));
                            // Refreshes the single country list before dismissing, so the new row
                            // shows once the form closes.
                            adapterSingle.notifyDataSetChanged();
                            alertDialog.dismiss();
                        } else {
                            showAlertDialog("Masukan jumlah pengunjung");
                        }
                    } else {
                        inputCountry.setError("Nama negara tidak valid.");
                    }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // show
        alertDialog.show();

    }

    /**
     * Shows a non-cancelable form for a country row on packet tickets with one visitor count.
     * Finish adds it through CountryContent.addItemPacket, and the close icon works only once a
     * packet row exists.
     */
    private void openFormCountryPacket(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.popup_sale_country_packet, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        // The form counts in qtyPacketInput, so qtyPacket keeps the packet head count that
        // LoadTicket summed from packet tickets for the total checks.
        qtyPacketInput = 0;
        final AutoCompleteTextView inputCountryPacket = (AutoCompleteTextView) subView.findViewById(R.id.input_country);
        Button btnFinish = (Button) subView.findViewById(R.id.btnFinish);
        ImageView btnClose = (ImageView) subView.findViewById(R.id.btnClose);

        final EditText totalPacket = (EditText) subView.findViewById(R.id.tvQtyPacket);
        ImageView btnPlusPacket = (ImageView)subView.findViewById(R.id.btnPlusPacket);
        ImageView btnMinusPacket = (ImageView)subView.findViewById(R.id.btnMinusPacket);

        // Starts the field from 0 to match the counter reset above.
        totalPacket.setText(String.valueOf(qtyPacketInput));

        btnPlusPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyPacketInput = qtyPacketInput+1;
                totalPacket.setText(String.valueOf(qtyPacketInput));
            }
        });

        btnMinusPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyPacketInput>0){
                    qtyPacketInput = qtyPacketInput-1;
                    totalPacket.setText(String.valueOf(qtyPacketInput));
                }
            }
        });

        List<CountryDetails> listCountry = new ArrayList<>();
        List<Country> listCountryDB = db.getCountry();
        for (int i=0;i<listCountryDB.size();i++){
            listCountry.add(new CountryDetails(listCountryDB.get(i).id, listCountryDB.get(i).code, listCountryDB.get(i).name));
        }
        ArrayAdapter<CountryDetails> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                listCountry);
        inputCountryPacket.setAdapter(adapter);

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameCountry = inputCountryPacket.getText().toString();
                // As in the single form, the typed field and not the counter decides the count; an
                // empty field is 0.
                qtyPacketInput = totalPacket.getText().length() == 0 ? 0 : Integer.valueOf(totalPacket.getText().toString());

                if (nameCountry.isEmpty() && nameCountry.trim().length() <= 1){
                    inputCountryPacket.setError("Masukan nama negara.");
                } else {
                    HashMap<String, String> detCountry = db.getCountryDetails(nameCountry);
                    String idCountry = detCountry.get("id_country");
                    String codeCountry = detCountry.get("code_country");
                    if (idCountry != null) {
                        // A packet row needs a count above 0; otherwise an alert shows and the
                        // form stays open.
                        if (qtyPacketInput >0) {
                            CountryContent.addItemPacket(
                                    new Country(
                                            idCountry,
                                            codeCountry,
                                            nameCountry,
                                            qtyPacketInput
                                    ));
                            // Refreshes the packet country list so the new row shows after the
                            // form closes.
                            adapterPacket.notifyDataSetChanged();
                            alertDialog.dismiss();
                        } else {
                            showAlertDialog("Masukan jumlah pengunjung");
                        }
                    } else {
                        inputCountryPacket.setError("Nama negara tidak valid.");
                    }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing needs at least one packet country row; with an empty
                // CountryContent.ITEMS_PACKET an alert shows instead, and the form stays open.
                if (CountryContent.ITEMS_PACKET.size() > 0) {
                    alertDialog.dismiss();
                } else {
                    showAlertDialog("Wajib memasukan minimal 1 kewarganegaaran pengunjung");
                }
            }
        });

        // show
        alertDialog.show();

    }

    /**
     * Every validation message goes through this: a themed, non-cancelable dialog that closes only
     * with its OK button.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleInputCountryActivity.this, R.style.MyDialogTheme);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }

    /**
     * Asks before leaving the sale; Ya goes to MainActivity and Batal keeps the user here.
     */
    private void confirmBack() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleInputCountryActivity.this,R.style.MyDialogTheme);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Batalkan transaksi?");
        alertDialog.setMessage("Data tiket yang dipesan dalam transaksi akan hilang.");
        alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(SaleInputCountryActivity.this, MainActivity.class);
                // CLEAR_TOP with NEW_TASK brings MainActivity forward and drops the activities
                // above it; NO_HISTORY keeps that MainActivity instance out of the history once
                // the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                // finish() closes this screen too, so it is gone even if the flags leave it in the
                // stack.
                finish();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }

    @Override
    public void onBackPressed() {
        // The system back key never leaves directly; it always goes through the confirmation
        // dialog.
        confirmBack();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar up arrow uses the same confirmation; returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }

    /**
     * Holds one country for the suggestion list; only toString() is used by the adapter, and the
     * row is saved using the id and code that the lookup returns for the typed name.
     */
    private class CountryDetails {
        public String id, code, name;
        public CountryDetails(String id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
        public String toString() {
            // Returns the bare name, which is the text shown, filtered against and written into
            // the field when a suggestion is picked.
            return name;
        }
    }
}
