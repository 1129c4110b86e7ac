package com.zalririx.avatartiket.model;

/**
 * A country, or the visitors of a sale from it. A packet entry keeps its head count in totalMale.
 */
public class Country {
    public String id;
    public String code;
    public String name;
    public int totalMale;
    public int totalFemale;

    public Country(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public Country(String id, String code, String name, int qtyPacket) {
        this(id, code, name);
        this.totalMale = qtyPacket;
    }

    public Country(String id, String code, String name, int totalMale, int totalFemale) {
        this(id, code, name);
        this.totalMale = totalMale;
        this.totalFemale = totalFemale;
    }
}
