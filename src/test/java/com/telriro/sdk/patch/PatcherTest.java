package com.telriro.sdk.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.callback.InitCallback;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The incremental update that app/init's update_info starts (manifest versionCode 1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatcherTest {
	/**
	 * Sent as patch_md5 in every offer, whichever bytes are served; the download-failure test
	 * builds the saved patch's path from it too.
	 */
	private static final String PATCH_MD5 = "424645ed7e36f64cff01f9483ba0e8a6";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A static instance from StandIn, so the update info set here stays on it until tearDown
	 * clears it.
	 */
	private final StandInServer server = StandIn.SERVER;
	/**
	 * JUnit makes a new instance per test method, so each test gets a freshly set-up Activity.
	 */
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * After setUp this is the package's only signature: offers hashed from it pass the certificate
	 * check, and offers hashed from any other signature fail it.
	 */
	private final Signature cert = new Signature("release certificate of the app".getBytes());
	private String sourceDir;

	@Before
	public void setUp() throws Exception {
		// The SDK compares keystore_md5 and keystore_sha1 against the signatures read from here,
		// so they must be exactly { cert }.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).signatures = new Signature[] { cert };
		// The temporary folder rule deletes this copy after each test.
		File installed = tmp.newFile("base.apk");
		Files.write(installed.toPath(), resource("old.apk"));
		sourceDir = act.getApplicationInfo().sourceDir; // Robolectric's resources: left as they are
		// The patch is applied to whatever file sourceDir names, so the output matches new.apk
		// only if this points at old.apk's bytes.
		act.getApplicationInfo().sourceDir = installed.getPath();
	}

	@After
	public void tearDown() {
		act.getApplicationInfo().sourceDir = sourceDir;
		// Without this, the next init on the shared server would offer the update again.
		server.setUpdateInfo(null);
	}

	@Test
	public void updatePatchesTheInstalledApkAndOffersItForInstall() throws Exception {
		offerUpdate("old-new.patch", resource("old-new.patch"), cert);
		clickOkOnTheQuestion();
		// The download and patching take several looper turns, so idleUntil polls until some
		// activity has been started.
		StandIn.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);

		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the Intent points at must hold exactly new.apk, which is old.apk with
		// old-new.patch applied.
		assertArrayEquals(resource("new.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// As the Intent leaves the app, Android 7+ refuses its file:// Uri when the app targets 24 or above.
		if (act.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			StrictMode.enableDeathOnFileUriExposure();
		}
		try {
			install.prepareToLeaveProcess(act);
		} finally {
			// Reset in finally so the StrictMode setting cannot carry over into later tests in the
			// same process.
			StrictMode.disableDeathOnFileUriExposure();
		}
	}

	@Test
	public void foreignCertificateOrCorruptPatchStopsTheUpdate() throws Exception {
		// update_info names another certificate: no question is asked
		offerUpdate("old-new.patch", resource("old-new.patch"), new Signature("someone else's".getBytes()));
		// Robolectric clears the latest-dialog record between tests, so null here means init
		// showed no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the download is not the patch that patch_md5 names: the damaged-file alert, no install
		byte[] damaged = resource("old-new.patch");
		// Flips the low bit of the middle byte. The length stays the same but the MD5 no longer
		// matches; for a 1000-byte patch, byte 500 changes.
		damaged[damaged.length / 2] ^= 1;
		// A new name gives a new URL, so the server cannot hand back the intact file stored under
		// old-new.patch.
		offerUpdate("damaged.patch", damaged, cert);
		clickOkOnTheQuestion();
		StandIn.idleUntil(() -> "下载增量更新文件损坏".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Nothing was started, so no install was offered after the failed check.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void downloadErrorOrUnwritablePatchShowsTheDownloadFailure() throws Exception {
		// no file at patch_url: the server answers 404
		offerUpdate("absent.patch", null, cert);
		// The alert text ends with the server's status line, here 404 Not Found.
		assertEquals("下载增量更新文件失败，404 Not Found", alertAfter(clickOkOnTheQuestion()));

		// a folder stands where the patch is saved
		File target = new File(Environment.getExternalStorageDirectory(), act.getPackageName() + "/patch/" + PATCH_MD5 + ".apk");
		// A directory at that path makes opening it for writing fail. The expected message is the
		// failure text followed by the path, and the check uses startsWith because more text may
		// follow.
		assertTrue(target.mkdirs());
		offerUpdate("old-new.patch", resource("old-new.patch"), cert);
		assertTrue(alertAfter(clickOkOnTheQuestion()).startsWith("下载增量更新文件失败，" + target));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/** Serves the patch (null: none), offers it through app/init with the certificate's hashes, runs Sakura.init. */
	private void offerUpdate(String name, byte[] patch, Signature signer) throws Exception {
		Map<String, Object> info = new HashMap<>();
		// With no bytes, the URL names a path the server holds nothing at. Otherwise putFile
		// stores the bytes and returns the URL it serves them from.
		info.put("patch_url", patch == null ? server.url() + "patch/" + name : server.putFile("patch/" + name, patch));
		info.put("patch_md5", PATCH_MD5);
		// HexFormat.of() writes lowercase hex; with signer == cert both digests match the
		// signature set in setUp.
		info.put("keystore_md5", hash("MD5", signer));
		info.put("keystore_sha1", hash("SHA1", signer));
		// One above the manifest's versionCode, so the offer counts as newer.
		info.put("new_app_vcode", 2);
		info.put("update_type", 1);
		server.setUpdateInfo(info);
		// A one-element array lets the anonymous callback set a flag that the lambda below reads,
		// since captured locals must be effectively final.
		final boolean[] done = new boolean[1];
		Sakura.getInstance().init("key-a", "1101", "wx01", act, new InitCallback() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFail(int code, String error) {
			}
		});
		// onFail leaves the flag unset, so only a successful init ends this wait.
		StandIn.idleUntil(() -> done[0]);
	}

	private static AlertDialog clickOkOnTheQuestion() throws Exception {
		// Assumes the latest dialog is the update question that init just showed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog is returned so alertAfter can tell later alerts apart from it.
		StandIn.idleUntil(() -> !ask.isShowing());
		return ask;
	}

	/** The message of the next alert after the dialog, progress dialogs aside. */
	private static String alertAfter(AlertDialog dialog) throws Exception {
		// ProgressDialog is an AlertDialog, so the download progress dialog also becomes the
		// latest one; it is skipped along with the question itself.
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String hash(String algorithm, Signature signer) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(signer.toByteArray()));
	}

	private static byte[] resource(String name) throws Exception {
		// getResourceAsStream gives null for a missing resource, and readAllBytes then throws
		// NullPointerException.
		try (InputStream in = PatcherTest.class.getResourceAsStream("/patch/" + name)) {
			return in.readAllBytes();
		}
	}
}
