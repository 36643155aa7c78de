package com.torbedor.iReader.networkDiagnose.item;

/**
 * The DNS server the device uses, and how long finding it took (ms).
 */
public class DNSServerResult {

    private long time;
    private String dnsServer;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }
}
