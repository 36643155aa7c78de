package com.vellelor.cata.zyts.reader;

/**
 * State the reading page shares across its parts: globalCode, the code of the last red-envelope
 * result (-100 when none is pending).
 */
public class ReaderGlobalState {
    public static int globalCode = -100;
}
