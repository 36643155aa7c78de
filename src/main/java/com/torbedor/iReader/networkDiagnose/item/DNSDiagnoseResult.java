package com.torbedor.iReader.networkDiagnose.item;

/**
 * A host name's resolved address, and how long the lookup took (ms).
 */
public class DNSDiagnoseResult {

    private long time;
    private String address;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
