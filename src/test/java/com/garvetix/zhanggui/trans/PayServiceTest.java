package com.garvetix.zhanggui.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.garvetix.zhanggui.Stands;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.db.DataHelper;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.po.LogInfo;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.ixvazo.mpossdk.command.Command;
import com.ixvazo.mpossdk.impl.MposSwipeShangYingImp;
import com.melvodor.pay.posp.UnipayMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The 8583 service as a caller runs it: the ShangYing reader adapter and the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

	private static final String PAYER = "6222020012345678";
	private static final String PAYEE = "6217000012345678";

	private BackendServer backend;
	private PayService pay;
	/**
	 * A blocking queue, so run() and setUp can wait, with or without a timeout, for the next
	 * result line.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * onTransBack sets this to the FieldGroup it receives and sets packet to its message; both
	 * hold the last transaction's values for later assertions and posts.
	 */
	private FieldGroup request;
	private String packet;

	@Before
	public void setUp() throws Exception {
		backend = Stands.backend();
		PreferencesUtil setting = new PreferencesUtil(RuntimeEnvironment.getApplication());
		setting.writePrefs(Constant.KEY_IP, "127.0.0.1");
		setting.writePrefs(Constant.KEY_PORT, "5559");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MposSwipeShangYingImp reader = (MposSwipeShangYingImp) MposSwipeShangYingImp.getInstance();
		reader.initM1Device(new MposDevice().setAddress("00:11:22:33:44:77"));
		// The connection is reported through a callback; take blocks until the report arrives, and
		// setUp fails unless it says true.
		reader.onDevConnect(connected -> events.add("connected " + connected));
		assertEquals("connected true", events.take());
		pay = new PayService(RuntimeEnvironment.getApplication(), new TransCommUI() {
			public int onTransBack(PayService.TransType type, boolean success, Object obj, String msg) {
				request = (FieldGroup) obj;
				packet = msg;
				// A line is the type, then success, then the message only on failure: for example
				// "SALE true", or "SALE_REVOCATION false" followed by the host's response-code
				// text.
				events.add(type + " " + success + (success ? "" : " " + msg));
				return 0;
			}

			public int onShowResult(PayService.TransType type, String title, String msg) {
				// Results shown to the user become the type plus the message, so the sign-in text
				// comes from here. A void whose message is empty gives "SALE_REVOCATION " with a
				// trailing space.
				events.add(type + " " + msg);
				return 0;
			}

			public void onTransStatusChange(int status) {
			}

			public void onTransError(int errorCode, String errorMsg) {
			}

			public void onFlotCardCancer() {
			}

			public void onBackCardNo(String cardno) {
			}

			public void changeTransDisp(InfoType type, String sixInfo, String info, View.OnClickListener onCancelClick) {
			}
		});
		// The service works through the adapter connected above; the tests later read batch and
		// serial numbers back through this same field.
		pay.transPListener = reader;
	}

	@After
	public void tearDown() throws Exception {
		Stands.settle();
	}

	/**
	 * Clears leftover lines, starts the transaction and returns the first line, or null after 30
	 * seconds, then pauses 200 ms. Any later line is dropped by the next run's clear.
	 */
	private String run(PayService.TransType type, String amount) throws Exception {
		events.clear();
		pay.startTrans(type, amount);
		String event = events.poll(30, TimeUnit.SECONDS);
		Thread.sleep(200);
		return event;
	}

	private void signIn() throws Exception {
		// Key download must come first; sign-in without keys is refused, as
		// signInAndSettlementWithoutKeysAreRefused checks.
		assertEquals("DOWN_TMK 联机下载密钥成功", run(PayService.TransType.DOWN_TMK, "0"));
		assertEquals("SIGNIN 签到成功", run(PayService.TransType.SIGNIN, "0"));
	}

	private String balance(String card) {
		// Reads a card's balance string from the backend's "bank" object, keyed by card number.
		return BackendServer.str(backend.state.getAsJsonObject("bank").getAsJsonObject(card), "balance");
	}

	/** A sale packet from the reader, paid to PAYEE through the backend as the card screens post it; the host's reply. */
	private UnipayMsg sale(String amount) throws Exception {
		assertEquals("SALE true", run(PayService.TransType.SALE, amount));
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("J8583", packet);
		post.put("bankno", PAYEE);
		post.put("trans_code", "000000");
		// The reply's J8583 is hex. Its first four characters (two bytes) are dropped before the
		// rest is unpacked, and field 39 must then be 00.
		String reply = CashierData.cardTransferAccounts(post).getJ8583();
		UnipayMsg answer = new UnipayMsg();
		answer.UnPack8583(com.garvetix.zhanggui.utils.StringUtil.hexStr2Bytes(reply.substring(4)));
		assertEquals("00", answer.getFieldByString(39));
		return answer;
	}

	@Test
	public void keyDownloadSignInAndParameterDownloadLoadTheReader() throws Exception {
		signIn();
		assertEquals("DOWN_PARAMS true", run(PayService.TransType.DOWN_PARAMS, "0"));
		// After parameter download, the shared Command instance reports two entries for both true
		// and false.
		assertEquals(2, Command.instance().parameters(true).size());
		assertEquals(2, Command.instance().parameters(false).size());
	}

	@Test
	public void signInAndSettlementWithoutKeysAreRefused() throws Exception {
		assertEquals("SIGNIN 签到失败", run(PayService.TransType.SIGNIN, "0"));
		// The batch number is captured first so the test can show that a refused settlement leaves
		// it unchanged.
		String batch = pay.transPListener.getBatchNumber();
		assertEquals("SETTLE 结算失败", run(PayService.TransType.SETTLE, "0"));
		assertEquals(batch, pay.transPListener.getBatchNumber());
	}

	@Test
	public void saleAndBalancePacketsCarryTheReadersMacAndPin() throws Exception {
		signIn();
		sale("12.34");
		// The void below brings the balances back to 8888.00 and 500.00. A 12.34 sale therefore
		// gives 8888.00 − 12.34 = 8875.66 for the payer and 500.00 + 12.34 = 512.34 for the payee.
		assertEquals("8875.66", balance(PAYER));
		assertEquals("512.34", balance(PAYEE));

		// The property makes the simulated reader present a chip card; the finally block clears it
		// so later runs read a swiped card again.
		System.setProperty("mpos.reader.card", "chip");
		try {
			assertEquals("BALANCE true", run(PayService.TransType.BALANCE, "0"));
		} finally {
			System.clearProperty("mpos.reader.card");
		}
		// 9C0131 is tag 9C, length 01, value 31, the balance-inquiry type code in the simulated
		// EMV kernel. The message argument prints the whole field if the check fails.
		assertTrue(request.IntergratedCircuitCardSystemRelatedData, request.IntergratedCircuitCardSystemRelatedData.contains("9C0131"));
		assertEquals("310000", request.TransactionProcessingCode);
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("J8583", packet);
		post.put("trans_code", "310000");
		// The balance query's packet is answered with the balance left after the sale, 8875.66.
		assertEquals("8875.66", BankCardData.dmsearch(post).getAcct_balance());
	}

	@Test
	public void voidReversalAndSettlementAreAnsweredByTheHost() throws Exception {
		signIn();
		UnipayMsg answer = sale("12.34");
		LogInfo sold = new LogInfo("13800000000", "", request.CardAcceptorIdentificationCode, request.CardAcceptorTerminalIdentification,
				PAYER, request.SystemTraceAuditNumber, "1234", request.ReservedPrivate60.substring(2, 8), answer.getFieldByString(37));
		// The void carries over field 38 from the sale reply, together with field 37 and the batch
		// number taken from characters 2 to 7 of field 60 in the LogInfo above.
		sold.authno = answer.getFieldByString(38);
		// The void runs that follow work on the item set here.
		pay.setOldItem(sold);
		// A successful void reports through onShowResult with an empty message, hence the trailing
		// space.
		assertEquals("SALE_REVOCATION ", run(PayService.TransType.SALE_REVOCATION, "12.34"));
		assertEquals("8888.00", balance(PAYER));
		assertEquals("500.00", balance(PAYEE));
		// Voiding the same sale a second time is declined by the host with response code 12.
		assertTrue(run(PayService.TransType.SALE_REVOCATION, "12.34").startsWith("SALE_REVOCATION false 应答码:12"));
		sold.account1 = PAYEE;
		assertEquals("SALE_REVOCATION false 卡号错误", run(PayService.TransType.SALE_REVOCATION, "12.34"));
		// After settling, the payer still holds 8888.00, so neither refused void moved money.
		Stands.settle();
		assertEquals("8888.00", balance(PAYER));

		answer = sale("20.00");
		// The batch number steps once for each void the host answered, the declined one too
		assertEquals(Integer.parseInt(sold.batchno) + 2, Integer.parseInt(request.ReservedPrivate60.substring(2, 8)));
		sold = new LogInfo("13800000000", "", request.CardAcceptorIdentificationCode, request.CardAcceptorTerminalIdentification,
				PAYER, request.SystemTraceAuditNumber, "2000", request.ReservedPrivate60.substring(2, 8), answer.getFieldByString(37));
		sold.authno = answer.getFieldByString(38);
		pay.setOldItem(sold);
		// With corruptNextMac set on the host, the run is expected to end as SALE_REVERSE rather
		// than as a void result.
		backend.host.corruptNextMac = true;
		assertEquals("SALE_REVERSE false 冲正成功", run(PayService.TransType.SALE_REVOCATION, "20.00"));
		// After this run the balances match the 20.00 sale alone: 8888.00 − 20.00 = 8868.00 and
		// 500.00 + 20.00 = 520.00.
		assertEquals("8868.00", balance(PAYER));
		assertEquals("520.00", balance(PAYEE));

		// Settlement succeeds once signed in, and afterwards the local transaction log read
		// through DataHelper is empty.
		assertEquals("SETTLE 结算成功", run(PayService.TransType.SETTLE, "0"));
		DataHelper log = new DataHelper(RuntimeEnvironment.getApplication());
		assertTrue(log.GetLogList().isEmpty());
		log.Close();
	}

	/** PayService has no path to the notice (nothing calls doSecondAutu); the notice itself, as it would send it. */
	@Test
	public void anIcResultNoticeIsAcknowledgedUnderTheHostsMac() throws Exception {
		signIn();
		MposSwipeShangYingImp reader = (MposSwipeShangYingImp) pay.transPListener;
		FieldGroup notice = new FieldGroup();
		notice.TransactionProcessingCode = "000000";
		notice.PrimaryAccountNumber = PAYER;
		// Twelve digits in minor units, so this is 12.34.
		notice.AmountOfTransactions = "000000001234";
		notice.SystemTraceAuditNumber = reader.getSerialNumber();
		notice.PointOfServiceEntryMode = "051";
		notice.AcquiringInstitutionIdentificationCode = "48020000";
		notice.RetrievalReferenceNumber = "000000000001";
		notice.CardAcceptorTerminalIdentification = "12000198";
		notice.CardAcceptorIdentificationCode = "403310054115402";
		notice.IntergratedCircuitCardSystemRelatedData = "9F2608A1B2C3D4E5F60718950500000000009F360200019F3704000000019F1A020156";
		// "00", then the reader's batch number, then fixed digits: the same layout whose
		// characters 2 to 7 the void test reads back as the batch.
		notice.ReservedPrivate60 = "00" + reader.getBatchNumber() + "95161";
		notice.OriginalMessage = reader.getBatchNumber() + "000001" + "1217";
		FieldGroup answer = new FieldGroup();
		assertEquals(0, new TransNoticeResult(TransComm.getCommSession(null), reader).TransCommit("127.0.0.1", "5559", notice, answer));
		assertEquals("00", answer.ResponseCode);
	}
}
