// Stand-in for the Play billing helper's Purchase: the purchase JSON and signature, with productId read from the JSON.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;

    /** Throws JSONException when jsonPurchaseInfo is not a JSON object or has no "productId". */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        if (jsonPurchaseInfo == null)
        {
            throw new JSONException("No purchase data");
        }
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature == null ? "" : signature;
        // Missing productId throws here; the real class reads it as empty.
        this.sku = json.getString("productId");
    }

    public String getItemType()
    {
        return itemType;
    }

    public String getSku()
    {
        return sku;
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    @Override
    public String toString()
    {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
