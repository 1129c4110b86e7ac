/*
 * Holds one sales history row as public fields set from the constructor, with money as ints and
 * the print status as a string.
 */
package com.zalririx.avatartiket.model;

/**
 * A row of the sales history. saleStatus: 0 unpaid, 1 paid, 2 cancelled, 3 being cancelled.
 */
public class History {
    public int id;
    public String nomorTransaksi;
    public String date;
    public String name;
    /**
     * Amounts are whole ints, so fractions of a currency unit cannot be held.
     */
    public int grandTotal;
    public int totalPayment;
    public int tiketTaken;
    /**
     * Nothing here limits the value to the four codes listed above.
     */
    public int saleStatus;
    public int idPayment;
    public String namePayment;
    public String statusPrint;

    public History(int id, String nomorTransaksi, String date, String idUser, String name, int grandTotal,
                   int totalPayment, int tiketTaken, int saleStatus, int idPayment, String namePayment,
                   String note, String statusPrint) {
        this.id = id;
        this.nomorTransaksi = nomorTransaksi;
        this.date = date;
        this.name = name;
        this.grandTotal = grandTotal;
        this.totalPayment = totalPayment;
        this.tiketTaken = tiketTaken;
        this.saleStatus = saleStatus;
        this.idPayment = idPayment;
        this.namePayment = namePayment;
        this.statusPrint = statusPrint;
    }
}
