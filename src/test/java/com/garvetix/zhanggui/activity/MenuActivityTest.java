package com.garvetix.zhanggui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.account.AccountAuthorActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.activity.more.AboutActivity;
import com.garvetix.zhanggui.activity.more.HelpActivity;
import com.garvetix.zhanggui.activity.more.MoreActivity;
import com.garvetix.zhanggui.service.PushInfoActivity;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import cn.jpush.android.api.JPushInterface;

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
public class MenuActivityTest {

	private backend.BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		new PreferencesUtil(RuntimeEnvironment.getApplication()).writePrefs("mobile", "13800000000");
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	private static String startedClass(Activity activity) {
		// Takes the intent off the queue, so each call sees the next screen started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void radioButtonsSwitchTheTabs() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TabHost tabs = menu.getTabHost();
		// The function tab is the one shown on start.
		assertEquals(MenuActivity.TAB_TAG_FUNCTION, tabs.getCurrentTabTag());
		menu.findViewById(R.id.menu_tab_account).performClick();
		assertEquals(MenuActivity.TAB_TAG_ACCOUNT, tabs.getCurrentTabTag());
		menu.findViewById(R.id.menu_tab_more).performClick();
		assertEquals(MenuActivity.TAB_TAG_MORE, tabs.getCurrentTabTag());
	}

	@Test
	public void firstAndOldExtrasForward() {
		// A first-time launch forwards to account authorization and finishes the menu.
		MenuActivity first = Robolectric.buildActivity(MenuActivity.class,
				new Intent().putExtra("first", "1").putExtra("mobile", "13900000001")).setup().get();
		Intent author = shadowOf(first).getNextStartedActivity();
		assertEquals(AccountAuthorActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("zizhu", author.getStringExtra("zizhu"));
		assertTrue(first.isFinishing());
		// An old-user launch passes the mobile extra on to the quick-open screen as phone.
		MenuActivity old = Robolectric.buildActivity(MenuActivity.class,
				new Intent().putExtra("old", "1").putExtra("mobile", "13900000001")).setup().get();
		Intent open = shadowOf(old).getNextStartedActivity();
		assertEquals(UnionQuickOpenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("13900000001", open.getStringExtra("phone"));
	}

	@Test
	public void optionsMenuOpensSettingsHelpAndAbout() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		shadowOf(menu).clickMenuItem(R.id.menu_setting);
		assertEquals(BuildActivity.class.getName(), startedClass(menu));
		shadowOf(menu).clickMenuItem(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), startedClass(menu));
		shadowOf(menu).clickMenuItem(R.id.menu_about);
		assertEquals(AboutActivity.class.getName(), startedClass(menu));
	}

	@Test
	public void updateCheckAsksTheBackendForTheVersion() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		shadowOf(menu).clickMenuItem(R.id.menu_update);
		// The check asks the backend from a worker thread, so its answer is waited for.
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("已是最新版本", Stands.dialogMessage());
		com.google.gson.JsonObject version = backend.state.getAsJsonObject("version");
		version.addProperty("versionCode", "2");
		version.addProperty("versionName", "1.1.0");
		// Dismissed so that the next wait does not end on the first answer's dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(menu).clickMenuItem(R.id.menu_update);
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("发现新版本 1.1.0", Stands.dialogMessage());
	}

	@Test
	public void exitAfterConfirmingClosesEveryScreen() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Built on its own rather than started by the menu, yet exiting still finishes it.
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		shadowOf(menu).clickMenuItem(R.id.menu_exit);
		Stands.confirmDialog();
		assertTrue(menu.isFinishing());
		assertTrue(help.isFinishing());
	}

	@Test
	public void moreTabOpensHelpAboutAndDialsService() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_help).performClick();
		assertEquals(HelpActivity.class.getName(), startedClass(more));
		more.findViewById(R.id.more_update).performClick();
		// This update entry answers with a toast at once, unlike the options menu's backend check.
		assertEquals("您当前已经是最新版本了", ShadowToast.getTextOfLatestToast());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.about_phone).performClick();
		// The first item of the phone dialog starts a dial intent to the service number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:400-000-0000", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void pushMessageReachesTheFrontHomeAndANotificationOpensItsDetail() {
		// A menu is built first so that a screen is in front when the message arrives.
		Robolectric.buildActivity(MenuActivity.class).setup();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "到账100.00元"));
		// The broadcast is handled only once the main looper is idled; a message then shows as a
		// toast.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("message : 到账100.00元\n", ShadowToast.getTextOfLatestToast());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "收款通知").putExtra(JPushInterface.EXTRA_ALERT, "收款成功"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Opening a notification starts the detail screen from the application, not from an
		// activity, so the intent is taken from there.
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PushInfoActivity.class.getName(), info.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(PushInfoActivity.class, info).setup().get();
		// The detail screen shows the notification's alert text.
		assertEquals("收款成功", ((TextView) shown.findViewById(R.id.tv_push)).getText().toString());
	}
}
