/*
 * Runs every reader adapter through the same steps against the simulated reader. It loads PIN and
 * MAC work keys wrapped under a master key, checks the device serial, reads a swiped and then a
 * chip card, takes a PIN and computes a MAC. The expected PIN block is rebuilt here by decrypting
 * under the test's PIN key and removing the format-0 PAN mask. A second test drives
 * CHXSwiperController through its listener, turning each callback into a line on a queue. tearDown
 * clears the card property so a chip setting does not carry into another test.
 */
package com.ixvazo.mpossdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.evretec.se10.jifupay.CHXSwiperController;
import com.ixvazo.mpossdk.MposSwipe;
import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.ixvazo.mpossdk.model.InputPinResponse;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.util.EncryptUtil;
import com.ixvazo.mpossdk.util.StringUtil;
import com.jf.template.impl.CSwiperStateChangedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/** Each reader adapter over the simulated reader: keys, identity, card, PIN and MAC. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdaptersTest {

	/**
	 * Used twice: passed as a string to SE10Produce, and as its sixteen ASCII bytes, which form
	 * the 3DES key the work keys are encrypted under.
	 */
	private static final String MASTER = "0123456789ABCDEF";
	/**
	 * A sixteen-byte work key given as hex; it is also the key the expected PIN block is decrypted
	 * with.
	 */
	private static final byte[] PIK = bytes("11111111111111112222222222222222");
	private static final byte[] MAK = bytes("33333333333333333333333333333333");

	private static byte[] bytes(String hex) {
		return StringUtil.hexStr2Bytes(hex);
	}

	private static byte[] des3(int mode, byte[] key, byte[] data) {
		return EncryptUtil.tdes(mode, data, key);
	}

	/**
	 * Key check value: encrypts eight zero bytes under the key and keeps the first four bytes, the
	 * length the simulated reader compares on import.
	 */
	private static byte[] kcv(byte[] key) throws Exception {
		return Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
	}

	@Before
	public void setUp() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		System.clearProperty("mpos.reader.card");
	}

	/**
	 * The connection result is checked inside the callback, so a false report fails the assertion
	 * there.
	 */
	private static MposSwipe connect(MposSwipe reader) {
		reader.initM1Device(new MposDevice().setAddress("00:11:22:33:44:88"));
		reader.connectDevice(RuntimeEnvironment.getApplication(), connected -> assertTrue(connected));
		return reader;
	}

	@Test
	public void eachAdapterLoadsKeysReadsTheCardAndTakesThePin() throws Exception {
		MposSwipe[] readers = { MposSwipeImp.getInstance(), MposSwipeSE10Imp.getInstance(), MposSwipeShangYingImp.getInstance(),
				MposSwipeShengYunImp.getInstance(), MposSwipeYunPayImp.getInstance(), MposSwipeJinmayiImp.getInstance() };
		// SE10Produce runs once, before the loop and only on the SE10 adapter, which is connected
		// first for it.
		connect(readers[1]);
		assertTrue(((MposSwipeSE10Imp) readers[1]).SE10Produce(MASTER));
		byte[] master = MASTER.getBytes();
		for (MposSwipe reader : readers) {
			String name = reader.getClass().getSimpleName();
			connect(reader);
			// The adapter's class name labels the assertion, so a failure shows which adapter
			// refused the key.
			assertTrue(name, reader.loadWorkKey(MposSwipe.WorkType.PIN, des3(Cipher.ENCRYPT_MODE, master, PIK), kcv(PIK)));
			assertTrue(name, reader.loadWorkKey(MposSwipe.WorkType.MAC, des3(Cipher.ENCRYPT_MODE, master, MAK), kcv(MAK)));
			assertTrue(name, reader.getDeviceInfo().getProduceSN().endsWith("000000001"));

			// Cleared before each swipe so the first read is a magnetic card even if the previous
			// iteration set chip.
			System.clearProperty("mpos.reader.card");
			SwipeCardResponse card = reader.swipeCard(60, "000000001234", "刷卡");
			assertTrue(name, card.getPan().startsWith("622202"));
			System.setProperty("mpos.reader.card", "chip");
			SwipeCardResponse chip = reader.swipeCard(60, "000000001234", "插卡");
			assertEquals(name, SwipeCardResponse.CardType.IC, chip.getCardType());
			assertEquals(name, "6222020012345678", chip.getPan());
			// The amount passed as 000000001234 must appear in the chip data as tag 9F02, length
			// 06, value 000000001234.
			assertTrue(name, chip.getIcParams().contains("9F0206000000001234"));

			InputPinResponse pin = reader.inputPinWithPan(60, "6222020012345678", "请输入密码");
			// The SE10 adapter is expected to return no PIN response.
			if (reader instanceof MposSwipeSE10Imp) {
				assertNull(pin);
			} else {
				// Worked example: the PAN 6222020012345678 without its last digit is
				// 622202001234567, and its rightmost twelve digits behind 0000 give the mask
				// 0000202001234567. XORing the mask out leaves 06 (the PIN length), then 123456,
				// then F padding.
				byte[] block = des3(Cipher.DECRYPT_MODE, PIK, bytes(pin.getEncryptedData()));
				byte[] pan = bytes("0000202001234567");
				for (int i = 0; i < 8; i++) {
					block[i] ^= pan[i];
				}
				assertEquals(name, "06123456FFFFFFFF", StringUtil.byte2HexStr(block));
			}
			// Every adapter must return an eight-byte MAC.
			assertEquals(name, 8, reader.calMac("0200303800").getMac().length);
		}
	}

	@Test
	public void theSwiperControllerReportsKsnAndDecodedCard() throws Exception {
		LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		CHXSwiperController swiper = new CHXSwiperController(RuntimeEnvironment.getApplication(), new CSwiperStateChangedListener() {
			public void onWaitingForCardSwipe() {
			}

			public void onDetectTrack() {
				events.add("track");
			}

			public void onDetectIC() {
				events.add("ic");
			}

			public void onGetKsnCompleted(String ksn) {
				events.add("ksn " + ksn);
			}

			public void onError(String errCode, String message) {
				events.add("error " + errCode);
			}

			public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
					int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
					String cardType, String cardMAC, String iccData, boolean isIccCard, String pinBlock, String lastData) {
				events.add("card " + maskedPAN + " " + expiryDate + " " + isIccCard);
			}

			public void onBluetoothBounded() {
				events.add("bound");
			}

			public void onBluetoothConnectFail() {
				events.add("fail");
			}
		});
		// With no device connected, the KSN request is expected to report error 06.
		swiper.disconnectBT();
		swiper.getCSwiperKsn();
		// poll waits up to five seconds and returns null on timeout, which then fails the
		// comparison.
		assertEquals("error 06", events.poll(5, TimeUnit.SECONDS));
		swiper.connectBluetoothDevice(12, "00:11:22:33:44:99");
		assertEquals("bound", events.poll(5, TimeUnit.SECONDS));
		swiper.getCSwiperKsn();
		assertEquals("ksn 12000198", events.poll(5, TimeUnit.SECONDS));
		swiper.setAmount("000000001234", "刷卡", "156");
		swiper.startCSwiper(0, new byte[] { 1, 2, 3, 4 }, new byte[] { 0, 0, 1 }, 60);
		assertEquals("track", events.poll(5, TimeUnit.SECONDS));
		// A magnetic read gives the track event, then the full PAN, expiry 3012 and a false IC
		// flag.
		assertEquals("card 6222020012345678 3012 false", events.poll(5, TimeUnit.SECONDS));
		// This property is not cleared here; tearDown clears it after the test.
		System.setProperty("mpos.reader.card", "chip");
		swiper.startCSwiper(0, new byte[] { 1, 2, 3, 4 }, new byte[] { 0, 0, 1 }, 60);
		assertEquals("ic", events.poll(5, TimeUnit.SECONDS));
		// A chip read gives the ic event, then the PAN padded with FFFF and a true IC flag.
		assertEquals("card 6222020012345678FFFF 3012 true", events.poll(5, TimeUnit.SECONDS));
	}
}
