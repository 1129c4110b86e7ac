package com.zalririx.avatartiket.model;

/**
 * A ticket type with its prices and labels, or one sold line or report row of it. The commission
 * fields hold the insurance amounts.
 */
public class Ticket {
    public int id;
    public String name;
    public String desc;
    public int adultPrice;
    public int childPrice;
    public int adultCommission;
    public int childCommision;
    public int hide;
    public String labelAdult;
    public String labelChild;
    public String category;
    public int packet;
    public int qtyAdult;
    public int qtyChild;
    public int totalAdult;
    public int totalChild;
    public int total;

    /**
     * A row of the ticket table.
     */
    public Ticket(int id, String name, String desc, int adultPrice, int childPrice, int adultCommission,
                  int childCommision, int hide, String labelAdult, String labelChild, String category, int packet) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.adultPrice = adultPrice;
        this.childPrice = childPrice;
        this.adultCommission = adultCommission;
        this.childCommision = childCommision;
        this.hide = hide;
        this.labelAdult = labelAdult;
        this.labelChild = labelChild;
        this.category = category;
        this.packet = packet;
    }

    /**
     * A sold line: unit prices, quantities and subtotals.
     */
    public Ticket(int id, String name, int adultPrice, int childPrice, int qtyAdult, int qtyChild, int totalAdult,
                  int totalChild, int adultCommission, int childCommision, String labelAdult, String labelChild) {
        this.id = id;
        this.name = name;
        this.adultPrice = adultPrice;
        this.childPrice = childPrice;
        this.qtyAdult = qtyAdult;
        this.qtyChild = qtyChild;
        this.totalAdult = totalAdult;
        this.totalChild = totalChild;
        this.total = totalAdult + totalChild;
        this.adultCommission = adultCommission;
        this.childCommision = childCommision;
        this.labelAdult = labelAdult;
        this.labelChild = labelChild;
    }

    /**
     * A sold line with its category ("nusantara" or "mancanegara").
     */
    public Ticket(int id, String name, int adultPrice, int childPrice, int qtyAdult, int qtyChild, int totalAdult,
                  int totalChild, int adultCommission, int childCommision, String labelAdult, String labelChild,
                  String category) {
        this(id, name, adultPrice, childPrice, qtyAdult, qtyChild, totalAdult, totalChild, adultCommission,
                childCommision, labelAdult, labelChild);
        this.category = category;
    }

    /**
     * A report row: quantities and totals only.
     */
    public Ticket(String name, int qtyAdult, int qtyChild, int totalAdult, int totalChild, int total,
                  String labelAdult, String labelChild) {
        this.name = name;
        this.qtyAdult = qtyAdult;
        this.qtyChild = qtyChild;
        this.totalAdult = totalAdult;
        this.totalChild = totalChild;
        this.total = total;
        this.labelAdult = labelAdult;
        this.labelChild = labelChild;
    }

    /**
     * Recomputes the subtotals from the unit prices and quantities.
     */
    public void hitung() {
        totalAdult = adultPrice * qtyAdult;
        totalChild = childPrice * qtyChild;
        total = totalAdult + totalChild;
    }
}
