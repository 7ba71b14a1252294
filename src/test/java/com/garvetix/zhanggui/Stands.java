package com.garvetix.zhanggui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

import com.garvetix.zhanggui.activity.appcenter.CaptureActivity;

import cn.dortemex.merchant.garvetix.mpos.bluetooth.three.Blue3toothChatService;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Starts the stand-ins once for the whole test run and waits for a screen's worker threads.
 */
public class Stands {

	private static BackendServer backend;
	/** The threads that ran before the test began. */
	private static java.util.Set<Thread> before = java.util.Collections.emptySet();

	/** The backend stand-in, started on first use and reset to its seed data. */
	public static synchronized BackendServer backend() throws Exception {
		if (backend == null) {
			backend = BackendServer.fromSettings().start();
		}
		backend.reset();
		before = Thread.getAllStackTraces().keySet();
		// the device plays the screens' beep
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		return backend;
	}

	/** Runs the main looper until the condition holds, while worker threads talk to the stand-ins. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the last answer of the work that the test's screens started: no thread that began in the
	 * test still runs the app's code and no timer has a task due; then lets the main looper handle what
	 * they posted. The banner's page loop and a Bluetooth connection's read loop live as long as their
	 * screen and connection, and are not waited for.
	 */
	public static void settle() throws Exception {
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> busy(t.getKey(), t.getValue())));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy(Thread thread, StackTraceElement[] stack) {
		if (before.contains(thread) || thread.isDaemon()) {
			return false;
		}
		if (thread.getClass().getName().equals("java.util.TimerThread") && thread.getState() == Thread.State.TIMED_WAITING) {
			return true;
		}
		for (StackTraceElement frame : stack) {
			String name = frame.getClassName();
			if (name.contains("$pageCurrentThead") || name.startsWith(Blue3toothChatService.class.getName())) {
				return false;
			}
			if (name.matches("(com\\.garvetix|cn\\.dortemex|com\\.melvodor|com\\.evretec|com\\.ixvazo|android\\.witsi|com\\.concox)\\..*")) {
				return true;
			}
		}
		return false;
	}

	/** The message of the latest dialog that is not a loading mask, once it shows; else null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) {
			return null;
		}
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses the digits on the shuffled pay-password keypad that shows, then its done key. */
	public static void typeOnKeypad(String digits) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog keypad = ShadowDialog.getLatestDialog();
		keypad.findViewById(R.id.clean).performClick();
		int[] keys = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine };
		for (char c : digits.toCharArray()) {
			for (int key : keys) {
				Button b = keypad.findViewById(key);
				if (b.getText().toString().equals(String.valueOf(c))) {
					b.performClick();
				}
			}
		}
		keypad.findViewById(R.id.done).performClick();
	}

	/** Sets the text of a view of the screen. */
	public static void type(android.app.Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Presses OK on the latest dialog and lets its dismiss listener run. */
	public static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows a QR code with this text to the scanner's camera and returns what the scanner hands back. */
	public static Intent scan(String text) throws Exception {
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) field.get(scanner);
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
				.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 200);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		return shadowOf(scanner).getResultIntent();
	}

	/** True when no loading mask shows. */
	public static boolean noLoadingMaskShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return !(dialog instanceof ProgressDialog && dialog.isShowing());
	}
}
