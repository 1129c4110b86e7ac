/*
 * Logs in at each user level and compares the drawer's visible items with the expected list, by
 * resource name and in menu order. It also taps items the level may not use and checks for the
 * refusal toast. The scanner level gets no drawer check: it is sent to ProfileActivity while
 * MainActivity finishes without starting a service.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What MainActivity's drawer shows and allows for levels 4 (admin), 5 (cashier), 6 (scanner), 7 (commission). */
public class LevelsTest extends AppTestBase {

    /**
     * Walks the menu in its declared order and keeps only the visible items. Each id becomes its
     * resource entry name, so a mismatch shows readable names such as nav_sales.
     */
    private static List<String> visibleItems(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) names.add(main.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        }
        return names;
    }

    /** The item shows the refusal toast and leaves the page as it was. */
    private static void assertRefused(MainActivity main, int navId, Class<? extends Fragment> page) {
        // page is the fragment shown before the tap, which is the one that should still be shown
        // afterwards.
        open(main, navId, page);
        assertEquals("Cannot access this menu", ShadowToast.getTextOfLatestToast());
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
        // Runs the main looper's queued work, so drawer and page changes posted after login are
        // done before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nav_sales", "nav_cek_tiket", "nav_sync", "nav_history", "nav_report_sales",
                "nav_report_ticket", "nav_report_payment", "nav_report_print", "nav_printer_setting", "nav_logout"),
                visibleItems(main));
        // Both refusals expect SaleFragment to stay, since it is the page the cashier sees after
        // login.
        assertRefused(main, R.id.nav_tickets, SaleFragment.class);
        assertRefused(main, R.id.nav_company, SaleFragment.class);
        // An allowed item, for contrast: the sales report does open.
        open(main, R.id.nav_report_sales, SalesReportFragment.class);
    }

    @Test
    public void scannerLandsOnProfile() {
        MainActivity main = login("scanner", "scanner123");
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals("Petugas Pindai", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void commissionUserLandsOnCommission() {
        MainActivity main = login("komisi", "komisi123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CommisionFragment);
        assertEquals(Arrays.asList("nav_cek_tiket", "nav_report_print", "nav_logout"), visibleItems(main));
        // nav_report_print appears in the visible list above yet is still refused, so visibility
        // and access are checked separately.
        assertRefused(main, R.id.nav_report_print, CommisionFragment.class);
    }
}
