/*
 * Checks three utilities on small, plain input: BitmapUtil's blur and PNG save, DrawableUtil's
 * per-corner radii, and MultiViewManager's back stack. The save check also confirms the file is no
 * longer open, by scanning the process's file descriptors.
 */
package com.telriro.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BitmapUtil, DrawableUtil and MultiViewManager on plain input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void blurAbove25DownscalesAndSavedBitmapIsClosed() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// Radius 50 is above 25, so the result comes back at half size: 100 pixels wide in, 50
		// out.
		assertEquals(50, BitmapUtil.createBlurBitmap(ctx, bmp, 50).getWidth());

		File png = tmp.newFile("saved.png");
		assertTrue(BitmapUtil.saveBitmap(bmp, png.getPath()));
		// isOpen reads /proc/self/fd, so this check works only on Linux.
		assertFalse("saved.png still open", isOpen(png));
	}

	@Test
	public void roundRectBorderDrawableHasEachCornerWhereNamed() {
		// The radius arguments go left-top, right-top, left-bottom, right-bottom, but the drawable
		// stores corners clockwise, so 3 and 4 trade places in the array.
		GradientDrawable d = (GradientDrawable) DrawableUtil.getRoundRectBorderDrawable(Color.WHITE, 1, 2, 3, 4, 1, Color.GRAY);
		// left-top, right-top, right-bottom, left-bottom
		assertArrayEquals(new float[] { 1, 1, 2, 2, 4, 4, 3, 3 }, d.getCornerRadii(), 0);
	}

	@Test
	public void goBackToTheViewOnTopKeepsTheStack() {
		MultiViewManager views = new MultiViewManager(new FrameLayout(ctx));
		View a = new View(ctx), b = new View(ctx);
		views.showView(a);
		views.showView(b);
		// b is already on top, so the stack stays a, b, and goBack then returns a.
		views.goBackTo(b);
		assertSame(b, views.getCurrentView());
		assertSame(a, views.goBack());
	}

	/** Whether this process holds the file open (Linux: /proc/self/fd). */
	private static boolean isOpen(File file) throws IOException {
		// Descriptor links point at resolved paths, so the file is made canonical before
		// comparing.
		Path path = file.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(path);
				} catch (IOException e) {
					// A descriptor that vanishes or cannot be read counts as not this file.
					return false;
				}
			});
		}
	}
}
