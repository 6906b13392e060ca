/*
 * Connects native code to the Facebook Android SDK's Session API: opening and closing login
 * sessions, checking permissions, sending Graph requests, logging app events and showing web
 * dialogs. Static fields hold the app id, the login behavior and the last access token, and all
 * calls share them; setAppID must run before openSession and the event loggers, because they read
 * the id. Results come back asynchronously through native methods: SessionStatusCallback reports
 * session state changes, RequestCallback carries Graph responses tagged with the caller's address,
 * and dialog listeners carry a native handle. The lifecycle methods must be called from the
 * matching activity callbacks so that the session is restored, saved and receives login results.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AndroidFacebookSDK {
	private static final String TAG = "XGEN";
	
	//-- Declarations
	
	private static SessionLoginBehavior mLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	
	private static boolean mUploadingImage = false;
	
	/**
	 * The one status callback shared by open requests, restored sessions and the onResume/onPause
	 * add/remove pair, so removing it detaches all of them.
	 */
	private static SessionStatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Stays empty until setAppID is called; activateApp does nothing while it is empty.
	 */
	private static String mAppId = "";
	/**
	 * Refreshed by updateAccessToken and by SessionStatusCallback when a session opens.
	 */
	private static String mAccessToken = "";
	
	private static SessionLoginBehavior fbStringToSessionLoginBehavior(String behavior) {
		if (behavior.equals("SSO_WITH_FALLBACK"))  return SessionLoginBehavior.SSO_WITH_FALLBACK;
		if (behavior.equals("SSO_ONLY"))  		   return SessionLoginBehavior.SSO_ONLY;
		if (behavior.equals("SUPPRESS_SSO"))	   return SessionLoginBehavior.SUPPRESS_SSO;
		
		// Unrecognized names fall back to SSO_WITH_FALLBACK, the same value as the field's
		// default.
		return SessionLoginBehavior.SSO_WITH_FALLBACK;
	}
	
	private static SessionDefaultAudience fbStringToAudience(String audience)
	{
		if (audience.equals("NONE"))
		{
			return SessionDefaultAudience.NONE;
		}
		else if (audience.equals("ONLY_ME"))
		{
			return SessionDefaultAudience.ONLY_ME;
		}
		else if (audience.equals("FRIENDS"))
		{
			return SessionDefaultAudience.FRIENDS;
		}
		else if (audience.equals("EVERYONE"))
		{
			return SessionDefaultAudience.EVERYONE;
		}
		
		// Unrecognized audience names fall back to FRIENDS.
		return SessionDefaultAudience.FRIENDS;
	}
	
	private static String fbStateToString(SessionState state)
	{
		if (state == SessionState.CLOSED)
		{
			return "CLOSED";
		}
		else if (state == SessionState.CLOSED_LOGIN_FAILED)
		{
			return "CLOSED_LOGIN_FAILED";
		}
		else if (state == SessionState.OPENED)
		{
			// OPENED and OPENED_TOKEN_UPDATED both map to "OPEN", so native code cannot tell a
			// token refresh from a fresh login; every other state becomes "OTHER".
			return "OPEN";
		}
		else if( state == SessionState.OPENED_TOKEN_UPDATED)
		{
			return "OPEN";
		}
		
		return "OTHER";
	}
	
	private static void debug(String message)
	{
	}

	//-- Provide access to Session functionality

	public static boolean havePermissions(String[] permissionsArr) {		
		try {
			XGenEngineStarter.getActivity();
			List<String> permissions = Arrays.asList(permissionsArr);
			
			// Returns false when there is no active session or any step throws; with a session and
			// an empty array it returns true, because the subset check passes trivially.
			Session session = Session.getActiveSession();
			if (session != null)
			{
				Collection<String> currentPermissions =  session.getPermissions();
				return isSubsetOf(permissions, currentPermissions);
			}		
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static String[] declinedPermissions() {
		try {
			XGenEngineStarter.getActivity();
		
			Session session = Session.getActiveSession();
			if (session != null)
			{
				List<String> permissionsList = session.getDeclinedPermissions();
				// Gives an empty array, not null, when there is no active session, so callers can
				// always iterate the result.
				return permissionsList.toArray(new String[permissionsList.size()]);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return new String[0];
	}
	
	public static void updateAccessToken(Session session)
	{
		mAccessToken = session.getAccessToken();
	}
	
	public static String getAccessToken()
	{
		return mAccessToken;
	}	
	
	/**
	 * Returns true once a login or permission request has been dispatched, not once it finishes;
	 * the outcome arrives later through statusCallback and onSessionStateChanged. Returns false
	 * when allowLoginUI is false and the request cannot be met from cached token permissions, or
	 * when anything throws.
	 */
	public static boolean openSession(boolean isReadPermission,
									  String[] permissionsArr,
									  String strAudience,
									  boolean allowLoginUI,
									  boolean enablePlatformCompatibility)
	{
		boolean status = false;
		try {
			Activity activity = XGenEngineStarter.getActivity();
			List<String> permissions = Arrays.asList(permissionsArr);
			SessionDefaultAudience audience = fbStringToAudience(strAudience);
			debug("openSession:" + activity + " appID:" + mAppId + " permissions:" + permissions.toString() + " audience:" + audience +
					" allowLoginUI:" + String.valueOf(allowLoginUI) + " enablePlatformCompatibility:" + String.valueOf(enablePlatformCompatibility));
			
			Settings.setPlatformCompatibilityEnabled(enablePlatformCompatibility);
		
			Session session = Session.getActiveSession();
			debug("session:" + session);
	        if (session != null) {
	        	debug("session:" + session + " session isClosed:" + session.isClosed());
	            // A closed session cannot be reopened, so it is discarded and replaced with a new
	            // one built from mAppId.
	            if (session.isClosed()) {
	                session = null;
	            }
	        }
	        
	        if (session == null) {
	        	session = (new Session.Builder(activity)).setApplicationId(mAppId).build();   	
	        	debug("build session:" + session);
	        }
			
	        if (session != null && !session.isClosed()) {
	        	debug("openSession open for publish/read");
	            Session.setActiveSession(session);
	            
	            // Captures whatever token the session holds before opening; SessionStatusCallback
	            // stores the new one after login completes.
	            updateAccessToken(session);
	            
	            if (!session.isOpened()) {
	                Session.OpenRequest openRequest = new Session.OpenRequest(activity);
	                openRequest.setPermissions(permissions);
	                openRequest.setLoginBehavior(mLoginBehavior);
	                openRequest.setDefaultAudience(audience);
	                openRequest.setCallback(statusCallback);
	                
	                // Without UI, opening can succeed only from a token the SDK already loaded
	                // from its cache, and only if that token already covers every requested
	                // permission.
	                if (!allowLoginUI) {
	                	// requested API that must display UI, but API did not allow display of UI
	                	
	                	if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {	                		
	                		if (Utility.isSubset(permissions, session.getPermissions())) {
	                			// success                	
		                	} else {
		                		// if the request permissions are not subset of cached token permissions
		                		debug("openSession failed");
		                		return status;
		                	}
	                	} else {
	                		// no token to load, but had not allowed UI to display
	                		debug("openSession failed");
	                		return status;
	                	}
	                }
	                
	                if (isReadPermission) {
	                	session.openForRead(openRequest);
	                } else {
	                	session.openForPublish(openRequest);
	                }
	            } else {
	                if (!allowLoginUI) {
		                if (!Utility.isSubset(permissions, session.getPermissions())) {
		                	// if the request permission contains additional permissions
		                	// that were not part of the cached token permissions then
		                	// the method must display UI, but if allowLoginUI is false
		                	// than request should fail
		                	debug("openSession failed");
		                	return status;
		                }
	                }
	                
	                Session.NewPermissionsRequest newPermissionReq = 
		                	new Session.NewPermissionsRequest(activity, permissions); 
	                newPermissionReq.setCallback(statusCallback);
	                newPermissionReq.setLoginBehavior(mLoginBehavior);
	                newPermissionReq.setDefaultAudience(audience);
	                
	                if (isReadPermission) {
	                	Log.d(TAG, "session.requestNewReadPermissions(newPermissionReq)");
	                	session.requestNewReadPermissions(newPermissionReq);
	                } else {
	                	Log.d(TAG, "session.requestNewPublishPermissions(newPermissionReq)");
	                	session.requestNewPublishPermissions(newPermissionReq);
	                }
	            }
	        }
			debug("openSession success");
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
			debug("openSession failed");
		}
		
		return status;
	}
	
	/**
	 * Linear contains lookups; an empty subset counts as contained, so requesting no permissions
	 * always succeeds.
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	public static void closeSession() {
		Session session;
		try {
			session = Session.getActiveSession();
			if (session != null) {
				if (!session.isClosed()) {
					debug("closeSession");
					// Closes the session but leaves the cached token information in place, unlike
					// logout, which also clears it.
					session.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logout() {
		Session session;
		try {
			session = Session.getActiveSession();
			if (session != null) {
				debug("logout");
				session.closeAndClearTokenInformation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isSessionValid() {
		Session session;
		try {
			session = Session.getActiveSession();
			if (session != null) {
				debug("isSessionValid");
				// Reports true only when an active session exists and is open; a merely created or
				// token-loaded session counts as invalid.
				return session.isOpened();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static void setSessionLoginBehavior(String sessionLoginBehaviorString) {
		mLoginBehavior = fbStringToSessionLoginBehavior(sessionLoginBehaviorString);
	}
	
	public static void setAppID(String appId) {
		mAppId = appId;
	}
	
	public static void setAppVersion(String appVersion) {
		Settings.setAppVersion(appVersion);
	}
	
	//-- Provide access to Graph call
	
	public static void makeGraphCall(final String graphPath, String[] paramsKeys, String[] paramsValues, 
									 String httpMethod, long callbackAddr) {
		try {
			
			RequestCallback requestCallback = new RequestCallback(callbackAddr);
			Session session = Session.getActiveSession();
			HttpMethod method = HttpMethod.GET;
			// Only the exact string "POST" selects POST; any other value, including "post", sends
			// a GET.
			if (httpMethod.equals("POST")) {
				method = HttpMethod.POST;
			}
			
			Bundle params = new Bundle();
			// paramsValues must be at least as long as paramsKeys; a shorter array throws, the
			// exception is caught below and no request is sent. Extra values are ignored.
			for (int i = 0; i < paramsKeys.length; i++) {
				params.putString(paramsKeys[i], paramsValues[i]);
            }
            
            debug("makeGraphCall session:" + session + " graphPath:" + graphPath + " params:" + params + " httpmethod:" + method);
			
			// The active session is passed as is, even when it is null.
			Request request = new Request(session, graphPath, params, method, requestCallback);
			postAsyncRequests(request);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 
	private static void postAsyncRequests(final Request... requests) {
		Activity activity = XGenEngineStarter.getActivity();
		// The task is built and executed on the UI thread; if that throws IllegalStateException
		// the requests are dropped and no callback reaches native code.
		activity.runOnUiThread(new Runnable() {
         public void run() {
			try {
				RequestAsyncTask task = new RequestAsyncTask(requests);
				task.execute();
				
			} catch (IllegalStateException e) {
			}
         };
      });
   }
	
	/**
	 * Unlike makeGraphCall this has no try block, so exceptions raised while building the request
	 * reach the caller.
	 */
	public static void postPhoto(String message, byte[] data, long callbackAddr) {
		
		debug("postPhoto start");
		
		RequestCallback requestCallback = new RequestCallback(callbackAddr);
		String path = "me/photos";
		Bundle parameters = new Bundle();
	    
		parameters.putByteArray("picture", data);
		parameters.putString("message", message);
		Session session = Session.getActiveSession();
		Request request = new Request(session, path, parameters, HttpMethod.POST, requestCallback);
		postAsyncRequests(request);
	
	}
	
	public static void onCreate(Context context, Bundle savedInstanceState) {
		debug("onCreate");
		Session session = Session.getActiveSession();
        if (session == null) {
        	// A session is restored only when none is active and the activity has saved state, so
        	// an existing active session is never replaced here.
        	if (savedInstanceState != null) {
        		session = Session.restoreSession(context, null, statusCallback, savedInstanceState);
        		debug("restore session:" + session);
        		Session.setActiveSession(session);
        		
        		if (session != null) {
        			updateAccessToken(session);
        		}
        	}
        }
	}
	
	public static void onResume() {
		try {
			Session session = Session.getActiveSession();
			if (session != null) {
				if(statusCallback != null) {
					debug("onResume");
					// Re-attaches the shared callback that onPause removed, so state changes
					// raised while paused are not delivered.
					session.addCallback(statusCallback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void onPause() {
		try {
			Session session = Session.getActiveSession();
			if (session != null) {
				debug("onPause");
				session.removeCallback(statusCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	  try {
		  Session session = Session.getActiveSession();
		  if (session != null) {
			  Activity activity = XGenEngineStarter.getActivity();
			  // Forwards login activity results to the session, which the SDK needs in order to
			  // finish an SSO or dialog login started by openSession.
			  Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		try {
			debug("onSaveInstanceState");
			Session session = Session.getActiveSession();
			Session.saveSession(session, outState);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Reuses onPause so that the shared callback is detached from the active session when the
	 * activity goes away.
	 */
	public static void onDestroy() {
		onPause();
	}
	
	//-- IAP apps stats
	
	public static void logEvent(String event) {
		try {
			debug("logEvent");
			Activity activity = XGenEngineStarter.getActivity();
			// Each overload builds a new logger for the current activity and mAppId; nothing is
			// cached between calls.
			AppEventsLogger logger = AppEventsLogger.newLogger(activity, mAppId);
			logger.logEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logEvent(String event, double value) {
		try {
			debug("logEvent_value");
			Activity activity = XGenEngineStarter.getActivity();
			AppEventsLogger logger = AppEventsLogger.newLogger(activity, mAppId);
			logger.logEvent(event, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logEvent(String event, Bundle parameters) {
		try {
			debug("logEvent_params");
			Activity activity = XGenEngineStarter.getActivity();
			AppEventsLogger logger = AppEventsLogger.newLogger(activity, mAppId);
			logger.logEvent(event, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public static void logEvent(String event, double value, Bundle parameters) {
		try {
			debug("logEvent_value_params");
			Activity activity = XGenEngineStarter.getActivity();
			AppEventsLogger logger = AppEventsLogger.newLogger(activity, mAppId);
			logger.logEvent(event, value, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void activateApp() {
		try {
			Activity activity = XGenEngineStarter.getActivity();
			// Skipped until both an activity and a non-empty app id exist, so it must run after
			// setAppID; it also logs the activate event explicitly.
			if (activity != null && mAppId.length() != 0) {
				AppEventsLogger.activateApp(activity, mAppId);
				AppEventsLogger.newLogger(activity, mAppId).logEvent("fb_mobile_activate_app");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//—— dialogs
	
	public static void presentDialogModallyWithSession(String action, Bundle parameters, final long callbackHandle) {
		
		try {
			
			WebDialog.OnCompleteListener completeListener = new WebDialog.OnCompleteListener() {
				// The listener holds the native handle and frees it in finalize, so native memory
				// lives until the garbage collector reclaims this listener, not until the dialog
				// closes.
				private long mNativeHandle = callbackHandle;
				
				@Override
				protected void finalize() throws Throwable {
					debug("WebDialog.OnCompleteListener finalized");
					freeDialogModallyNativeHandler(mNativeHandle);
				}
				
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					debug("WebDialog.onComplete: " + ((error != null) ? error.toString() : ""));
					debug("WebDialog.onComplete: " + ((values != null) ? values.toString() : ""));
					// A user cancel sends nothing to native code; any other outcome, including
					// success, reports the error message, which is empty when there is no error.
					if (!(error instanceof FacebookOperationCanceledException)) {
						String exceptionMessage = "";
						if (error != null && error.getMessage() != null) {
							exceptionMessage = error.getMessage();
						} 
						onDialogModallyCompleted(mNativeHandle, exceptionMessage);
					}
				}
			};
						
			final Activity activity = XGenEngineStarter.getActivity();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The dialog is built on the UI thread against whatever session is active
						// when the Runnable runs, not when this method is called.
						WebDialog requestsDialog = (new WebDialog.Builder(activity, Session.getActiveSession(), action, parameters))
							.setOnCompleteListener(completeListener)
							.build();
						requestsDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//-- Native stuff
	
	private static native void onSessionStateChanged(String sessionState, String exceptionMsg);
	private static native void onRequestCompleted(String jsonResult, String exceptionMsg, int errorCode, long callbackAddr);
	private static native void freeDialogModallyNativeHandler(long handle);
	private static native void onDialogModallyCompleted(long handle, String resultJSON);
	
	//-- Helper classes
	private static class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState sessionState, Exception exception) {
			try {
				debug("SessionStatusCallback");
				
				if (sessionState != null) {
					debug("SessionStatusCallback session:" + session + " sessionState:" + sessionState.toString() + " exception:" + exception);
					
					if (sessionState.isOpened()) {
						debug("Logged in...");
						
						// Makes the session that opened the active one and stores its token, so
						// later getAccessToken calls see it.
						Session.setActiveSession(session);
						mAccessToken = session.getAccessToken();
						
					} else if (sessionState.isClosed()) {
						debug("Logged out...");
					}
					
					// Suppresses the report when the login failed only because the user cancelled;
					// every other state, including other failures, is forwarded.
					if (!((sessionState == SessionState.CLOSED_LOGIN_FAILED) && (exception instanceof FacebookOperationCanceledException))) {
						
						String exceptionMessage = "";
						if (exception != null && exception.getMessage() != null) {
							exceptionMessage = exception.getMessage();
						} 
						
						onSessionStateChanged(fbStateToString(sessionState), exceptionMessage);
					}
				}								
			} catch (Exception e) {
				e.printStackTrace();
			}
		}       
	}
		
	private static class RequestCallback implements Request.Callback {
		/**
		 * Address supplied by native code, passed back unchanged so native code can match the
		 * response to its request.
		 */
		private long mCallbackAddr = 0;
		
		public RequestCallback(long callbackAddr) {
			mCallbackAddr = callbackAddr;
		}
		
		@Override
		public void onCompleted(Response response) {
			String exceptionMessage = "";
			String jsonResult = "";
			// Stays -1 when the response carries no error; it and the empty strings are also what
			// native code gets when the response itself is null.
			int errorCode = -1;
			
			if (response == null) {
				debug("Response is totally empty.");
				
			} else {
				FacebookRequestError error = response.getError();
				if (error != null) {
					errorCode = error.getErrorCode();
					exceptionMessage = error.getErrorMessage();
					
				} else {
					debug("Empty response.");
				}
				
				GraphObject graphObject = response.getGraphObject();
				// The JSON body is taken even when an error is present, so native code may receive
				// both an error and a result.
				if (graphObject != null && graphObject.getInnerJSONObject() != null) {
					jsonResult = response.getGraphObject().getInnerJSONObject().toString();
				}
			}
			
			onRequestCompleted(jsonResult, exceptionMessage, errorCode, mCallbackAddr);
		}
	}
}
