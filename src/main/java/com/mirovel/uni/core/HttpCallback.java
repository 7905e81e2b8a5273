/*
 * onExecute runs off the main thread, so it must not touch views. The String it returns, possibly
 * empty, is the only input onExecuteResult gets.
 */
package com.mirovel.uni.core;

import android.content.Context;

import java.util.Map;

/**
 * The two halves of an AsyncHttpTask: onExecute runs in the background, onExecuteResult on the UI
 * thread with what onExecute returned.
 */
public interface HttpCallback {

	String onExecute(Context context, String url, Map<String, String> map);

	void onExecuteResult(Context context, String result);
}
