/*
 * Static settings shared by all screens. SERVER is read once, when the class loads, so the
 * property must be set before its first use. Every URL appends a path to it, which needs its
 * trailing slash.
 */
package com.mirovel.uni.core;

/**
 * Sign-in state and the server's URLs. The server address is the system property
 * "unifreight.server", this machine by default.
 */
public class SystemUtil {

	public static boolean Logined = false;

	public static final String SERVER = System.getProperty("unifreight.server",
			"http://127.0.0.1:8080/");

	public static final String LOGIN_URL = SERVER + "login";

	public static final String SHIPMENT_INQ_URL = SERVER + "shipment";

	public static final String GET_DOC_URL = SERVER + "doc";
}
