package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Where an order (a book read or bought) came from: the extras that carry the launch link's
 * source, trace id and page id into the reader.
 */
public class OrderExt {
    public static final String INTENT_EXTRA_FROM = "order_ext_from";
    public static final String INTENT_EXTRA_TRACE = "order_ext_trace";
    public static final String INTENT_EXTRA_PAGE = "order_ext_page";
}
