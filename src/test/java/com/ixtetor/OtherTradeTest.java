/*
 * Exercises voids of earlier trades through the app's screens under Robolectric, with StandIns
 * answering for the terminal and the host. Each test starts from a fresh install, adds user 99,
 * chooses the terminal and taps the first entry of the first grid. That leaves one finished trade,
 * numbered 1, on the terminal. voidTrade then types a trade number on the redo screen, and
 * signature() waits for the signature screen the void starts. The checks read the dialog text and
 * what StandIns.terminal recorded.
 */
package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

// the signature is drawn and compressed as on a device
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherTradeTest {
	/**
	 * Created in signedIn and stopped in stop; terminal.signatureLengths records the length of
	 * every signature the terminal accepted.
	 */
	StandIns standIns;
	Activity launcher;

	@Before
	public void signedIn() throws Exception {
		MainApp app = InstallTest.freshInstall();
		app.m_posDBOperator.addUser("99", "1234");
		standIns = new StandIns(app);
		launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		MerchantsManagerTest.chooseTerminal(launcher);
		// Opens the first entry of the launcher's grid and taps that screen's first entry;
		// voidOfAFinishedTradeIsSigned relies on this step having produced trade 1.
		MerchantsManagerTest.tap(MerchantsManagerTest.open(launcher, R.id.gridView1, 0), 0);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	/**
	 * Opens the launcher grid's second entry, then that screen's first entry, and submits number
	 * as the original trade number; it returns the redo activity so signature() can watch what it
	 * starts.
	 */
	Activity voidTrade(String number) {
		Activity otherTrade = MerchantsManagerTest.open(launcher, R.id.gridView1, 1);
		Activity redo = MerchantsManagerTest.open(otherTrade, R.id.gridView1, 0);
		InstallTest.type(redo, R.id.editText_TradeNo, number);
		redo.findViewById(R.id.button_OK).performClick();
		return redo;
	}

	/**
	 * Sends one DOWN, MOVE, UP sequence that shares a single downTime, from (10,10) through
	 * (120,80) to (200,60) over 100 ms, so the pad holds a drawn line before OK is pressed.
	 */
	static void stroke(View pad) {
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 60, 0));
	}

	// the signature screen that the void opens
	static Activity signature(Activity redo) throws InterruptedException {
		Intent signatureIntent = null;
		// The void's exchange with the terminal runs off the main thread, so the intent appears
		// later. This loop polls every 20 ms for up to 20 s and idles the main looper each round
		// so posted work can start the activity.
		long deadline = System.currentTimeMillis() + 20000;
		while (signatureIntent == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			signatureIntent = shadowOf(redo).getNextStartedActivity();
		}
		return Robolectric.buildActivity(ElectricSignatureActivity.class, signatureIntent).setup().get();
	}

	@Test
	public void voidOfAFinishedTradeIsSigned() throws Exception {
		Activity signature = signature(voidTrade("1"));
		// PosTerminal formats this text with the original number padded to six digits, so voiding
		// trade 1 shows 000001.
		assertEquals("撤销 原交易000001", ((TextView) signature.findViewById(R.id.textView_ExtraData)).getText().toString());
		stroke(signature.findViewById(R.id.signaturePad));
		signature.findViewById(R.id.button_OK).performClick();
		assertTrue(signature.isFinishing());

		assertEquals("撤销成功", MerchantsManagerTest.awaitDialog(null));
		// The terminal keeps the length of the signature TLV it received, and that length must
		// equal the size of the file the app wrote, so the app sends the file's bytes unchanged.
		assertEquals((int) new File("//mnt//sdcard//signature.jbg").length(), (int) standIns.terminal.signatureLengths.get(0));
		assertTrue(standIns.terminal.signatureLengths.get(0) > 0);
	}

	@Test
	public void aCancelledSignatureSendsNoOldOne() throws Exception {
		// A leftover file of 18 bytes: if the app fell back on it after the back press,
		// signatureLengths would hold 18 instead of staying empty.
		File earlier = new File("//mnt//sdcard//signature.jbg");
		earlier.getParentFile().mkdirs();
		Files.write(earlier.toPath(), "an earlier trade's".getBytes());
		signature(voidTrade("1")).onBackPressed();
		assertEquals("撤销失败签名失败!", MerchantsManagerTest.awaitDialog(null));
		assertTrue(standIns.terminal.signatureLengths.isEmpty());
	}

	@Test
	public void voidOfAnUnknownTradeIsRefused() throws Exception {
		// Trade 99 is not among the terminal's finished trades, so PosTerminal refuses it with
		// code 25 and adds it to its refused list.
		voidTrade("99");
		assertEquals("撤销失败", MerchantsManagerTest.awaitDialog(null));
		Activity manager = MerchantsManagerTest.open(launcher, R.id.gridView1, 0);
		// Counts the occurrences of Tag: by splitting on it; the one refused void gives exactly
		// one entry.
		assertEquals(1, MerchantsManagerTest.details(manager, R.id.button_FailureTrade).split("Tag:").length - 1);

		Activity otherTrade = MerchantsManagerTest.open(launcher, R.id.gridView1, 1);
		AdapterView<?> grid = (AdapterView<?>) otherTrade.findViewById(R.id.gridView1);
		// Clicks the third entry (position 2) of the other-trades screen, which is expected to
		// close that screen.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertTrue(otherTrade.isFinishing());
	}
}
