/*
 * Tests first start and install, and holds helpers the other tests share. freshInstall resets the
 * app to an empty install, next follows the activity a screen last started, type fills a field and
 * logged looks for an exact log message. The first test goes from the launcher through login to
 * the parameter screen, checks validation and storage, reloads the parameters and waits for the
 * main-key download to log its decrypted field. The second checks the launcher's three grid cells.
 */
package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pax.mposapi.ConfigManager;

import java.io.File;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	// a new install's process: Robolectric keeps static state between tests in one JVM
	static MainApp freshInstall() {
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		// Empties the database directory; a missing directory gives null and is skipped.
		File[] files = new File(MainApp.m_strDbFileDirection).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// Nulls the singletons and the HTTPS client so no object from an earlier test carries
		// over, then runs onCreate again on the same application object with an empty parameter
		// map.
		ReflectionHelpers.setStaticField(NonVolatile.class, "nonVolatile", null);
		ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
		HttpsUtil.sClient = null;
		app.m_para_hashmap = new HashMap<String, String>();
		app.onCreate();
		return app;
	}

	static Activity next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call follows one start;
		// with none pending, intent is null and this throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// setup takes the new activity through create, start and resume with the intent that
			// started it.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void firstStartInstallsTheTerminal() throws Exception {
		freshInstall();
		Activity login = next(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(login instanceof PosLoginActivity);
		login.findViewById(R.id.button_Cancle).performClick();
		// This consumes the HOME intent from the cancel button, so the following next(login) finds
		// the parameter screen.
		assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		type(login, R.id.editText_PWD, "12345678");
		login.findViewById(R.id.button_OK).performClick();
		Activity config = next(login);
		MainApp app = (MainApp) config.getApplication();

		type(config, R.id.editText_MerchantsID, "12345");
		config.findViewById(R.id.button_InitPara).performClick();
		// A 5-digit merchant number is rejected and nothing is stored; the 15-digit number below
		// passes.
		assertEquals("商户号长度错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(app.m_posDBOperator.getParaValue("MerchantsID", "0"));

		type(config, R.id.editText_MerchantsID, "123456789012345");
		type(config, R.id.editText_TerminalID, "12345678");
		type(config, R.id.editText_TPDU, "6000000006");
		config.findViewById(R.id.button_InitPara).performClick();
		assertEquals("12345678", app.m_posDBOperator.getParaValue("TerminalID", "0"));

		// Running onCreate again with an empty map shows that the parameters load back from the
		// database.
		app.m_para_hashmap = new HashMap<String, String>();
		app.onCreate();
		assertEquals("123456789012345", app.m_para_hashmap.get("MerchantsID"));
		assertEquals("6000000006", app.m_para_hashmap.get("TPDU"));

		// field 48 of downMainKey's packet: LLLVAR header 00 32, then 32 characters
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		// K1K2K1, the same expansion as TDES.key24.
		byte[] key = new byte[24];
		System.arraycopy(GlobalDefine.byteMainKey, 0, key, 0, 16);
		System.arraycopy(GlobalDefine.byteMainKey, 0, key, 16, 8);
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		StringBuilder expected = new StringBuilder();
		for (byte b : des.doFinal(CommunicationUtil.hexStringToByte("517F833461F91E21682395541C64137A"))) {
			// Uppercase hex with a space after each byte, the form the "info" log uses.
			expected.append(String.format("%02X ", b));
		}
		long deadline = System.currentTimeMillis() + 10000;
		// The download runs on another thread, so this polls the log for up to 10 s and then
		// drains the main looper before the final check.
		while (!logged("info", expected.toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("info", expected.toString()));
	}

	@Test
	public void startAfterInstallOpensTheLauncher() {
		freshInstall().m_posDBOperator.addUser("99", "1234");
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Grid cells 0 to 2 open the activities in MainActivity's order.
		assertTrue(MerchantsManagerTest.open(launcher, R.id.gridView1, 0) instanceof MerchantsManagerActivity);
		assertTrue(MerchantsManagerTest.open(launcher, R.id.gridView1, 1) instanceof OtherTradeActivity);
		assertTrue(MerchantsManagerTest.open(launcher, R.id.gridView1, 2) instanceof CardReaderActivity);
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// The whole message must match.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}
}
