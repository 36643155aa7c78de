package com.torbedor.iReader.app.identity.oaid.utils;

/** Told the OAID that a device's own service gave (and which service), or why none was had. */
public interface IGetter {
    void onOAIDGetComplete(String source, String oaid);

    void onOAIDGetError(Exception error);
}
