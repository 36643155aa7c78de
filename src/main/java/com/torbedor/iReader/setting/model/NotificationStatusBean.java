package com.torbedor.iReader.setting.model;

/**
 * One notification switch as the server keeps it: its type ("all", "system", "interaction", ...)
 * and status (1 on, 0 off). fastjson writes it with these field names.
 */
public class NotificationStatusBean {
    public String type;
    public int status;

    public NotificationStatusBean() {
    }

    public NotificationStatusBean(String type, int status) {
        this.type = type;
        this.status = status;
    }
}
