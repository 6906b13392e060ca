/*
 * Checks whether the app looks like a genuine Play Store install. Three conditions must hold: the
 * installer is com.android.vending, the first signing certificate's hashCode matches a fixed
 * constant, and a Google account is present. environmentIsValid returns true only when all three
 * pass, and every call runs each check afresh.
 */
package com.garsanex.android.xgen.gplay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.garsanex.android.xgen.AndroidApp;
import com.garsanex.android.xgen.XGenEngineStarter;

public class GPlayEnvironmentValidator
{
    /**
     * Compared with Signature.hashCode of the first signer only.
     */
    private static final int SIGNATURE_HASH = -694274758;

    private static String getGPlayInstallerPackageName()
    {
        return "com.android.vending";
    }

    private static boolean installerPackedNameIsValid()
    {
        Activity activity = XGenEngineStarter.getActivity();
        String packegeName = activity.getPackageName();
        PackageManager pm = activity.getPackageManager();
        String installerPackageName = pm.getInstallerPackageName(packegeName);
        // A null installer name, returned when no installer is recorded, counts as invalid.
        boolean res = (installerPackageName != null && installerPackageName.equals(getGPlayInstallerPackageName()));
        return res;
    }

    private static boolean signatureIsValid()
    {
        Activity activity = XGenEngineStarter.getActivity();
        String packegeName = activity.getPackageName();
        PackageManager pm = activity.getPackageManager();
        boolean res = false;
        try {
            PackageInfo info = pm.getPackageInfo(packegeName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // An empty signature array or a failed package lookup leaves res false.
            if(signatures.length > 0) {
                Signature sign = signatures[0];
                int hash = sign.hashCode();
                res = (hash == SIGNATURE_HASH);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    private static boolean hasGoogleAccount()
    {
        String email = AndroidApp.getGoogleAccount();
        // An empty account string means no Google account.
        return !email.isEmpty();
    }

    public static boolean environmentIsValid()
    {
        // Each result goes into a local before combining, so all three checks run even if an
        // earlier one fails.
        boolean installerIsValid = installerPackedNameIsValid();
        boolean signIsValid = signatureIsValid();
        boolean hasGAccount = hasGoogleAccount();
        return (installerIsValid && signIsValid && hasGAccount);
    }
}
