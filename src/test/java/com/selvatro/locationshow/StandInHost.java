package com.selvatro.locationshow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Plays the network for tests: the stand-in servers on a free loopback port, reached as the JVM's HTTP proxy. */
public class StandInHost {

	public static void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(0)));
	}

	public static void stop() {
		StandInServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper and its frames until the condition holds, for work the app does on its own threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
