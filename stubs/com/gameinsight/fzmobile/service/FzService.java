// Funzay SDK stand-in (Game Insight): holds the game's settings; the Funzay server is not rebuilt.
package com.gameinsight.fzmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gameinsight.fzmobile.common.Settings;

public class FzService extends Service {
    private Settings settings;

    private final IBinder binder = new FzServiceInterface.Stub() {
        @Override
        public boolean isLoggedIn() {
            GameValuesProvider v = settings == null ? null : settings.getValues();
            return v != null && has(v.getHost()) && has(v.getConsumerKey()) && has(v.getConsumerSecret());
        }
    };

    private static boolean has(Object value) {
        return value != null && !value.toString().isEmpty();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Settings s = intent == null ? null : (Settings) intent.getSerializableExtra("KEY_SETTINGS");
        if (s != null) {
            settings = s;
            Log.i("FzMobile", "login(" + s.getValues().getHost() + ", " + s.getValues().getConsumerKey() + ")");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
