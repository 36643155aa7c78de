package com.torbedor.iReader.read.util;

public class ReaderUtils {
}
