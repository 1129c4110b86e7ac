package com.zalririx.avatartiket.adapter;

import com.zalririx.avatartiket.model.Ticket;

import java.util.List;

/**
 * The per-ticket totals of the ticket report. Its rows are the same Ticket report rows as
 * ReportTicketAdapter's (name, quantities and totals), so it shows them the same way, in
 * report_ticket_item.
 */
public class ReportTicketResumeAdapater extends ReportTicketAdapter {

    public ReportTicketResumeAdapater(List<Ticket> items) {
        super(items);
    }
}
