// Stand-in for the Play in-app billing helper, which needs Google Play's billing service: it reaches
// none. Setup succeeds and the inventory owns nothing, so every purchase reads as unpaid.
package com.valbeza.news.util;

import android.content.Context;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Calls back at once, where the billing helper answers only after binding Play's billing
     * service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true), new Inventory());
    }
}
