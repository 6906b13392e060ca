/*
 * An observer for the FzObserver SDK that forwards user rewards to
 * AndroidFunzayManager.giveRewardToUser. It pauses the game's GL view while the SDK's view is
 * shown and resumes it on hide. The remaining callbacks do nothing, and getPlayerInfo returns
 * null.
 */
package com.garsanex.android.xgen;

import android.opengl.GLSurfaceView;

import com.gameinsight.fzmobile.common.PlayerInfo;
import com.gameinsight.fzmobile.fzview.observer.FzObserver;

public class GIObserver implements FzObserver
{
    @Override
    public void onUserReward(String rewardId, int amount)
    {
        AndroidFunzayManager.giveRewardToUser(rewardId,amount);
    }

    @Override
    public void onEventsCountChange(int eventsCount)
    {
    }

    @Override
    public void didReceiveUnknownJSMessage(String method, String params)
    {
    }

    @Override
    public void onHide() 
    {
        try
        {
            // The view may be null; any exception from the lookup or from onResume is printed and
            // ignored.
            GLSurfaceView view = AndroidFunzayManager.getGLView();
            if(view != null)
                view.onResume();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public PlayerInfo getPlayerInfo()
    {
        // No player info is supplied to the SDK.
        return null;
    }

    @Override
    public void onOfferHide()
    {
    }

    @Override
    public void onOfferShow()
    {
    }

    @Override
    public void onUserData(String data)
    {
    }

    @Override
    public void onShow()
    {
        try
        {
            GLSurfaceView view = AndroidFunzayManager.getGLView();
            // GL rendering is paused while the SDK view is on screen; onHide resumes it.
            if(view != null)
                view.onPause();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewsUpdate(int newsCount)
    {
    }
}
