package com.zalririx.avatartiket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The payments of the current sale, shared between screens.
 */
public class PaymentContent {
    public static final List<Payment> ITEMS = new ArrayList<Payment>();

    public static void addItem(Payment item) {
        ITEMS.add(item);
    }

    public static void clearItem() {
        ITEMS.clear();
    }

    /**
     * The sum of the amounts paid.
     */
    public static int hitungTotal() {
        int total = 0;
        for (Payment item : ITEMS) {
            total += item.amount;
        }
        return total;
    }

    /**
     * The change: the amounts paid less the cart total.
     */
    public static int hitungChange() {
        return hitungTotal() - TicketContent.hitungTotal();
    }
}
