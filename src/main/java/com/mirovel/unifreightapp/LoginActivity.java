/*
 * Sign-in runs in three steps. onCreate fills the fields from prefs, login_click copies them into
 * _map and starts an AsyncHttpTask on LOGIN_URL, and the callback reads the JSON answer on the UI
 * thread. Only a true "success" sets SystemUtil.Logined, saves the values sent and moves on to
 * MainActivity. Anything else shows a toast and leaves the screen as it is.
 */
package com.mirovel.unifreightapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mirovel.uni.core.AsyncHttpTask;
import com.mirovel.uni.core.HttpCallback;
import com.mirovel.uni.core.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen, the app's start. User and password are filled from prefs "keep", and kept there
 * again when the server accepts them.
 */
public class LoginActivity extends Activity {

	EditText _txt_user = null;

	EditText _txt_psw = null;

	/**
	 * Holds the values last sent. The callback saves these, not the current field text, so edits
	 * made while the request runs are not stored.
	 */
	Map<String, String> _map = new HashMap<String, String>();

	HttpCallback _httpCallback = new HttpCallback() {

		@Override
		public String onExecute(Context context, String url, Map<String, String> map) {

			return HttpHelper.invoke(url, map);
		}

		@Override
		public void onExecuteResult(Context context, String result) {

			try {

				// An empty or non-JSON answer, or one without "success", throws JSONException and
				// falls through to the toast, just like false.
				if (new JSONObject(result).getBoolean("success")) {

					SystemUtil.Logined = true;

					getSharedPreferences("keep", Context.MODE_PRIVATE).edit()
							.putString("user", _map.get("user"))
							.putString("psw", _map.get("psw")).commit();

					startActivity(new Intent(context, MainActivity.class));
					// Finishing takes sign-in off the back stack, so pressing back in the menu
					// does not return here.
					finish();
					return;
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

			Toast.makeText(context, "Sign-in failed", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * The last task started, so its request can be awaited with get.
	 */
	AsyncHttpTask _login_task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);

		_txt_user = findViewById(R.id.txt_user);
		_txt_psw = findViewById(R.id.txt_psw);

		SharedPreferences sharedPreferences = getSharedPreferences("keep", Context.MODE_PRIVATE);
		_txt_user.setText(sharedPreferences.getString("user", ""));
		_txt_psw.setText(sharedPreferences.getString("psw", ""));
	}

	public void login_click(View v) {

		_map.put("user", _txt_user.getText().toString());
		_map.put("psw", _txt_psw.getText().toString());

		_login_task = new AsyncHttpTask(this, _httpCallback);
		_login_task.setMap(_map);
		_login_task.execute(SystemUtil.LOGIN_URL);
	}
}
