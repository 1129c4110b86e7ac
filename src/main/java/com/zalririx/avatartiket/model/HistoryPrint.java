package com.zalririx.avatartiket.model;

/**
 * A print of a receipt. type "0" is the receipt only, otherwise the receipt and its tickets.
 */
public class HistoryPrint {
    public int id;
    public String id_sale;
    public String id_user;
    public String datetime;
    public String type;

    public HistoryPrint(int id, String id_sale, String id_user, String datetime, String type, int isSaleUploaded,
                        int isUploaded) {
        this.id = id;
        this.id_sale = id_sale;
        this.id_user = id_user;
        this.datetime = datetime;
        this.type = type;
    }
}
