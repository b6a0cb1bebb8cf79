/*
 * Base class for tests that talk to StandInServer. Before each test it creates a fresh temporary
 * data folder, starts the server on it and points ConstantInfo.server at it; after each test it
 * stops the server. Subclasses seed the server's files with write and check what the server stored
 * with read. They use waitFor or settle to let the app's background requests finish, and both keep
 * the main looper running so the replies can be handled.
 */
package com.soldavex.pcphoner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldavex.pcphoner.network.ConstantInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Each test gets the stand-in server on a free loopback port, with an empty data folder. */
public abstract class ServerTestCase {
	/**
	 * Root of the server's files; write and read take names relative to it, such as
	 * "kim.properties".
	 */
	protected File data;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		data = Files.createTempDirectory("standin").toFile();
		server = StandInServer.start(0, data);
		// ConstantInfo.server is static, so each test sets it again; a value left from an earlier
		// test would point at a stopped server.
		ConstantInfo.server = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Delay 0 stops the server at once; the temporary folder is not deleted.
		server.stop(0);
	}

	protected void write(String name, String text) throws Exception {
		File f = new File(data, name);
		// Creating the parent folders lets a test write names with a folder in them, such as a day
		// file under "kim/".
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected String read(String name) throws Exception {
		File f = new File(data, name);
		// An absent file reads as "", which lets a test assert that nothing was saved.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Runs the main looper until the network thread's message has done its work. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms, about five seconds; the looper is idled after each sleep so
		// that a reply posted by the network thread can run and change the result of done.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if done is still false after the last round.
		assertTrue(done.getAsBoolean());
	}

	/** For a request whose answer changes nothing: gives its thread time, then runs the looper. */
	protected static void settle() throws InterruptedException {
		// There is no condition to poll, so a fixed half second is the only wait before the queued
		// work runs.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
