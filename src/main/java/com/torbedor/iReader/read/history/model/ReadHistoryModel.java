package com.torbedor.iReader.read.history.model;

public class ReadHistoryModel {
}
