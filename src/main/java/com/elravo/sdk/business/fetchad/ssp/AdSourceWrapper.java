/*
 * Wraps either a loaded ad adapter or a configured ad network item, so callers can read a bid
 * price and a cost price from one type. Each constructor sets one of the two fields. Both price
 * methods check the adapter first, then the item, and return -1 when both are null.
 */
package com.elravo.sdk.business.fetchad.ssp;

/**
 * 广告源的统一封装
 */
public class AdSourceWrapper {

    public com.elravo.sdk.business.adn.adapter.AdAdapter adapter;

    public com.elravo.sdk.business.adn.AdnItem adnItem;

    public AdSourceWrapper(com.elravo.sdk.business.adn.adapter.AdAdapter adapter) {
        this.adapter = adapter;
    }

    public AdSourceWrapper(com.elravo.sdk.business.adn.AdnItem adnItem) {
        this.adnItem = adnItem;
    }

    public com.elravo.sdk.business.adn.adapter.AdAdapter getAdapter() {
        return adapter;
    }

    /**
     * 返回广告源的出价
     */
    public double getBidPrice() {
        if (adapter != null) {
            return adapter.getBidPrice();
        } else if (adnItem != null) {
            // 最高优先级时返回最大出价
            if (adnItem.getAdnInfo().isHighestPriority()) {
                // 2147483647 is Integer.MAX_VALUE, so a highest-priority item's bid exceeds any
                // ordinary price.
                return 2147483647;
            }
            return adnItem.getPrice();
        } else {
            return -1;
        }
    }

    /**
     * 返回广告来源的价格
     */
    public double getCostPrice() {
        if (adapter != null) {
            double price = adapter.getAdData().getPrice();
            if (price > 0) {
                return price;
            }
            // A non-positive price in the ad data falls back to the configured network price; for
            // example, 0 in the ad data with 1.5 configured gives 1.5.
            return adapter.getAdnInfo().getPrice();
        } else if (adnItem != null) {
            // Virtual and placeholder items report a fixed cost of 0.001 instead of their
            // configured price.
            if (adnItem.getAdnInfo().isVirtualAd()) {
                return 0.001;
            }
            if (adnItem.getAdnInfo().isPlaceholderAd()) {
                return 0.001;
            }
            return adnItem.getAdnInfo().getPrice();
        } else {
            return -1;
        }
    }

}
