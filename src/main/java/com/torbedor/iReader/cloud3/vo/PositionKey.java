package com.torbedor.iReader.cloud3.vo;

/**
 * A note's position key "prefix_position#$$position[#$$position#$$position]" taken apart
 * (AlreBexHelper.parsePositionKey): type 1 names one position, type 2 a range (first and second
 * position); type 0 when the key has another form.
 */
public class PositionKey {
    public String prefix;
    public int type;
    public String firstPosition;
    public String secondPosition;
}
