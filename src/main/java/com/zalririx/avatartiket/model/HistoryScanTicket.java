package com.zalririx.avatartiket.model;

/**
 * A scanned ticket: its receipt, the scanner's name, the scan time and the ticket's name and type.
 */
public class HistoryScanTicket {
    public String no_nota;
    public String name_user;
    public String datetime;
    public String ticketName;

    public HistoryScanTicket(String id_sale, String no_nota, String name_user, String datetime, String ticketName) {
        this.no_nota = no_nota;
        this.name_user = name_user;
        this.datetime = datetime;
        this.ticketName = ticketName;
    }
}
