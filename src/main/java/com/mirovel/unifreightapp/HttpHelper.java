/*
 * A single blocking POST helper, called from background work. Every failure returns "", so callers
 * can't tell a failed call from an empty answer.
 */
package com.mirovel.unifreightapp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts form fields to the server.
 */
public class HttpHelper {

	/**
	 * Posts the map as form fields to url and returns the body read as UTF-8, or "" when the call
	 * fails.
	 */
	public static String invoke(String url, Map<String, String> map) {

		try {
			StringBuilder form = new StringBuilder();

			// Each pair is encoded and followed by '&', so {user=admin, psw=a b} gives
			// "user=admin&psw=a+b&", with a trailing '&'. The pair order follows the map's
			// iteration.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Turning on output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}

			try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
				// The \A delimiter makes the whole body one token. An empty body has no token and
				// gives "".
				return in.useDelimiter("\\A").hasNext() ? in.next() : "";
			}

		} catch (Exception e) {

			e.printStackTrace();
			// This covers bad urls, refused connections, error statuses (getInputStream throws on
			// them) and null keys or values.
			return "";
		}
	}
}
