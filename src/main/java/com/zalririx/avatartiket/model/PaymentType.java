package com.zalririx.avatartiket.model;

/**
 * A payment type of the merchant. Nothing reads its values, so none are kept.
 */
public class PaymentType {
    public PaymentType(int id, String name) {
    }
}
