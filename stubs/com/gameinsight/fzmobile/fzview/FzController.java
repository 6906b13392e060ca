// Funzay SDK stand-in (Game Insight): the overlay's controller; what it would send the server is logged.
package com.gameinsight.fzmobile.fzview;

import android.util.Log;

import com.gameinsight.fzmobile.Constants;

public class FzController {
    private final FzView view;

    FzController(FzView view) {
        this.view = view;
    }

    private static void log(String call) {
        Log.i(FzView.TAG, call);
    }

    public void setNotificationsAllowed(boolean allowed) {
        log("setNotificationsAllowed(" + allowed + ")");
    }

    public void setPushesAllowed(boolean allowed) {
        log("setPushesAllowed(" + allowed + ")");
    }

    public void setPlayerLevel(int level) {
        log("setPlayerLevel(" + level + ")");
    }

    public void savePayment(String price, String currencyCode, double amountReal, String currencySoft, double amountSoft) {
        log("savePayment(" + price + ", " + currencyCode + ", " + amountReal + ", " + currencySoft + ", " + amountSoft + ")");
    }

    public void setSupportId(String id) {
        log("setSupportId(" + id + ")");
    }

    public void updatePushToken(String token) {
        log("updatePushToken(" + token + ")");
    }

    /** Opens the page on the UI thread; the observers hear onShow. */
    public void showFunzay(Constants.Location page) {
        log("showFunzay(" + page + ")");
        view.post(view::show);
    }
}
