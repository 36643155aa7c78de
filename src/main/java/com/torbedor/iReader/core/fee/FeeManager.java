package com.torbedor.iReader.core.fee;

public class FeeManager {
}
