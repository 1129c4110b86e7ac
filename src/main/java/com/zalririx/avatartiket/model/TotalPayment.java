package com.zalririx.avatartiket.model;

/**
 * The amount paid with one payment type, for the dashboard.
 */
public class TotalPayment {
    public String name;
    public int amount;

    public TotalPayment(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }
}
