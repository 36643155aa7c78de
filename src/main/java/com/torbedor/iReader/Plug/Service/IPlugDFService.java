package com.torbedor.iReader.Plug.Service;

/**
 * The document-feature service: how much text of a chapter (and from which end) makes up a
 * book's fingerprint pages.
 */
public interface IPlugDFService {
    /** Characters taken from each chapter. */
    int getDocStrLen();

    /** true: the characters are taken from the chapter's start; false: from its end. */
    boolean getDocDirction();
}
