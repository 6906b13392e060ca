/*
 * Tests the engine's text prompt and message box by clicking or cancelling the dialogs they show
 * and checking the callback logged to the engine. prompt() calls AndroidInput.inputValue and idles
 * the main looper so the posted AlertDialog exists. field() takes the dialog's custom view as the
 * EditText. The log is cleared at start and between checks, so engineGot only matches lines from
 * the current step.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.XGenEngineStarterTest.engineGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The text prompt and the message box, answered as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ActivityController<XGenEngineStarter> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        ShadowLog.clear();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private AlertDialog prompt(int maxChars, int kind) {
        AndroidInput.inputValue("Name", "Bob", maxChars, kind);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void promptSendsTheTextOnOkAndNothingOnCancel() {
        AlertDialog dialog = prompt(0, 0);
        assertEquals("Name", shadowOf(dialog).getTitle().toString());
        field(dialog).setText("Bob the Builder");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK sends 1 with the edited text rather than the default value.
        assertTrue(engineGot("AndroidInput.onInputValue(1, Bob the Builder)"));

        prompt(0, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button sends 0 with an empty string.
        assertTrue(engineGot("AndroidInput.onInputValue(0, )"));
        // The earlier identical line must be gone before the cancel check, or it would pass
        // without the cancel doing anything.
        ShadowLog.clear();
        prompt(0, 0).cancel();
        assertTrue(engineGot("AndroidInput.onInputValue(0, )"));
    }

    @Test
    public void promptKeepsTextClassAndAtMostMaxChars() {
        EditText input = field(prompt(4, 2));
        input.setText("Robert");
        // A maximum of 4 trims "Robert" to "Robe" as it is entered.
        assertEquals("Robe", input.getText().toString());
        // Kind 2 gives a text field with word capitalisation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, input.getInputType());
    }

    @Test
    public void messageBoxAnswersTheButtonAndACancel() {
        AndroidSystemService.showMessage("Hi", "Text", "Fine", 77L);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The id passed to showMessage comes back with true for the button.
        assertTrue(engineGot("AndroidSystemService.onMessageCallBack(true, 77)"));

        AndroidSystemService.showMessage("Hi", "Text", "Fine", 78L);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Cancelling the box sends false with that message's own id.
        assertTrue(engineGot("AndroidSystemService.onMessageCallBack(false, 78)"));
    }
}
