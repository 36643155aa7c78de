package com.vellelor.cata.zyts.history;

public class ReadHistoryManager {
}
