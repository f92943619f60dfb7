package com.fensator.mobile.tuportal;

import com.fensator.mobile.tuportal.stub.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Starts the stand-in for the app's server (stubs/server) once per class loader on a free port and
 * points RestMetaData at it through the system property "tuportal.server". Call start() before
 * RestMetaData is loaded, e.g. in a @BeforeClass.
 */
public final class TestServer {
	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer start() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("tuportal.server", server.getBaseUrl());
		}
		return server;
	}

	public static StubServer server() {
		return start();
	}
}
