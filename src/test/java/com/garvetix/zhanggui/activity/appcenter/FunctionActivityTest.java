/*
 * Tests the FunctionActivity menu screen in three ways. Its banner gallery advances on its own,
 * and its thread ends once the screen is destroyed. The paged grid items start their screens, and
 * the radio buttons follow the pager. A merchant already approved is turned away with a toast
 * instead of being sent to open again. Where no view exposes the state, the tests read a private
 * field through reflection and find the banner thread by its class name.
 */
package com.garvetix.zhanggui.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.WebViewActivity;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.widgets.CustomGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

	private backend.BackendServer backend;
	private FunctionActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		new PreferencesUtil(RuntimeEnvironment.getApplication()).writePrefs("mobile", "13800000000");
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	private GridView page(int index) {
		ViewPager pager = activity.findViewById(R.id.vp_menu);
		// Switches the pager and then takes the grid from the pager's child at the same index,
		// which only works while the children sit in page order.
		pager.setCurrentItem(index);
		return (GridView) pager.getChildAt(index).findViewById(R.id.gridView);
	}

	private void clickItem(GridView grid, int position) {
		// The position is passed as both the position and the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void galleryAdvancesByItself() throws Exception {
		// Threads alive before the screen exists, so the banner thread can be told apart from
		// them.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		org.robolectric.android.controller.ActivityController<FunctionActivity> screen = Robolectric.buildActivity(FunctionActivity.class).setup();
		activity = screen.get();
		CustomGallery gallery = activity.findViewById(R.id.gallery);
		assertEquals(0, gallery.getSelectedItemPosition());
		// The gallery starts at item 0 and must reach item 1 without any input.
		Stands.waitFor(() -> gallery.getSelectedItemPosition() == 1);
		// Picks a thread that started after the snapshot and whose class name ends in
		// "$pageCurrentThead"; get() fails the test if there is none.
		Thread banner = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getName().endsWith("$pageCurrentThead")).findFirst().get();
		// leaving the screen ends the banner's turns
		screen.pause().stop().destroy();
		// Waits at most five seconds for the thread to end.
		banner.join(5000);
		assertFalse(banner.isAlive());
	}

	@Test
	public void gridItemsOpenTheirScreensAndTheRadioButtonsFollowThePage() {
		activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		clickItem(page(0), 0);
		assertEquals(UnionQRActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Moving the pager to page 1 must check radioButton2.
		GridView second = page(1);
		assertTrue(((RadioButton) activity.findViewById(R.id.radioButton2)).isChecked());
		clickItem(second, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The url must begin with the fixed coupon prefix, and the web screen must load exactly
		// that url.
		assertTrue(web.getStringExtra("url").startsWith("http://coupon.example/mobile/index?"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
		// Clicking radioButton1 moves the pager back to page 0.
		activity.findViewById(R.id.radioButton1).performClick();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_menu)).getCurrentItem());
	}

	@Test
	public void anApprovedMerchantIsNotSentToOpenAgain() throws Exception {
		// With authstatus "0", the screen's private status field becomes 审核通过 once the user has
		// been fetched.
		backend.user("13800000000").addProperty("authstatus", "0");
		activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		java.lang.reflect.Field status = FunctionActivity.class.getDeclaredField("status");
		status.setAccessible(true);
		Stands.waitFor(() -> "审核通过".equals(status.get(activity)));
		// Item 2 on page 0 then shows the already-approved toast instead of opening a screen.
		clickItem(page(0), 2);
		assertEquals("已经审核通过,请直接交易", ShadowToast.getTextOfLatestToast());
	}
}
