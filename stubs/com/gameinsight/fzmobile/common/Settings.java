// Funzay SDK stand-in (Game Insight): the game's values handed to FzService.
package com.gameinsight.fzmobile.common;

import com.gameinsight.fzmobile.service.GameValuesProvider;

import java.io.Serializable;

public class Settings implements Serializable {
    private final GameValuesProvider values;

    public Settings(GameValuesProvider values) {
        this.values = values;
    }

    public GameValuesProvider getValues() {
        return values;
    }
}
