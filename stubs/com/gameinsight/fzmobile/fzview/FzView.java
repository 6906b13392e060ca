// Funzay SDK stand-in (Game Insight): the overlay over the game; its pages come from the Funzay server (not rebuilt).
package com.gameinsight.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.gameinsight.fzmobile.fzview.observer.FzObserver;

import java.util.ArrayList;
import java.util.List;

public class FzView extends FrameLayout {
    static final String TAG = "FzMobile";
    private final List<FzObserver> observers = new ArrayList<>();
    private final FzController controller = new FzController(this);

    public FzView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        setVisibility(GONE);
    }

    public void addObserver(FzObserver observer) {
        observers.add(observer);
    }

    public FzController getController() {
        return controller;
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || getVisibility() != VISIBLE) return false;
        setVisibility(GONE);
        for (FzObserver o : observers) o.onHide();
        return true;
    }

    void show() {
        setVisibility(VISIBLE);
        for (FzObserver o : observers) o.onShow();
    }
}
