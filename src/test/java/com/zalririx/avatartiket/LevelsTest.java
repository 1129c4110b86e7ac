package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What MainActivity's drawer shows and allows for levels 4 (admin), 5 (cashier), 6 (scanner), 7 (commission). */
public class LevelsTest extends AppTestBase {

    private static List<String> visibleItems(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) names.add(main.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        }
        return names;
    }

    private static void assertRefused(MainActivity main, int navId) {
        Class<?> before = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass();
        open(main, navId);
        assertEquals("Cannot access this menu", ShadowToast.getTextOfLatestToast());
        assertEquals(before, main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
    }

    @Test
    public void adminSeesTheManagementItems() {
        MainActivity main = login("admin", "admin123");
        assertEquals(Arrays.asList("nav_sales", "nav_cek_tiket", "nav_scan_qr", "nav_sync", "nav_history", "nav_tickets",
                "nav_report_sales", "nav_report_ticket", "nav_report_payment", "nav_report_print", "nav_cashier",
                "nav_admin", "nav_company", "nav_printer_setting", "nav_logout"), visibleItems(main));
    }

    @Test
    public void cashierSeesSalesAndReportsAndIsRefusedTheRest() {
        MainActivity main = login("kasir", "kasir123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nav_sales", "nav_cek_tiket", "nav_sync", "nav_history", "nav_report_sales",
                "nav_report_ticket", "nav_report_payment", "nav_report_print", "nav_printer_setting", "nav_logout"),
                visibleItems(main));
        assertRefused(main, R.id.nav_tickets);
        assertRefused(main, R.id.nav_company);
        assertTrue(open(main, R.id.nav_report_sales) instanceof SalesReportFragment);
    }

    @Test
    public void scannerLandsOnProfile() {
        MainActivity main = login("scanner", "scanner123");
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("Petugas Pindai", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void commissionUserLandsOnCommission() {
        MainActivity main = login("komisi", "komisi123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CommisionFragment);
        assertEquals(Arrays.asList("nav_cek_tiket", "nav_report_print", "nav_logout"), visibleItems(main));
        assertRefused(main, R.id.nav_report_print);
    }
}
