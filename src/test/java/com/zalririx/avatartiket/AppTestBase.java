package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalririx.avatartiket.stub.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh web-service stand-in on this machine's loopback. The port is
 * chosen once per JVM and handed to the app through the avatartiket.port setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        if (System.getProperty("avatartiket.port") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("avatartiket.port", String.valueOf(socket.getLocalPort()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected WebServiceStub server;

    @Before
    public void startServer() throws IOException {
        server = WebServiceStub.start(Integer.parseInt(System.getProperty("avatartiket.port")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while Volley and AsyncTasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the activity to start another one and starts it the way the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] intent = new Intent[1];
        // Skips intents with no component, such as MainActivity's storage permission request.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        if (!intent[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent[0].getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent[0]);
        return controller.setup().get();
    }

    /** Logs in through LoginActivity and returns the MainActivity it opens. */
    public static MainActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, MainActivity.class);
    }

    /**
     * Uploads a paid sale of one ticket line now, as PaymentActivity posts it to sale/upload
     * (ticket prices and commissions from the stand-in's seed), and returns its total.
     */
    protected int uploadSale(int idUser, int idOffline, int idTicket, int adult, int child, int idPayment, int paid) {
        com.zalririx.avatartiket.stub.StubData.Ticket t = server.tickets().get(idTicket - 1);
        int total = adult * t.price_adult + child * t.price_child;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        post("sale/upload", "sales[id_user]", idUser, "sales[total_pay]", paid, "sales[price_total]", total,
                "sales[sale_datetime]", now, "sales[pay_datetime]", now, "sales[id_client]", 1,
                "sales[id_offline]", idOffline, "sales[id_merchant]", 1, "sales[sale_status]", 1,
                "detail[0][id_ticket]", idTicket, "detail[0][adult]", adult, "detail[0][child]", child,
                "detail[0][price_adult]", t.price_adult, "detail[0][price_child]", t.price_child,
                "detail[0][comm_adult]", 0, "detail[0][comm_child]", 0,
                "detail[0][insurance_adult]", t.insurance_adult, "detail[0][insurance_child]", t.insurance_child,
                "payment[0][id_payment]", idPayment, "payment[0][value]", paid);
        return total;
    }

    /** Posts form fields (key, value, ...) to the stand-in's /api/path, as the app's Volley requests do. */
    protected void post(String path, Object... keyValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode((String) keyValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) fail(path + ": " + c.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks a drawer item and returns the view of the fragment it opens. */
    public static View open(MainActivity main, int navId, Class<? extends Fragment> expected) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(expected, shown.getClass());
        return shown.getView();
    }

    /** The text of a view in a RecyclerView row, after a layout pass. */
    public static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the view of row `position` (waits until the list has it). */
    public static View row(RecyclerView list, int position) {
        final RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 10000);
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0].itemView;
    }
}
