/*
 * Drives the merchant management screen from the launcher against StandIns, whose host records
 * each request. Static helpers open grid cells, wait for the answer dialog that a worker thread
 * produces, and choose the paired terminal on the card-reader screen; CardReaderTest reuses open
 * and chooseTerminal. The first test walks sign-in, two more menu calls, details, signature and
 * exit. The second checks failures without a terminal and without the host.
 */
package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MerchantsManagerTest {
	StandIns standIns;
	MainApp app;

	@Before
	public void installed() throws Exception {
		app = InstallTest.freshInstall();
		app.m_posDBOperator.addUser("99", "1234");
		standIns = new StandIns(app);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	static Activity open(Activity from, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) from.findViewById(gridId);
		// getChildAt(position) assumes every cell is laid out with a child index equal to its
		// position; the position also serves as the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return InstallTest.next(from);
	}

	// the latest dialog's message once the worker thread's answer has reached the screen
	static String awaitDialog(AlertDialog before) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			// Idles first so that posted results reach the screen.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Ignores the dialog that was showing before the action, and ProgressDialog, which is
			// an AlertDialog subclass; after 20 s it gives up.
			if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return shadowOf(dialog).getMessage().toString();
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog");
	}

	static String tap(Activity activity, int position) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.GridView_MenuItem);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return awaitDialog(before);
	}

	// the card-reader screen: Bluetooth settings, then the paired terminal from the spinner
	static Activity chooseTerminal(Activity launcher) {
		Activity reader = open(launcher, R.id.gridView1, 2);
		// The scan button opens Bluetooth settings; the test answers with RESULT_OK and idles 100
		// ms so the spinner is filled and the terminal chosen.
		reader.findViewById(R.id.button_ScanBTDevice).performClick();
		Intent settings = shadowOf(reader).getNextStartedActivity();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
		shadowOf(reader).receiveResult(settings, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return reader;
	}

	static String details(Activity manager, int button) throws InterruptedException {
		// Cell 3 opens the details screen, and the button picks which list to show.
		Activity details = open(manager, R.id.GridView_MenuItem, 3);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		details.findViewById(button).performClick();
		return awaitDialog(before);
	}

	@Test
	public void merchantManagementRunsThroughTheTerminalAndTheHost() throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		chooseTerminal(launcher);
		assertEquals(StandIns.TERMINAL_MAC, app.m_strMAC);
		Activity manager = open(launcher, R.id.gridView1, 0);

		// A success dialog has an empty message; request indexes follow the tap order, and field 3
		// holds the code that was sent.
		assertEquals("", tap(manager, 0));
		assertEquals("940000", standIns.host.requests.get(0).getObjectValue(3).toString());
		assertEquals("", tap(manager, 1));
		assertEquals("910000", standIns.host.requests.get(1).getObjectValue(3).toString());
		assertEquals("", tap(manager, 2));
		assertEquals("900000", standIns.host.requests.get(2).getObjectValue(3).toString());

		// Split length minus one counts the "Tag:" occurrences: "Tag:1 Tag:2" splits into "", "1
		// ", "2", which gives 2.
		assertEquals(3, details(manager, R.id.button_Trade).split("Tag:").length - 1);
		assertEquals(0, details(manager, R.id.button_FailureTrade).split("Tag:").length - 1);

		AdapterView<?> grid = (AdapterView<?>) manager.findViewById(R.id.GridView_MenuItem);
		// Cell 4 sends a fourth request and starts the signature screen.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertEquals(4, standIns.host.requests.size());
		assertTrue(InstallTest.next(manager) instanceof ElectricSignatureActivity);
		// the main key's answer: its tag and length in the log, never its data
		assertTrue(InstallTest.logged("测试TLVREtrun", "FF 60 "));
		assertTrue(InstallTest.logged("测试TLVREtrun", "15 bytes"));
		assertEquals(2, ShadowLog.getLogsForTag("测试TLVREtrun").size());

		// Cell 5 closes the manager.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		assertTrue(manager.isFinishing());
	}

	@Test
	public void signInWithoutTerminalOrHostFails() throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity manager = open(launcher, R.id.gridView1, 0);
		// Without chooseTerminal no terminal has been chosen, so sign-in fails at the Bluetooth
		// step.
		assertEquals("连接蓝牙设备出错!", tap(manager, 0));

		// Setting the address directly skips the spinner; stopping the host then makes the server
		// step fail.
		app.m_strMAC = StandIns.TERMINAL_MAC;
		standIns.host.stop();
		assertEquals("服务器连接失败!", tap(manager, 0));
		// The two failed sign-ins leave one entry in the failure list.
		assertEquals(1, details(manager, R.id.button_FailureTrade).split("Tag:").length - 1);
	}
}
