/*
 * One activity log row held in public fields set by the constructor. The timestamp and every name
 * are kept as strings, unparsed.
 */
package com.zalririx.avatartiket.model;

/**
 * A row of the activity log kept for upload.
 */
public class Log {
    public int id;
    public String datetime;
    public String activity;
    public String user;
    public String merchant;
    public String client;

    public Log(int id, String datetime, String activity, String user, String merchant, String client, int uploaded) {
        this.id = id;
        this.datetime = datetime;
        this.activity = activity;
        this.user = user;
        this.merchant = merchant;
        this.client = client;
    }
}
