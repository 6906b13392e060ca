/*
 * Checks that GPlayEnvironmentValidator refuses the environment when the package carries a made-up
 * signing certificate. It refuses both before and after Play is recorded as installer and a Google
 * account is added. AndroidApp.getGoogleAccount is expected to give an empty string, then the
 * added account's name.
 */
package com.garsanex.android.xgen.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.Signature;

import com.garsanex.android.xgen.AndroidApp;
import com.garsanex.android.xgen.XGenEngineStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GPlayEnvironmentValidatorTest {
    @Test
    public void refusesWithoutTheSigningCertificateEvenWithPlayAndAnAccount() {
        ActivityController<XGenEngineStarter> c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        Activity activity = c.get();
        // Android installs the app with its signing certificate; here one made up for the run.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a")};
        assertEquals("", AndroidApp.getGoogleAccount());
        assertFalse(GPlayEnvironmentValidator.environmentIsValid());
        // Even with Play as installer and a com.google account added, the validator is expected to
        // refuse, since the certificate stays the made-up one.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        shadowOf(AccountManager.get(activity)).addAccount(new Account("a@b.c", "com.google"));
        assertEquals("a@b.c", AndroidApp.getGoogleAccount());
        assertFalse(GPlayEnvironmentValidator.environmentIsValid());
        c.pause().stop().destroy();
    }
}
