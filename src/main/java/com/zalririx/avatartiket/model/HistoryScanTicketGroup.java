package com.zalririx.avatartiket.model;

/**
 * A scanned receipt: the sale, its number, the scanner's name and the scan time.
 */
public class HistoryScanTicketGroup {
    public String id_sale;
    public String no_nota;
    public String name_user;
    public String datetime;

    public HistoryScanTicketGroup(String id_sale, String no_nota, String name_user, String datetime) {
        this.id_sale = id_sale;
        this.no_nota = no_nota;
        this.name_user = name_user;
        this.datetime = datetime;
    }
}
