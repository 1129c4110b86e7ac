package com.zalririx.avatartiket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The visitors' countries of the current sale: for single tickets (by gender) and for packet
 * tickets.
 */
public class CountryContent {
    public static final List<Country> ITEMS_SINGLE = new ArrayList<Country>();
    public static final List<Country> ITEMS_PACKET = new ArrayList<Country>();

    public static void addItemSingle(Country item) {
        ITEMS_SINGLE.add(item);
    }

    public static void addItemPacket(Country item) {
        ITEMS_PACKET.add(item);
    }

    public static void removeItem(Country item) {
        ITEMS_SINGLE.remove(item);
        ITEMS_PACKET.remove(item);
    }

    public static void clearItemSingle() {
        ITEMS_SINGLE.clear();
    }

    public static void clearItemPacket() {
        ITEMS_PACKET.clear();
    }

    /**
     * The visitors entered for single tickets, male and female.
     */
    public static int totalQTY() {
        int qty = 0;
        for (Country item : ITEMS_SINGLE) {
            qty += item.totalMale + item.totalFemale;
        }
        return qty;
    }

    /**
     * Whether an Indonesia entry is already among the single-ticket countries.
     */
    public static boolean Indonesia() {
        for (Country item : ITEMS_SINGLE) {
            if ("Indonesia".equalsIgnoreCase(item.name)) {
                return true;
            }
        }
        return false;
    }
}
