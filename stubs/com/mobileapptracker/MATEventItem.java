// MAT stand-in: one item of an event.
package com.mobileapptracker;

/**
 * Chained with-setters store one item's fields, and toString prints them.
 */
public class MATEventItem {
    private final String mName;
    private int mQuantity;
    private double mUnitPrice;
    private double mRevenue;

    public MATEventItem(String name) {
        mName = name;
    }

    public MATEventItem withQuantity(int quantity) {
        mQuantity = quantity;
        return this;
    }

    public MATEventItem withUnitPrice(double unitPrice) {
        mUnitPrice = unitPrice;
        return this;
    }

    public MATEventItem withRevenue(double revenue) {
        mRevenue = revenue;
        return this;
    }

    @Override
    public String toString() {
        return mName + " x" + mQuantity + " @" + mUnitPrice + " =" + mRevenue;
    }
}
