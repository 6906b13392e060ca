// MAT stand-in: an event to measure, with its items, revenue, currency, reference id and receipt.
package com.mobileapptracker;

import java.util.List;

/**
 * Chained with-setters store an event's fields, and toString prints them all, showing unset ones
 * as null or 0.0.
 */
public class MATEvent {
    private final String mName;
    private List<MATEventItem> mItems;
    private double mRevenue;
    private String mCurrency;
    private String mRefId;
    private String mReceipt;
    private String mSignature;

    public MATEvent(String name) {
        mName = name;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        mItems = items;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        mRevenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currency) {
        mCurrency = currency;
        return this;
    }

    public MATEvent withAdvertiserRefId(String refId) {
        mRefId = refId;
        return this;
    }

    public MATEvent withReceipt(String receipt, String signature) {
        mReceipt = receipt;
        mSignature = signature;
        return this;
    }

    @Override
    public String toString() {
        return mName + " items=" + mItems + " revenue=" + mRevenue + " currency=" + mCurrency + " ref_id=" + mRefId
                + " receipt=" + mReceipt + " signature=" + mSignature;
    }
}
