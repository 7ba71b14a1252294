/*
 * Drives the Sino card screens under Robolectric against a BackendServer whose JSON state each
 * test can seed and later read back. setUp writes the user's mobile into preferences before any
 * activity is built. Each test builds one screen, captures the intent that screen starts, and
 * builds the next screen from that intent, so a whole flow is walked screen by screen. Assertions
 * check what the UI shows (dialog text, toasts, titles, list rows) and also what changed in
 * backend.state, such as card passwords, bound cards and balances. The nested helpers add a second
 * merchant to be paid and search a user's bound cards.
 */
package com.garvetix.zhanggui.activity.account;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.appcenter.AllCodePayActivity;
import com.garvetix.zhanggui.activity.appcenter.AmountActivity;
import com.garvetix.zhanggui.activity.appcenter.CaptureActivity;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.QrPayController;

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

@RunWith(RobolectricTestRunner.class)
public class SinoCardTest {

	/**
	 * Used both as the preferences mobile and as the key for backend.user lookups, so the two
	 * always refer to the same user.
	 */
	private static final String PHONE = "13800000000";
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		// The handle is kept so tests can seed backend.state before building screens and inspect
		// it afterwards.
		backend = Stands.backend();
		PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
		// Written before any activity is set up, so every screen built later in the test finds
		// this mobile.
		prefs.writePrefs("mobile", PHONE);
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after every test, failed ones included.
		Stands.settle();
	}

	/**
	 * Builds the intent the card screens read: a BankCardInfo under the "info" extra with only its
	 * card number set.
	 */
	private static Intent card(String number) {
		BankCardInfo info = new BankCardInfo();
		info.setBankCard(number);
		return new Intent().putExtra("info", info);
	}

	/**
	 * Returns only once the adapter exists and holds exactly count rows, so a caller can click row
	 * 0 without racing the load. If the list settles on another count, the condition is never met.
	 */
	private static ListView rows(Activity activity, int id, int count) throws Exception {
		ListView list = activity.findViewById(id);
		Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private String sino(String number, String key) {
		// Looks the card up by number in the backend's "sino" object and reads one string field
		// from it.
		return BackendServer.str(backend.state.getAsJsonObject("sino").getAsJsonObject(number), key);
	}

	@Test
	public void hubListsTheCardsAndBindsAnother() throws Exception {
		// The seeded user starts with one bound card, so the hub must list exactly one row.
		Activity hub = Robolectric.buildActivity(AccountSinoCardActivity.class).setup().get();
		ListView list = rows(hub, R.id.lv_data, 1);
		// Builds the row view for position 0 and passes it to performItemClick, which simulates a
		// tap on that row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(AccountSinoCardDetailsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.btn_commit).performClick();
		Intent bindIntent = shadowOf(hub).getNextStartedActivity();
		// The bind screen is built from the exact intent the hub started, so the later
		// receiveResult can be matched to that request.
		Activity bind = Robolectric.buildActivity(AccountSinoCardBindActivity.class, bindIntent).setup().get();
		type(bind, R.id.edit_sinocard_number, "SN10000002");
		type(bind, R.id.edit_sinocard_keeper, "张三");
		// This first password is refused with the holder-or-password error. The bind succeeds only
		// after the password is retyped.
		type(bind, R.id.edit_sinocard_password, "000000");
		bind.findViewById(R.id.btn_sinocard_bind).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("持卡人或密码错误", Stands.dialogMessage());
		type(bind, R.id.edit_sinocard_password, "666666");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		bind.findViewById(R.id.btn_sinocard_bind).performClick();
		Stands.waitFor(() -> "操作成功".equals(Stands.dialogMessage()));
		Stands.confirmDialog();
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// Handing RESULT_OK back under the original intent makes the hub reload. It must then show
		// two rows: the seeded card plus SN10000002.
		shadowOf(hub).receiveResult(bindIntent, Activity.RESULT_OK, null);
		rows(hub, R.id.lv_data, 2);
	}

	@Test
	public void detailsLeadOnAndUnbindTheCard() throws Exception {
		Activity hub = Robolectric.buildActivity(AccountSinoCardActivity.class).setup().get();
		ListView list = rows(hub, R.id.lv_data, 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity details = Robolectric.buildActivity(AccountSinoCardDetailsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		// The title uses the card's last four characters: SN10000001 ends in 0001, giving 尾号0001.
		assertEquals("尾号0001", ((TextView) details.findViewById(R.id.tv_title_text)).getText().toString());
		details.findViewById(R.id.btn_balance_query).performClick();
		assertEquals(AccountSinoCardBalanceQueryActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// Unbinding asks for confirmation first. Once confirmed, the screen finishes, toasts the
		// removal and sets RESULT_OK.
		details.findViewById(R.id.btn_unbound).performClick();
		Stands.confirmDialog();
		Stands.waitFor(() -> details.isFinishing());
		assertEquals("尾号0001银行卡删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// The card must also be gone from the user's "cards" array in the backend, not just from
		// the screen.
		assertTrue(BoundCards.none(backend, PHONE, "SN10000001"));
	}

	@Test
	public void balanceNeedsTheCardPassword() throws Exception {
		// Opened straight from card(), with no hub in between.
		Activity balance = Robolectric.buildActivity(AccountSinoCardBalanceQueryActivity.class, card("SN10000001")).setup().get();
		// A wrong card password gives the password-error dialog. The query is then repeated with
		// the right one.
		type(balance, R.id.edit_password, "123123");
		balance.findViewById(R.id.btn_query).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("密码错误", Stands.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(balance, R.id.edit_password, "888888");
		balance.findViewById(R.id.btn_query).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		// The seeded card shows 100.00 in new currency and 500.00 yuan. The payment test's 487.50
		// equals 500.00 minus its 12.50 charge.
		assertEquals("Sino卡号:SN10000001\n新币余额:100.00新币\n人民币余额:500.00元", Stands.dialogMessage());
	}

	@Test
	public void cardPasswordChanges() throws Exception {
		Activity change = Robolectric.buildActivity(AccountSinoCardChangePasswordActivity.class, card("SN10000001")).setup().get();
		type(change, R.id.edit_origin_password, "888888");
		// The two entries differ only in letter case and are still reported as a mismatch, so the
		// comparison is case-sensitive.
		type(change, R.id.edit_new_password, "abc121");
		type(change, R.id.edit_new_password_confirm, "ABC121");
		change.findViewById(R.id.btn_confirm).performClick();
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		// A second mismatch, this time in the digits.
		type(change, R.id.edit_new_password, "121212");
		type(change, R.id.edit_new_password_confirm, "343434");
		change.findViewById(R.id.btn_confirm).performClick();
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		// Only the confirmation is retyped; the new-password field still holds 121212 from the
		// step before.
		type(change, R.id.edit_new_password_confirm, "121212");
		change.findViewById(R.id.btn_confirm).performClick();
		Stands.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend stores the new password for the card.
		assertEquals("121212", sino("SN10000001", "password"));
	}

	@Test
	public void tradesOfTodayAreListedWithTheirDetails() throws Exception {
		Activity query = Robolectric.buildActivity(AccountSinoCardTraceQueryActivity.class, card("SN10000001")).setup().get();
		// The result arrives asynchronously. peekNextStartedActivity only looks at the started
		// intent and leaves it queued, so getNextStartedActivity can still take it next.
		query.findViewById(R.id.btn_query).performClick();
		Stands.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		Activity details = Robolectric.buildActivity(AccountSinoCardTraceQueryDetailsActivity.class,
				shadowOf(query).getNextStartedActivity()).setup().get();
		// Exactly one trade is expected for today on the seeded card.
		ListView list = rows(details, R.id.list_trade_query_detail, 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Only the start of the item's dialog is checked: a purchase of 20.00 in new currency.
		assertTrue(Stands.dialogMessage().startsWith("交易类型：消费\n新币交易金额：20.00新币"));
	}

	@Test
	public void allCodeMerchantQrIsPaidFromTheBalanceOrTheSinoCard() throws Exception {
		// Gives the payer 1000.00, so the 12.50 payment leaves 987.50.
		backend.state.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("balance", "1000.00");
		// Adds the merchant whose balance moves from 0.00 to 12.50.
		Payee.addPayee(backend);
		// On setup the pay screen opens the scanner without waiting for a click.
		AllCodePayActivity pay = Robolectric.buildActivity(AllCodePayActivity.class).setup().get();
		Intent scan = shadowOf(pay).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanned text is a URL whose motosn parameter carries a payload encrypted with the
		// app's own QrPayController.encrypt3DES.
		String code = "http://paygw.melvodor.com/swPayInterface/qrRec.jsp?motosn="
				+ QrPayController.encrypt3DES("99029008699000277700002111111111");
		// Returning the code under "result" makes the pay screen open the amount keypad next.
		shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
		Intent amount = shadowOf(pay).getNextStartedActivity();
		assertEquals(AmountActivity.class.getName(), amount.getComponent().getClassName());
		shadowOf(pay).receiveResult(amount, Activity.RESULT_OK, new Intent().putExtra("number", "12.50"));
		// The first payment draws on the account balance and is authorised with the account
		// password.
		type(pay, R.id.edit_password, "123456");
		pay.findViewById(R.id.btn_pay).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("支付成功", Stands.dialogMessage());
		assertEquals("987.50", BackendServer.str(backend.user(PHONE), "balance"));
		assertEquals("12.50", BackendServer.str(backend.user("13900000002"), "balance"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Selecting the Sino card option makes the next payment draw from the card instead,
		// authorised with the card password.
		pay.findViewById(R.id.rbtn_sinocard).performClick();
		type(pay, R.id.edit_password, "888888");
		pay.findViewById(R.id.btn_pay).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		// 500.00 - 12.50 = 487.50 is left in yuan on the card.
		assertEquals("487.50", sino("SN10000001", "cnyamount"));
	}

	/** A second merchant to be paid. */
	static class Payee {
		/**
		 * Appends a user with its own merchant and terminal numbers and a 0.00 balance to
		 * backend.state's users array.
		 */
		static void addPayee(BackendServer backend) {
			com.google.gson.JsonObject payee = new com.google.gson.JsonObject();
			payee.addProperty("mobile", "13900000002");
			payee.addProperty("merchantNo", "990290086990002");
			payee.addProperty("terminalNo", "77700002");
			payee.addProperty("balance", "0.00");
			backend.state.getAsJsonArray("users").add(payee);
		}
	}

	/** The backend's view of the bound cards. */
	static class BoundCards {
		/**
		 * Walks the user's "cards" array and returns false at the first entry whose cardno equals
		 * cardNo. It returns true when nothing matches, including when the array is empty.
		 */
		static boolean none(BackendServer backend, String mobile, String cardNo) {
			for (com.google.gson.JsonElement e : backend.user(mobile).getAsJsonArray("cards")) {
				if (BackendServer.str(e.getAsJsonObject(), "cardno").equals(cardNo)) {
					return false;
				}
			}
			return true;
		}
	}
}
