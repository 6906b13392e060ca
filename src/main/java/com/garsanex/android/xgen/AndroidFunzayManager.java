/*
 * Hosts an FzView panel on top of the game activity and passes the game's calls to its controller.
 * initFzMobile builds a value provider and an observer. init then adds the view to the activity,
 * starts and binds FzService, and applies the notification and push flags. Calls that check fzView
 * do nothing until that UI-thread task has run. Push permission comes from shared static state:
 * sPushesAllowed from setFzMobileParams, sPushFlag loaded from the "show_f_flag" preferences or
 * set by setObj, and the stopFzMobile/startFzMobile pair. Most controller calls are posted through
 * runOnUiThread, and exceptions are printed rather than thrown.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gameinsight.fzmobile.Constants;
import com.gameinsight.fzmobile.common.Settings;
import com.gameinsight.fzmobile.fzview.FzView;
import com.gameinsight.fzmobile.fzview.observer.FzObserver;
import com.gameinsight.fzmobile.service.FzService;
import com.gameinsight.fzmobile.service.FzServiceInterface;
import com.gameinsight.fzmobile.service.GameValuesProvider;

public class AndroidFunzayManager {
    /**
     * Bound service proxy, set in onServiceConnected and cleared on disconnect; showFunzay treats
     * null as not logged in.
     */
    private static FzServiceInterface fzService;
    /**
     * The intent that init uses to start and bind FzService, reused by onDestroy to stop it; null
     * until init's UI task runs.
     */
    private static Intent intent;
    /**
     * Created on the UI thread in init; every controller call checks it for null except those in
     * showFunzay's logged-in branch.
     */
    private static FzView fzView = null;
    private static GLSurfaceView mGLView = null;
    /**
     * Holds the push override: a Boolean read from preferences in init, or whatever object setObj
     * received. init and startFzMobile apply it only when it is a Boolean, and otherwise fall back
     * to sPushesAllowed. It is volatile because it is written on the calling thread and read
     * inside UI-thread runnables.
     */
    private static volatile Object sPushFlag = null;

    // flags set by setFzMobileParams; setObj restores them on the controller when either is off
    private static boolean sNotificationsAllowed = true;
    private static boolean sPushesAllowed = true;

    /**
     * Forwards the reward to native code through onUserReward, on the caller's thread.
     */
    public static void giveRewardToUser(String name, int value)
    {
        onUserReward(name, value);
    }

    /**
     * Stored only for getGLView; nothing else in this class reads it.
     */
    public static void setGLView(GLSurfaceView glView){
        mGLView = glView;
    }

    public static GLSurfaceView getGLView(){
        return mGLView;
    }

    /**
     * Stores both flags before posting, so a later init applies them even when fzView does not
     * exist yet; the posted task changes the controller only if the view is already built.
     */
    public static void setFzMobileParams(boolean notificationsAllowed, boolean pushesAllowed) {
        sNotificationsAllowed = notificationsAllowed;
        sPushesAllowed = pushesAllowed;

        try {
            Activity activity = XGenEngineStarter.getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {
                        fzView.getController().setNotificationsAllowed(notificationsAllowed);
                        fzView.getController().setPushesAllowed(pushesAllowed);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any exception while building the provider or inside init is printed, and the view is then
     * not created.
     */
    public static void initFzMobile(String baseUrl, String appId, String apiKey, String version, String id, int giVersion){
        try
        {
            GIValueProvider valueProvider = new GIValueProvider(baseUrl, appId, apiKey, version, id, giVersion);
            GIObserver observer = new GIObserver();
            init(observer, valueProvider);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps fzService in step with the binding made in init; onServiceConnected arrives
     * asynchronously after bindService, so fzService can still be null just after init.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            fzService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder boundService) {
            fzService = FzServiceInterface.Stub.asInterface(boundService);
        }
    };

    /**
     * Turns off notifications and pushes on the controller without touching the stored flags, so
     * startFzMobile can restore them later.
     */
    public static void stopFzMobile() {
        try {
            Activity activity = XGenEngineStarter.getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {
                        fzView.getController().setNotificationsAllowed(false);
                        fzView.getController().setPushesAllowed(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifications always come back on here, whatever sNotificationsAllowed holds. Pushes take
     * the stored override first and fall back to sPushesAllowed.
     */
    public static void startFzMobile() {
        try {
            Activity activity = XGenEngineStarter.getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {

                        fzView.getController().setNotificationsAllowed(true);

                        // prefer the stored push flag when one is present
                        if (sPushFlag != null && sPushFlag instanceof Boolean)
                        {
                            fzView.getController().setPushesAllowed((Boolean)sPushFlag);
                        }
                        else
                        {
                            fzView.getController().setPushesAllowed(sPushesAllowed);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the object type to the push flag: Integer gives true, Double gives false, and any other
     * non-null type gives true. Null clears the override and changes nothing else, so
     * startFzMobile falls back to sPushesAllowed.
     */
    public static void setObj(Object obj){
        // Stored before the checks so that a later startFzMobile reads this object: a Boolean is
        // applied as is there, while an Integer or Double is ignored and sPushesAllowed is used
        // instead.
        sPushFlag = obj;

        if (sPushFlag != null) {
            // The true default covers every type other than Integer and Double; for example a
            // String, or even Boolean false, gives true here.
            boolean pushesAllow = true;

            if (sPushFlag instanceof Integer) {
                pushesAllow = true;
            } else if (sPushFlag instanceof Double) {
                pushesAllow = false;
            }

            // Unlike the posted setters, this controller call runs on the caller's thread.
            if (fzView != null) {
                fzView.getController().setPushesAllowed(pushesAllow);
            }

            // The derived value is saved under "show" so the next init reads it back into
            // sPushFlag as a Boolean; commit writes synchronously.
            Activity activity = XGenEngineStarter.getActivity();
            SharedPreferences settings = activity.getSharedPreferences("show_f_flag", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("show", pushesAllow);
            editor.commit();

            // restore local controller values if something changed
            if ((!sNotificationsAllowed || !sPushesAllowed) && fzView != null) {
                // Example: after setFzMobileParams(true, false) and setObj with an Integer, pushes
                // are first set to true above and then back to false here, while the saved
                // preference keeps true.
                fzView.getController().setNotificationsAllowed(sNotificationsAllowed);
                fzView.getController().setPushesAllowed(sPushesAllowed);
            }
        }
    }

    /**
     * Reads the saved push flag on the calling thread, then does all view and service work on the
     * UI thread. Each call adds another FzView, replaces fzView and intent, and starts and binds
     * the service again.
     */
    private static void init(final FzObserver observer, final GameValuesProvider valueProvider){
        final Activity activity = XGenEngineStarter.getActivity();
        SharedPreferences settings = activity.getSharedPreferences("show_f_flag", Context.MODE_PRIVATE);
        // Defaults to true when nothing was saved, so sPushFlag is a Boolean after this line; the
        // sPushesAllowed branch below runs only if setObj stores a non-Boolean or null before the
        // runnable executes.
        boolean show = settings.getBoolean("show", true);
        sPushFlag = show;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Activity mainActivity = XGenEngineStarter.getActivity();
                fzView = new FzView(activity);
                // These params are replaced by the MATCH_PARENT params passed to addContentView,
                // which assigns them when adding the view.
                FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                fzView.setLayoutParams(layoutparams);
                mainActivity.addContentView(fzView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                fzView.addObserver(observer);

                // Settings carries the value provider to FzService as the KEY_SETTINGS extra.
                // startService keeps the service alive apart from the binding, and bindService
                // delivers the proxy to connection.
                Settings settings = new Settings(valueProvider);
                intent = new Intent(mainActivity, FzService.class);
                intent.putExtra("KEY_SETTINGS", settings);
                mainActivity.startService(intent);
                mainActivity.bindService(intent, connection, Context.BIND_AUTO_CREATE);

                fzView.getController().setNotificationsAllowed(sNotificationsAllowed);

                // use the push flag read from preferences when present
                if (sPushFlag != null && sPushFlag instanceof Boolean)
                {
                    fzView.getController().setPushesAllowed((Boolean)sPushFlag);
                }
                else
                {
                    fzView.getController().setPushesAllowed(sPushesAllowed);
                }

                checkForUpdates();
            }});
    }

    public static FzView getFzView(){
        return fzView;
    }

    /**
     * Resumes the view on the caller's thread, then posts a layout pass to the UI thread; does
     * nothing before init has created fzView.
     */
    public static void onResume(){
        try{
            if(fzView != null){
                fzView.onResume();

                // re-layout the view on the UI thread after resuming
                final Activity activity = XGenEngineStarter.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fzView.requestLayout();
                    }
                });

                checkForCrashes();
            }
        } catch(Exception e){
            e.printStackTrace();
        };
    }

    public static void onPause(){
        try{
            if(fzView != null){
                Log.d("XGEN", "AndroidFunzayManager onPause");
                fzView.onPause();
            }
        } catch(Exception e){
            e.printStackTrace();
        };
    }

    /**
     * connection is assigned when the class loads, so this block always runs. Unbinding a
     * connection that was never bound throws IllegalArgumentException, which is caught and
     * printed.
     */
    public static void onDestroy(){
        try{
            if (connection != null) {
                Log.v("connection", String.valueOf(connection));
                Activity activity = XGenEngineStarter.getActivity();
                activity.unbindService(connection);
                activity.stopService(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
        };
    }

    /**
     * Returns false when the view is missing or throws, so the key counts as unhandled.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event){
        boolean res = false;
        try{
            if(fzView != null){
                res = fzView.onKeyDown(keyCode, event);
            }
        }catch(Exception e){
            e.printStackTrace();
        };
        return res;
    }

    /**
     * Forwards the result to the view on the caller's thread; it is ignored before init.
     */
    public static void onMainActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            if(fzView != null){
                fzView.onActivityResult(requestCode, resultCode, data);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread, unlike the posted setters, and catches only
     * NullPointerException.
     */
    public static void setLevel(int lvl) {
        try {
            if (fzView != null) fzView.getController().setPlayerLevel(lvl);
        } catch (NullPointerException e) {
            Log.v("FunzayHelper", "FzView not initialized");

            e.printStackTrace();
        }
    }

    private static native void onUserReward(String rewardType, int rewardAmount);

    /**
     * The parameters are final so the posted runnable can capture them; nothing is sent if fzView
     * is still null when the runnable runs.
     */
    static public void savePayment(final String price, final String currencyCode, final double amountReal, final String currencySoft, final double amountSoft) {
        try {
            Activity activity = XGenEngineStarter.getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {
                        fzView.getController().savePayment(price, null, amountReal, currencySoft, amountSoft);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSupportId(final String text) {
        try {
            Activity activity = XGenEngineStarter.getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {
                        fzView.getController().setSupportId(text);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same posted pattern as savePayment: the token reaches the controller only once
     * fzView exists.
     */
    public static void updatePushToken(final String token) {
        try {
            Activity activity = XGenEngineStarter.getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {
                        fzView.getController().updatePushToken(token);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; called from onResume after the view resumes.
     */
    private static void checkForCrashes() {
        Log.v("FunzayHelper", "Check for crashes");
    }

    /**
     * Only logs; called at the end of init's UI task.
     */
    private static void checkForUpdates() {
        Log.v("Funzai", "Check for updates");
    }

    /**
     * When the service is not bound or reports no login, only a toast is shown. Otherwise the page
     * is opened and a layout pass is posted.
     */
    public static void showFunzay() {
        try {
            Activity activity = XGenEngineStarter.getActivity();
            // isLoggedIn is a remote call made on the caller's thread, and its RemoteException is
            // printed by the outer catch. The short-circuit keeps it from running on a null proxy.
            if(fzService == null || !fzService.isLoggedIn()){
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Activity activity = XGenEngineStarter.getActivity();
                        String text = "Error occured while loading Insight Center. Check your internet connection or try again later.";
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                try {
                    // Called on the caller's thread; an exception here is printed and the layout
                    // pass below is still posted.
                    fzView.getController().showFunzay(Constants.Location.PAGE_EMPTY);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fzView.requestLayout();
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a layout pass for callers outside the UI thread; does nothing until init has built
     * fzView.
     */
    public static void requestLayout() {
        try {
            Activity activity = XGenEngineStarter.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fzView != null) {
                        fzView.requestLayout();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
