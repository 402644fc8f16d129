/*
 * Reaches the stub server class by reflection, so the test code needs no compile-time link to it.
 * Every hook goes through run, which first makes sure the server is started.
 */
package com.zaltarex.growup;

/**
 * Test helper for the stand-in of the app's backend (stubs/server, stubserver.StubServer): starts it once per JVM
 * on 127.0.0.1:80 (daemon threads) and gives tests its hooks. The server is loaded by the system class loader, so
 * every Robolectric sandbox talks to the same server and state.
 */
public class Backend {

	private static Object run(String method, Class<?>[] types, Object... args) {
		try {
			Class<?> c;
			try {
				// The system class loader comes first so all Robolectric sandboxes share one class
				// and its static state; the current loader is the fallback.
				c = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
			} catch (ClassNotFoundException e) {
				c = Class.forName("stubserver.StubServer");
			}
			if (!method.equals("startDaemon"))
				c.getMethod("startDaemon").invoke(null);
			return c.getMethod(method, types).invoke(null, args);
		} catch (Exception e) {
			// Any reflective failure, including an exception thrown inside the server method,
			// surfaces as one unchecked error naming the method.
			throw new IllegalStateException("stand-in backend: " + method, e);
		}
	}

	/** Starts the stand-in unless it runs already. */
	public static void start() {
		run("startDaemon", new Class<?>[0]);
	}

	/** Back to the seed data, nobody signed in (the next request of the app re-logs in by itself). */
	public static void reset() {
		run("reset", new Class<?>[0]);
	}

	/** Sets the version record's "ver" that versionAction.zk answers. */
	public static void setVersion(String ver) {
		run("setVersion", new Class<?>[] { String.class }, ver);
	}

	/** Login answers "wrong password" (ERRORCODE 1008), as when the saved password was changed elsewhere. */
	public static void refuseLogin(boolean refuse) {
		run("refuseLogin", new Class<?>[] { boolean.class }, refuse);
	}

	/**
	 * Runs an endpoint as another account (seed users 901, 902), e.g. call("902", "noteAction!reply", "noteId", id,
	 * "content", "hi"); returns the JSON reply.
	 */
	public static String call(String asUserId, String action, String... params) {
		// The String varargs go through as a single String[] argument, matching the String[].class
		// parameter type.
		return (String) run("call", new Class<?>[] { String.class, String.class, String[].class }, asUserId, action,
				params);
	}
}
