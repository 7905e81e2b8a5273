/*
 * Shows the image groups for one job_no and mno pair, received as intent extras. onCreate makes
 * sure a "cache" directory exists on external storage, builds the dialog and adapter, and calls
 * executeTask at once. executeTask posts the pair to GET_DOC_URL. onExecute fetches the reply and
 * also parses it into _list, resolving each image through ImageService with the cache directory.
 * onExecuteResult then hands _list to the adapter, or shows a failure toast when _list is null.
 * _list is the state the two callback steps share.
 */
package com.mirovel.unifreightapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.mirovel.uni.adapter.ImageModel;
import com.mirovel.uni.adapter.ImageViewAdapter;
import com.mirovel.uni.adapter.UriUrl;
import com.mirovel.uni.core.AsyncHttpTask;
import com.mirovel.uni.core.HttpCallback;
import com.mirovel.uni.core.ImageService;
import com.mirovel.uni.core.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewImageActivity extends Activity {

	Context _context = null;

	private ProgressDialog dialog;

	ImageViewAdapter _adapter = null;

	String _job_no = "";

	String _mno = "";

	/**
	 * Directory passed to ImageService for every image; onCreate creates it when absent.
	 */
	private File cache;

	/**
	 * Written by onExecute and read by onExecuteResult; null marks a failed parse.
	 */
	List<ImageModel> _list = new ArrayList<ImageModel>();

	Map<String, String> _map = new HashMap<String, String>();

	HttpCallback _httpCallback = new HttpCallback() {

		@Override
		public String onExecute(Context context, String url, Map<String, String> map) {

			// A fresh list on each request, so groups from an earlier reply never carry over.
			_list = new ArrayList<ImageModel>();

			String result = HttpHelper.invoke(url, map);

			try {
				// Expects a top-level array of objects, each with "title", an integer "count" and
				// a "drs" array; a missing key discards the whole list through the catch below.
				JSONArray array = new JSONArray(result);

				int size = array.length();

				for (int i = 0; i < size; i++) {

					JSONObject obj = array.getJSONObject(i);

					JSONArray urls = obj.getJSONArray("drs");

					ImageModel item = new ImageModel();
					item.Title = obj.getString("title");
					// Count is taken from the reply as is, not from the size of "drs".
					item.Count = obj.getInt("count");
					
					for(int j = 0 ; j < urls.length() ; j++) {
						
						JSONObject urlobj = urls.getJSONObject(j);
						
						// Each url entry has its own try, so a bad entry is skipped and the rest
						// are kept: if the second of three fails, item.List holds two.
						try {
							UriUrl uu = new UriUrl();
							uu.url = urlobj.getString("url1");
							// "url1" is kept as url, while "url" is resolved with the cache
							// directory into uri.
							uu.uri = ImageService.getImageURI(urlobj.getString("url"), cache, null);
							item.List.add(uu);
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
					
					_list.add(item);
				}

			} catch (JSONException e) {

				// If parsing fails, no list is kept, and the result step reports the failure.
				_list = null;
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onExecuteResult(Context context, String result) {

			try {

				dialog.dismiss();

				// Parsing is already done in onExecute. This step shows the result or its failure.
				if (_list == null) {
					// Throwing sends the null case to the same toast as any other failure.
					throw new JSONException("unreadable answer");
				}
				_adapter.setData(_list);
				_adapter.notifyDataSetChanged();

			} catch (Exception e) {

				Toast.makeText(context, "\u67e5\u8a62\u7570\u5e38", Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}
		}
	};

	AsyncHttpTask _inq_task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_image_view);

		_context = this;

		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		
		if (!cache.exists()) {
			cache.mkdir();
		}

		Intent intent = this.getIntent();

		// Both extras are optional; a missing one stays "" and is sent as an empty value.
		if (intent != null && intent.hasExtra("job_no")) {
			_job_no = intent.getStringExtra("job_no");
		}

		if (intent != null && intent.hasExtra("mno")) {
			_mno = intent.getStringExtra("mno");
		}

		dialog = new ProgressDialog(_context);
		Window wd = dialog.getWindow();// 获得对话框
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 0.7f;// 透明度
		wd.setAttributes(lp);

		ListView listView1 = findViewById(R.id.listView1);

		List<ImageModel> items = new ArrayList<ImageModel>();

		_adapter = new ImageViewAdapter(this, items);
		listView1.setAdapter(_adapter);

		// Loading starts as soon as the screen is created, with no user action.
		executeTask();
	}

	public void back_click(View v) {

		this.finish();
	}

	/**
	 * On confirm, clears "psw" in the "keep" preferences, sets Logined to false, opens
	 * LoginActivity and finishes; errors while editing are ignored.
	 */
	public void signout_click(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle("\u4f60\u78ba\u5b9a\u8981\u8a3b\u92b7\u5e33\u865f\u5417\uff1f");

		builder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				SharedPreferences sharedPreferences = getSharedPreferences("keep", Context.MODE_PRIVATE);

				try {
					SharedPreferences.Editor editor = sharedPreferences.edit();

					editor.putString("psw", "");

					editor.commit();

				} catch (Exception e) {
				}

				SystemUtil.Logined = false;

				Intent intent = new Intent(_context, LoginActivity.class);
				startActivity(intent);

				finish();
			}
		});

		builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				return;
			}
		});

		builder.create().show();
	}

	private void executeTask() {

		dialog.setIcon(null);
		dialog.setMessage("\u52a0\u8f7d\u56fe\u7247\u4e2d...");
		dialog.setCancelable(false);
		dialog.show();

		// Asks any earlier load to stop before a new task takes its place.
		if (_inq_task != null) {
			_inq_task.cancel(true);
		}

		_inq_task = new AsyncHttpTask(this, _httpCallback);

		// _map is reused, so these two keys are overwritten on each call.
		_map.put("job_no", _job_no);
		_map.put("mno", _mno);

		_inq_task.setMap(_map);
		_inq_task.execute(SystemUtil.GET_DOC_URL);
	}
}
