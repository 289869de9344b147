/*
 * Keeps one StubServer for the whole JVM: the first call to start creates it and publishes its URL
 * as the server.url property, and later calls, such as server(), return the same one. waitFor and
 * waitForThreadsOf idle the main looper between checks, so tasks posted by background threads run
 * before each one.
 */
package com.selrito.androidtv;

import com.selrito.androidtv.server.StubServer;

import org.junit.Assert;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Test harness: one server replacement (stubs/.../server/StubServer) per JVM on a free loopback port.
 * start() must run before anything reads HttpURL, because HttpURL.SERVER_URL takes the "server.url"
 * property when that class is first loaded.
 */
public final class TestServer {

	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer start() {
		if (server == null) {
			try {
				// Port 0 lets the system pick any free port.
				server = new StubServer().start(0);
			} catch (Exception e) {
				throw new IllegalStateException("could not start the server replacement", e);
			}
			System.setProperty("server.url", server.url());
		}
		return server;
	}

	public static StubServer server() {
		return start();
	}

	/** Runs the main looper until no thread of the class (or of its inner classes) is left. */
	public static void waitForThreadsOf(Class<?> owner) {
		// Only threads whose class is a Thread subclass named under owner count; a plain Thread
		// running a Runnable never matches.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(owner.getName())));
	}

	/** Runs the main looper until the condition holds; fails the test after about 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				Assert.fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
