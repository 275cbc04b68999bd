/*
 * Runs the first-start download against a local HTTP server. The server returns the 7-byte
 * "payload" for /data.bin and 404 for every other path, and counts each request. One test shows
 * that the file is fetched once and reused by a later process. The other shows that a failed
 * status ends the app with status 0 before the engine initialises and leaves no file behind.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import engine.Engine;

public class DownloadTest extends GameTest {
	private HttpServer server;
	/**
	 * This is volatile because the server's handler thread increments it and the test thread reads
	 * it.
	 */
	private volatile int requests = 0;

	@Before
	public void serve() throws Exception {
		// Port 0 makes the system choose a free port, which downloadUrl reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests++;
				boolean found = exchange.getRequestURI().getPath().equals("/data.bin");
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? 7 : -1);
				if (found)
					exchange.getResponseBody().write("payload".getBytes());
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void downloadUrl(String path) throws Exception {
		// Writes the build.config asset whose DownloadURL the download stage reads.
		assets("build.config", "DownloadURL=http://127.0.0.1:" + server.getAddress().getPort() + path + "\n");
	}

	@Test
	public void firstStartFetchesTheFileOnceThenTheEngineStarts() throws Exception {
		downloadUrl("/data.bin");
		NdkActivity game = Start.launch();
		assertEquals("payload", new String(Files.readAllBytes(new File(game.getFilesDir(), "data.bin").toPath())));
		assertEquals(1, Engine.calls("Init").size());

		// newProcess resets the engine records and the init flag but leaves the files folder
		// alone. The second launch therefore finds data.bin, makes no request (the count stays 1)
		// and initialises the engine once in the fresh record.
		newProcess();
		Start.launch();
		assertEquals(1, requests);
		assertEquals(1, Engine.calls("Init").size());
	}

	@Test
	public void aFailedDownloadEndsTheApp() throws Exception {
		downloadUrl("/missing.bin");
		Integer status = exitStatus(new Callable<Object>() {
			public Object call() throws Exception {
				return Start.launch();
			}
		});
		// A 404 reaches the app as a failure, and the app exits with status 0, which exitStatus
		// traps.
		assertEquals(Integer.valueOf(0), status);
		assertEquals(0, Engine.calls("Init").size());
		// The partial file is deleted and never renamed, so missing.bin does not exist.
		assertFalse(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "missing.bin").exists());
	}
}
