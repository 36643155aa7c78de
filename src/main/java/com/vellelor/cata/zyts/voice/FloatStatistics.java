package com.vellelor.cata.zyts.voice;

public class FloatStatistics {
}
