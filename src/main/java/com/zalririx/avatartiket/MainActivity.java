/*
 * Runs the app's main screen, a navigation drawer whose items either put a fragment into
 * frame_container or start another activity, gated by a numeric user level read from the local
 * SQLite user row. onCreate builds the drawer and hides menu items through setupPrevillage. It
 * clears leftover sale state with resetData and, when online, starts UploadSaleService and posts a
 * version check; a mismatched version opens a blocking dialog. The idPage field records which
 * drawer page is shown and decides whether the sales options menu is inflated. A settings popup
 * posts one ticket-update request per ticket and counts the responses in shared fields, reporting
 * once the last one returns.
 */
package com.zalririx.avatartiket;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.TicketVisibilityAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SessionManager;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.UploadSaleService;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.CountryContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set by the first back press outside the drawer and cleared by a Handler 2000 ms later;
     * onBackPressed only exits while it is still true.
     */
    boolean doubleBackToExitPressedOnce = false;
    private SQLiteHandler db;
    private SessionManager session;
    private FloatingActionButton fab, fabSync;
    /**
     * Drawer item id of the page now in frame_container. onCreateOptionsMenu inflates the ticket
     * menu only when it equals nav_sales, which is why the code that changes it also calls
     * invalidateOptionsMenu.
     */
    private int idPage;
    private ImageView btnEdit;

    /**
     * One progress dialog shared by the virtual-account sync and every ticket-update request. It
     * is made non-cancelable in onCreate, so only hideDialog closes it.
     */
    private ProgressDialog pDialog;
    private Dialog myDialog;
    /**
     * Base URL from WebserviceManager that is prefixed to the version-check and ticket-update
     * endpoints. The virtual-account sync does not use it.
     */
    private String urlWebservice;
    private WebserviceManager webservice;
    /**
     * Per-save counters for the ticket popup: every response received, and the responses whose
     * sukses was "true". ShowPopup sets both to zero each time it opens.
     */
    private int totalTiketUpdate, totalTiketSuksesUpdate;
    /**
     * Set by the version-check response: true when the server's config_value equals
     * StringObject.VERSION_APPS, false otherwise.
     */
    private boolean isAppUpToDate = true;
    /**
     * Set when a ticket-update response parses but its sukses is not "true"; the summary after the
     * last response uses it to choose the partial-failure toast.
     */
    private boolean gagalUpdateTiket = false;

    private SharedPreferences pref;
    private NavigationView navigationView;
    private MyFunction myFunction;

    private Handler mHandler = new Handler();
    private long mStartRX = 0;
    private long mStartTX = 0;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the storage request.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Non-cancelable, so back presses cannot close it while requests are running; it stays up
        // until a response or error callback calls hideDialog.
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        myFunction = new MyFunction(this);
        pDialog.setCancelable(false);
        myDialog = new Dialog(this);

        // The URL is read once here, so every request this activity makes uses the value
        // WebserviceManager returned when the activity was created.
        webservice = new WebserviceManager(getApplicationContext());
        urlWebservice = webservice.getUrlWebservice();

        // SqLite database handler
        session = new SessionManager(this);
        db = new SQLiteHandler(this);

        // The same preference file that resetData and the history drawer branch remove keys from.
        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // The sales page is committed first as the default. setupPrevillage may replace it for
        // level 7, and the menuFragment extra below may replace it for sync or history.
        navigationView.setCheckedItem(R.id.nav_sales);
        idPage = R.id.nav_sales;
        getSupportActionBar().setTitle(R.string.sales);
        Fragment fragment = SaleFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

        View hView = navigationView.getHeaderView(0);

        // The drawer header shows the stored name and username of the logged-in user.
        HashMap<String, String> user = db.getUserLoginDetails();
        TextView nav_user = (TextView)hView.findViewById(R.id.tvName);
        TextView nav_username = (TextView)hView.findViewById(R.id.tvUsername);
        nav_user.setText(user.get("name"));
        nav_username.setText(user.get("username"));

        // Integer.valueOf throws NumberFormatException on a missing or non-numeric level, so
        // onCreate cannot pass this point without a parsable level in the user row.
        setupPrevillage(Integer.valueOf(user.get("level")));

        btnEdit = (ImageView)hView.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), EditProfileActivity.class);
                startActivity(in);
            }
        });

        // Both floating buttons start hidden; onNavigationItemSelected shows fab only for tickets,
        // cashier and admin, and fabSync only for sync.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        fabSync = (FloatingActionButton) findViewById(R.id.fabSync);
        fabSync.setVisibility(View.GONE);

        // Runtime permission requests only exist from API 23; on older versions the permission is
        // granted at install time, so no request is made.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            checkStoragePermission();
        }

        // Runs before the finishing check, so the leftover country lists and sale keys are cleared
        // even when setupPrevillage has just redirected the user.
        resetData();

        // A level 6 user has been sent to ProfileActivity and this activity is finishing.
        if (isFinishing()) return;

        // The upload service and the version check start only when MyFunction reports
        // connectivity; offline, only a debug log is written and neither is retried later in this
        // activity.
        if(myFunction.checkConectivity()){
            runService();
            new checkVersion().execute("");
        } else {
            Log.d(TAG, "sync Service offline Main");
        }

        // Optional extra from the starting intent. "sync" shows SyncFragment with the sync button
        // visible, "history" shows HistoryFragment; both set idPage and call invalidateOptionsMenu
        // so the sales menu disappears.
        String menuFragment = getIntent().getStringExtra("menuFragment");
        if(menuFragment != null) {
            if (menuFragment.equals("sync")) {
                idPage = R.id.nav_sync;
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.sync_sale);
                fragment = SyncFragment.newInstance();
                navigationView.setCheckedItem(R.id.nav_sync);
                fabSync.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
            } else if (menuFragment.equals("history")) {
                idPage = R.id.nav_history;
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.history);
                fragment = HistoryFragment.newInstance();
                navigationView.setCheckedItem(R.id.nav_history);
                fabSync.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
            }
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        }
    }

    /**
     * Starts UploadSaleService with a plain intent; onCreate calls this only when connectivity is
     * reported.
     */
    private void runService() {
        Intent i = new Intent(this, UploadSaleService.class);
        startService(i);


    }

    /**
     * Hides drawer items by user level. Five items are hidden for every level first, level 5 loses
     * nine more, nav_dashboard is hidden for every level, and level 7 is moved to the commission
     * page with nearly all items hidden. Level 6 is sent to ProfileActivity in a new task.
     */
    private void setupPrevillage(Integer level) {
        Menu menu = navigationView.getMenu();

        menu.findItem(R.id.nav_scan_va).setVisible(false);
        menu.findItem(R.id.nav_sync_va).setVisible(false);
        menu.findItem(R.id.nav_report_commission).setVisible(false);
        menu.findItem(R.id.nav_commission).setVisible(false);
        menu.findItem(R.id.nav_report_scan).setVisible(false);
        // Level 6 is sent to ProfileActivity. finish() does not return early, so the menu changes
        // below still run on this closing activity; onCreate stops after resetData.
        if(level == 6){
            Intent i = new Intent(this, ProfileActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        if(level == 5){
            menu.findItem(R.id.nav_scan_qr).setVisible(false);
            menu.findItem(R.id.nav_commission).setVisible(false);
            menu.findItem(R.id.nav_dashboard).setVisible(false);
            menu.findItem(R.id.nav_tickets).setVisible(false);
            menu.findItem(R.id.nav_report_scan).setVisible(false);
            menu.findItem(R.id.nav_report_commission).setVisible(false);
            menu.findItem(R.id.nav_cashier).setVisible(false);
            menu.findItem(R.id.nav_admin).setVisible(false);
            menu.findItem(R.id.nav_company).setVisible(false);
        }

        menu.findItem(R.id.nav_dashboard).setVisible(false);

        // Level 7 replaces the sales fragment committed in onCreate with CommisionFragment and
        // sets idPage to nav_commission, so onCreateOptionsMenu returns false and no ticket menu
        // appears.
        if(level == 7){
            idPage = R.id.nav_commission;
            getSupportActionBar().setTitle(R.string.commission);
            Fragment fragment = CommisionFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

            menu.findItem(R.id.nav_sales).setVisible(false);
            menu.findItem(R.id.nav_sync).setVisible(false);
            menu.findItem(R.id.nav_history).setVisible(false);
            menu.findItem(R.id.nav_printer_setting).setVisible(false);
            menu.findItem(R.id.nav_scan_qr).setVisible(false);
            menu.findItem(R.id.nav_scan_va).setVisible(false);
            menu.findItem(R.id.nav_dashboard).setVisible(false);
            menu.findItem(R.id.nav_tickets).setVisible(false);
            menu.findItem(R.id.nav_report_sales).setVisible(false);
            menu.findItem(R.id.nav_report_ticket).setVisible(false);
            menu.findItem(R.id.nav_report_payment).setVisible(false);
            menu.findItem(R.id.nav_report_scan).setVisible(false);
            menu.findItem(R.id.nav_report_commission).setVisible(false);
            menu.findItem(R.id.nav_cashier).setVisible(false);
            menu.findItem(R.id.nav_admin).setVisible(false);
            menu.findItem(R.id.nav_company).setVisible(false);
            menu.findItem(R.id.nav_sync_va).setVisible(false);
        }
    }

    /**
     * The background step only hands a request to AppController's queue and returns; the response
     * is handled later by the listeners inside cekVersionApp, so onPostExecute has nothing to do.
     */
    private class checkVersion extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            cekVersionApp();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {}

        @Override
        protected void onProgressUpdate(Void... values) {}
    }

    /**
     * Posts to the version-check endpoint without body parameters. A sukses of "true" compares
     * data.config_value with StringObject.VERSION_APPS; a mismatch sets isAppUpToDate to false and
     * opens popupUpdateApp. A non-true sukses, malformed JSON or a network error only shows a
     * toast and leaves isAppUpToDate at its last value.
     */
    private void cekVersionApp() {
        StringRequest strReq = new StringRequest(Method.POST, urlWebservice + AppConfig.URL_CHECK_VERSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "cekVersion Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when sukses is missing, and a missing data
                    // object or config_value throws the same way; all of these land in the catch
                    // below.
                    String sukses = jObj.getString("sukses");

                    if (sukses.equals("true")) {
                        JSONObject oneObject = jObj.getJSONObject("data");
                        String code = oneObject.getString("config_value");
                        // An exact string comparison, so any difference between the server value
                        // and the app constant, in either direction, counts as out of date.
                        if (code.equals(StringObject.VERSION_APPS)) {
                            isAppUpToDate = true;
                        } else {
                            isAppUpToDate = false;
                            popupUpdateApp();
                        }
                    } else {

                        Toast.makeText(getApplicationContext(),
                                "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "cek version Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        });

        // The request is tagged "req_merchant" when queued through AppController.
        AppController.getInstance().addToRequestQueue(strReq, "req_merchant");
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its only button finishes this
     * activity, so an out-of-date result leaves the user no way to stay on this screen.
     */
    private void popupUpdateApp(){
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage("Anda belum menggunakan versi aplikasi terbaru, silahkan perbarui aplikasi untuk dapat melanjutkan.")
                .setPositiveButton(R.string.option_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Back first closes an open drawer. Otherwise two presses within 2000 ms are needed to leave:
     * a press at 0 ms sets the flag and shows a toast, a second at 1500 ms reaches
     * super.onBackPressed, but a second at 2500 ms finds the flag cleared and starts over.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Tekan sekali lagi untuk keluar aplikasi", Toast.LENGTH_SHORT).show();

            // A new Handler is created for each first press; the posted runnable only resets the
            // flag, so a press after it fires begins the two-press sequence again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Returning false leaves the activity with no options menu on every page but sales.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(idPage == R.id.nav_sales) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.ticket_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(idPage == R.id.nav_sales) {
            // The printer, setting and profile actions are only handled while the sales page is
            // shown; actionSetting opens the ticket visibility popup.
            switch (item.getItemId()) {
                case R.id.actionPrinter:
                    Intent printers = new Intent(this, PrinterSettingActivity.class);
                    startActivity(printers);
                    return true;

                case R.id.actionSetting:
                    ShowPopup();
                    return true;

                case R.id.actionProfile:
                    Intent in = new Intent(this, EditProfileActivity.class);
                    startActivity(in);
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps a drawer item to a fragment or an activity after checking the user's level, read fresh
     * from SQLite on every tap. Branches for cek tiket, scan QR, scan VA and scan history start an
     * activity in a new task and finish this one. Refused items show a toast and leave fragment
     * null, and so does the admin item for levels other than 4, without a toast.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Fragment fragment = null;
        // idPage is updated before any access check; it goes back to the shown page below when
        // the item is refused or places no fragment.
        int shownPage = idPage;
        idPage = item.getItemId();
        // Both buttons are hidden before the branches run; only the tickets, cashier and admin
        // branches show fab again, and only sync shows fabSync.
        fab.setVisibility(View.GONE);
        fabSync.setVisibility(View.GONE);

        HashMap<String, String> user = db.getUserLoginDetails();
        // Parsed again on each tap, so a level change written to SQLite while the activity is open
        // affects access checks here but not the menu items setupPrevillage already hid.
        int level = Integer.valueOf(user.get("level"));

        // Sales is open to every level but 6.
        if (idPage == R.id.nav_sales) {
            if(level != 6) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.sales);
                fragment = SaleFragment.newInstance();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_cek_tiket) {
            if (level == 6) {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            } else {
                invalidateOptionsMenu();

                Intent in = new Intent(this, ScanCekTiketActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
        }
        else if (idPage == R.id.nav_scan_qr) {
            // Scan QR is refused only for level 5; every other level, including 6, starts the
            // scanner activity.
            if (level == 5) {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            } else {
                invalidateOptionsMenu();

                Intent in = new Intent(this, ScanQRCodeTicketActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
        }
        else if (idPage == R.id.nav_scan_va) {
            invalidateOptionsMenu();

            Intent in = new Intent(this, ScanVerifikasiPembayaranVA.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
        }
        else if (idPage == R.id.nav_commission) {
            if( level != 6) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.commission);
                fragment = CommisionFragment.newInstance();
                fab.setVisibility(View.GONE);
                fabSync.setVisibility(View.GONE);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_sync_va) {
            // Starts a virtual account sync but places no fragment. The current page stays, and
            // so does idPage.
            invalidateOptionsMenu();
            syncVirtualAccount();
        }
        else if (idPage == R.id.nav_sync) {
            if( level != 6) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.sync_sale);
                fragment = SyncFragment.newInstance();
                fabSync.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_history) {
            // Removes the four saved history filter keys before HistoryFragment is created, each
            // through its own editor and commit, which writes synchronously.
            if( level != 6) {
                pref.edit().remove(SharedPreferencesManager.HISTORY_START_DATE).commit();
                pref.edit().remove(SharedPreferencesManager.HISTORY_END_DATE).commit();
                pref.edit().remove(SharedPreferencesManager.HISTORY_STATUS).commit();
                pref.edit().remove(SharedPreferencesManager.HISTORY_USER).commit();
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.history);
                fragment = HistoryFragment.newInstance();
                fabSync.setVisibility(View.GONE);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_dashboard) {
            // Dashboard is allowed only for level 4, although setupPrevillage hides this item from
            // the drawer for every level.
            if( level == 4) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.dashboard);
                fragment = DashboardFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_tickets) {
            if( level == 4) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.tickets);
                fragment = TicketFragment.newInstance();
                fab.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_report_sales) {
            // The sales, ticket, payment and print reports accept level 4 or 5 and refuse every
            // other level.
            if( level == 4 || level == 5) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.report_sales);
                fragment = SalesReportFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }

        else if (idPage == R.id.nav_report_ticket) {
            if( level == 4|| level == 5) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.report_ticket);
                fragment = TicketReportFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_report_payment) {
            if( level == 4|| level == 5) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.report_payment);
                fragment = PaymentReportFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_report_print) {
            if( level == 4|| level == 5) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.history_print);
                fragment = HistoryPrintFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }

        else if (idPage == R.id.nav_report_scan) {
            // Scan history is refused only for level 5; other levels leave this activity for
            // HistoryScanTicketActivity.
            if( level == 5) {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            } else {
                invalidateOptionsMenu();

                Intent in = new Intent(this, HistoryScanTicketActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
        }

        else if (idPage == R.id.nav_report_commission) {
            if( level == 4) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.report_commission);
                fragment = CommissionReportFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_cashier) {
            if( level == 4) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.cashier);
                fragment = KasirFragment.newInstance();
                fab.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }
        else if (idPage == R.id.nav_admin) {
            if( level == 4) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.admin);
                fragment = AdminFragment.newInstance();
                fab.setVisibility(View.VISIBLE);
            }
        }
        else if (idPage == R.id.nav_company) {
            if( level == 4) {
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(R.string.companyInfo);
                fragment = CompanyInfoFragment.newInstance();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            }
        }

        else if (idPage == R.id.nav_printer_setting) {
            // Printer setting opens on top of this activity without finishing it; fragment stays
            // null, so idPage returns to the page that was shown.
            if( level == 6) {
                Toast.makeText(getApplicationContext(),
                        "Cannot access this menu", Toast.LENGTH_LONG).show();
            } else {
                Intent printers = new Intent(this, PrinterSettingActivity.class);
                startActivity(printers);
            }

        }
        else if (idPage == R.id.nav_logout) {
            // Only opens the confirmation; fragment stays null, so idPage and the shown page are
            // unchanged until the user confirms.
            confirmLogoutDialog();
        }

        // Insert the fragment by replacing any existing fragment
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
        } else {
            idPage = shownPage;
        }

        // Close the navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Returning true tells NavigationView to show the tapped item as selected, refused items
        // included, while frame_container keeps the previous page.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the ticket visibility dialog over TicketContent.ITEMS_VISIBILITY. Save posts one
     * updateTicket request per item, passing the list size so the callbacks can tell when the last
     * response has come back, and closes this dialog at once while the progress dialog stays up.
     * With an empty list Save sends nothing, so no progress dialog or summary appears.
     */
    public void ShowPopup() {
        // Resetting here starts a new count each time the popup opens; updateTicket compares the
        // response count with the list size, so stale counts from an earlier save would break that
        // check.
        totalTiketUpdate = 0;
        totalTiketSuksesUpdate = 0;

        myDialog.setContentView(R.layout.ticket_visibility_popup);
        Button btnCancel = (Button)myDialog.findViewById(R.id.btnCancel);
        Button btnSave = (Button)myDialog.findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Ticket ticket: TicketContent.ITEMS_VISIBILITY) {
                    // Every call receives the same size. With three tickets the response counter
                    // reaches 3 on the third callback, whichever request finishes last, and only
                    // that callback closes the progress dialog.
                    updateTicket(TicketContent.ITEMS_VISIBILITY.size(), String.valueOf(ticket.id), ticket.name,
                            String.valueOf(ticket.adultPrice), String.valueOf(ticket.adultCommission),
                            String.valueOf(ticket.childPrice),
                            String.valueOf(ticket.childCommision),String.valueOf(ticket.hide),
                            ticket.labelAdult, ticket.labelChild,
                            ticket.category, ticket.packet);
                }
                myDialog.dismiss();
            }
        });

        // Runs before the adapter is built so the adapter and the Save loop both work on the list
        // as this call leaves it.
        TicketContent.addItemVisibility();
        RecyclerView rv = (RecyclerView)myDialog.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        TicketVisibilityAdapter adapter = new TicketVisibilityAdapter(TicketContent.ITEMS_VISIBILITY);
        rv.setAdapter(adapter);

        // Replaces the dialog window's default background with a transparent one, so only what the
        // popup layout draws is visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    /**
     * Sends a GET to AppConfig.URL_SYNC_BILL with the progress dialog shown. A sukses of "true"
     * shows a success toast; any other value, malformed JSON or a network error shows a failure
     * toast. Every path calls hideDialog, so the dialog never stays up after a response or error.
     */
    private void syncVirtualAccount() {

        pDialog.setMessage("Memuat");
        showDialog();

        // This URL is used as is, without the urlWebservice prefix used by the version check and
        // ticket updates.
        StringRequest strReq = new StringRequest(Method.GET, AppConfig.URL_SYNC_BILL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sycn VA respon: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");

                    hideDialog();

                    if (sukses.equals("true")) {

                        Toast.makeText(getApplicationContext(),
                                "Sinkronisasi sukses", Toast.LENGTH_LONG).show();

                    } else {
                        hideDialog();
                        Toast.makeText(getApplicationContext(),
                                "Gagal memuat data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getApplicationContext(),
                            "Terjadi kesalahan pada server Virtual Account", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Tidak dapat terhubung ke server Virtual Account", Toast.LENGTH_LONG).show();
            }
        });
        // Timeout is 90,000 ms, which is 90 s, so a stalled request reaches the error listener.
        // Max retries of 0 means a failed request is never resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "update_ticket");
    }

    /**
     * Posts one ticket's fields as form parameters to the update endpoint and feeds the shared
     * counters that ShowPopup reset. Called once per ticket in a loop; showDialog is skipped after
     * the first call because the dialog is already showing.
     */
    private void updateTicket(final int lenght, final String id, final String name,
                                final String adultPrice, final String adultComm,
                                final String childPrice, final String childComm,
                                final String status, final String label_adult,
                                final String label_child, final String category,
                                final int isPacket){

        pDialog.setMessage("Menyimpan ...");
        // totalTiketUpdate counts responses: each callback increments it and compares it with
        // lenght, so only the last response closes the dialog and shows the summary.
        showDialog();

        StringRequest strReq = new StringRequest(Method.POST, urlWebservice + AppConfig.URL_UPDATE_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Counted before parsing, so a response with malformed JSON still moves the count
                // toward lenght.
                totalTiketUpdate++;
                Log.d(TAG, "update ticket respoon: " + response.toString());
                Log.d(TAG, "Lenght: " + lenght);
                Log.d(TAG, "totalTiketUpdate: " + totalTiketUpdate);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");
                    if (sukses.equals("true")) {
                        totalTiketSuksesUpdate++;
                    } else {
                        gagalUpdateTiket = true;
                    }

                    // The summary and dialog dismissal run only when the response count equals
                    // lenght, the size of ITEMS_VISIBILITY passed in by ShowPopup.
                    if(totalTiketUpdate == lenght){
                        hideDialog();
                        Log.d(TAG, "totalTiketSuksesUpdate: " + totalTiketSuksesUpdate);
                        // All succeeded only when every response had sukses "true". Example with
                        // three tickets: two successes and one sukses "false" give 2 of 3 with the
                        // flag set, so the partial-failure toast shows; two successes and one JSON
                        // error give 2 of 3 with no flag, so no toast shows.
                        if(totalTiketSuksesUpdate == lenght){
                            Toast.makeText(getApplicationContext(), "Berhasil, silahkan refresh list tiket.", Toast.LENGTH_LONG).show();
                        } else if(gagalUpdateTiket){
                            Toast.makeText(getApplicationContext(), "Ada beberapa data tiket yang gagal disimpan", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Because the count already went up, a parse failure on the last response
                    // still closes the dialog, with the server-error toast instead of the summary.
                    if(totalTiketUpdate == lenght) {
                        hideDialog();
                        Toast.makeText(getApplicationContext(),
                                "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors count toward the total as well, so a failed request cannot leave
                // the dialog waiting. When the last callback is an error, the connection toast
                // replaces the summary; errors never set gagalUpdateTiket.
                totalTiketUpdate++;
                if(totalTiketUpdate == lenght) {
                    hideDialog();
                    Log.e(TAG, "visibility Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(),
                            "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update ticket url
                Map<String, String> params = new HashMap<String, String>();

                HashMap<String, String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");


                params.put("id_ticket", id);
                params.put("ticket_name", name);
                params.put("hide", status);

                params.put("price_adult", adultPrice);
                params.put("price_child", childPrice);
                // The commission parameters are always sent as "0"; the adultComm and childComm
                // arguments are sent under the insurance keys.
                params.put("comm_adult", "0");
                params.put("comm_child", "0");
                params.put("insurance_adult", adultComm);
                params.put("insurance_child", childComm);

                params.put("id_merchant", id_merchant);

                params.put("label_adult", label_adult);
                params.put("label_child", label_child);
                params.put("ticket_type", category);
                // The int flag is sent as its decimal string.
                params.put("is_packet", String.valueOf(isPacket));

                return params;
            }

        };

        // Same policy as the virtual account sync: a 90-second timeout (90,000 ms) and no
        // retries, so each ticket is posted at most once per save.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "update_ticket");
    }



    /**
     * Non-cancelable, so only Yes or No closes it; Yes runs logout before dismissing.
     */
    private void confirmLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage("Yakin ingin keluar?");
        builder.setPositiveButton(R.string.option_yes,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes-code
                        logout();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clears the login flag in SessionManager and the stored user row, then starts LoginActivity
     * in a new task and finishes this activity.
     */
    private void logout() {
        session.setLogin(false);
        db.deleteUserLogin();
        Intent in = new Intent(this, LoginActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }

    /**
     * The isShowing guard lets many updateTicket calls share one visible dialog without showing it
     * again.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard makes repeated calls do nothing once the dialog is closed, so several error paths
     * can all call it.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Clears both CountryContent lists and four sale-related preference keys; each removal uses
     * its own editor and commit, which writes synchronously before the next line.
     */
    private void resetData(){
        CountryContent.clearItemSingle();
        CountryContent.clearItemPacket();
        pref.edit().remove(SharedPreferencesManager.NOMOR_VA).commit();
        pref.edit().remove(SharedPreferencesManager.NAME_VA).commit();
        pref.edit().remove(SharedPreferencesManager.SALE_ID).commit();
        pref.edit().remove(SharedPreferencesManager.NOTE_TRANSACTION).commit();

    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it sends a
     * permission request and returns false; the user's answer arrives later in
     * onRequestPermissionsResult. onCreate calls it only on API 23 and above.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);

                // MY_PERMISSIONS_REQUEST_STORAGE is an app-defined constant. The callback method gets the result of the request.
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_STORAGE);

                // MY_PERMISSIONS_REQUEST_STORAGE is an app-defined constant. The callback method gets the result of the request.
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only an explicit denial of the storage request shows a toast; a grant does nothing, and an
     * empty result, which means the request was cancelled, is skipped by the length check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    // An empty result means the request was cancelled
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Izin penyimpanan internal tidak diberikan",Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }
    }
}
