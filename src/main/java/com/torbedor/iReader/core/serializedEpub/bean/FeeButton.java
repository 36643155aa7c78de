package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A button of a chapter's pay page (or its ad and recharge entries): its text, a line under it,
 * the kind of action and the address it opens, and whether it is the highlighted one.
 */
public class FeeButton {
    public String mName;
    public String mDesc;
    public String mType;
    public String mUrl;
    public boolean isLight;
}
