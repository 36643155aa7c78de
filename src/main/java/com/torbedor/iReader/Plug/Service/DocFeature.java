package com.torbedor.iReader.Plug.Service;

/**
 * The document-feature service: the first 200 characters of a chapter.
 */
public class DocFeature implements IPlugDFService {
    private static final int DOC_STR_LEN = 200;

    @Override
    public int getDocStrLen() {
        return DOC_STR_LEN;
    }

    @Override
    public boolean getDocDirction() {
        return true;
    }
}
