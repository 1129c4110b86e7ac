/*
 * Holds one reconciliation row as public fields copied one to one from the constructor in argument
 * order.
 */
package com.zalririx.avatartiket.model;

/**
 * A cash reconciliation row for the bank (tb_cash_bpd).
 */
public class Rekonsiliasi {
    public int id;
    public String idSale;
    public String name;
    public String type;
    public String noTransaksi;
    /**
     * The total, the ticket count and the ticket date are strings as received, so any arithmetic
     * or date comparison needs parsing first.
     */
    public String grandTotal;
    public String jumlahTiket;
    public String tglTiket;
    public String keterangan;
    public int isSaleUploaded;
    public int uploaded;

    public Rekonsiliasi(int id, String idSale, String name, String type, String noTransaksi, String grandTotal,
                        String jumlahTiket, String tglTiket, String keterangan, int isSaleUploaded, int uploaded) {
        this.id = id;
        this.idSale = idSale;
        this.name = name;
        this.type = type;
        this.noTransaksi = noTransaksi;
        this.grandTotal = grandTotal;
        this.jumlahTiket = jumlahTiket;
        this.tglTiket = tglTiket;
        this.keterangan = keterangan;
        this.isSaleUploaded = isSaleUploaded;
        this.uploaded = uploaded;
    }
}
