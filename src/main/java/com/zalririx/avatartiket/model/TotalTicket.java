package com.zalririx.avatartiket.model;

/**
 * The number of tickets sold of one kind (adult or child), for the dashboard.
 */
public class TotalTicket {
    public String name;
    public int amount;

    public TotalTicket(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }
}
