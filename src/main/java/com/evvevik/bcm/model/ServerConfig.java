/*
 * Holds a host and a port as strings, both null until set; the port stays text and is never parsed
 * here.
 */
package com.evvevik.bcm.model;

public class ServerConfig {


    private String host = null;
    private String port = null;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }


}
