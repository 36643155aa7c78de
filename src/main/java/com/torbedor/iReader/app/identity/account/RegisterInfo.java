/*
 * Holds the fields that fastjson parses from the response body in ZYLoginRegister. AccountRegister
 * reads user_id and zyeid from it and records the toJson() output as the i_resp breadcrumb.
 */
package com.torbedor.iReader.app.identity.account;

import com.alibaba.fastjson.JSON;

public class RegisterInfo {
    public String accessToken;
    public String name;
    public int sex;
    public int status;
    public String user_id;
    public String zyeid;

    public String toJson() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", status=" + status +
                ", user_id='" + user_id + '\'' +
                ", zyeid='" + zyeid + '\'' +
                '}';
    }
}
