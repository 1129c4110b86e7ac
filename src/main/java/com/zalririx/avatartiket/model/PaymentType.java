package com.zalririx.avatartiket.model;

/**
 * A payment type of the merchant.
 */
public class PaymentType {
    public int id;
    public String name;

    public PaymentType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
