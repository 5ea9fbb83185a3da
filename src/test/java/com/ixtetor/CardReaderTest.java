/*
 * Drives CardReaderActivity against StandIns and the cards that PresentedCard presents. Each test
 * starts from freshInstall plus user "99", so the launcher shows its grid instead of the install
 * flow, and the reader screen is grid cell 2. One test checks how paired Bluetooth devices fill
 * the terminal spinner and what a new choice saves. The other runs repeated swipes through swipe
 * and checks the log lines that each kind of card produces.
 */
package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;

import com.pax.mposapi.ConfigManager;
import com.pax.mposapi.PresentedCard;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
	StandIns standIns;
	MainApp app;
	Activity launcher;
	Activity reader;

	@Before
	public void openCardReader() throws Exception {
		app = InstallTest.freshInstall();
		// Without a password for user "99", MainActivity would finish and open the login screen
		// instead.
		app.m_posDBOperator.addUser("99", "1234");
		standIns = new StandIns(app);
		launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		// Removes any presented card so the next test starts with none.
		PresentedCard.remove();
		standIns.stop();
	}

	@Test
	public void pairedDevicesFillTheSpinnerAndTheChoiceIsSaved() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Keeps the devices already paired and adds one more address, so the spinner should list
		// two.
		LinkedHashSet<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>(adapter.getBondedDevices());
		paired.add(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"));
		shadowOf(adapter).setBondedDevices(paired);
		// With this address saved, the spinner starts on it.
		ConfigManager.getInstance(app).bluetoothMac = "AA:BB:CC:DD:EE:FF";
		NonVolatile.getInstance(app).userPwd = "1234";
		NonVolatile.getInstance(app).md5Key = "0123456789ABCDEF";

		reader = MerchantsManagerTest.chooseTerminal(launcher);
		Spinner spinner = (Spinner) reader.findViewById(R.id.bluetooth_mac_spinner);
		assertEquals(2, spinner.getCount());
		assertTrue(spinner.getSelectedItem().toString().contains("AA:BB:CC:DD:EE:FF"));

		// 1 - position flips between the two entries, so the other device, StandIns.TERMINAL_MAC,
		// gets selected; the 100 ms idle lets the posted selection callback run.
		spinner.setSelection(1 - spinner.getSelectedItemPosition(), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(StandIns.TERMINAL_MAC, ConfigManager.getInstance(app).bluetoothMac);
		assertEquals(StandIns.TERMINAL_MAC, NonVolatile.getInstance(app).bluetoothMac);
		assertEquals(StandIns.TERMINAL_MAC, app.m_strMAC);
		// The choice is written to the preferences file, which keeps md5Key but has no userPwd
		// entry.
		SharedPreferences saved = app.getSharedPreferences("nonVolatileFile", Context.MODE_PRIVATE);
		assertEquals("0123456789ABCDEF", saved.getString("md5Key", null));
		assertFalse(saved.contains("userPwd"));
	}

	// what the swipe logged, and the terminal's screen and buzzer, once the swipe's message has
	// dismissed the dialog that it runs behind
	String swipe() throws InterruptedException {
		ShadowLog.clear();
		if (reader == null) {
			// The first call opens cell 2 of the launcher, and later calls reuse that screen.
			reader = MerchantsManagerTest.open(launcher, R.id.gridView1, 2);
		}
		reader.findViewById(R.id.button_DetectCard).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		long deadline = System.currentTimeMillis() + 60000;
		// The swipe answers from another thread by posting to the main looper, so each pass sleeps
		// and then idles the looper; 60 s leaves room for the no-card case to time out.
		while (waiting.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(waiting.isShowing());
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			log.append(item.tag).append(": ").append(item.msg).append('\n');
		}
		return log.toString();
	}

	/**
	 * Maps two tags to their hex bytes: (0x5A, "6222021234567890") maps 0x5A to 8 bytes.
	 */
	static Map<Integer, byte[]> tags(int tag, String hex, int tag2, String hex2) {
		HashMap<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
		tags.put(tag, CommunicationUtil.hexStringToByte(hex));
		tags.put(tag2, CommunicationUtil.hexStringToByte(hex2));
		return tags;
	}

	@Test
	public void detectCardReadsEachKindOfCard() throws Exception {
		PresentedCard.presentMagnetic("B6222021234567890^TEST^2412", "6222021234567890=2412101", "");
		String log = swipe();
		assertTrue(log.contains("swipe: Trak data len = 76"));
		assertTrue(log.contains("swipe: 刷卡成功..."));

		PresentedCard.presentChip(tags(0x57, "6222021234567890D2412101F", 0x5A, "6222021234567890"));
		log = swipe();
		assertTrue(log.contains("swipe: procTrans complete with result 0"));
		assertTrue(log.contains("terminal: DDOL 9F3704 TDOL 9F02065F2A029A039C0195059F3704"));
		assertTrue(log.contains("terminal: online response 0001"));
		assertTrue(log.contains("swipe: acount len = 16"));
		assertTrue(log.contains("swipe: 刷卡成功..."));

		// The same chip without tag 0x5A but with 0x56; the account is then logged on the line
		// with a leading '>'.
		PresentedCard.presentChip(tags(0x57, "6222021234567890D2412101F", 0x56, "42"));
		assertTrue(swipe().contains("swipe: >acount len = 16"));

		PresentedCard.presentContactless(tags(0x57, "6222021234567890D2412101F", 0x5A, "6222021234567890"));
		// Sets the clock to the next day at 15:04:05 on the local calendar, and the terminal log
		// must show it as 150405.
		Calendar afternoon = Calendar.getInstance();
		afternoon.setTimeInMillis(SystemClock.uptimeMillis());
		afternoon.add(Calendar.DATE, 1);
		afternoon.set(Calendar.HOUR_OF_DAY, 15);
		afternoon.set(Calendar.MINUTE, 4);
		afternoon.set(Calendar.SECOND, 5);
		SystemClock.setCurrentTimeMillis(afternoon.getTimeInMillis());
		log = swipe();
		assertTrue(log.contains("terminal: transaction time 150405"));
		assertTrue(log.contains("swipe: pboc trans end..."));
		assertTrue(log.contains("swipe: ctless acount len = 16"));
		assertTrue(log.contains("swipe: 刷卡成功..."));

		// Empty tracks must not count as a successful swipe.
		PresentedCard.presentMagnetic("", "", "");
		log = swipe();
		assertFalse(log.contains("刷卡成功"));

		// With no card, the reader times out and the terminal shows its timeout text.
		PresentedCard.remove();
		log = swipe();
		assertTrue(log.contains("terminal: screen text %P7040%F3刷卡超时"));
		assertFalse(log.contains("刷卡成功"));
	}
}
