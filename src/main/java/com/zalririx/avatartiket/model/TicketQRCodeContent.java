package com.zalririx.avatartiket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The QR tickets the server returned for the current sale.
 */
public class TicketQRCodeContent {
    public static final List<TicketQRCode> ITEMS = new ArrayList<TicketQRCode>();

    public static void addItem(TicketQRCode item) {
        ITEMS.add(item);
    }
}
