// Stand-in for the Play in-app billing helper's inventory: it owns nothing, as no billing service
// is reached.
package com.valbeza.news.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
