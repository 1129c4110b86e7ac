package com.zalririx.avatartiket.model;

/**
 * A cash reconciliation row for the bank (tb_cash_bpd). Nothing reads its values, so none are kept.
 */
public class Rekonsiliasi {
    public Rekonsiliasi(int id, String idSale, String name, String type, String noTransaksi, String grandTotal,
                        String jumlahTiket, String tglTiket, String keterangan, int isSaleUploaded, int uploaded) {
    }
}
