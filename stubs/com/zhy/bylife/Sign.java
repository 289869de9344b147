// Stand-in for the outside request-signing library (com.zhy.bylife.Sign), written from its caller HttpUtility.
package com.zhy.bylife;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: lower-case MD5 hex of the parameters sorted by name, joined as
 * "k1=v1&k2=v2&...", followed by "&key=" and the sign key. Values are taken as they are (not URL-encoded).
 */
public class Sign {

	public static String get(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		sb.append("&key=").append(key == null ? "" : key);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
