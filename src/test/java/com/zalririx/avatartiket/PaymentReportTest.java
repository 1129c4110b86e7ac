/*
 * Checks the payment report after sales are uploaded: its totals, its per-payment rows, and that
 * Go loads the date range shown after switching presets. It also checks that leaving a report
 * whose request later fails closes its dialogs. The static helpers are shared with other report
 * tests. silentServer points the app's web-service URL at a local socket that never answers, and
 * pickRangeThenTodayThenRange drives the date spinner and the pickers.
 */
package com.zalririx.avatartiket;

import static com.zalririx.avatartiket.SalesReportTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zalririx.avatartiket.helper.WebserviceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;

public class PaymentReportTest extends AppTestBase {

    @Test
    public void showsTodaysTotalsPerPaymentWithChange() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        uploadSale(2, 2, 2, 1, 1, 2, 80000);

        View report = open(main, R.id.nav_report_payment, PaymentReportFragment.class);
        RecyclerView perPayment = report.findViewById(R.id.listResume);
        waitFor(() -> perPayment.getAdapter() != null);
        // The totals hold together: 145,000 in prices plus 5,000 in change gives the 150,000 paid.
        assertEquals("Rp. 150,000", text(report, R.id.tvTotalPayment));
        assertEquals("Rp. 145,000", text(report, R.id.tvTotalPrice));
        assertEquals("Rp. 5,000", text(report, R.id.tvTotalChange));

        // EDC's 80,000 and Tunai's 65,000 make the 145,000 price total. Tunai's 5,000 change is
        // the whole change, so 70,000 was paid in cash.
        assertEquals(2, perPayment.getAdapter().getItemCount());
        assertEquals("EDC", rowText(perPayment, 0, R.id.tvPaymentName));
        assertEquals("Rp. 80,000", rowText(perPayment, 0, R.id.tvTotalPrice));
        assertEquals("Tunai", rowText(perPayment, 1, R.id.tvPaymentName));
        assertEquals("Rp. 65,000", rowText(perPayment, 1, R.id.tvTotalPrice));
        assertEquals("Rp. 5,000", rowText(perPayment, 1, R.id.tvTotalChange));
    }

    @Test
    public void goLoadsTheRangeShownAfterAPresetInBetween() {
        MainActivity main = login("admin", "admin123");
        uploadSale(3, 1, 1, 2, 1, 1, 70000);
        View report = open(main, R.id.nav_report_payment, PaymentReportFragment.class);
        waitFor(() -> text(report, R.id.tvTotalPayment).equals("Rp. 70,000"));

        pickRangeThenTodayThenRange(main, 4);
        // Today's sale falls outside a 2020 range, so the payment total drops to Rp. 0 once the
        // range is loaded.
        waitFor(() -> text(report, R.id.tvTgl).equals("2020-01-01 - 2020-01-02"));
        assertEquals("Rp. 0", text(report, R.id.tvTotalPayment));
    }

    @Test
    public void leavingBeforeTheReportFailsDoesNotCrash() throws IOException {
        leaveBeforeTheReportFails(R.id.nav_report_payment, PaymentReportFragment.class);
    }

    /** As the admin: opens the report, leaves it for the sales page, then lets its request fail. */
    static void leaveBeforeTheReportFails(int navId, Class<? extends Fragment> report) throws IOException {
        MainActivity main = login("admin", "admin123");
        // Closing the socket at the end of the try block, after the page has been left, is what
        // makes the pending request fail.
        try (ServerSocket silent = silentServer()) {
            open(main, navId, report);
            open(main, R.id.nav_sales, SaleFragment.class);
        }
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * Points the pages opened next at a server that takes requests and never answers; closing it
     * makes them fail.
     */
    static ServerSocket silentServer() throws IOException {
        // Port 0 lets the system pick a free port. Nothing ever calls accept, so connections wait
        // without a reply.
        ServerSocket silent = new ServerSocket(0);
        // commit writes the preference at once, so a page opened right afterwards reads the new
        // URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WebserviceManager.PREF_KEY_URL_WEBSERVICE, "http://127.0.0.1:" + silent.getLocalPort() + "/api/").commit();
        return silent;
    }

    /**
     * On the shown report: picks the range 2020-01-01 to 2020-01-02 (spinner position `range`),
     * switches to today and back to the range, then presses Go.
     */
    static void pickRangeThenTodayThenRange(MainActivity main, int range) {
        Fragment report = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View view = report.getView();
        Spinner dates = view.findViewById(R.id.spinnerDate);
        dates.setSelection(range);
        // Each selection is followed by idling the main looper, so the spinner's posted selection
        // callback runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.startDate).performClick();
        ((DatePickerDialog.OnDateSetListener) report).onDateSet(null, 2020, 0, 1);
        view.findViewById(R.id.endDate).performClick();
        ((DatePickerDialog.OnDateSetListener) report).onDateSet(null, 2020, 0, 2);
        // Position 0 is the today preset.
        dates.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        dates.setSelection(range);
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.btnGo).performClick();
    }
}
