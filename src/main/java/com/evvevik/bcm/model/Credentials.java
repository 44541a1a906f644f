/*
 * Mutable username and password pair, both null until set; the setters accept any value, including
 * null or empty.
 */
package com.evvevik.bcm.model;

public class Credentials {


    private String username = null;
    private String password = null;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username1) {
        this.username = username1;
    }

    public String getPassword() {
        return this.password;
    }


    public void setPassword(String password1) {
        this.password = password1;
    }


}
