/*
 * Robolectric tests of the bank card screens against the local backend from Stands.backend(), with
 * PHONE stored as "mobile". They cover the card list with pick and delete, the real-name gate on
 * adding, binding through the bank, province and city pickers, the holder check, the audio
 * reader's fill, the payment-card chooser, the BIN and interbank tables read through DatabaseData,
 * and the merchant system login. Helpers wait for lists to load, click rows using real row views,
 * and run SelectBPCInfoActivity for real to answer the editor's requests. CardApiView finds a
 * bound card in the backend's cards array.
 */
package com.garvetix.zhanggui.activity.account;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.SelectBPCInfoActivity;
import com.garvetix.zhanggui.activity.SelectBankCardActivity;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.ExcelCardBinInfo;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import backend.BackendServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	private static final String PHONE = "13800000000";
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		new PreferencesUtil(RuntimeEnvironment.getApplication()).writePrefs("mobile", PHONE);
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	private static ListView listOnceLoaded(Activity activity) throws Exception {
		ListView list = activity.findViewById(R.id.lv_data);
		// Needs an adapter with at least one row. A list that stays empty never meets this, so it
		// suits only screens expected to show data.
		Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static void clickRow(ListView list, int position) {
		// The row view is built from the adapter so the click handler gets a real view; the
		// position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the picker for real and hands its choice back to the screen that asked. */
	private static String pick(Activity from, String name) throws Exception {
		Intent request = shadowOf(from).getNextStartedActivity();
		// The picker is built from the exact intent the editor started, so its extras decide which
		// table it lists.
		Activity picker = Robolectric.buildActivity(SelectBPCInfoActivity.class, request).setup().get();
		ListView list = listOnceLoaded(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows here are plain TextViews. Each row whose text equals name is clicked, and none
			// is clicked if nothing matches.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			if (row.getText().toString().equals(name)) {
				clickRow(list, i);
			}
		}
		// Hands the picker's result back as the editor's activity result.
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		return name;
	}

	@Test
	public void cardListPicksAndDeletesACard() throws Exception {
		Activity cards = Robolectric.buildActivity(AccountBankCardActivity.class).setup().get();
		ListView list = listOnceLoaded(cards);
		// The seeded user starts with one card, 6217000012345678.
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		// Tapping a row returns its number as cardNum.
		assertEquals("6217000012345678", shadowOf(cards).getResultIntent().getStringExtra("cardNum"));
		// A deep copy under a new number gives the user a second card without sharing the first
		// one's JSON object.
		JsonObject second = backend.user(PHONE).getAsJsonArray("cards").get(0).getAsJsonObject().deepCopy();
		second.addProperty("cardno", "6217000087654321");
		backend.user(PHONE).getAsJsonArray("cards").add(second);
		// A fresh screen is built so it loads the two-card list.
		cards = Robolectric.buildActivity(AccountBankCardActivity.class).setup().get();
		list = listOnceLoaded(cards);
		for (int row = 0; row < 2; row++) {
			((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.check_box)).setChecked(true);
		}
		cards.findViewById(R.id.btn_commit).performClick();
		Stands.confirmDialog();
		Activity shown = cards;
		// After the delete, the screen starts its list screen. settle lets any later answers run;
		// the first start is then taken, and a second must not exist.
		Stands.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
		Stands.settle();
		shadowOf(shown).getNextStartedActivity();
		assertNull("one list screen after deleting two cards", shadowOf(shown).getNextStartedActivity());
		// Both cards must be gone from the backend.
		assertNull(CardApiView.bound(backend, "6217000012345678"));
		assertNull(CardApiView.bound(backend, "6217000087654321"));
	}

	@Test
	public void addingACardNeedsTheRealNameFirst() throws Exception {
		Activity cards = Robolectric.buildActivity(AccountBankCardActivity.class).setup().get();
		listOnceLoaded(cards);
		cards.findViewById(R.id.btn_title_right).performClick();
		// Before real-name authentication, the add button answers with a dialog instead of opening
		// the editor.
		assertEquals("请优先实名认证", Stands.dialogMessage());
		// "0" is the authstatus that the real-name flow in AccountScreensTest leaves, and with it
		// the add button opens the editor.
		backend.user(PHONE).addProperty("authstatus", "0");
		cards = Robolectric.buildActivity(AccountBankCardActivity.class).setup().get();
		listOnceLoaded(cards);
		cards.findViewById(R.id.btn_title_right).performClick();
		assertEquals(BankCardEditActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindingACardTakesTheBankAndPlaceFromTheLocalTables() throws Exception {
		Activity edit = Robolectric.buildActivity(BankCardEditActivity.class).setup().get();
		type(edit, R.id.et_name, "张三");
		type(edit, R.id.et_bank_card, "6222020012345678");
		edit.findViewById(R.id.btn_bank_name).performClick();
		// Each pick answers the picker the previous click started; the city list then gets the
		// same name as the province.
		pick(edit, "中国工商银行");
		edit.findViewById(R.id.btn_bank_province).performClick();
		pick(edit, "北京市");
		edit.findViewById(R.id.btn_bank_city).performClick();
		pick(edit, "北京市");
		type(edit, R.id.tv_bank_district, "西城区");
		edit.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("操作成功", Stands.dialogMessage());
		// The backend's linkedRow for the bound card comes from the row that the picked bank,
		// province and city select in the local tables.
		assertEquals("102100099996", BackendServer.str(CardApiView.bound(backend, "6222020012345678"), "linkedRow"));
	}

	@Test
	public void bindingIsRefusedForAnotherHolder() throws Exception {
		Activity edit = Robolectric.buildActivity(BankCardEditActivity.class).setup().get();
		// This name differs from the holder the backend has for the card; the fields are typed
		// directly instead of picked.
		type(edit, R.id.et_name, "王五");
		type(edit, R.id.et_bank_card, "6222020012345678");
		type(edit, R.id.et_bank_name, "中国工商银行");
		type(edit, R.id.et_bank_province, "北京市");
		type(edit, R.id.et_bank_city, "北京市");
		type(edit, R.id.tv_bank_district, "西城区");
		edit.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("持卡人姓名与卡号不符", Stands.dialogMessage());
	}

	@Test
	public void theAudioReaderFillsTheCardNumber() {
		Activity edit = Robolectric.buildActivity(BankCardEditActivity.class).setup().get();
		edit.findViewById(R.id.btn_gain_num).performClick();
		// The click's result runs on the main looper; after idling, the number is shown with the
		// first six and last four digits kept and six asterisks between them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("622202******5678", ((TextView) edit.findViewById(R.id.et_bank_card)).getText().toString());
	}

	@Test
	public void paymentCardPickReturnsTheChosenCardOrOffersToBindOne() throws Exception {
		// With type 4, checking a row's box sets the result at once, with no commit.
		Activity select = Robolectric.buildActivity(SelectBankCardActivity.class, new Intent().putExtra("type", 4)).setup().get();
		ListView list = listOnceLoaded(select);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check_box)).setChecked(true);
		BankCardInfo card = (BankCardInfo) shadowOf(select).getResultIntent().getSerializableExtra("BankCardInfo");
		assertEquals("6217000012345678", card.getBankCard());
		// With type 1 and no card bound for the holder, the screen offers to bind one; confirming
		// opens the editor.
		Activity own = Robolectric.buildActivity(SelectBankCardActivity.class, new Intent().putExtra("type", 1)).setup().get();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("暂无绑定持卡人『张三』的银行卡记录，是否绑定？", Stands.dialogMessage());
		Stands.confirmDialog();
		assertEquals(BankCardEditActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardBinAndInterbankTablesAnswerEachLevel() throws Exception {
		DatabaseData db = new DatabaseData(RuntimeEnvironment.getApplication());
		// The BIN record for this number gives the bank name and the card type.
		ExcelCardBinInfo bin = db.hasExistsCardInfo("6225750012345678");
		assertEquals("招商银行", bin.getBankName());
		assertEquals("贷记卡", bin.getType());
		// The province's rows name two distinct cities, and the city picker for that province must
		// list the same count.
		assertEquals(2, db.getCardLianInfoDataList("广东省", null, null).stream().map(r -> r.getCity()).distinct().count());
		Activity cities = Robolectric.buildActivity(SelectBPCInfoActivity.class,
				new Intent().putExtra("type", "city").putExtra("province", "广东省")).setup().get();
		assertEquals(2, listOnceLoaded(cities).getAdapter().getCount());
	}

	@Test
	public void merchantSystemLoginThenDetailsAmountAndSettlement() throws Exception {
		Activity login = Robolectric.buildActivity(BusinessSystemLoginActivity.class).setup().get();
		type(login, R.id.edit_business_number, "898110000000001");
		type(login, R.id.edit_login_password, "000000");
		login.findViewById(R.id.btn_login).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		// A wrong password gets the error dialog, and no screen is started.
		assertEquals("商户号或密码错误", Stands.dialogMessage());
		type(login, R.id.edit_login_password, "888888");
		login.findViewById(R.id.btn_login).performClick();
		Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent manageIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(BusinessManageActivity.class.getName(), manageIntent.getComponent().getClassName());
		Activity manage = Robolectric.buildActivity(BusinessManageActivity.class, manageIntent).setup().get();
		manage.findViewById(R.id.btn_d_6_trans_detail).performClick();
		Stands.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null);
		// The week-detail screen is built from the intent the button started; the backend's answer
		// gives it two rows.
		Activity week = Robolectric.buildActivity(LastWeekTransDetailActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ListView) week.findViewById(R.id.lv_data)).getAdapter().getCount());
		manage.findViewById(R.id.btn_30_day_trans).performClick();
		// Waiting on the prefix passes over any earlier dialog; the 30-day total must be 450.50.
		Stands.waitFor(() -> Stands.dialogMessage() != null && Stands.dialogMessage().startsWith("近30天"));
		assertEquals("近30天交易金额\n450.50元", Stands.dialogMessage());
		manage.findViewById(R.id.btn_business_settle).performClick();
		Stands.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null);
		Activity settle = Robolectric.buildActivity(BusinessSettleMessageActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("商户  示例商户", ((TextView) settle.findViewById(R.id.tv_merchant)).getText().toString());
	}

	/** The backend's view of the user's bound bank cards. */
	static class CardApiView {
		/**
		 * Scans the user's cards for a cardno equal to cardNo and returns that object, or null
		 * when none matches, as the delete check expects.
		 */
		static com.google.gson.JsonObject bound(BackendServer backend, String cardNo) {
			for (com.google.gson.JsonElement e : backend.user(PHONE).getAsJsonArray("cards")) {
				if (BackendServer.str(e.getAsJsonObject(), "cardno").equals(cardNo)) {
					return e.getAsJsonObject();
				}
			}
			return null;
		}
	}
}
