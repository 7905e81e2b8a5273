/*
 * Looks up one shipment from three text fields (hbl, mno, mmt) and shows its first matching record
 * plus a tappable list of member entries. A query starts from inq_click or from a scan result.
 * executeTask shows a modal progress dialog, cancels any earlier AsyncHttpTask and posts the three
 * field values to SHIPMENT_INQ_URL. The callback parses the JSON reply: the first "rds" record
 * becomes _rd, and the "ms" entries fill the adapter. Handler message 0 then copies _rd into the
 * header views. Tapping a row opens ViewImageActivity with that row's job_no and mno.
 */
package com.mirovel.unifreightapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovel.uni.adapter.MemberAdapter;
import com.mirovel.uni.adapter.MemberNo;
import com.mirovel.uni.core.AsyncHttpTask;
import com.mirovel.uni.core.HttpCallback;
import com.mirovel.uni.core.SystemUtil;
import com.mirovel.uni.qrcode.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentInquiryActivity extends Activity {

	private ProgressDialog dialog;

	/**
	 * Last scanned text; it is reset to "" on each successful scan, so a scan without a "result"
	 * extra clears the target field.
	 */
	String _code = "";

	Bitmap _data = null;

	EditText _txt_hbl = null;

	EditText _txt_mno = null;

	EditText _txt_mmtno = null;

	/**
	 * Last of the three fields to gain focus, set by the focus listeners; it stays null until one
	 * gains focus and is not cleared when focus leaves.
	 */
	EditText _focusTxt = null;

	Context _context = null;

	MemberAdapter _adapter = null;

	// 流水號（第一筆）
	String _job_no = "";

	TextView txt_status = null;

	TextView txt_bookingno = null;

	TextView txt_vsl = null;

	TextView txt_sono = null;

	TextView txt_volume = null;

	TextView txt_eta = null;

	TextView txt_etd = null;

	/**
	 * Message codes: 0 copies the current _rd into the header views, and 1 reruns the query; the
	 * default constructor binds this handler to the looper of the thread that builds the activity.
	 */
	private Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				// 顯示主頁面資料
				_job_no = getJSONOValue("JOB_NO");
				// After a parse with an empty "rds", _rd is the empty object set at the start of
				// the callback, so every view gets empty text instead of the previous shipment's
				// values.
				txt_status.setText(getJSONOValue("status"));
				txt_bookingno.setText(getJSONOValue("BOOKING_NO"));
				txt_vsl.setText(getJSONOValue("VESSEL"));
				txt_sono.setText(getJSONOValue("SO_NO"));
				txt_volume.setText(getJSONOValue("VOLUME"));
				txt_eta.setText(getJSONOValue("ETA"));
				txt_etd.setText(getJSONOValue("ETD"));
				break;
			case 1:
				executeTask();
				break;

			}

			super.handleMessage(msg);
		}
	};

	/**
	 * First record of the latest reply, or an empty object when the reply had none.
	 */
	JSONObject _rd = new JSONObject();

	/**
	 * Reused for every query; the same three keys are overwritten on each call.
	 */
	Map<String, String> _map = new HashMap<String, String>();

	HttpCallback _httpCallback = new HttpCallback() {

		@Override
		public String onExecute(Context context, String url,
				Map<String, String> map) {

			// Returns the raw reply body; all parsing waits for onExecuteResult.
			return HttpHelper.invoke(url, map);
		}

		@Override
		public void onExecuteResult(Context context, String result) {

			try {

				// Dismissed before parsing, so the dialog also closes when parsing fails.
				dialog.dismiss();

				_rd = new JSONObject();

				// 主頁面資料
				JSONObject json = new JSONObject(result);

				// "rds" is required: if it is missing, a JSONException goes to the catch below,
				// and both the views and the list keep their old contents.
				JSONArray array = json.getJSONArray("rds");

				int size = array.length();

				// With three records only index 0 is shown; with none, a "No record" toast appears
				// but the "ms" list is still filled.
				if (size > 0) {
					_rd = array.getJSONObject(0);
				} else {

					Toast.makeText(context, "No record", Toast.LENGTH_LONG)
							.show();
				}

				// mno
				array = json.getJSONArray("ms");

				List<MemberNo> items = new ArrayList<MemberNo>();

				size = array.length();

				// Each entry needs string "mno" and "job_no"; if one is missing, the whole update
				// stops before setData, so the list stays as it was.
				for (int i = 0; i < size; i++) {

					JSONObject obj = array.getJSONObject(i);

					MemberNo item = new MemberNo();
					item.id = obj.getString("mno");
					item.jobNo = obj.getString("job_no");

					// "uflNo" is optional. When it is absent or null, the item keeps its default.
					if (!obj.isNull("uflNo")) {
						item.uflNo = obj.getString("uflNo");
					}

					items.add(item);
				}

				_adapter.setData(items);
				_adapter.notifyDataSetChanged();

				// The header is filled only after the list has been replaced, through message 0.
				_handler.sendEmptyMessage(0);

			} catch (Exception e) {

				Toast.makeText(context, "\u67e5\u8a62\u7570\u5e38",
						Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}
		}
	};

	AsyncHttpTask _inq_task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shipment_inq);

		_txt_mmtno = findViewById(R.id.txt_mmtno);

		_txt_hbl = findViewById(R.id.txt_hbl);

		_txt_mno = findViewById(R.id.txt_mno);

		txt_status = findViewById(R.id.txt_status);
		txt_bookingno = findViewById(R.id.txt_bookingno);
		txt_vsl = findViewById(R.id.txt_vsl);
		txt_sono = findViewById(R.id.txt_sono);
		txt_volume = findViewById(R.id.txt_volume);
		txt_eta = findViewById(R.id.txt_eta);
		txt_etd = findViewById(R.id.txt_etd);

		_context = this;

		// The three listeners only record which field gained focus; onActivityResult uses that to
		// choose where a scan goes.
		_txt_mno.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus)
					_focusTxt = _txt_mno;
			}
		});

		_txt_mmtno.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus)
					_focusTxt = _txt_mmtno;
			}
		});

		_txt_hbl.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus)
					_focusTxt = _txt_hbl;
			}
		});

		// One dialog is created here and reused by every executeTask; alpha 0.7 makes its window
		// partly transparent.
		dialog = new ProgressDialog(_context);
		Window wd = dialog.getWindow();// 获得对话框
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 0.7f;// 透明度
		wd.setAttributes(lp);

		ListView listView1 = findViewById(R.id.listView1);

		List<MemberNo> items = new ArrayList<MemberNo>();

		_adapter = new MemberAdapter(this, items, 0);
		listView1.setAdapter(_adapter);

		// position indexes the adapter's current data directly; the row's jobNo and id are passed
		// as "job_no" and "mno".
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ViewImageActivity.class);

				intent.putExtra("job_no", _adapter.getData().get(position).jobNo);
				intent.putExtra("mno", _adapter.getData().get(position).id);

				startActivity(intent);
				
			}
		});
	}

	public void back_click(View v) {

		this.finish();
	}

	public void inq_click(View v) {

		executeTask();
	}

	public void qrcode_click(View v) {

		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 1 is the only one onActivityResult handles.
		startActivityForResult(intent, 1);
	}

	/**
	 * On confirm, clears the stored "psw" in the "keep" preferences, sets Logined to false, opens
	 * LoginActivity and finishes; errors while editing are ignored so sign-out still goes ahead.
	 */
	public void signout_click(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle("\u4f60\u786e\u5b9a\u8981\u6ce8\u9500\u8d26\u53f7\u5417\uff1f");

		builder.setPositiveButton("\u78ba\u5b9a",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						SharedPreferences sharedPreferences = getSharedPreferences(
								"keep", Context.MODE_PRIVATE);

						try {
							SharedPreferences.Editor editor = sharedPreferences
									.edit();

							editor.putString("psw", "");

							editor.commit();

						} catch (Exception e) {
						}

						SystemUtil.Logined = false;

						Intent intent = new Intent(_context,
								LoginActivity.class);
						startActivity(intent);

						finish();
					}
				});

		builder.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});

		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:

			// Cancelled scans change nothing.
			if (resultCode == RESULT_OK) {

				_code = "";

				if (data != null) {

					Bundle bundle = data.getExtras();

					if (bundle != null
							&& bundle.containsKey("result")) {
						_code = bundle.getString("result");
					}
				}

				// Falls back to _txt_hbl when no field has had focus yet.
				if (_focusTxt != null) {
					_focusTxt.setText(_code);
				} else if (_txt_hbl != null) {
					_txt_hbl.setText(_code);
				}

				// Focus moves mmt to hbl to mno. For example, a scan while mmt is focused fills
				// mmt, moves focus to hbl, then queries. A scan into mno leaves focus where it is.
				if (_focusTxt == _txt_mmtno) {
					_txt_hbl.requestFocus();
				} else if (_focusTxt == _txt_hbl) {
					_txt_mno.requestFocus();
				}

				// The query runs through handler message 1 rather than a direct call.
				_handler.sendEmptyMessage(1);
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the current text of all three fields, empty ones included; cancel(true) asks the
	 * earlier task to stop before the field is replaced.
	 */
	private void executeTask() {
		
		dialog.setIcon(null);
		dialog.setMessage("\u67e5\u8a62\u4e2d...");
		dialog.setCancelable(false);
		dialog.show();

		if (_inq_task != null) {
			_inq_task.cancel(true);
		}

		_inq_task = new AsyncHttpTask(this, _httpCallback);

		_map.put("hbl", _txt_hbl.getText().toString());
		_map.put("mno", _txt_mno.getText().toString());
		_map.put("mmt", _txt_mmtno.getText().toString());

		_inq_task.setMap(_map);
		_inq_task.execute(SystemUtil.SHIPMENT_INQ_URL);
	}

	/**
	 * Returns "" when _rd is null, the key is missing or JSON null, or getString throws; otherwise
	 * it returns the value as a string, so {"VOLUME": 12} gives "12".
	 */
	private String getJSONOValue(String name) {

		String value = "";

		if (_rd != null && !_rd.isNull(name)) {
			try {
				value = _rd.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (value == null) {
			value = "";
		}

		return value;
	}
}
