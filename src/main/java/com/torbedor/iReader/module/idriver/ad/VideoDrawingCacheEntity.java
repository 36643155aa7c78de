package com.torbedor.iReader.module.idriver.ad;

/**
 * A still of an ad position's video (its drawing cache), which a page can show in place of the
 * playing video.
 */
public class VideoDrawingCacheEntity {
}
