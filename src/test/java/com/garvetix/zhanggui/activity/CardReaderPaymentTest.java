package com.garvetix.zhanggui.activity;

import static com.garvetix.zhanggui.Stands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.WritePadDialog;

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
public class CardReaderPaymentTest {

	private static final String PHONE = "13800000000";
	private static final String SWIPED = "6222020012345678";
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

	private String bank(String card) {
		return BackendServer.str(backend.state.getAsJsonObject("bank").getAsJsonObject(card), "balance");
	}

	/** The reader reads the card of stubs/reader, then the PIN goes in on the keypad. */
	private static void swipeAndPin(Activity screen, int swipe, String pin) {
		screen.findViewById(swipe).performClick();
		// Idling the main looper lets the swipe's answer be handled; the mask being gone then
		// shows the swipe finished without waiting on a thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Stands.noLoadingMaskShown());
		screen.findViewById(R.id.tv_password).performClick();
		// The keypad is shuffled, so typeOnKeypad finds each digit by its label.
		Stands.typeOnKeypad(pin);
	}

	/** With the paying card's PIN typed, a swipe of the card paid into only fills its number, which is then typed again. */
	private static void swipeTheCardPaidInto(Activity screen, String typed) {
		screen.findViewById(R.id.btn_gain_num_in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Stands.noLoadingMaskShown());
		// The field shows the masked number, the first six and last four digits of the swiped
		// card, so the full number is typed over it before commit.
		assertEquals("622202******5678", ((TextView) screen.findViewById(R.id.et_bank_card_in)).getText().toString());
		type(screen, R.id.et_bank_card_in, typed);
	}

	private static void amount(Activity screen, Intent keypad, String amount) {
		// Stands in for the amount screen's answer: the amount under number and an empty remark.
		shadowOf(screen).receiveResult(keypad, Activity.RESULT_OK, new Intent().putExtra("number", amount).putExtra("remark", ""));
	}

	/** Confirms the success dialog, signs on the pad and waits for the upload's answer. */
	private static void sign() throws Exception {
		// Confirming the success dialog is what opens the signature pad.
		Stands.confirmDialog();
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WritePadDialog);
		((WritePadDialog) ShadowDialog.getLatestDialog()).doGetBitmap();
		Stands.waitFor(() -> "签名成功".equals(Stands.dialogMessage()));
	}

	@Test
	public void balanceOfASwipedCardWithItsPin() throws Exception {
		Activity search = Robolectric.buildActivity(PayBankCardSearchActivity.class).setup().get();
		swipeAndPin(search, R.id.btn_gain_num, "123456");
		assertEquals("622202******5678", ((TextView) search.findViewById(R.id.et_bank_card)).getText().toString());
		search.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Activity detail = Robolectric.buildActivity(PayBankCardSearchDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals("8888.00", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void aWrongPinIsRefusedWithTheResponseCodesText() throws Exception {
		Activity search = Robolectric.buildActivity(PayBankCardSearchActivity.class).setup().get();
		swipeAndPin(search, R.id.btn_gain_num, "654321");
		search.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		// The refusal joins two texts with a newline: the message and the text of the response
		// code.
		assertEquals("密码错误\n密码错", Stands.dialogMessage());
	}

	@Test
	public void receiveAPaymentFromASwipedCardWithSignature() throws Exception {
		Activity receive = Robolectric.buildActivity(PayBankReceivedActivity.class).setup().get();
		// The receive screen starts the amount screen on creation, so its intent is already queued
		// without a click.
		amount(receive, shadowOf(receive).getNextStartedActivity(), "100.00");
		swipeAndPin(receive, R.id.btn_gain_num, "123456");
		receive.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("收款成功\n100.00元", Stands.dialogMessage());
		sign();
		// Receiving moves 100.00 from the swiped card, 8888.00 down to 8788.00, into the user's
		// account balance.
		assertEquals("8788.00", bank(SWIPED));
		assertEquals("1100.00", BackendServer.str(backend.user(PHONE), "balance"));
	}

	@Test
	public void transferToABoundCard() throws Exception {
		Activity transfer = Robolectric.buildActivity(PayBankTransferActivity.class).setup().get();
		transfer.findViewById(R.id.btn_bank_card).performClick();
		// The payee card comes back as the card picker's result instead of being swiped.
		BankCardInfo payee = new BankCardInfo();
		payee.setBankCard("6217000012345678");
		shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("BankCardInfo", payee));
		transfer.findViewById(R.id.ll_money).performClick();
		amount(transfer, shadowOf(transfer).getNextStartedActivity(), "50.00");
		swipeAndPin(transfer, R.id.btn_gain_num_out, "123456");
		transfer.findViewById(R.id.btn_commit).performClick();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("转账成功\n50.00元", Stands.dialogMessage());
		sign();
		// The bound card's seed balance is 500.00, as this test, the card-to-card test and the
		// withdrawal all show: 500.00 plus 50.00.
		assertEquals("550.00", bank("6217000012345678"));
	}

	@Test
	public void creditCardRepayment() throws Exception {
		Activity repay = Robolectric.buildActivity(PayCreditCardActivity.class).setup().get();
		// The card paid into is typed; the paying card has not been swiped yet.
		type(repay, R.id.et_bank_card_in, "6225750012345678");
		repay.findViewById(R.id.ll_money).performClick();
		amount(repay, shadowOf(repay).getNextStartedActivity(), "200.00");
		// a paying card typed by hand was never read: the reader asks for a swipe
		type(repay, R.id.et_bank_card_out, "6222020012345678");
		repay.findViewById(R.id.tv_password).performClick();
		Stands.typeOnKeypad("123456");
		repay.findViewById(R.id.btn_commit).performClick();
		// Confirming the commit's question leads to the refusal toast, and the commit button is
		// enabled again so that the form can be retried.
		Stands.confirmDialog();
		assertEquals("刷卡异常请重新刷卡！！！", ShadowToast.getTextOfLatestToast());
		assertTrue(repay.findViewById(R.id.btn_commit).isEnabled());
		swipeAndPin(repay, R.id.btn_gain_num_out, "123456");
		// The card paid into is typed again over the masked number the swipe left.
		swipeTheCardPaidInto(repay, "6225750012345678");
		repay.findViewById(R.id.btn_commit).performClick();
		Stands.confirmDialog();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("还款成功\n200.00元", Stands.dialogMessage());
		sign();
		// The credit card's seed balance of -2000.00 rises by the 200.00 repaid.
		assertEquals("-1800.00", bank("6225750012345678"));
	}

	@Test
	public void cardToCardTransferChecksThePayeeThenPays() throws Exception {
		Activity kaka = Robolectric.buildActivity(PayKaKaTransferActivity.class).setup().get();
		type(kaka, R.id.et_bank_card_in, "6217000012345678");
		kaka.findViewById(R.id.ll_money).performClick();
		amount(kaka, shadowOf(kaka).getNextStartedActivity(), "30.00");
		// A wrong PIN on the first attempt; the same form is then retried with 123456.
		swipeAndPin(kaka, R.id.btn_gain_num_out, "654321");
		swipeTheCardPaidInto(kaka, "6217000012345678");
		kaka.findViewById(R.id.btn_commit).performClick();
		Stands.confirmDialog();
		Stands.waitFor(() -> Stands.dialogMessage() != null);
		assertEquals("密码错误\n密码错", Stands.dialogMessage());
		// Only the PIN is typed again; the cards and the amount stay on the form.
		Stands.confirmDialog();
		kaka.findViewById(R.id.tv_password).performClick();
		Stands.typeOnKeypad("123456");
		kaka.findViewById(R.id.btn_commit).performClick();
		Stands.confirmDialog();
		Stands.waitFor(() -> Stands.dialogMessage() != null && Stands.dialogMessage().startsWith("收款方"));
		assertEquals("收款方用户名：李四\n本次转账金额：30.00", Stands.dialogMessage());
		Stands.confirmDialog();
		Stands.waitFor(() -> Stands.dialogMessage() != null && Stands.dialogMessage().startsWith("转账成功"));
		// 500.00 plus the 30.00 transferred.
		assertEquals("530.00", bank("6217000012345678"));
	}

	@Test
	public void withdrawFromTheBalanceToACard() throws Exception {
		Activity account = Robolectric.buildActivity(PayAccountActivity.class,
				new Intent().putExtra("title", R.string.pay_cash_title)).setup().get();
		PayAccountFlow.submit(account, "6225750012345678", "100.00", "123456");
		// A credit card cannot be withdrawn to; the refusal is a toast rather than a dialog, and
		// it leaves commit enabled.
		Stands.waitFor(() -> "非借记卡不能提现".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(account.findViewById(R.id.btn_commit).isEnabled());
		// The same form then succeeds with a debit card.
		assertTrue(PayAccountFlow.run(account, "6217000012345678", "100.00", "123456"));
		// With the seed balance at 1000.00, as the receive test's 1100.00 after 100.00 shows, the
		// balance falls by the 100.00 withdrawn and by another 0.30.
		assertEquals("899.70", BackendServer.str(backend.user(PHONE), "balance"));
		assertEquals("600.00", bank("6217000012345678"));
		// The card withdrawn to is saved as the newest entry of the local card history for the
		// phone.
		assertEquals("6217000012345678", new com.garvetix.zhanggui.data.DatabaseData(account)
				.findBankCardHistory(PHONE, 1, false).get(0).getBankCard());
	}

	@Test
	public void aRepaymentCardCanBeTypedAgainOnceRealtimeIsUndone() {
		Activity repay = Robolectric.buildActivity(PayAccountActivity.class,
				new Intent().putExtra("title", R.string.pay_payment_title)).setup().get();
		repay.findViewById(R.id.rb_right).performClick();
		repay.findViewById(R.id.rb_left).performClick();
		// Choosing the right option and then the left one again must leave the card field enabled
		// for typing.
		assertTrue(repay.findViewById(R.id.et_bank_card).isEnabled());
	}

	/** The balance screen's steps: card, amount, pay password, fee confirmation, result. */
	static class PayAccountFlow {
		/**
		 * Returns whether the final dialog is a success one.
		 */
		static boolean run(Activity account, String card, String money, String payPassword) throws Exception {
			submit(account, card, money, payPassword);
			// The fee confirmation dialog, which starts with the amount, may still be the latest;
			// the wait skips it and ends on the result.
			Stands.waitFor(() -> Stands.dialogMessage() != null && !Stands.dialogMessage().startsWith("交易金额"));
			return Stands.dialogMessage().startsWith("交易成功");
		}

		/**
		 * Stops after confirming the first dialog, so that callers can check a refusal that is not
		 * a dialog, as the credit-card withdrawal does.
		 */
		static void submit(Activity account, String card, String money, String payPassword) throws Exception {
			type(account, R.id.et_bank_card, card);
			account.findViewById(R.id.ll_money).performClick();
			amount(account, shadowOf(account).getNextStartedActivity(), money);
			account.findViewById(R.id.tv_password).performClick();
			Stands.typeOnKeypad(payPassword);
			account.findViewById(R.id.btn_commit).performClick();
			Stands.waitFor(() -> Stands.dialogMessage() != null);
			Stands.confirmDialog();
		}
	}
}
