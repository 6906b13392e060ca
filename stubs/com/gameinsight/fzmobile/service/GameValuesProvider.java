// Funzay SDK stand-in (Game Insight): what the game tells the Funzay service.
package com.gameinsight.fzmobile.service;

import java.io.Serializable;
import java.net.URI;

public interface GameValuesProvider extends Serializable {
    String getConsumerKey();
    String getConsumerSecret();
    String getGameVersion();
    String getPlayerLevel();
    URI getHost();
    boolean isDebugMode();
    boolean isGcmEnabled();
    String getCustomGcmSenderID();
}
