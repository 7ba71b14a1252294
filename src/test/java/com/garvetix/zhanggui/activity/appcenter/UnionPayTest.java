/*
 * Covers UnionPay collection and payment. On the collecting side, a scanned wallet payment code is
 * collected, and short or unknown codes are refused. On the paying side, a merchant's QR code is
 * paid from a bound bank card with or without an offer, and the payer forms check their fields.
 * The last test covers the merchant's own receiving code. Each flow feeds results back to the
 * intents a screen starts, in the order it starts them: amount first, then scanner. openedMerchant
 * adds a second user with UnionPay codes, and the receiving-code test decodes the drawn bitmap
 * with ZXing and checks that the backend registered that text.
 */
package com.garvetix.zhanggui.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.activity.account.AccountBankCardActivity;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnionPayTest {

	private static final String PHONE = "13800000000";
	/**
	 * Mobile of the second user that openedMerchant adds.
	 */
	private static final String MERCHANT = "13900000003";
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

	/** A second user who has opened UnionPay collection. */
	private void openedMerchant() {
		// The unionMerCode and unionTermCode fields make the user count as opened; the
		// receiving-code test adds the same two fields to the main user.
		JsonObject user = new JsonObject();
		user.addProperty("mobile", MERCHANT);
		user.addProperty("merchantNo", "990290086990003");
		user.addProperty("terminalNo", "77700003");
		user.addProperty("unionMerCode", "898290086990003");
		user.addProperty("unionTermCode", "77700003");
		user.addProperty("balance", "0.00");
		backend.state.getAsJsonArray("users").add(user);
	}

	private String balance(String mobile) {
		return BackendServer.str(backend.user(mobile), "balance");
	}

	@Test
	public void collectFromAWalletPaymentCode() throws Exception {
		Activity collect = Robolectric.buildActivity(UnionC2BActivity.class).setup().get();
		Intent amount = shadowOf(collect).getNextStartedActivity();
		assertEquals(AmountShouActivity.class.getName(), amount.getComponent().getClassName());
		// 8.00 is collected, so the balance goes from 1000.00 to 1008.00.
		shadowOf(collect).receiveResult(amount, Activity.RESULT_OK, new Intent().putExtra("number", "8.00").putExtra("remark", ""));
		Intent scan = shadowOf(collect).getNextStartedActivity();
		shadowOf(collect).receiveResult(scan, Activity.RESULT_OK, Stands.scan("6212345678901234567"));
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("收款成功\n金额:8.00", Stands.dialogMessage());
		assertEquals("1008.00", balance(PHONE));
	}

	@Test
	public void aWalletShortOfTheAmountIsRefusedOnce() throws Exception {
		Activity collect = Robolectric.buildActivity(UnionC2BActivity.class).setup().get();
		// No "remark" extra is passed here, unlike the successful collection.
		shadowOf(collect).receiveResult(shadowOf(collect).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("number", "800.00"));
		shadowOf(collect).receiveResult(shadowOf(collect).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "6212345678901234567"));
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		// 800.00 is more than the wallet holds, so the backend refuses with code 38.
		assertEquals("收款失败！\n38:付款方余额不足", Stands.dialogMessage());
		Stands.settle();
		// After settling, no progress dialog may still be showing, so the refusal also closes its
		// spinner.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void backLeavesTheCollectScreen() {
		Activity collect = Robolectric.buildActivity(UnionC2BActivity.class).setup().get();
		// Both key-down and key-up are sent; the screen must finish.
		collect.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		collect.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(collect.isFinishing());
	}

	@Test
	public void anUnknownPaymentCodeIsRefused() throws Exception {
		Activity collect = Robolectric.buildActivity(UnionC2BActivity.class).setup().get();
		shadowOf(collect).receiveResult(shadowOf(collect).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("number", "8.00"));
		shadowOf(collect).receiveResult(shadowOf(collect).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "6200000000000000000"));
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		// A code the backend does not know is refused with code 14.
		assertEquals("收款失败！\n14:无效的付款码", Stands.dialogMessage());
	}

	/** The payer's form hands back the amount in fen and a bound card; then the merchant's code is scanned. */
	private void payMerchantCode(String fen) throws Exception {
		openedMerchant();
		// Maps the scanned QR text to MERCHANT in qrCodes so the payment reaches that user.
		backend.state.getAsJsonObject("qrCodes").addProperty("https://qr.pay.example/898290086990003", MERCHANT);
		Activity pay = Robolectric.buildActivity(UnionC2BPayActivity.class).setup().get();
		Intent form = shadowOf(pay).getNextStartedActivity();
		assertEquals(AmountShuMoneyActivity.class.getName(), form.getComponent().getClassName());
		// The amount comes back in fen, together with the payer's mobile and the bound card.
		shadowOf(pay).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("money", fen).putExtra("mobile", PHONE)
				.putExtra("cardNum", "6217000012345678").putExtra("cardName", "中国建设银行").putExtra("name", "李四"));
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK,
				Stands.scan("https://qr.pay.example/898290086990003"));
		Stands.waitFor(() -> Stands.dialogMessage() != null);
	}

	@Test
	public void payAMerchantCodeWithABoundCardAndTheCoupon() throws Exception {
		// 1200 fen is 12.00 yuan, which meets the 10-yuan threshold and is cut by 1 yuan to 1100
		// fen. The merchant gets 11.00 and the card drops to 489.00, meaning it held 500.00.
		payMerchantCode("1200");
		assertEquals("活动:满10元减1元,实际扣款金额1100分", Stands.dialogMessage());
		// The positive button accepts the offer and goes on with the payment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stands.waitFor(() -> "付款成功！".equals(Stands.dialogMessage()));
		// Settling and checking again ensures no later dialog replaces the success message.
		Stands.settle();
		assertEquals("付款成功！", Stands.dialogMessage());
		assertEquals("11.00", balance(MERCHANT));
		assertEquals("489.00", BackendServer.str(backend.state.getAsJsonObject("bank").getAsJsonObject("6217000012345678"), "balance"));
	}

	@Test
	public void withNoOfferThePaymentGoesStraightOn() throws Exception {
		// 800 fen is 8.00 yuan, below the 10-yuan threshold, so no offer dialog appears and the
		// merchant gets the full 8.00.
		payMerchantCode("800");
		Stands.waitFor(() -> "付款成功！".equals(Stands.dialogMessage()));
		Stands.settle();
		assertEquals("8.00", balance(MERCHANT));
	}

	@Test
	public void payerFormsCheckTheirFieldsAndHandBackTheCard() {
		Activity noAmount = Robolectric.buildActivity(AmountNoMoneyActivity.class).setup().get();
		// Submitting the empty form only shows a toast that the card name is missing.
		noAmount.findViewById(R.id.btn_unionpay).performClick();
		assertEquals("银行卡名称不能为空", ShadowToast.getTextOfLatestToast());
		// The card icon opens the bank card list, whose result fills in the card.
		noAmount.findViewById(R.id.iv_bankcard).performClick();
		Intent pick = shadowOf(noAmount).getNextStartedActivity();
		assertEquals(AccountBankCardActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(noAmount).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cardNum", "6217000012345678")
				.putExtra("cardName", "中国建设银行").putExtra("name", "李四"));
		noAmount.findViewById(R.id.btn_unionpay).performClick();
		// The form's result carries the picked card and the mobile from preferences.
		Intent result = shadowOf(noAmount).getResultIntent();
		assertEquals("6217000012345678", result.getStringExtra("cardNum"));
		assertEquals(PHONE, result.getStringExtra("mobile"));
	}

	@Test
	public void receivingCodeIsShownOnceTheMerchantIsOpen() throws Exception {
		Activity closed = Robolectric.buildActivity(UnionQRActivity.class).setup().get();
		// The hint is read only once it has text, since it is filled asynchronously.
		Stands.waitFor(() -> ((TextView) closed.findViewById(R.id.tv_hint)).getText().length() > 0);
		assertEquals("商户未开通", ((TextView) closed.findViewById(R.id.tv_hint)).getText().toString());
		// Adding both UnionPay codes makes the same user count as opened.
		backend.user(PHONE).addProperty("unionMerCode", "898290086990001");
		backend.user(PHONE).addProperty("unionTermCode", "77700023");
		Activity open = Robolectric.buildActivity(UnionQRActivity.class).setup().get();
		ImageView qr = open.findViewById(R.id.img_qr);
		Stands.waitFor(() -> qr.getDrawable() != null);
		android.graphics.Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The bitmap's pixels feed ZXing's luminance source, so the test checks the drawn code
		// itself rather than the text behind it.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("https://qr.pay.example/898290086990001", text);
		// The backend must have registered the decoded text in qrCodes.
		assertNotNull(backend.state.getAsJsonObject("qrCodes").get(text));
	}
}
