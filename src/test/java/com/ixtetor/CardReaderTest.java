package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.Spinner;

import com.pax.mposapi.ConfigManager;
import com.pax.mposapi.PresentedCard;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		app.m_posDBOperator.addUser("99", "1234");
		standIns = new StandIns(app);
		launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		PresentedCard.remove();
		standIns.stop();
	}

	@Test
	public void pairedDevicesFillTheSpinnerAndTheChoiceIsSaved() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		LinkedHashSet<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>(adapter.getBondedDevices());
		paired.add(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"));
		shadowOf(adapter).setBondedDevices(paired);
		ConfigManager.getInstance(app).bluetoothMac = "AA:BB:CC:DD:EE:FF";

		reader = MerchantsManagerTest.chooseTerminal(launcher);
		Spinner spinner = (Spinner) reader.findViewById(R.id.bluetooth_mac_spinner);
		assertEquals(2, spinner.getCount());
		assertTrue(spinner.getSelectedItem().toString().contains("AA:BB:CC:DD:EE:FF"));

		spinner.setSelection(1 - spinner.getSelectedItemPosition(), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(StandIns.TERMINAL_MAC, ConfigManager.getInstance(app).bluetoothMac);
		assertEquals(StandIns.TERMINAL_MAC, NonVolatile.getInstance(app).bluetoothMac);
		assertEquals(StandIns.TERMINAL_MAC, app.m_strMAC);
	}

	// what the swipe logged, and the terminal's screen and buzzer, once the swipe has ended
	String swipe() throws InterruptedException {
		ShadowLog.clear();
		if (reader == null) {
			reader = MerchantsManagerTest.open(launcher, R.id.gridView1, 2);
		}
		reader.findViewById(R.id.button_DetectCard).performClick();
		long deadline = System.currentTimeMillis() + 60000;
		while (!InstallTest.logged("swipe", "finally...") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			log.append(item.tag).append(": ").append(item.msg).append('\n');
		}
		return log.toString();
	}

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
		assertTrue(log.contains("swipe: acount len = 15"));
		assertTrue(log.contains("swipe: 刷卡成功..."));

		PresentedCard.presentChip(tags(0x57, "6222021234567890D2412101F", 0x56, "42"));
		assertTrue(swipe().contains("swipe: >acount len = 16"));

		PresentedCard.presentContactless(tags(0x57, "6222021234567890D2412101F", 0x5A, "6222021234567890"));
		log = swipe();
		assertTrue(log.contains("swipe: pboc trans end..."));
		assertTrue(log.contains("swipe: ctless acount len = 16"));
		assertTrue(log.contains("swipe: 刷卡成功..."));

		PresentedCard.presentMagnetic("", "", "");
		log = swipe();
		assertFalse(log.contains("刷卡成功"));

		PresentedCard.remove();
		log = swipe();
		assertTrue(log.contains("terminal: screen text %P7040%F3刷卡超时"));
		assertFalse(log.contains("刷卡成功"));
	}
}
