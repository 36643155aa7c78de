package com.torbedor.widge.widget;

public class WidgetUtil {
}
