/*
 * Exercises the account screens under Robolectric against a fresh backend per test: opening a
 * store from login, the old-customer entry, the ZFZG form, the merchant phone screen and the SMS
 * password reset. registerForm fills one fixed phone, matching login and pay passwords, and clicks
 * agree. smsCode requests a code and reads it back from the backend's record for that phone, so
 * the test types the code the server holds. The reset test proves the change by calling the
 * account login directly rather than through a screen.
 */
package com.garvetix.zhanggui.activity.login;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.data.AccountData;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Every registration helper uses this one phone, both for typing and for looking up the
	 * backend's code and user record.
	 */
	private static final String PHONE = "13900000001";
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	/**
	 * Call this after registerForm has typed PHONE into the form. The wait ends once the backend
	 * holds a code for PHONE, and that code is then read again to return it.
	 */
	private String smsCode(Activity activity) throws Exception {
		activity.findViewById(R.id.btn_get_validate_code).performClick();
		Stands.waitFor(() -> backend.smsCode(PHONE) != null);
		return backend.smsCode(PHONE);
	}

	/**
	 * Both password pairs match and the SMS code field is left empty, so each caller types its own
	 * code and clicks commit itself.
	 */
	private Activity registerForm(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(activity, R.id.et_phonenum, PHONE);
		type(activity, R.id.et_password, "abc123");
		type(activity, R.id.et_confirm_password, "abc123");
		type(activity, R.id.tv_paypassword, "654321");
		type(activity, R.id.tv_confirm_paypassword, "654321");
		activity.findViewById(R.id.btn_agree).performClick();
		return activity;
	}

	@Test
	public void customerServiceDialsTheChosenNumber() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.img_service).performClick();
		// The test picks item 0 of the customer-service dialog; the assertions then fix both the
		// call action and the tel URI it dials.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent call = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:400-000-0018"), call.getData());
	}

	@Test
	public void openingAStoreRegistersWithTheSmsCodeThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_openstore).performClick();
		// The intent LoginActivity started from the open-store link is handed to RegisterActivity,
		// so the form gets exactly the extras the login screen supplied.
		Activity activity = registerForm(shadowOf(login).getNextStartedActivity());
		type(activity, R.id.et_validate_code, smsCode(activity));
		activity.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("1", menu.getStringExtra("first"));
		assertEquals(PHONE, menu.getStringExtra("mobile"));
	}

	@Test
	public void oldCustomerEntryGoesOnToQuickOpen() throws Exception {
		// The extra goes in as "old", and the assertion below expects "1" on the next screen's
		// intent, so the value is not passed through unchanged.
		Activity activity = registerForm(new Intent().putExtra("old", "old"));
		type(activity, R.id.et_validate_code, smsCode(activity));
		activity.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("old"));
	}

	@Test
	public void aWrongSmsCodeIsRefused() throws Exception {
		Activity activity = registerForm(new Intent());
		String code = smsCode(activity);
		// Chooses a code that differs from the real one: if the server sent 000000 the test types
		// 111111, otherwise it types 000000, so the refusal cannot come from a chance match.
		type(activity, R.id.et_validate_code, code.equals("000000") ? "111111" : "000000");
		activity.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("验证码错误", Stands.dialogMessage());
		// A refused code must leave no user stored for PHONE in the backend.
		assertEquals(null, backend.user(PHONE));
	}

	@Test
	public void zfzgFormRegistersThePhoneItIsGiven() throws Exception {
		// The phone arrives only as the "phone" extra; this test types no phone and fetches no SMS
		// code before committing.
		Activity activity = Robolectric.buildActivity(RegisterZFZGActivity.class, new Intent().putExtra("phone", PHONE)).setup().get();
		type(activity, R.id.et_password_open, "abc123");
		type(activity, R.id.et_confirm_password_open, "abc123");
		type(activity, R.id.tv_paypassword_open, "654321");
		type(activity, R.id.tv_confirm_paypassword_open, "654321");
		activity.findViewById(R.id.btn_agree).performClick();
		activity.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("注册成功", Stands.dialogMessage());
		// The success dialog is confirmed before the started activity is read.
		Stands.confirmDialog();
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Reading the password from the backend's user record shows that the typed password
		// reached the server.
		assertEquals("abc123", BackendServer.str(backend.user(PHONE), "password"));
	}

	@Test
	public void merchantPhoneOpensQuickOpen() {
		// Nothing here goes to the backend: the next intent is read right after the click and must
		// carry the typed phone as its "phone" extra.
		Activity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
		type(activity, R.id.et_phonenum_open, PHONE);
		activity.findViewById(R.id.btn_openStore).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UnionQuickOpenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("phone"));
	}

	@Test
	public void resetPasswordBySmsReplacesTheOldOne() throws Exception {
		Activity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// This is the phone LoginActivityTest signs in with using 123456, so the reset is checked
		// afterwards by logging in with both the new and the old password.
		type(activity, R.id.et_mobile, "13800000000");
		activity.findViewById(R.id.btn_get_validate_code).performClick();
		Stands.waitFor(() -> backend.smsCode("13800000000") != null);
		type(activity, R.id.et_validate_code, backend.smsCode("13800000000"));
		type(activity, R.id.et_new_password, "newpass1");
		type(activity, R.id.et_confirm_password, "newpass1");
		activity.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("操作成功", Stands.dialogMessage());
		// A status of "0" marks a successful login: after the reset, newpass1 must give 0 and the
		// old 123456 anything else.
		assertEquals("0", login("newpass1"));
		assertNotEquals("0", login("123456"));
	}

	/**
	 * Calls AccountData.userlogin directly with mobile then password in a LinkedHashMap, skipping
	 * every screen, and returns only the reply's status.
	 */
	private static String login(String password) {
		Map<String, Object> req = new LinkedHashMap<String, Object>();
		req.put("mobile", "13800000000");
		req.put("password", password);
		return AccountData.userlogin(req).getStatus();
	}
}
