/*
 * Drives the login screen under Robolectric against a backend that is set up before each test and
 * settled after it. A helper fills the account and password fields and clicks login. Each test
 * then checks one outcome: the started activity and saved preferences, a dialog message, or a
 * toast.
 */
package com.garvetix.zhanggui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		Stands.backend();
		activity = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	/**
	 * Every test passes both values, including an empty phone, so both fields are always
	 * overwritten before the click.
	 */
	private void login(String mobile, String password) {
		((EditText) activity.findViewById(R.id.et_account)).setText(mobile);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void rightPasswordOpensHomeAndKeepsTheUser() throws Exception {
		login("13800000000", "123456");
		// The started activity is only peeked here, so it stays queued for getNextStartedActivity
		// on the next line.
		Stands.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		PreferencesUtil prefs = new PreferencesUtil(activity);
		assertEquals("13800000000", prefs.readPrefs("mobile"));
		assertEquals("10001", prefs.readPrefs("userId"));
		assertEquals("77700023", prefs.readPrefs("terminal_no"));
		assertEquals("990290086990001", prefs.readPrefs("merchant_no"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		login("13800000000", "000000");
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("用户名或密码错误", Stands.dialogMessage());
		// A refused login must leave no activity started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyPhoneAsksForIt() {
		login("", "123456");
		// There is no wait here: the toast is asserted right after the click, unlike in the two
		// tests that go to the backend.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
	}
}
