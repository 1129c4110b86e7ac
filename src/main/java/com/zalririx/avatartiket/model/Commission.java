/*
 * Plain data holder filled by one of two constructors, each of which sets only its own group of
 * fields and leaves the other group at 0 or null. The period form fills the camel-case totals, the
 * per-sale form fills the snake_case ones, and total_transaksi is set by both.
 */
package com.zalririx.avatartiket.model;

/**
 * Commission totals for a period (first constructor) or the commission of one sale (second).
 */
public class Commission {
    public int total_commAdult;
    public int total_commChild;
    public int totalCommission;
    public int total_transaksi;
    public int id_sale;
    public int id_merchant;
    public String sale_date;
    /**
     * These are the per-sale counterparts of the fields above, set only by the second constructor.
     */
    public int total_comm_adult;
    public int total_comm_child;
    public int total_commission;

    public Commission(int total_commAdult, int total_commChild, int totalCommission, int total_transaksi) {
        this.total_commAdult = total_commAdult;
        this.total_commChild = total_commChild;
        this.totalCommission = totalCommission;
        this.total_transaksi = total_transaksi;
    }

    public Commission(int id_sale, int id_merchant, String sale_date, int total_comm_adult, int total_comm_child,
                      int total_commission, int total_transaksi) {
        this.id_sale = id_sale;
        this.id_merchant = id_merchant;
        this.sale_date = sale_date;
        this.total_comm_adult = total_comm_adult;
        this.total_comm_child = total_comm_child;
        this.total_commission = total_commission;
        this.total_transaksi = total_transaksi;
    }
}
