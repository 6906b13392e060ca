package com.garsanex.android.xgen.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the verified owned purchases and the SKU details by SKU, in Play's order.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    final List<Purchase> mPurchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }
}
