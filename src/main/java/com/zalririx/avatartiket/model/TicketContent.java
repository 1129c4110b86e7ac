package com.zalririx.avatartiket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The tickets of the current sale, shared between screens. ITEMS holds the visible tickets
 * (hide == 0) with the quantities picked for this sale, so it is the cart; ALL_ITEMS holds every
 * ticket; ITEMS_VISIBILITY is the list shown by the ticket visibility popup.
 */
public class TicketContent {
    public static final List<Ticket> ITEMS = new ArrayList<Ticket>();
    public static final List<Ticket> ALL_ITEMS = new ArrayList<Ticket>();
    public static final List<Ticket> ITEMS_VISIBILITY = new ArrayList<Ticket>();

    public static void addItem(Ticket item) {
        ALL_ITEMS.add(item);
    }

    public static void addVisibleItem(Ticket item) {
        ITEMS.add(item);
    }

    /**
     * Fills ITEMS_VISIBILITY with copies of every ticket, hidden or not, so the popup's edits stay
     * off the sale's tickets until they are saved and downloaded again.
     */
    public static void addItemVisibility() {
        ITEMS_VISIBILITY.clear();
        for (Ticket t : ALL_ITEMS) ITEMS_VISIBILITY.add(new Ticket(t.id, t.name, t.desc, t.adultPrice, t.childPrice,
                t.adultCommission, t.childCommision, t.hide, t.labelAdult, t.labelChild, t.category, t.packet));
    }

    public static void clearItem() {
        ITEMS.clear();
        ALL_ITEMS.clear();
    }

    /**
     * Starts the next sale after a printed one: the visible tickets stay in ITEMS, in their order,
     * with their quantities back to zero.
     */
    public static void transferItemVisibility() {
        for (Ticket item : ITEMS) {
            item.qtyAdult = 0;
            item.qtyChild = 0;
            item.hitung();
        }
    }

    /**
     * The cart total. It is plain int arithmetic, so a total past Integer.MAX_VALUE comes out
     * negative, which callers take as over the transaction limit.
     */
    public static int hitungTotal() {
        int total = 0;
        for (Ticket item : ITEMS) {
            total += item.totalAdult + item.totalChild;
        }
        return total;
    }

    /**
     * The number of tickets in the cart, adults and children.
     */
    public static int totalQTY() {
        int qty = 0;
        for (Ticket item : ITEMS) {
            qty += item.qtyAdult + item.qtyChild;
        }
        return qty;
    }

    public static boolean isNusantara() {
        return hasCategory("nusantara");
    }

    public static boolean isMancanegara() {
        return hasCategory("mancanegara");
    }

    /**
     * Whether the cart holds at least one ticket of the category.
     */
    private static boolean hasCategory(String category) {
        for (Ticket item : ITEMS) {
            if (item.qtyAdult + item.qtyChild > 0 && category.equalsIgnoreCase(item.category)) {
                return true;
            }
        }
        return false;
    }
}
