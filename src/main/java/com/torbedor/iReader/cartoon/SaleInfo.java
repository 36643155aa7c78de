package com.torbedor.iReader.cartoon;

/**
 * What the pay prompt of a cartoon chapter shows: the chapter, its title, its price (in 阅点) and
 * how it is sold (10: the whole book; any other type: the chapter alone).
 */
public class SaleInfo {
    public int bookId;
    public int chapterId;
    public String title;
    public double price;
    public int type;
}
