package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;

/** Stand-in for the Sina Weibo SDK's request parameters, in the order they are added. */
public class WeiboParameters extends LinkedHashMap<String, String> {
	public void add(String key, String value) {
		put(key, value);
	}
}
