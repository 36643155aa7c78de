package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * One block of a page that an exposure or click event names.
 */
public class ExposeBlock {

    public String id;
    public String name;
    public String type;
    public String pos;
}
