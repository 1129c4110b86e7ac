package com.zalririx.avatartiket.model;

/**
 * One sold ticket with its QR code text (ticket_address on the server).
 */
public class TicketQRCode {
    public int id_ticket;
    public String name;
    public String ticket_code;
    public String type;

    public TicketQRCode(int idSales, int id_ticket, String name, String ticket_code, String type, int status) {
        this.id_ticket = id_ticket;
        this.name = name;
        this.ticket_code = ticket_code;
        this.type = type;
    }
}
