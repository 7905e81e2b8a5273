/*
 * Runs one request through an HttpCallback. setMap must come before execute, because
 * doInBackground reads the map off the UI thread. Only the first execute argument is used, as the
 * url. The background result reaches onExecuteResult unchanged.
 */
package com.mirovel.uni.core;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * Calls the callback's onExecute with the url and the map in the background, then hands its result
 * to onExecuteResult.
 */
public class AsyncHttpTask extends AsyncTask<String, Void, String> {

	Context _context = null;

	HttpCallback _callback = null;

	Map<String, String> _map = null;

	public AsyncHttpTask(Context context, HttpCallback callback) {

		_context = context;
		_callback = callback;
	}

	public void setMap(Map<String, String> map) {

		_map = map;
	}

	@Override
	protected String doInBackground(String... params) {

		return _callback.onExecute(_context, params[0], _map);
	}

	@Override
	protected void onPostExecute(String result) {

		_callback.onExecuteResult(_context, result);
	}
}
