package com.telriro.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in server of the tests, one per JVM, on the port that assets/SResources/sdkParams.json
 * names: Consts.URL.API_URL is fixed at the first request, so Sakura.setApiUrl points at it before
 * any test sends one. It is also the JVM's HTTP proxy, so the stats host that HttpUtil names is
 * never called.
 */
public final class StandIn {
	public static final StandInServer SERVER;

	static {
		try {
			SERVER = StandInServer.start(18080);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		SERVER.useAsHttpProxy();
		Sakura.getInstance().setApiUrl(SERVER.apiUrl());
	}

	/** Runs the main looper, letting worker and OkHttp threads go on, until done holds (10 s at most). */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
