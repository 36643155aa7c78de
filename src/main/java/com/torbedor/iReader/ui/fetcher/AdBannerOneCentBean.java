/*
 * Plain holder for an ad banner's title, link URL, image and sub-instruction text, with public
 * fields and matching accessors.
 */
package com.torbedor.iReader.ui.fetcher;

/**
 * 广告
 */

public class AdBannerOneCentBean {

    public String ad;
    public String url;
    public String image;
    /**
     * Holds the text 15 until a setter or a deserializer writes another value.
     */
    public String subInstructions = "15";

    /**
     * 广告标题
     */
    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSubInstructions() {
        return subInstructions;
    }

    public void setSubInstructions(String subInstructions) {
        this.subInstructions = subInstructions;
    }
}
