/*
 * Drives the cashier collection flow for the Alipay and WeChat order screens, and also the records
 * lists and the refund screen. The order helper walks one order through the screens in the order
 * they are started: keypad amount, then scanned payer code, then commit. Tests then check dialogs,
 * text views and the user's balance in the backend. The larger orders go on to a detail screen
 * that polls, and tests move Robolectric's main-looper clock with idleFor so those polls run.
 * Expected balances follow from a 1000.00 start and a 0.6% fee, for example 1000.00 + 100.00 -
 * 0.60 = 1099.40.
 */
package com.garvetix.zhanggui.activity.appcenter;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.CashierDrawbackActivity;
import com.garvetix.zhanggui.activity.CashierHistoryListActivity;
import com.garvetix.zhanggui.activity.CashierListActivity;
import com.garvetix.zhanggui.activity.CashierNowListActivity;
import com.garvetix.zhanggui.po.CashierInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {

	private static final String PHONE = "13800000000";
	/**
	 * Keys in the backend's "payers" object; one test empties the Alipay payer's balance there.
	 */
	private static final String ALIPAY_CODE = "287654321098765432";
	private static final String WECHAT_CODE = "134567890123456789";
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
		prefs.writePrefs("mobile", PHONE);
		// Merchant and terminal numbers are stored with the mobile before any screen is built.
		prefs.writePrefs("merchant_no", "990290086990001");
		prefs.writePrefs("terminal_no", "77700023");
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Amount from the keypad, payer's code from the scanner, then the order. */
	private Activity order(Class<? extends Activity> screen, String amount, String code) throws Exception {
		// The order screen opens the keypad on setup. Its result carries the amount under "number"
		// and an empty "remark".
		Activity order = Robolectric.buildActivity(screen).setup().get();
		Intent keypad = shadowOf(order).getNextStartedActivity();
		shadowOf(order).receiveResult(keypad, Activity.RESULT_OK, new Intent().putExtra("number", amount).putExtra("remark", ""));
		// Scanning waits until tv_real_money has text, which shows the screen has handled the
		// amount.
		Stands.waitFor(() -> text(order, R.id.tv_real_money).length() > 0);
		order.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(order).getNextStartedActivity();
		// Stands.scan supplies the scanner result intent for the given payer code.
		shadowOf(order).receiveResult(scan, Activity.RESULT_OK, Stands.scan(code));
		// The helper returns right after commit without waiting, so each test waits itself for the
		// dialog or the next screen.
		order.findViewById(R.id.btn_commit).performClick();
		return order;
	}

	@Test
	public void amountKeypadHandsBackTwoDecimals() {
		Activity keypad = Robolectric.buildActivity(AmountActivity.class, new Intent().putExtra("data", "1")).setup().get();
		// The keys 8, dot and 5 type 8.5, which comes back padded to two decimals as 8.50.
		for (int key : new int[] { R.id.img_key8, R.id.img_keydot, R.id.img_key5 }) {
			keypad.findViewById(key).performClick();
		}
		keypad.findViewById(R.id.img_enter).performClick();
		assertEquals("8.50", shadowOf(keypad).getResultIntent().getStringExtra("number"));
	}

	@Test
	public void alipayCollectionShowsTheFeeAndIsPaid() throws Exception {
		Activity order = order(CashierOrderActivity.class, "100.00", ALIPAY_CODE);
		// 0.6% of 100.00 gives a fee of 0.60. It is read right after commit, before the payment
		// dialog appears.
		assertEquals("0.60", text(order, R.id.tv_rate));
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("交易成功\n100.00元", Stands.dialogMessage());
		assertEquals("1099.40", BackendServer.str(backend.user(PHONE), "balance"));
	}

	@Test
	public void aLargeAlipayOrderWaitsAndTheDetailPollsUntilPaid() throws Exception {
		Activity order = order(CashierOrderActivity.class, "300.00", ALIPAY_CODE);
		// A 300.00 order does not finish at once; the order screen starts the detail screen
		// instead.
		Stands.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent detailIntent = shadowOf(order).getNextStartedActivity();
		assertEquals(CashierDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(CashierDetailActivity.class, detailIntent).setup().get();
		// Eight seconds of main-looper time let the detail's scheduled queries run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Stands.waitFor(() -> "交易成功".equals(text(detail, R.id.tv_state)));
		assertEquals("交易成功\n300.00元", Stands.dialogMessage());
		assertEquals("+300.00", text(detail, R.id.tv_money));
		// 1000.00 + 300.00 - 1.80 fee = 1298.20.
		assertEquals("1298.20", BackendServer.str(backend.user(PHONE), "balance"));
	}

	@Test
	public void leavingTheDetailWhileItQueriesEndsThePolling() throws Exception {
		// With the payer's balance at zero the order stays unpaid, so the detail is still querying
		// when it is left.
		backend.state.getAsJsonObject("payers").getAsJsonObject(ALIPAY_CODE).addProperty("balance", "0.00");
		Activity order = order(CashierOrderActivity.class, "300.00", ALIPAY_CODE);
		Stands.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		Activity detail = Robolectric.buildActivity(CashierDetailActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		// Seven seconds into polling, the back key is sent to the detail screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Stands.settle();
		// Older toasts are cleared so the count covers only what happens after leaving the screen.
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		// No toast during the next eight seconds shows that no further query result reached the
		// left screen.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void weChatCollectionPaysOrWaitsForItsDetail() throws Exception {
		// A 20.00 WeChat order is paid at once, with no detail screen.
		order(WeChatOrderActivity.class, "20.00", WECHAT_CODE);
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("交易成功\n20.00元", Stands.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Activity big = order(WeChatOrderActivity.class, "250.00", WECHAT_CODE);
		Stands.waitFor(() -> shadowOf(big).peekNextStartedActivity() != null);
		Activity detail = Robolectric.buildActivity(WeChatDetailActivity.class, shadowOf(big).getNextStartedActivity()).setup().get();
		assertEquals("+250.00", text(detail, R.id.tv_money));
		// 0.6% of 250.00 gives a fee of 1.50.
		assertEquals("手续费：1.50元", text(detail, R.id.tv_order_money));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Stands.waitFor(() -> "交易成功".equals(text(detail, R.id.tv_state)));
		assertEquals("交易成功\n250.00元", Stands.dialogMessage());
	}

	@Test
	public void recordsListTheMonthsOrdersOrSayThereAreNone() throws Exception {
		Activity list = Robolectric.buildActivity(CashierListActivity.class).setup().get();
		list.findViewById(R.id.rl_now).performClick();
		Intent nowIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(CashierNowListActivity.class.getName(), nowIntent.getComponent().getClassName());
		// Before any order exists, the current list reports that there are no records, and
		// confirming that dialog finishes the screen.
		Activity empty = Robolectric.buildActivity(CashierNowListActivity.class, nowIntent).setup().get();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("暂无交易记录", Stands.dialogMessage());
		Stands.confirmDialog();
		assertTrue(empty.isFinishing());
		// After one 100.00 order, a fresh current list shows it as +100.00 in its first row.
		order(CashierOrderActivity.class, "100.00", ALIPAY_CODE);
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		Activity now = Robolectric.buildActivity(CashierNowListActivity.class).setup().get();
		ListView rows = now.findViewById(R.id.lv_data);
		Stands.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		TextView money = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_money);
		assertEquals("+100.00", money.getText().toString());
	}

	@Test
	public void refundGivesTheMoneyBackAndShowsInTheHistory() throws Exception {
		// The refund is for id Y1000 and 100.00. The first attempt is refused because no order
		// exists yet; after an order is made, the same screen succeeds.
		CashierInfo paid = new CashierInfo();
		paid.setYdPayPosId("Y1000");
		paid.setCzMoney("100.00");
		Activity refund = Robolectric.buildActivity(CashierDrawbackActivity.class, new Intent().putExtra("CashierInfo", paid)).setup().get();
		refund.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> "订单不存在".equals(Stands.dialogMessage()));
		Stands.confirmDialog();
		order(CashierOrderActivity.class, "100.00", ALIPAY_CODE);
		Stands.waitFor(() -> "交易成功\n100.00元".equals(Stands.dialogMessage()));
		refund.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> "操作成功".equals(Stands.dialogMessage()));
		Stands.confirmDialog();
		// Confirming the success dialog leads on to the history list.
		Intent history = shadowOf(refund).getNextStartedActivity();
		assertEquals(CashierHistoryListActivity.class.getName(), history.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(CashierHistoryListActivity.class, history).setup().get();
		ListView rows = shown.findViewById(R.id.lv_data);
		Stands.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// After one collection and one refund, the history holds two rows.
		assertEquals(2, rows.getAdapter().getCount());
		// 1099.40 - 100.00 = 999.40, so the 0.60 fee is not returned by the refund.
		assertEquals("999.40", BackendServer.str(backend.user(PHONE), "balance"));
	}
}
