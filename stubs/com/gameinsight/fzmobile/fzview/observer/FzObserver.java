// Funzay SDK stand-in (Game Insight): what the overlay tells the game.
package com.gameinsight.fzmobile.fzview.observer;

import com.gameinsight.fzmobile.common.PlayerInfo;

public interface FzObserver {
    void onUserReward(String rewardId, int amount);
    void onEventsCountChange(int eventsCount);
    void didReceiveUnknownJSMessage(String method, String params);
    void onHide();
    PlayerInfo getPlayerInfo();
    void onOfferHide();
    void onOfferShow();
    void onUserData(String data);
    void onShow();
    void onNewsUpdate(int newsCount);
}
