package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluetoothutils.RFComm;
import com.talnolor.MisComm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TerminalLinkTest {
	StandIns standIns;
	MainApp app;

	@Before
	public void terminalChosen() throws Exception {
		app = InstallTest.freshInstall();
		standIns = new StandIns(app);
		app.m_strMAC = StandIns.TERMINAL_MAC;
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void rfcommReadsWholeFramesAndTimesOut() {
		RFComm link = new RFComm();
		assertFalse(link.connect(""));
		assertFalse(link.connect("not an address"));
		assertTrue(link.connect(StandIns.TERMINAL_MAC));
		assertTrue(link.write(MisComm.getConnectArray().getEncoder()));
		byte[] frame = link.read();
		assertEquals(16, frame.length);
		assertEquals(0x81, frame[3] & 0xFF);
		link.m_nTimeOut = 200;
		assertNull(link.read());
		assertNull(link.readTest());
		link.colse();
	}

	@Test
	public void dataSwitchFollowsTheTerminalsPath() {
		MisDataResult handled = MisDataCenter.dataSwitch(app, MisComm.getConnectArray().getEncoder());
		assertTrue(handled.bSuccess);
		assertNull(handled.tlvList);

		MisDataResult signedIn = MisDataCenter.dataSwitch(app, MisComm.getLoginArray().getEncoder());
		assertTrue(signedIn.bSuccess);
		assertEquals(1, standIns.host.requests.size());
		assertEquals("000001008313000", new String(signedIn.tlvList.get(0).getmData()));

		MisDataResult details = MisDataCenter.dataSwitch(app, MisComm.getReadTradeDetailsArray("1").getEncoder());
		assertTrue(details.bSuccess);
		assertEquals(1, details.tlvList.size());

		assertFalse(MisDataCenter.dataSwitch(app, MisComm.getVertifyArray().getEncoder()).bSuccess);
		assertEquals(1, MisDataCenter.dataSwitch(app, MisComm.getReadFailureTradeDetailsArray("1").getEncoder()).tlvList.size());
	}

	@Test
	public void httpGatewayAndRawAnswer() {
		assertTrue(MisDataCenterHttpBak.dataSwitch(app, MisComm.getLoginArray().getEncoder()).bSuccess);
		assertEquals("940000", standIns.host.requests.get(0).getObjectValue(3).toString());
		assertEquals(16, MisDataCenter.dataSwitchTest(app, MisComm.getConnectArray().getEncoder()).length());
	}
}
