// Stand-in for the Play billing helper's Inventory: the owned purchases found by a query, by SKU.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    Inventory(Iterable<Purchase> owned)
    {
        for (Purchase purchase : owned)
        {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    /** SKUs of the owned purchases whose item type is itemType. */
    public List<String> getAllOwnedSkus(String itemType)
    {
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : purchases.values())
        {
            if (itemType != null && itemType.equals(purchase.getItemType()))
            {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }

    /** The owned purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku)
    {
        return purchases.get(sku);
    }
}
