package org.cocos2dx.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.permission.CheckRestrictPermActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start: runs the app in Robolectric as a phone would. Robolectric creates the application
 * that the manifest names (XBApplication); this harness then plays the phone's part and no more:
 * it launches the launcher activity, taps Skip, grants each permission the gate asks for, starts
 * the activity the gate opens, and prints what the screen shows after each step, saving a
 * screenshot of the last screen. The stand-in server listens on loopback meanwhile.
 * Run it with the README's start command (JUnitCore outside Surefire).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        // Started first, so requests made by the gate and by the game reach it.
        StandInServer server = StandInServer.start(PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Normal permissions are granted at install.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
            System.out.println("== " + app.getClass().getName() + " created; stand-in server at " + server.url());
            // setup runs create, start, resume and layout, so the gate's views exist for
            // findViewById.
            ActivityController<CheckRestrictPermActivity> gate =
                    Robolectric.buildActivity(CheckRestrictPermActivity.class).setup();
            show("launch", gate.get());
            Intent next = null;
            // The id comes from the app's R; without that view the prompt loop is skipped and only
            // an activity started plainly is looked for.
            View skip = gate.get().findViewById(jp.talbeto.and.cljj.R.id.button_skip);
            if (skip != null) {
                skip.performClick();
                ShadowActivity.IntentForResult prompt;
                // Started-for-result intents are taken in order; a permission request is answered,
                // and any other intent is the gate's next activity and ends the loop.
                while ((prompt = shadowOf(gate.get()).getNextStartedActivityForResult()) != null) {
                    if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction())) {
                        next = prompt.intent;
                        break;
                    }
                    String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    System.out.println("== the phone asks: allow " + Arrays.toString(asked) + "? -> Allow");
                    // Granted on the app first, so a later permission check agrees with the result
                    // delivered below.
                    shadowOf(app).grantPermissions(asked);
                    // One result per name, as the extras need parallel arrays: two names asked
                    // give {GRANTED, GRANTED}.
                    int[] granted = new int[asked.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // Replies the way the system's permission dialog would, so the gate's
                    // permission callback runs and may ask again or move on.
                    shadowOf(gate.get()).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
                }
            }
            if (next == null) {
                // A gate that used plain startActivity is found here, on the application's list of
                // started activities.
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                show("the gate stays", gate.get());
                return;
            }
            System.out.println("== the gate opens " + next.getComponent().getClassName());
            // The gate is taken down as leaving it on a phone would, before the next activity is
            // built.
            gate.pause().stop().destroy();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity game = Robolectric.buildActivity(type, next).setup().get();
            // Fifty rounds of idling plus 100 ms sleeps give background threads about five seconds
            // to post work, which each idle then runs on the main thread.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            show("game", game);
            System.out.println("== what reached Lua: " + Cocos2dxLuaJavaBridge.calls());
            // Null means no push token was stored, and the count below is then zero.
            String token = app.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE).getString("token", null);
            // Counts the recorded requests whose form field xg_push_token equals the stored token.
            long carried = server.requests().stream().filter(h -> token != null && token.equals(h.form().get("xg_push_token"))).count();
            System.out.println("== push registered, token " + token + "; framework requests that carried it so far: " + carried);
            System.out.println("== screenshot: " + SCREENSHOT);
        } finally {
            server.stop();
        }
    }

    /** Where the screenshot of the last screen shown goes. */
    static final String SCREENSHOT = "target/screen.png";

    /** The port that assets/SResources/sdkParams.json points at. */
    static final int PORT = 18080;

    private static void show(String step, Activity activity) throws Exception {
        // Runs pending main-thread work first, so what is printed is current.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen (" + step + "): " + activity.getClass().getSimpleName());
        // Every shown window is printed, not only the activity's own, so dialogs and popups appear
        // too.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown()) {
                print(window, "  ");
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Every call writes the same file, so the screenshot left at the end is of the last screen
        // shown.
        save(activity.getWindow().getDecorView());
    }

    private static void print(View view, String indent) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String label = null;
        if (view instanceof EditText) {
            label = "field \"" + ((EditText) view).getText() + "\" hint \"" + ((EditText) view).getHint() + "\"";
        } else if (view instanceof CompoundButton) {
            label = "check " + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText();
        } else if (view instanceof Button) {
            label = "button \"" + ((Button) view).getText() + "\"";
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            label = "text \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageButton || (view.isClickable() && !(view instanceof ViewGroup))) {
            label = "control " + (view.getContentDescription() != null ? "\"" + view.getContentDescription() + "\"" : view.getClass().getSimpleName());
        }
        if (label != null) {
            // A view without an id prints with no name.
            String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + label + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list.
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View decor) throws Exception {
        // Sized from the decor view, but at least 1 by 1, because createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled black first, so areas that no window covers are not transparent.
        canvas.drawColor(Color.BLACK);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown()) {
                int[] at = new int[2];
                // Each window is drawn at its own screen offset, so a dialog lands where it
                // appears over the activity.
                window.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // The target directory must already exist; try-with-resources closes the file even when
        // compress throws.
        try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
