/*
 * Robolectric tests that drive the card-reader screens over a shadow Bluetooth link, against the
 * local backend that Stands.backend() returns. Before each test a mobile number is stored, the
 * adapter is enabled and two static reader singletons are nulled by reflection. The helpers build
 * on each other: connect finds and taps the reader, admin works the title-bar menu with its
 * password and input dialogs, and setUp(Activity) runs connect, host, merchant, key download and
 * sign-in in that order, which every card transaction here needs first. Every link shares one
 * socket, so endLink closes its feed after each test and before a reconnect.
 */
package com.garvetix.zhanggui.activity;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.witsi.arqII.ArqLcd;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MposReaderTest {

	/**
	 * The backend for this test. Its state JSON is read for balances and changed between rounds,
	 * and its monitor is held to keep its answer back.
	 */
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		new PreferencesUtil(RuntimeEnvironment.getApplication()).writePrefs("mobile", "13800000000");
		// Turns the shadow adapter on, so the screens find Bluetooth enabled when they start.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// each test is a fresh app process: no reader link is left from the test before
		clear(cn.dortemex.merchant.garvetix.mpos.MposMain.class, "mposMian");
		clear(cn.dortemex.merchant.garvetix.mpos.YLFlogCardImpl.class, "flogCardImpl");
	}

	@After
	public void tearDown() throws Exception {
		// Ends any link the test left open and waits for its last answer, even when the test
		// stopped partway.
		endLink();
	}

	/** Robolectric's one Bluetooth socket, which every link to a reader gets. */
	private static BluetoothSocket link() throws Exception {
		// The address and the random UUID have no bearing on which socket comes back; connect uses
		// the same address for the reader.
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(java.util.UUID.randomUUID());
	}

	/**
	 * Ends the reader's link before the next step: a closed socket wakes its reader on a device, and
	 * Robolectric's one shared socket does so once its feed ends. Then waits for the link's last answer.
	 */
	private static void endLink() throws Exception {
		shadowOf(link()).getInputStreamFeeder().close();
		Stands.settle();
	}

	private static void clear(Class<?> single, String instance) throws Exception {
		// getDeclaredField looks only on the exact class given, so a wrong name throws
		// NoSuchFieldException and fails setUp.
		java.lang.reflect.Field field = single.getDeclaredField(instance);
		field.setAccessible(true);
		// The receiver is null because the field is static; writing null drops the instance the
		// previous test left.
		field.set(null, null);
	}

	@Test
	public void theRandomKeyGoesOutAsAWholeRsaBlock() throws Exception {
		// Exponent 1 leaves the padded block as it is, and its first byte is zero.
		String modulus = new String(new char[256]).replace('\0', 'F');
		// The modulus is 256 characters of F, and the result must also be 256 characters long, so
		// the block keeps its full width, leading zero byte included.
		assertEquals(256, cn.dortemex.merchant.garvetix.net.RSAKey.publickeyEncrypt(modulus, "01", "00112233445566778899AABBCCDDEEFF").length());
	}

	private static String text(Activity a, int id) {
		// The cast throws ClassCastException if the id names a view that isn't a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The reader answers the phone's Bluetooth search; the search list shows it and a tap connects. */
	private static void connect(Activity screen) throws Exception {
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(reader).setName("ARQII-0001");
		// Delivers the ACTION_FOUND broadcast the screen's receiver listens for; idling the main
		// looper runs that receiver before the list is read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		shadowOf(Looper.getMainLooper()).idle();
		// The found devices sit on the pager's second page, index 1, and that list must hold
		// exactly the one reader broadcast above.
		ViewPager pager = screen.findViewById(R.id.vp_menu);
		pager.setCurrentItem(1);
		ListView found = (ListView) pager.getChildAt(1).findViewById(R.id.lv_data);
		assertEquals(1, found.getAdapter().getCount());
		tapToConnect(found);
		// The device line shows the reader's name in brackets followed by the connected text only
		// once the link is up.
		Stands.waitFor(() -> text(screen, R.id.tv_device).equals("【ARQII-0001】连接成功"));
	}

	/** Taps the reader in a list; its link comes up after the tap returns, as a device's does (Robolectric's would at once). */
	private static void tapToConnect(ListView list) throws Exception {
		BluetoothSocket link = link();
		// blockConnect makes the socket's connect call hang until unblockConnect, so
		// performItemClick returns first and the link comes up afterwards; without it the connect
		// would finish inside the tap.
		shadowOf(link).blockConnect();
		list.performItemClick(null, 0, 0);
		shadowOf(link).unblockConnect();
	}

	/** A menu entry of the admin menu; all but sign-in and disconnecting are behind the admin password. */
	private static void admin(Activity screen, String entry, String first, String second) throws Exception {
		screen.findViewById(R.id.btn_title_right).performClick();
		// The menu opens as a popup, and the latest popup window is taken to be it.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView entries = menu.getContentView().findViewById(R.id.lv_dialog);
		// Clicks every entry whose text equals entry; there is no break, so duplicate entries
		// would each be clicked, and an unknown entry clicks nothing.
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (entry.equals(entries.getAdapter().getItem(i))) {
				entries.performItemClick(null, i, i);
			}
		}
		// These two entries open no password dialog, so nothing is left to fill.
		if ("商户签到".equals(entry) || "断开设备".equals(entry)) {
			return;
		}
		// The latest alert after the menu click is the password prompt; the fixed admin password
		// is typed and confirmed.
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.et_t1)).setText("201701");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		if (first != null) {
			// Waits for a different alert that is showing and is not a ProgressDialog, which skips
			// the password dialog and any progress shown while working, so the next dialog found
			// is the one with the two fields.
			Stands.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != password && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) input.findViewById(R.id.et_t1)).setText(first);
			((EditText) input.findViewById(R.id.et_t2)).setText(second);
			input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	/** Host address, merchant and terminal, key download and sign-in through the admin menu. */
	private static void setUp(Activity screen) throws Exception {
		connect(screen);
		// Host and port are set before any step that talks to the backend; the key download and
		// sign-in each wait for their success text before the next step starts.
		admin(screen, "配置IP和PORT", "127.0.0.1", "5559");
		admin(screen, "设置商户", "403310054115401", "12000197");
		admin(screen, "联机密钥", null, null);
		Stands.waitFor(() -> text(screen, R.id.tv_device).contains("下载主密钥成功"));
		admin(screen, "商户签到", null, null);
		Stands.waitFor(() -> text(screen, R.id.tv_device).contains("签到成功"));
	}

	/** Commits the swipe; the reader's message reaches the screen while the backend can't answer yet, which the screen doesn't wait for. */
	private void commitWhileTheBackendWaits(Activity screen) throws Exception {
		// The click and the wait both run while the backend's monitor is held, so the
		// assembled-message text must show before the backend answers; the answer follows once the
		// block exits.
		synchronized (backend) {
			screen.findViewById(R.id.btn_commit).performClick();
			Stands.waitFor(() -> text(screen, R.id.tv_device).equals("消费报文 组装成功..."));
		}
	}

	private String bank(String card) {
		// Expects card to exist in the backend's bank object and reads its balance as a string.
		return BackendServer.str(backend.state.getAsJsonObject("bank").getAsJsonObject(card), "balance");
	}

	@Test
	public void readerIsFoundConnectedSetUpSignedInAndQueriesABalance() throws Exception {
		Activity search = Robolectric.buildActivity(MposBankCardSearchActivity.class).setup().get();
		setUp(search);
		commitWhileTheBackendWaits(search);
		// The detail screen starts only after the backend's answer; the intent is peeked in the
		// wait and then taken by getNextStartedActivity.
		Stands.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(PayBankCardSearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The reader's LCD must report the backend's balance of 8888.00; the message argument
		// prints the whole LCD text on failure.
		assertTrue(ArqLcd.shown(), ArqLcd.shown().contains("交易成功.余额为：8888.00"));
		// Disconnecting is one of the two entries that need no admin password.
		admin(search, "断开设备", null, null);
		endLink();
		Stands.waitFor(() -> text(search, R.id.tv_device).equals("蓝牙已断开，请重新选择设备"));
		// Robolectric hands every link the same socket, which the disconnect closed; a device makes a new one
		org.robolectric.shadows.ShadowBluetoothDevice.reset();
		// Zeroing the balance makes the second round prove that the shown value comes fresh from
		// the backend: 0.00 instead of 8888.00.
		backend.state.getAsJsonObject("bank").getAsJsonObject("6222020012345678").addProperty("balance", "0.00");
		Activity again = Robolectric.buildActivity(MposBankCardSearchActivity.class).setup().get();
		setUp(again);
		// This commit is not held back, so the backend answers as soon as it can.
		again.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertTrue(ArqLcd.shown(), ArqLcd.shown().contains("交易成功.余额为：0.00"));
	}

	@Test
	public void aChipCardIsReadThroughTheEmvKernel() throws Exception {
		// Set before the screen is built, this property selects a chip card for this test; the
		// finally block clears it so later tests in the same JVM read no value.
		System.setProperty("mpos.reader.card", "chip");
		try {
			org.robolectric.android.controller.ActivityController<MposBankCardSearchActivity> screen = Robolectric.buildActivity(MposBankCardSearchActivity.class).setup();
			Activity search = screen.get();
			setUp(search);
			search.findViewById(R.id.btn_commit).performClick();
			Stands.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
			// The card number read through the EMV path lands in the track field.
			assertEquals("6222020012345678", text(search, R.id.tv_track));
			// the device search's results stop going to a destroyed screen
			screen.pause().stop().destroy();
			// Checks every ACTION_FOUND receiver. Matching by name prefix also catches inner and
			// anonymous classes of DeviceAdater, whose names start with its name followed by "$".
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).stream()
					.noneMatch(r -> r.getClass().getName().startsWith(cn.dortemex.merchant.garvetix.DeviceAdater.class.getName())));
		} finally {
			System.clearProperty("mpos.reader.card");
		}
	}

	@Test
	public void cardTransferWithSignatureMovesTheMoney() throws Exception {
		Activity transfer = Robolectric.buildActivity(MposBankTransferActivity.class).setup().get();
		setUp(transfer);
		// The payee card comes back as the picker's result: the button starts the picker, and
		// receiveResult answers it with this card.
		com.garvetix.zhanggui.po.BankCardInfo payee = new com.garvetix.zhanggui.po.BankCardInfo();
		payee.setBankCard("6217000012345678");
		transfer.findViewById(R.id.btn_bank_card).performClick();
		shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("BankCardInfo", payee));
		transfer.findViewById(R.id.ll_money).performClick();
		// The amount screen's result gives 50.00.
		shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("number", "50.00"));
		commitWhileTheBackendWaits(transfer);
		// The transfer must succeed with 50.00 before the signature step opens.
		Stands.waitFor(() -> "转账成功\n50.00元".equals(Stands.dialogMessage()));
		Stands.confirmDialog();
		Stands.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.garvetix.zhanggui.utils.WritePadDialog);
		((com.garvetix.zhanggui.utils.WritePadDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).doGetBitmap();
		Stands.waitFor(() -> "签名成功".equals(Stands.dialogMessage()));
		// Worked: 50.00 moves the payer from 8888.00 to 8838.00 and brings the payee to 550.00, so
		// the payee held 500.00 before.
		assertEquals("550.00", bank("6217000012345678"));
		assertEquals("8838.00", bank("6222020012345678"));
		assertTrue(ArqLcd.shown(), ArqLcd.shown().contains("交易成功"));
		// the transfer reset the amount view to its hint; a transfer without an amount goes out as 0.00
		transfer.findViewById(R.id.btn_bank_card).performClick();
		shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("BankCardInfo", payee));
		// Only the payee is chosen again; the amount is left at its hint.
		transfer.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> "交易失败\n无效金额".equals(Stands.dialogMessage()));
	}

	@Test
	public void readerTestScreenSearchesConnectsDownloadsKeysSignsInAndUploads() throws Exception {
		cn.dortemex.merchant.garvetix.MainActivity test = Robolectric.buildActivity(cn.dortemex.merchant.garvetix.MainActivity.class).setup().get();
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		// One bonded device, so the bind-device button's list has exactly one row.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(reader));
		test.findViewById(R.id.bind_device).performClick();
		assertEquals(1, ((ListView) test.findViewById(R.id.list_data)).getAdapter().getCount());
		test.findViewById(R.id.serch).performClick();
		// The search then reports the same reader, and the tap below connects to position 0.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		shadowOf(Looper.getMainLooper()).idle();
		tapToConnect(test.findViewById(R.id.list_data));
		Stands.waitFor(() -> text(test, R.id.get_device_msg).equals("设备连接成功"));
		// getdevice and initdevice don't wait: the merchant-info success text is already set when
		// the click returns.
		test.findViewById(R.id.getdevice).performClick();
		test.findViewById(R.id.initdevice).performClick();
		assertEquals("设置商户信息成功", text(test, R.id.get_device_msg));
		test.findViewById(R.id.initkey).performClick();
		// Key init is checked through the log: a line under that tag must end with the card
		// number.
		Stands.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("onBackCardNo..").stream()
				.anyMatch(line -> line.msg.endsWith("6222020012345678")));
		test.findViewById(R.id.downKey).performClick();
		Stands.waitFor(() -> text(test, R.id.get_device_msg).startsWith("下载主密钥成功"));
		test.findViewById(R.id.test_lcd).performClick();
		Stands.waitFor(() -> text(test, R.id.get_device_msg).startsWith("签到成功"));
		// The upload needs a signature image at this path; a blank 8x8 PNG is enough.
		java.io.File sign = new java.io.File(test.getExternalCacheDir(), "image.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(sign)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		test.findViewById(R.id.upload_picture).performClick();
		Stands.waitFor(() -> text(test, R.id.get_device_msg).equals("上传签名成功"));
	}
}
