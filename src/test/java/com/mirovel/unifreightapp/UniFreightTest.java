/*
 * Robolectric tests drive each screen through its fields and handlers against a FreightServer
 * process on a free local port. Requests really go over the network, so each check first waits for
 * the screen's AsyncHttpTask with finish. finish also runs the main looper, so onPostExecute,
 * toasts and results have landed before the assertions.
 */
package com.mirovel.unifreightapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirovel.uni.core.SystemUtil;
import com.mirovel.uni.qrcode.MipcaActivityCapture;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniFreightTest {

	// Starts stubs/FreightServer on a free port and points SystemUtil's setting at it.
	static {
		// Port 0 asks for any free port. The socket is closed so the server can bind that port
		// itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			String port = "" + socket.getLocalPort();
			socket.close();
			Process stub = new ProcessBuilder("java", "stubs/FreightServer.java", port).start();
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
			// Blocks until the server prints its first byte, which it does only after start, so no
			// request can come before the server is ready.
			stub.getInputStream().read();
			// This must happen before SystemUtil loads, since SERVER is read only once. The test
			// class's static block runs before any test touches SystemUtil.
			System.setProperty("unifreight.server", "http://127.0.0.1:" + port + "/");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits up to 20 seconds for doInBackground, then idles the main looper so onPostExecute runs.
	 */
	static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get(20, TimeUnit.SECONDS);
		idle();
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	static String next(Activity screen) {
		// Short name of the next activity started, such as ".MainActivity" for a class in the
		// app's package.
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start and resume, so onResume work such as opening the camera has
		// already happened.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static ShipmentInquiryActivity inquire(String hbl) throws Exception {
		ShipmentInquiryActivity inq = open(ShipmentInquiryActivity.class, null);
		inq._txt_hbl.setText(hbl);
		inq.inq_click(null);
		finish(inq._inq_task);
		return inq;
	}

	static LoginActivity login(String psw) throws Exception {
		// Seeds prefs "keep" with user admin and password old; any activity can write them, since
		// the prefs belong to the app.
		open(MainActivity.class, null).getSharedPreferences("keep", 0).edit().putString("user", "admin")
				.putString("psw", "old").commit();
		LoginActivity login = open(LoginActivity.class, null);
		// Proves onCreate filled the field from prefs before the new password is typed.
		assertEquals("old", text(login._txt_psw));
		login._txt_psw.setText(psw);
		login.login_click(null);
		finish(login._login_task);
		return login;
	}

	@Test
	public void signInOpensMenuAndKeepsPassword() throws Exception {
		LoginActivity login = login("1234");
		assertTrue(SystemUtil.Logined);
		assertEquals("1234", login.getSharedPreferences("keep", 0).getString("psw", ""));
		assertEquals(".MainActivity", next(login));
	}

	@Test
	public void wrongPasswordStaysWithToast() throws Exception {
		LoginActivity login = login("wrong");
		assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void menuOpensInquiryAndTruckLoading() {
		MainActivity menu = open(MainActivity.class, null);
		menu.inq_click(null);
		assertEquals(".ShipmentInquiryActivity", next(menu));
		menu.truck_click(null);
		// Builds the truck screen from the intent the menu started.
		Activity truck = open(TrunkLoadingActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals("Truck loading", text((TextView) shadowOf(truck).getContentView()));
	}

	@Test
	public void inquiryFillsFieldsAndMembers() throws Exception {
		ShipmentInquiryActivity inq = inquire("HBL001");
		assertEquals("Arrived BK001 EVER GIVEN SO001 12 CBM 2026-12-20 2026-12-01",
				String.join(" ", text(inq.txt_status), text(inq.txt_bookingno), text(inq.txt_vsl), text(inq.txt_sono),
						text(inq.txt_volume), text(inq.txt_eta), text(inq.txt_etd)));
		ListView list = inq.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("UFL001", text(list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)));
	}

	@Test
	public void unreadableAnswerKeepsAndNoRecordBlanks() throws Exception {
		ShipmentInquiryActivity inq = inquire("HBL001");
		// Feeds an empty answer straight to the callback; it must show the error toast and leave
		// the earlier fields and both members in place.
		inq._httpCallback.onExecuteResult(inq, "");
		assertEquals("\u67e5\u8a62\u7570\u5e38", ShadowToast.getTextOfLatestToast());
		assertEquals("EVER GIVEN", text(inq.txt_vsl));
		assertEquals(2, inq._adapter.getCount());
		// A query that matches nothing must clear what the earlier query showed.
		inq._txt_hbl.setText("NONE");
		inq.inq_click(null);
		finish(inq._inq_task);
		assertEquals("No record", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(inq.txt_vsl));
		assertEquals(0, inq._adapter.getCount());
	}

	@Test
	public void scannedCodeFillsFocusedFieldAndQueries() throws Exception {
		ShipmentInquiryActivity inq = open(ShipmentInquiryActivity.class, null);
		// The focused field decides which field the scanned text fills.
		inq._txt_hbl.requestFocus();
		inq.qrcode_click(null);
		Intent scan = shadowOf(inq).getNextStartedActivityForResult().intent;
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
		// _camera is package-private in another package, so reflection is needed to reach it.
		Field field = MipcaActivityCapture.class.getDeclaredField("_camera");
		field.setAccessible(true);
		// Sized for a 640x480 NV21 frame: 640*480 luminance bytes plus half as many for colour,
		// 460800 in all. An all-zero frame holds no code, so capture must not finish.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		shadowOf((Camera) field.get(capture)).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());
		BitMatrix code = new QRCodeWriter().encode("HBL001", BarcodeFormat.QR_CODE, 480, 480);
		for (int i = 0; i < 480 * 480; i++) {
			// Writes the 480x480 code into the luminance plane at stride 640: i = 481 is row 1,
			// column 1, offset 641. Dark modules become 0 and light ones 255, and the 160 columns
			// on the right stay 0.
			frame[i / 480 * 640 + i % 480] = (byte) (code.get(i % 480, i / 480) ? 0 : 255);
		}
		shadowOf((Camera) field.get(capture)).invokePreviewCallback(frame);
		// Hands the capture's result to the inquiry screen; idle lets it start the query that
		// finish then awaits.
		shadowOf(inq).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		idle();
		finish(inq._inq_task);
		assertEquals("HBL001", text(inq._txt_hbl));
		assertTrue(inq._txt_mno.hasFocus());
		assertEquals("EVER GIVEN", text(inq.txt_vsl));
	}

	@Test
	public void memberRowOpensDocumentsAndCachesImages() throws Exception {
		ShipmentInquiryActivity inq = inquire("HBL001");
		((ListView) inq.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Intent member = shadowOf(inq).getNextStartedActivity();
		ViewImageActivity docs = open(ViewImageActivity.class, member);
		finish(docs._inq_task);
		ListView list = docs.findViewById(R.id.listView1);
		ViewGroup invoice = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("Invoice (2)", text((TextView) invoice.getChildAt(0)));
		// Child 2 is the entry's second image; a drawable means the cached file was read.
		assertNotNull(((ImageView) invoice.getChildAt(2)).getDrawable());
		invoice.getChildAt(1).performClick();
		// Child 1 is the first image, and a tap opens its /img/512 address.
		assertEquals(SystemUtil.SERVER + "img/512/cc0000", shadowOf(docs).getNextStartedActivity().getDataString());
		// The second entry has a title and one image.
		assertEquals(2, ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildCount());
		File file = new File(docs._list.get(0).List.get(0).uri.getPath());
		// Overwrites the cached image with one byte. After the screen reopens the file still holds
		// one byte, so a cached file is not downloaded again.
		Files.write(file.toPath(), new byte[] { 1 });
		finish(open(ViewImageActivity.class, member)._inq_task);
		assertEquals(1, file.length());
	}

	@Test
	public void signOutAsksFirst() {
		ShipmentInquiryActivity inq = open(ShipmentInquiryActivity.class, null);
		inq.getSharedPreferences("keep", 0).edit().putString("psw", "1234").commit();
		SystemUtil.Logined = true;
		// Negative comes first, so the check at the top of the next round proves cancelling kept
		// the user signed in and the screen open.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertTrue(SystemUtil.Logined && !inq.isFinishing());
			inq.signout_click(null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
		}
		assertFalse(SystemUtil.Logined);
		assertTrue(inq.isFinishing());
		// Sign-out also emptied the saved password, so the new sign-in screen shows none.
		assertEquals("", text(open(LoginActivity.class, shadowOf(inq).getNextStartedActivity())._txt_psw));
	}

	@Test
	public void backClosesInquiry() {
		ShipmentInquiryActivity inq = open(ShipmentInquiryActivity.class, null);
		inq.back_click(null);
		assertTrue(inq.isFinishing());
	}
}
