package com.torbedor.iReader.module.proxy;

/**
 * The common-services module; not installed here, so requests get the "not installed" reply.
 */
public class CommonProxy extends Proxy {

    public static final String MODULE_ID = "pluginwebdiff_djcommon";

    @Override
    public String getModuleId() {
        return MODULE_ID;
    }
}
