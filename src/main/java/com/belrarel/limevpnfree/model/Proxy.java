package com.belrarel.limevpnfree.model;

/**
 * The SOCKS proxy of one server as the proxy API returns it; the id is the server's id.
 */
public class Proxy {
    /**
     * Filled by Gson through the fields; there are no setters, and fields absent from the JSON
     * stay 0 or null.
     */
    private int id;
    private String address;
    private int port;
    private String username;
    private String password;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
