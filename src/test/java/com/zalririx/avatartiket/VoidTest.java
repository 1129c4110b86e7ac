/*
 * Tests voiding a sale from the history page. A request with a reason sends a token and marks the
 * sale 3 (void pending), and entering the token the stub server issued confirms it. The bank's
 * reversal then either ends the sale at 2 (cancelled) or rolls it back. Two tests put web-service
 * calls and bank calls on different servers, so that the bank refuses or fails. latestMessage
 * reads the message of the latest dialog, which is how each step's outcome is awaited.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.UploadSaleService;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.stub.WebServiceStub;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VoidTest extends SaleTestBase {

    @Test
    public void voidIsRequestedConfirmedByTokenAndReversedAtTheBank() {
        MainActivity main = login("kasir", "kasir123");
        sellOnline();

        View history = open(main, R.id.nav_history, HistoryFragment.class);
        voidWithToken(history);
        waitFor(() -> latestMessage().equals("Transaksi berhasil dibatalkan"));
        // A confirmed void with a successful reversal leaves the sale at 2.
        assertEquals(2, server.sales().get(0).sale_status);

        // The cancelled sale's details show the reason given.
        ((Spinner) history.findViewById(R.id.spinnerStatus)).setSelection(3);
        // Idling the main looper lets the spinner's selection listener run before Go is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.btnGo).performClick();
        RecyclerView list = history.findViewById(R.id.list);
        // Position 3 of the status filter lists cancelled sales, shown as "Dibatalkan".
        waitFor(() -> HistoryTest.text(row(list, 0), R.id.tvStatus).equals("Dibatalkan"));
        row(list, 0).findViewById(R.id.btnDetail).performClick();
        HistoryDetailsActivity details = next(main, HistoryDetailsActivity.class);
        TextView note = details.findViewById(R.id.tv_note);
        // The details show the reason typed when the void was requested.
        waitFor(() -> note.getText().toString().equals("Salah input"));
    }

    @Test
    public void voidTheBankRefusesIsRolledBack() throws IOException {
        // The web service runs apart from the bank, which has no record of this sale.
        WebServiceStub bank = server;
        // Port 0 takes any free port. The first stub is kept as the bank, which never saw this
        // sale.
        server = WebServiceStub.start(0);
        // commit writes synchronously, so the login below already uses the new web-service
        // address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WebserviceManager.PREF_KEY_URL_WEBSERVICE, "http://127.0.0.1:" + server.port() + "/api/").commit();
        try {
            MainActivity main = login("kasir", "kasir123");
            sellOnline();

            voidWithToken(open(main, R.id.nav_history, HistoryFragment.class));
            waitFor(() -> latestMessage().startsWith("Gagal melakukan reversal"));
            // When the bank refuses, the sale goes from the pending 3 back to 1.
            assertEquals(1, server.sales().get(0).sale_status);
        } finally {
            bank.stop();
        }
    }

    @Test
    public void afterAVoidRequestTheRowBelowVoidsItsOwnSale() {
        MainActivity main = login("kasir", "kasir123");
        storeSale();
        storeSale();
        // Both stored sales are uploaded in one pass, so the history below has two rows.
        Robolectric.buildService(UploadSaleService.class).create().startCommand(0, 1);
        waitFor(() -> server.sales().size() == 2);

        RecyclerView list = open(main, R.id.nav_history, HistoryFragment.class).findViewById(R.id.list);
        row(list, 1);
        String second = HistoryTest.text(row(list, 1), R.id.tvId);
        // After the first row's request it leaves the list, and the former second row moves up to
        // position 0.
        requestVoid(row(list, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(second, HistoryTest.text(row(list, 0), R.id.tvId));
        requestVoid(row(list, 0));
        // Both sales reached the pending status, so the second request voided its own sale, not
        // the first one again.
        assertEquals(3, server.sales().get(0).sale_status);
        assertEquals(3, server.sales().get(1).sale_status);
    }

    @Test
    public void aFailedRollbackStillTellsTheVoidFailed() throws IOException {
        // The bank answers that it can't be reached, and by then the web service is gone too.
        server.stop();
        WebServiceStub web = WebServiceStub.start(0);
        server = web;
        HttpServer bank = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(System.getProperty("avatartiket.port"))), 0);
        bank.createContext("/", ex -> {
            // On a reversal call the web stub is stopped first, so the following rollback cannot
            // reach it. The reply then reports that the bank could not be reached.
            boolean reversal = ex.getRequestURI().getPath().equals("/bpd/void_tagihan");
            if (reversal) web.stop();
            byte[] body = (reversal ? "{\"sukses_konek\":false}" : "{\"sukses\":false}").getBytes(StandardCharsets.UTF_8);
            // The body length is sent as the fixed content length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bank.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WebserviceManager.PREF_KEY_URL_WEBSERVICE, "http://127.0.0.1:" + web.port() + "/api/").commit();
        try {
            MainActivity main = login("kasir", "kasir123");
            sellOnline();

            voidWithToken(open(main, R.id.nav_history, HistoryFragment.class));
            waitFor(() -> latestMessage().startsWith("Gagal melakukan reversal"));
            // The rollback could not reach the stopped web stub, so the sale stays pending at 3
            // while the message still reports the failed reversal.
            assertEquals(3, web.sales().get(0).sale_status);
        } finally {
            bank.stop(0);
        }
    }

    /** Asks to void the sale of this history row, with a reason. */
    private void requestVoid(View row) {
        row.findViewById(R.id.btnVoid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_note_void)).setText("Salah input");
        dialog.findViewById(R.id.btnVoid).performClick();
        waitFor(() -> latestMessage().startsWith("Token pembatalan berhasil dikirim"));
        // The token-sent message is closed before the next row's request.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Requests the void of the first sale with a reason, then enters the token the admin got. */
    private void voidWithToken(View history) {
        View row = row(history.findViewById(R.id.list), 0);
        row.findViewById(R.id.btnVoid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_note_void)).setText("Salah input");
        dialog.findViewById(R.id.btnVoid).performClick();
        waitFor(() -> latestMessage().startsWith("Token pembatalan berhasil dikirim"));
        // The id is read now so the matching token can be fetched from the stub after the list is
        // reloaded.
        int idSales = server.sales().get(0).id_sales;
        assertEquals(3, server.sales().get(0).sale_status);

        ((Spinner) history.findViewById(R.id.spinnerStatus)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.btnGo).performClick();
        row = row(history.findViewById(R.id.list), 0);
        assertEquals("Proses pembatalan", HistoryTest.text(row, R.id.tvStatus));
        row.findViewById(R.id.btnToken).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_token_void)).setText(server.tokenFor(idSales));
        dialog.findViewById(R.id.btnVoid).performClick();
    }

    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // An empty string when there is no dialog or no message view keeps the callers' equals and
        // startsWith from meeting null.
        return message == null ? "" : message.getText().toString();
    }
}
