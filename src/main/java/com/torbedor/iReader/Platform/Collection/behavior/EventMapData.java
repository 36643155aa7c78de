package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.SimpleArrayMap;

import java.util.List;

/**
 * The fields of a page event (open, expose, click): the page, the clicked resource, the block and
 * any extra values.
 */
public class EventMapData {

    /** The business the event belongs to ("" for none). */
    public String biz_type;
    public String page_type;
    public String page_name;
    public String page_key;
    /** The id of the reporting spot ("station") on the page. */
    public String station_uid;
    public String cli_res_type;
    public String cli_res_name;
    public String cli_res_id;
    public String block_type;
    public String block_name;
    public String block_id;
    public List<ExposeBlock> blocks;
    public SimpleArrayMap<String, String> ext;
}
