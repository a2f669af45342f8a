// Stand-in for the Play in-app billing helper's result of a billing call.
package com.valbeza.news.util;

public class IabResult {

    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
