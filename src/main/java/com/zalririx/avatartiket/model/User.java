/*
 * Carries one user's account as public fields, each copied unchanged from the constructor's
 * arguments. The level number selects the role listed in the class comment.
 */
package com.zalririx.avatartiket.model;

/**
 * A user of the merchant. Levels: 4 admin, 5 cashier, 6 ticket scanner, 7 commission.
 */
public class User {
    public int id;
    public String username;
    public String password;
    public String name;
    public String email;
    public String phone;
    public int level;

    public User(int id, String username, String password, String name, String email, String phone, int level) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.level = level;
    }
}
