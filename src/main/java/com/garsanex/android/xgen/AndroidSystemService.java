/*
 * Static helpers that engine code calls to reach the Android platform, each fetching the current
 * activity from XGenEngineStarter.getActivity() on every call. They report the locale, memory
 * figures and a network status code, and scan installed packages into a bit-flag result that also
 * folds in a key-based signature check. They also show an alert dialog whose answer goes back to
 * native code, and offer an image through the system share chooser. Apart from constants and the
 * embedded public key, the methods share no state and can be called in any order.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;

import com.garsanex.android.xgen.billing.Base64;
import com.garsanex.android.xgen.billing.Base64DecoderException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class AndroidSystemService
{
	/**
	 * Bit flags ORed together into testCheatApps's result. Each is a distinct power of two, so
	 * several can be set at once; a cheat app plus an emulator package gives 1 | 32 = 33.
	 */
	public final static int FLAG_HAS_CHEAT_APPS = 1;
	public final static int FLAG_HAS_FAKE_PAYS_APPS = 2;
	public final static int FLAG_BROKEN_SURROUND = 4;
	public final static int FLAG_USE_EMULATOR = 32;
	
    public static String getLang()
    {
        Activity activity = XGenEngineStarter.getActivity();
        // Returns the locale in its toString form, such as language, underscore, country
        // ("en_US"), taken from the application context's current configuration.
        return activity.getApplicationContext().getResources().getConfiguration().locale.toString();
    }

    public static long getMemoryOwned()
    {
        // Sum of the managed heap in use (total minus free) and the bytes currently allocated on
        // the native heap.
        Runtime info = Runtime.getRuntime();
        // report allocated memory + natively allocated one
        return info.totalMemory() - info.freeMemory() + Debug.getNativeHeapAllocatedSize();
    }

    public static long getMemoryAvailable()
    {
        try
        {
            // Only the first line of /proc/meminfo is read. If it starts with "MemTotal:", the
            // second whitespace-separated field, in kB, is scaled to bytes; "MemTotal:  2048000
            // kB" gives 2048000 * 1024 = 2097152000.
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String load = reader.readLine();
            reader.close();

            String[] lines = load.split("\\n");
            for (int ii = 0; ii < lines.length; ii+=3)
            {
                if (lines[ii].startsWith("MemTotal:"))
                {
                    String[] row = lines[ii].split("\\s+");
                    return Long.parseLong(row[1]) * 1024;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // 0 means the read failed or the first line was not a MemTotal line.
        return 0;
    }

    static public int testCheatApps()
    {
        // Both lists are rebuilt on every call, and contains() matches whole package names
        // exactly.
        ArrayList<String> sCheatPackages = new ArrayList<>();
        sCheatPackages.add("com.cih.gamecih");
        sCheatPackages.add("com.cih.gamecih2");
        sCheatPackages.add("idv.aqua.bulldog");
        sCheatPackages.add("de.gonzo.paradise_trainer");
        sCheatPackages.add("stericson.busybox");
        sCheatPackages.add("org.reverse.android.pitrainer");
        sCheatPackages.add("com.dimonvideo.luckypatcher");
        sCheatPackages.add("com.cih.game_cih");
        sCheatPackages.add("com.hexview.android.gamespector");
        sCheatPackages.add("pl.aqua.gameguardian");
        sCheatPackages.add("modded.haxplorer.bySPARDA");
        sCheatPackages.add("cn.mc1.sq");
        sCheatPackages.add("org.sbtools.gamehack");
        sCheatPackages.add("pl.Nyki.DaX");
        sCheatPackages.add("com.slash.gamebuster");
        sCheatPackages.add("org.jajaz.cheater_demo");
        sCheatPackages.add("com.gmd.speedtimelite");
        sCheatPackages.add("com.gmd.speedtime");
        sCheatPackages.add("com.felixheller.sharedprefseditor");
		sCheatPackages.add("cn.mm.gk");


        ArrayList<String> sFakePaymentsPackages = new ArrayList<>();
        sFakePaymentsPackages.add("cc.cz.madkite.freedom");
		
		Activity activity = XGenEngineStarter.getActivity();
		PackageManager pm = activity.getPackageManager();
		
		int resultCode = 0; 
		// Each installed application is checked against both lists and the emulator marker; a
		// package can raise more than one flag.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) 
		{
			String packageName = packageInfo.packageName;
			// Preinstalled system apps and updated system apps are skipped, so only user-installed
			// packages can set flags.
			if((packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) 
				continue;
				
			if(sCheatPackages.contains(packageName))
			{
				resultCode |= FLAG_HAS_CHEAT_APPS;
			}
			
			if(sFakePaymentsPackages.contains(packageName))
			{
				resultCode |= FLAG_HAS_FAKE_PAYS_APPS;
			}
			
			// Unlike the two lists, this is a substring test: any package whose name contains the
			// marker sets FLAG_USE_EMULATOR.
			if(packageName.contains("com.bluestacks"))
			{
				resultCode |= FLAG_USE_EMULATOR;
			}
			
		}

		// The signature check runs after the scan; only a false result sets FLAG_BROKEN_SURROUND.
		if(!checkSignatures())
		{
			resultCode |= FLAG_BROKEN_SURROUND;
		}
		
		return resultCode;
    }


    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * X.509 SubjectPublicKeyInfo bytes in Base64, decoded and turned into an RSA key by
     * generatePublicKey.
     */
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuLRt7S9A/2HaCfobLTCJekH2K11p8ohyRKeE/+8H/2TKuXknhxO04EN6DJx6slqRxcb+wyG+zMhfdkv1DIoC9Mqy6F0hmQ4TRJKhPSlinewZi8nXSvIofboi7S4oA8sarNTxgu5bIlX/f773Lr8NlvcXkWtfy0S0bRUaP+lKc2ANbNBL3istTCYE/ptc7ExXO0kMxtUffX5QifGv7iQWV+VRZKE8bM8XDc/2CnP9zWdoj7IpW9IMGRHk1l5yMdJlQVDMFBSaBiJnVwIU2dJrLwAA5z92ZH95NVj4Z+c4zKHEdijiaZ2a+8tKU2Xy0geQTxcjLz4wTK5mVFbc9RkD0wIDAQAB";
	
	public static boolean checkSignatures()
	{
		try
		{
			// The same 128 zero-filled bytes serve both as the data fed to update() and as the
			// signature passed to verify().
			byte[] testData = new byte[128];
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(generatePublicKey());
			sig.update(testData);
			// Returns the negation of the verification result. Any exception, including those from
			// generatePublicKey, is caught and also yields true.
			return !sig.verify(testData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}
	
	public static PublicKey generatePublicKey() 
	{
		try 
		{
			// A bad Base64 string or key spec becomes IllegalArgumentException and a missing RSA
			// factory becomes RuntimeException. checkSignatures catches every one of them.
			byte[] decodedKey = Base64.decode(base64EncodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e)
		{
			Log.e("AndroidSystemService", "Invalid key specification.");
			throw new IllegalArgumentException(e);
		}
		catch (Base64DecoderException e)
		{
			Log.e("AndroidSystemService", "Base64 decoding failed.");
			throw new IllegalArgumentException(e);
		}
	}


    /**
     * Can be called from any thread, since the dialog is built on the UI thread. nativeHandle is
     * passed back unchanged so the native side can match the answer to its request.
     */
    public static void showMessage(final String titleText, final String messageText, final String buttonText, final long nativeHandle)
    {
        final Activity activity = XGenEngineStarter.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                new AlertDialog.Builder(activity).setTitle(titleText).setMessage(messageText)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The button reports true.
                                onMessageCallBack(true, nativeHandle);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                // Cancelling reports false instead, for example via the back key
                                // while the dialog is cancelable.
                                onMessageCallBack(false, nativeHandle);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Implemented in native code; it receives the user's choice together with the original handle.
     */
    private static native void onMessageCallBack(boolean ok, long nativeHandle);

    /**
     * Codes: 2 means Wi-Fi connected, 3 means mobile connected, 0 means some other active network
     * is connected, and 1 means none. Wi-Fi is tested first, so a device on both Wi-Fi and mobile
     * reports 2.
     */
    public static int getNetworkStatus()
    {
        int netStatus = 0;

        ConnectivityManager connManager = (ConnectivityManager) XGenEngineStarter.getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected())
            netStatus = 2;
        else
        {
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected())
                netStatus = 3;
            else
            {
                NetworkInfo ni = connManager.getActiveNetworkInfo();
                if (ni != null && ni.isConnected())
                    netStatus = 0;
                else
                    netStatus = 1;
            }
        }

        return netStatus;
    }

   
    public static void shareImage(final String shareChooserTitle, final String imageMIMEType, final String imageFilePath,
            final String subject, final String text)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(imageMIMEType);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFilePath));
		// subject and text must be non-null; an empty string simply leaves that extra out.
		if (!subject.isEmpty())
		{
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!text.isEmpty())
		{
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}

		final Activity activity = XGenEngineStarter.getActivity();
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> activitiesToShareWith = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// If no activity can take the send intent, no chooser is shown and the method returns
		// quietly.
		if (!activitiesToShareWith.isEmpty())
		{
			Intent sharePickerIntent = Intent.createChooser(shareIntent, shareChooserTitle);
			activity.startActivity(sharePickerIntent);
		}
	}
}
