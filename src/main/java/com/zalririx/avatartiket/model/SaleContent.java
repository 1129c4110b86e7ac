/*
 * Keeps one list of Sale objects for the whole process; addItem appends to it and clearItem
 * empties it for every caller at once.
 */
package com.zalririx.avatartiket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored sales waiting for upload.
 */
public class SaleContent {
    public static final List<Sale> ITEMS = new ArrayList<Sale>();

    public static void addItem(Sale item) {
        ITEMS.add(item);
    }

    public static void clearItem() {
        ITEMS.clear();
    }
}
