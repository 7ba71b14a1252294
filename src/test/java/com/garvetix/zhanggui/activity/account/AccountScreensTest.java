/*
 * Robolectric tests of the account screens against the local backend from Stands.backend(), with
 * PHONE stored as the "mobile" preference before each test. Each test builds a screen and types or
 * taps through it. It then either checks which screen starts next through next(), which consumes
 * that start, or waits for a dialog message and reads backend.user(PHONE) to see what the screen
 * sent. The camera, pickers and crop screen are answered with receiveResult, and the crop and
 * gesture screens are also built and driven directly. tearDown calls Stands.settle() after each
 * test.
 */
package com.garvetix.zhanggui.activity.account;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.BuildActivity;
import com.garvetix.zhanggui.activity.CashierListActivity;
import com.garvetix.zhanggui.activity.CropImageActivity;
import com.garvetix.zhanggui.activity.GestureCreateActivity;
import com.garvetix.zhanggui.activity.GestureGuideActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.activity.login.LoginActivity;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.widgets.LockPatternUtils;

import backend.BackendServer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * The one user every test acts for: the key into backend.user and the stored mobile number.
	 */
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

	private static String next(Activity activity) {
		// Takes and removes the next started intent. It throws NullPointerException if nothing was
		// started, so call it only once a start is certain.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private void commitAndWait(Activity activity) throws Exception {
		activity.findViewById(R.id.btn_commit).performClick();
		// Waits for any dialog message at all, without checking which one, so callers assert the
		// text themselves.
		Stands.waitFor(() -> Stands.dialogMessage() != null);
	}

	@Test
	public void accountTabShowsTheUserAndOpensEachEntry() throws Exception {
		// authstatus "2" is what shows up below as the in-review text.
		backend.user(PHONE).addProperty("authstatus", "2");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView status = account.findViewById(R.id.tv_auth_status);
		// The status fills in only after the user query answers, hence the wait before reading it.
		Stands.waitFor(() -> status.getText().length() > 0);
		assertEquals("审核中", status.getText().toString());
		assertEquals(PHONE, ((TextView) account.findViewById(R.id.tv_account)).getText().toString());
		// rows and screens are parallel arrays, so row i must open screens[i]; for example,
		// rows[3], trade history, opens CashierListActivity.
		int[] rows = { R.id.ll_userinfo, R.id.rl_bank_card, R.id.rl_sino_card, R.id.rl_trade_history, R.id.rl_merchants_into_pieces };
		Class<?>[] screens = { AccountListActivity.class, AccountBankCardActivity.class, AccountSinoCardActivity.class,
				CashierListActivity.class, BuildActivity.class };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(account));
		}
	}

	@Test
	public void logoutReturnsToLoginAndDropsTheGesture() {
		// A four-point pattern is saved first, so the logout can be seen to remove it.
		new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(java.util.Arrays.asList(0, 1, 2, 5));
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(R.id.btn_commit).performClick();
		// confirmDialog accepts the logout's confirm prompt.
		Stands.confirmDialog();
		assertEquals(LoginActivity.class.getName(), next(account));
		assertFalse(new LockPatternUtils(account).savedPatternExists());
	}

	@Test
	public void settingsListOpensItsScreens() throws Exception {
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
		list.findViewById(R.id.rl_modify_password).performClick();
		assertEquals(ModifyPasswordActivity.class.getName(), next(list));
		list.findViewById(R.id.rl_find_pay_password).performClick();
		assertEquals(FindPayPasswordActivity.class.getName(), next(list));
		list.findViewById(R.id.rl_real_author).performClick();
		// the tap doesn't wait for the status query's answer, which then opens the screen
		assertNull(shadowOf(list).peekNextStartedActivity());
		Stands.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(AccountAuthorActivity.class.getName(), next(list));
	}

	@Test
	public void profileIsShownEditedAndKept() throws Exception {
		backend.user(PHONE).addProperty("nickname", "小张");
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		EditText nickname = info.findViewById(R.id.et_nickname);
		// The nickname field is filled from the backend's profile after load, so it is awaited
		// before being overwritten.
		Stands.waitFor(() -> nickname.getText().toString().equals("小张"));
		nickname.setText("老张");
		type(info, R.id.et_bankCard, "6217000012345678");
		commitAndWait(info);
		assertEquals("更新成功", Stands.dialogMessage());
		// The edited nickname must reach the backend's user record.
		assertEquals("老张", BackendServer.str(backend.user(PHONE), "nickname"));
	}

	private Bitmap photoTaken(Activity author) throws Exception {
		// Plays the camera. It checks that the next start is an image capture, writes a 60x40 PNG
		// to the file named by EXTRA_OUTPUT, and answers RESULT_OK with an empty intent, so the
		// screen must read the photo from that file.
		Intent camera = shadowOf(author).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		File file = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(author).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return photo;
	}

	@Test
	public void realNameAuthenticationWithPhotosOpensTheStore() throws Exception {
		// Reports external storage as mounted before the screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity author = Robolectric.buildActivity(AccountAuthorActivity.class, new Intent().putExtra("zizhu", "zizhu")).setup().get();
		type(author, R.id.et_realName, "张三");
		type(author, R.id.et_identity, "110101199001011234");
		type(author, R.id.et_immediateName, "张父");
		type(author, R.id.et_immediatePhone, "13700000000");
		// Committing before any head photo stops at a toast.
		author.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择头像照片", ShadowToast.getTextOfLatestToast());
		author.findViewById(R.id.img_head).performClick();
		// Accepts the dialog the head tap opens before the camera starts.
		Stands.confirmDialog();
		photoTaken(author);
		Intent crop = shadowOf(author).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen is built from the exact crop intent, committed, and its result intent is
		// handed back to author.
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_commit).performClick();
		shadowOf(author).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// a picture that can't be read, which a device's decoder answers with null, leaves the screen as it was
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		author.findViewById(R.id.img_imgfront).performClick();
		Intent camera = shadowOf(author).getNextStartedActivity();
		// Leaves a zero-byte file at the output path, which can't be decoded as an image.
		new FileOutputStream(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
		shadowOf(author).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The front photo is then taken properly.
		author.findViewById(R.id.img_imgfront).performClick();
		photoTaken(author);
		author.findViewById(R.id.img_imgback).performClick();
		photoTaken(author);
		author.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		// Success shows a SweetAlertDialog whose text starts with the merchant-number prefix.
		assertTrue(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText().startsWith("商户号:898"));
		assertEquals("0", BackendServer.str(backend.user(PHONE), "authstatus"));
		// The backend records the head photo's byte count, which must be above zero.
		assertTrue(backend.user(PHONE).get("imgheadBytes").getAsInt() > 0);
	}

	@Test
	public void companyUserIsAskedForTheCompanyFields() {
		Activity author = Robolectric.buildActivity(AccountAuthorActivity.class).setup().get();
		author.findViewById(R.id.btn_user_type).performClick();
		// Item 1 is the second entry of the user-type list.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("企业用户", ((TextView) author.findViewById(R.id.tv_user_type)).getText().toString());
		author.findViewById(R.id.btn_commit).performClick();
		// With that type chosen, the commit asks for the company name before anything else.
		assertEquals("请输入企业名称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginPasswordChangesOnlyWithTheRightOldOne() throws Exception {
		Activity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// "000000" is not the user's old password, so the backend answers with the
		// wrong-old-password text.
		type(modify, R.id.et_old_password, "000000");
		type(modify, R.id.et_new_password, "abcdef");
		type(modify, R.id.et_confirm_password, "abcdef");
		commitAndWait(modify);
		assertEquals("原密码错误", Stands.dialogMessage());
		// "123456" is the old password the backend accepts for this user.
		type(modify, R.id.et_old_password, "123456");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
		commitAndWait(modify);
		// Only the right old password gets the new one stored.
		assertEquals("abcdef", BackendServer.str(backend.user(PHONE), "password"));
	}

	@Test
	public void payPasswordChangesWithTheOldOne() throws Exception {
		Activity modify = Robolectric.buildActivity(ModifyPayPasswordActivity.class).setup().get();
		type(modify, R.id.et_old_password, "123456");
		type(modify, R.id.et_new_password, "246810");
		type(modify, R.id.et_confirm_password, "246810");
		commitAndWait(modify);
		assertEquals("246810", BackendServer.str(backend.user(PHONE), "payPassword"));
	}

	@Test
	public void payPasswordResetsWithTheSmsCode() throws Exception {
		Activity find = Robolectric.buildActivity(FindPayPasswordActivity.class).setup().get();
		find.findViewById(R.id.btn_get_validate_code).performClick();
		// The backend keeps the code it sent, which is read back and typed in.
		Stands.waitFor(() -> backend.smsCode(PHONE) != null);
		type(find, R.id.et_validate_code, backend.smsCode(PHONE));
		type(find, R.id.tv_new_password, "135790");
		type(find, R.id.tv_confirm_password, "135790");
		commitAndWait(find);
		assertEquals("操作成功", Stands.dialogMessage());
		assertEquals("135790", BackendServer.str(backend.user(PHONE), "payPassword"));
	}

	@Test
	public void gesturePatternIsDrawnTwiceAndSaved() {
		Activity guide = Robolectric.buildActivity(GestureGuideActivity.class).setup().get();
		guide.findViewById(R.id.btn_guide).performClick();
		Intent create = shadowOf(guide).getNextStartedActivity();
		assertEquals(GestureCreateActivity.class.getName(), create.getComponent().getClassName());
		Activity gesture = Robolectric.buildActivity(GestureCreateActivity.class, create).setup().get();
		android.widget.LinearLayout points = gesture.findViewById(R.id.ll_points);
		for (int round = 0; round < 2; round++) {
			// Cells are numbered 0 to 8 row by row across a 3x3 grid: row cell/3, column cell%3,
			// so cell 5 is row 1, column 2. The same four cells are tapped in both rounds.
			for (int cell : new int[] { 0, 4, 8, 5 }) {
				((android.view.ViewGroup) points.getChildAt(cell / 3)).getChildAt(cell % 3).performClick();
			}
			gesture.findViewById(R.id.btn_commit).performClick();
		}
		// The saved pattern must match the cell order tapped.
		assertTrue(new LockPatternUtils(gesture).checkPattern(java.util.Arrays.asList(0, 4, 8, 5)));
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
		// Tapping the mobile-password toggle on the settings list drops the saved pattern.
		list.findViewById(R.id.img_mobile_password).performClick();
		assertFalse(new LockPatternUtils(list).savedPatternExists());
	}

	@Test
	public void quickOpenForAnExistingUserShowsTheMerchantCodes() throws Exception {
		Activity open = Robolectric.buildActivity(UnionQuickOpenActivity.class,
				new Intent().putExtra("old", "1").putExtra("phone", PHONE)).setup().get();
		commitAndWait(open);
		// Success text plus a merchant number with the same prefix as the real-name flow.
		assertTrue(Stands.dialogMessage().startsWith("开通成功\n商户号:898"));
		assertEquals("0", BackendServer.str(backend.user(PHONE), "authstatus"));
	}
}
