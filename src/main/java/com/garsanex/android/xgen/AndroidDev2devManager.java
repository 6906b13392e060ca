/*
 * Forwards game analytics events from native code to the DevToDev SDK, and reports verified
 * payments back through the native runCallback. init must run first: it stores the app id and key,
 * then on the UI thread starts the SDK and a session and sets _initialized. The _crashed flag is
 * set only when init throws, and once set it turns every other call into a no-op; the other calls
 * never check _initialized. Each SDK call sits in a try block, so failures are printed instead of
 * reaching the caller.
 */
package com.garsanex.android.xgen;

import android.app.Activity;

import com.devtodev.cheat.DevToDevCheat;
import com.devtodev.cheat.consts.VerifyStatus;
import com.devtodev.cheat.listener.OnVerifyListener;
import com.devtodev.core.DevToDev;
import com.garsanex.android.xgen.billing.PurchaseManager;

public class AndroidDev2devManager {
	public native static void runCallback();
	/**
	 * Set only by a failed init; it disables all later tracking and verification calls for the
	 * life of the process.
	 */
	private static boolean _crashed = false;
	private static boolean _initialized = false;
	private static String _appId = "";
	private static String _secretKey = "";
	
	/**
	 * Has an empty body, so the messages built for it throughout this class produce no output.
	 */
	private static void debug(String message)
	{
	}
	
    public static void init( String appId, String secretKey )
    {
    	// The flag is set only inside the posted Runnable, so it stays false until the UI thread
    	// has run the SDK setup.
    	if(!_initialized)
    	{
	    	try{
	    		debug("dev2dev init" + appId + " " + secretKey);
	    		Activity activity = XGenEngineStarter.getActivity();
	    		_appId = appId;
	    		_secretKey = secretKey;
	    		// The SDK init and first session start are posted to the UI thread, so they run
	    		// later and in the UI thread's order, not during this call.
	    		activity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
			    	{
			    		Activity activity = XGenEngineStarter.getActivity();
			    		DevToDev.init(activity, _appId, _secretKey);
			    		DevToDev.startSession();
						_initialized = true;
			    	}
	    		});  	
	    	}
	    	catch (Exception e) {
				_crashed = true;
				e.printStackTrace();
	    	}
    	}
    }
    
    public static void onResume(String pEventID)
    {
    	if(!_crashed)
    	{
    		try{
    			DevToDev.startSession();
    		}
    		catch (Exception e) {e.printStackTrace();}
    	}
    }
    
    public static void onSuspend(String pEventID)
    {
    	if(!_crashed)
    	{
    		try{
    			DevToDev.endSession();
    		}
    		catch (Exception e) {e.printStackTrace();}
    	}
    }
    
    public static void levelUp(long level)
    {
    	if(!_crashed)
    	{
    		try{
    			debug("dev2dev levelUp level:" + level);
    			// The long is narrowed to int, so levels beyond the int range wrap; for example,
    			// 2147483648 arrives as -2147483648.
    			DevToDev.levelUp( (int)level);
    		}
    		catch (Exception e) {e.printStackTrace();}
    	}
    }
    
    public static void realPayment(String pPaymentId, float pInAppPrice, String pInAppName, String pInAppCurrencyISOCode)
    {
    	if(!_crashed)
    	{
    		try{
    			debug("dev2dev realPayment pPaymentId:" + pPaymentId + " pInAppPrice:" + pInAppPrice + " pInAppName:" + pInAppName + " pInAppCurrencyISOCode:" + pInAppCurrencyISOCode);
    			DevToDev.realPayment( pPaymentId, pInAppPrice, pInAppName, pInAppCurrencyISOCode );
    		}
    		catch (Exception e) {e.printStackTrace();}
    	}
    }
    
    public static void verifyPayment(final String transactionId, final String inAppName, final String receipt, final String signature)
    {
   		if(!_crashed)
    	{
	    	try{
	    		// The public key is read on the calling thread and captured as final, so the
	    		// UI-thread Runnable uses the key present at call time.
	    		final String publicKey = PurchaseManager.getInstance().getPublickKey();
	    		debug("dev2dev realPayment transactionId:" + transactionId + 
						" inAppName:" + inAppName + " receipt:" + receipt +
						" signature:" + signature + " publicKey:" + publicKey);
	    		Activity activity = XGenEngineStarter.getActivity();
            	activity.runOnUiThread(new Runnable() {
		            public void run() {
		            	try {
		                    // runCallback takes no arguments, so native code learns only that some
		                    // payment passed; it gets no transaction id and no status.
		                    DevToDevCheat.verifyPayment(receipt, signature, publicKey, new OnVerifyListener () {
		                        public void onVerify(VerifyStatus paramD2DPaymentVerifyingStatus) {
		                        	if (!_crashed) {
		                        		try {
		                        			debug("D2DOnVerifyListenerClass onVerify status:" + paramD2DPaymentVerifyingStatus);
		                        			
		                        			// the Amazon purchase manager is only bundled in non-Google builds
		                        			boolean isAndroid = false;
		                        			try {
		                        				Class.forName("com.garsanex.android.xgen.amazon.AmazonPurchaseManager");
		                        			} catch(ClassNotFoundException e) {
		                        				isAndroid = true;
		                        				debug("this is Google Android");
		                        			} 
		                        			
		                        			// Google payments need a valid verification; others are accepted as is
		                        			if (paramD2DPaymentVerifyingStatus == VerifyStatus.Valid || !isAndroid)
		                        			{
		                        				debug("Dev2DevStat D2DPaymentVerifyingStatus is Valid (or !Android)");		                        				
		                        				// runCallback is not called when verification fails
		                        				// on the build without the other purchase manager,
		                        				// so native code gets no signal at all.
		                        				runCallback();
		                        			}
		                        		}
		                        		catch( Exception e ) { e.printStackTrace(); }
		                        	}
		                        }
		                    });
		                }
		                catch ( Exception e ) { e.printStackTrace(); }
		            }
            	});
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public static void onTutorialSkipped()
    {
		if(!_crashed)
    	{
    		try{
	    		debug("dev2dev onTutorialSkipped");
	    		// Passes 0, the same step value that onTutorialStepCompleted refuses to forward.
	    		DevToDev.tutorialCompleted(0);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public static void onTutorialStepCompleted(int step)
    {
    	if(!_crashed)
    	{
    		try{
	    		debug("dev2dev onTutorialStepCompleted step:" + step );
	    		// Step 0 is dropped here, which leaves 0 reported only by onTutorialSkipped.
	    		if(step!=0)
	            	DevToDev.tutorialCompleted(step);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
}
