package com.garvetix.zhanggui.activity;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
public class BillsTest {

	private static final String PHONE = "13800000000";
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		// Screens read the logged-in number from this preference, so it must be written before any
		// screen is built.
		new PreferencesUtil(RuntimeEnvironment.getApplication()).writePrefs("mobile", PHONE);
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Water bills of Beijing: kind, city from the letter list, unit; the form is ready for the code. */
	private Activity waterQuery() throws Exception {
		Activity menu = Robolectric.buildActivity(GGSYFMenuActivity.class).setup().get();
		GridView kinds = menu.findViewById(R.id.gv_data);
		// The grid fills from a backend answer on a worker thread, so waiting for all three kinds
		// also proves that load finished; the first kind is then clicked.
		Stands.waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 3);
		kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
		Intent queryIntent = shadowOf(menu).getNextStartedActivity();
		Activity query = Robolectric.buildActivity(GGSYFQueryActivity.class, queryIntent).setup().get();
		// The query screen loads data for the chosen kind on start; the form is touched only once
		// its loading mask is gone.
		Stands.waitFor(Stands::noLoadingMaskShown);
		query.findViewById(R.id.rl_city).performClick();
		// peek leaves the intent queued, so the next line can still take it.
		Stands.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		Intent letters = shadowOf(query).getNextStartedActivity();
		Activity cities = Robolectric.buildActivity(LetterActivity.class, letters).setup().get();
		ListView list = cities.findViewById(R.id.lv_data);
		Stands.waitFor(() -> list.getAdapter() != null);
		// The letter list's items are the city names from seed data; the first one is picked.
		assertEquals("北京", list.getAdapter().getItem(0));
		assertEquals("深圳", list.getAdapter().getItem(2));
		list.performItemClick(null, 0, 0);
		// Built separately, the city screen's result does not reach the query screen by itself, so
		// it is delivered here.
		shadowOf(query).receiveResult(letters, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		query.findViewById(R.id.rl_unit).performClick();
		// The loading mask is a ProgressDialog and so also an AlertDialog; it is excluded so that
		// the wait ends only on the unit list.
		Stands.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("北京自来水集团（用户编号）", text(query, R.id.tv_unit));
		// Choosing the unit also sets the code label to the account-number text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ggsyf_number), text(query, R.id.tv_code));
		return query;
	}

	@Test
	public void utilityBillIsQueriedAndPaid() throws Exception {
		Activity query = waterQuery();
		type(query, R.id.et_code, "100200300");
		query.findViewById(R.id.btn_commit).performClick();
		// A known code makes the query start the payment screen instead of showing a dialog.
		Stands.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		Activity payment = Robolectric.buildActivity(GGSYFPaymentActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		assertEquals("58.60", text(payment, R.id.tv_history));
		payment.findViewById(R.id.rl_money).performClick();
		Intent amount = shadowOf(payment).getNextStartedActivity();
		// The amount screen is not run; its result carries the amount under number, here the full
		// arrears.
		shadowOf(payment).receiveResult(amount, Activity.RESULT_OK, new Intent().putExtra("number", "58.60"));
		payment.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("缴费成功", Stands.dialogMessage());
		assertEquals("0.00", BackendServer.str(backend.state.getAsJsonObject("utilityAccounts").getAsJsonObject("W1001|100200300"), "arrearsMoney"));
	}

	@Test
	public void aWrongAccountCodeIsRefused() throws Exception {
		Activity query = waterQuery();
		type(query, R.id.et_code, "999");
		query.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("缴费账号不存在", Stands.dialogMessage());
		// After the refusal is confirmed the form stays usable: the unit list opens again and a
		// choice still fills the unit.
		Stands.confirmDialog();
		query.findViewById(R.id.rl_unit).performClick();
		Stands.waitFor(() -> Stands.noLoadingMaskShown() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("北京自来水集团（用户编号）", text(query, R.id.tv_unit));
	}

	@Test
	public void mobileTopUpIsPaidWithThePayPassword() throws Exception {
		Activity recharge = Robolectric.buildActivity(MobileRechargeActivity.class).setup().get();
		recharge.findViewById(R.id.btn_self).performClick();
		// Committing before an amount is picked is checked on the screen at once, so the toast is
		// there without waiting.
		recharge.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择充值金额", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		recharge.findViewById(R.id.btn_money).performClick();
		// Picks the first amount of the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		recharge.findViewById(R.id.tv_password).performClick();
		Stands.typeOnKeypad("000000");
		recharge.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("支付密码错误", Stands.dialogMessage());
		// Dismissed so that dialogMessage returns null again and the next wait ends only on the
		// new answer.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		recharge.findViewById(R.id.tv_password).performClick();
		Stands.typeOnKeypad("123456");
		recharge.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("充值成功", Stands.dialogMessage());
		assertEquals("950.00", BackendServer.str(backend.user(PHONE), "balance"));
	}

	@Test
	public void agreementTextsFillTheirPlaceholders() {
		int[] titles = { R.string.protocol_title, R.string.protocol_introduce, R.string.protocol_sksk, R.string.protocol_skzz,
				R.string.protocol_zfbsk, R.string.protocol_xykhk, R.string.protocol_zzhk, R.string.protocol_zhtx,
				R.string.protocol_sjcz, R.string.protocol_ggsyf };
		for (int title : titles) {
			Activity shown = Robolectric.buildActivity(ProtocolActivity.class, new Intent().putExtra("title", title)).setup().get();
			String text = text(shown, R.id.tv_protocol);
			// A text longer than 20 characters with no '{' left means the screen found the text
			// for that title and filled every placeholder.
			assertTrue(text, text.length() > 20 && !text.contains("{"));
		}
		Activity protocol = Robolectric.buildActivity(ProtocolActivity.class, new Intent().putExtra("title", R.string.protocol_title)).setup().get();
		// Also checks the start of the user agreement, so the right text is picked for a title and
		// not just any filled text.
		assertTrue(text(protocol, R.id.tv_protocol).startsWith("掌柜用户协议\n\n一、本协议是您与掌柜科技有限公司之间就使用掌柜各项服务"));
	}
}
