/*
 * Tests CheckRestrictPermActivity under Robolectric, with the test acting as both the user and the
 * system. Each test launches the gate and presses its buttons or keys. Its permission requests are
 * answered by handing a result intent back to the gate. After each answer the main looper is
 * idled, so the gate's next prompt, dialog or launch exists before it is checked. The storage
 * permissions are expected one prompt at a time, WRITE before READ, and the gate must end by
 * starting AppActivity and finishing.
 */
package org.cocos2dx.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import jp.talbeto.and.cljj.R;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch gate, with the test playing the phone: install-time grants and the permission prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckRestrictPermActivityTest {
    /**
     * Neither storage permission is granted in install(), so every launch starts without both
     * unless a test grants them.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Before
    public void install() {
        // Normal permissions are granted at install; the storage ones need the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
    }

    private static CheckRestrictPermActivity launch() {
        return Robolectric.buildActivity(CheckRestrictPermActivity.class).setup().get();
    }

    /** Answers the permission prompt the gate raised last, as the system does; it must ask for one permission. */
    private static void answer(CheckRestrictPermActivity gate, String expected, boolean allow, boolean askAgain) {
        // Robolectric records a permission request as an activity started for result; taking it
        // removes it, so the next call reads the following prompt.
        ShadowActivity.IntentForResult prompt = shadowOf(gate).getNextStartedActivityForResult();
        String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One prompt must name exactly the expected permission; a prompt that asks for WRITE and
        // READ together fails here.
        assertArrayEquals(new String[] {expected}, asked);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(expected);
        }
        // The rationale flag is true only for a refusal that may be asked again; allow=false with
        // askAgain=false reads to the gate as "don't ask again".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(expected, !allow && askAgain);
        // The names and results arrays line up by index, as in the system's answer, e.g. {WRITE}
        // with {PERMISSION_DENIED}.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(gate).receiveResult(prompt.intent, Activity.RESULT_OK, result);
        // The gate's reaction to the answer is run here, before the caller looks for the next
        // prompt or dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The game counts as opened only when the next started activity is AppActivity and the gate is
     * also finishing.
     */
    private static void assertOpensGame(CheckRestrictPermActivity gate) {
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void firstLaunchShowsSlidesAndSkipAsksEachPermissionInTurn() {
        CheckRestrictPermActivity gate = launch();
        View skip = gate.findViewById(R.id.button_skip);
        assertTrue(skip.isShown());
        // Before skip is pressed, neither a permission prompt nor the game has been started.
        assertNull(shadowOf(gate).getNextStartedActivity());

        skip.performClick();
        answer(gate, WRITE, true, false);
        answer(gate, READ, true, false);
        assertOpensGame(gate);
    }

    @Test
    public void refusedPermissionExplainsAndAsksAgainThenOffersQuitAndSettings() {
        CheckRestrictPermActivity gate = launch();
        gate.findViewById(R.id.button_skip).performClick();
        // Refused with the rationale flag set, so the gate is expected to explain with a dialog
        // rather than give up.
        answer(gate, WRITE, false, true);

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gate.getString(R.string.notifyTitle), shadowOf(tip).getTitle().toString());
        assertEquals(gate.getString(R.string.storageNotifyMsg), shadowOf(tip).getMessage().toString());
        assertEquals(gate.getString(R.string.confirm), tip.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Confirming the explanation makes the gate ask for WRITE again, which the next answer
        // consumes.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This refusal is the "don't ask again" case, so a second, different dialog must appear.
        answer(gate, WRITE, false, false);
        AlertDialog dontAsk = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dontAsk != tip);
        assertEquals(gate.getString(R.string.quit), dontAsk.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens this app's system details page, where storage can be granted
        // by hand.
        dontAsk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + gate.getPackageName(), settings.getDataString());

        // The negative button of the same dialog quits by finishing the gate.
        dontAsk.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void laterLaunchWithEveryPermissionOpensGameAtOnceAndBackClosesTheGate() {
        // A launch is ended without answering anything, so the launch below is a later one.
        launch().finish();

        CheckRestrictPermActivity missing = launch();
        assertTrue(missing.findViewById(R.id.button_skip).isShown());
        // Back on the slides closes the gate without starting the game.
        missing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(missing.isFinishing());
        assertNull(shadowOf(missing).getNextStartedActivity());

        // With both storage permissions already held, a launch goes straight to the game with no
        // click and no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE, READ);
        assertOpensGame(launch());
    }
}
