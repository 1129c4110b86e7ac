package com.zalririx.avatartiket.model;

/**
 * A payment of a sale (id, name, amount paid, price) or a payment report row (date, name, amount,
 * price, change, cashier).
 */
public class Payment {
    public String id;
    public String name;
    public int amount;
    public int price;
    public int change;
    public String date;
    public String username;

    public Payment(String id, String name, int amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public Payment(String id, String name, int amount, int price) {
        this(id, name, amount);
        this.price = price;
    }

    public Payment(String date, String name, int amount, int price, int change) {
        this.date = date;
        this.name = name;
        this.amount = amount;
        this.price = price;
        this.change = change;
    }

    public Payment(String date, String name, int amount, int price, int change, String username) {
        this(date, name, amount, price, change);
        this.username = username;
    }
}
