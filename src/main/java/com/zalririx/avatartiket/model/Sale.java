/*
 * Holds one locally stored sale's header as public fields set by the constructor: its id, date,
 * cashier name and id, grand total and the amount paid.
 */
package com.zalririx.avatartiket.model;

/**
 * A sale stored on the device and not yet uploaded.
 */
public class Sale {
    public int id;
    public String date;
    public String cashier;
    public int grandTotal;
    public int totalPayment;
    public int idCashier;

    public Sale(int id, String date, String cashier, int grandTotal, int totalPayment, int idCashier, int process) {
        this.id = id;
        this.date = date;
        this.cashier = cashier;
        this.grandTotal = grandTotal;
        this.totalPayment = totalPayment;
        this.idCashier = idCashier;
    }
}
