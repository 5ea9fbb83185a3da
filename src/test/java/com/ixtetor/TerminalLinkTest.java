/*
 * Tests the app's link code against the terminal and host that StandIns starts. It covers RFComm
 * framing and read time-outs, and the path MisDataCenter.dataSwitch takes for connect, login,
 * detail and refused frames. It also checks that SocketCommunication closes its socket when no
 * answer comes, and runs MisDataCenterHttpBak through the HTTP gateway, including a local gateway
 * that answers badly.
 */
package com.ixtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluetoothutils.RFComm;
import com.socket.SocketCommunication;
import com.sun.net.httpserver.HttpServer;
import com.talnolor.MisComm;
import com.talnolor.MisConstants.TagConstants;
import com.talnolor.MisInterface;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
		// Gives the app the same terminal address that rfcommReadsWholeFramesAndTimesOut connects
		// to directly.
		app.m_strMAC = StandIns.TERMINAL_MAC;
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void rfcommReadsWholeFramesAndTimesOut() {
		RFComm link = new RFComm();
		// Empty and malformed addresses fail to connect.
		assertFalse(link.connect(""));
		assertFalse(link.connect("not an address"));
		assertTrue(link.connect(StandIns.TERMINAL_MAC));
		assertTrue(link.write(MisComm.getConnectArray().getEncoder()));
		byte[] frame = link.read();
		// A connect frame gets a 16-byte reply with no content; byte 3 is the path byte, 0x81
		// here.
		assertEquals(16, frame.length);
		assertEquals(0x81, frame[3] & 0xFF);
		// With nothing queued, both reads give null once the 200 ms time-out has passed.
		link.m_nTimeOut = 200;
		assertNull(link.read());
		assertNull(link.readTest());
		link.colse();
	}

	@Test
	public void dataSwitchFollowsTheTerminalsPath() {
		// The connect frame succeeds and carries no TLV data back.
		MisDataResult handled = MisDataCenter.dataSwitch(app, MisComm.getConnectArray().getEncoder());
		assertTrue(handled.bSuccess);
		assertNull(handled.tlvList);

		MisDataResult signedIn = MisDataCenter.dataSwitch(app, MisComm.getLoginArray().getEncoder());
		assertTrue(signedIn.bSuccess);
		// Login is the first frame here that reaches the host, so exactly one request has been
		// recorded.
		assertEquals(1, standIns.host.requests.size());
		// The terminal's record is built from the trade number 000001, the trade code 0083130 and
		// the answer code 00.
		assertEquals("000001008313000", new String(signedIn.tlvList.get(0).getmData()));

		MisDataResult details = MisDataCenter.dataSwitch(app, MisComm.getReadTradeDetailsArray("1").getEncoder());
		assertTrue(details.bSuccess);
		// The login is the only finished trade, hence one TLV.
		assertEquals(1, details.tlvList.size());

		// The verify frame is refused, which puts it in the terminal's refused list; that record
		// is the one the failure-details request returns.
		assertFalse(MisDataCenter.dataSwitch(app, MisComm.getVertifyArray().getEncoder()).bSuccess);
		assertEquals(1, MisDataCenter.dataSwitch(app, MisComm.getReadFailureTradeDetailsArray("1").getEncoder()).tlvList.size());

		MisInterface noSuchTag = new MisInterface(MisComm.getLoginArray().getEncoder());
		// A login frame carries no trade detail TLV, and both getMsg versions give null for it.
		assertNull(MisDataCenter.getMsg(noSuchTag, TagConstants.TRAGE_DETAIL_TAG));
		assertNull(MisDataCenterHttpBak.getMsg(noSuchTag, TagConstants.TRAGE_DETAIL_TAG));
	}

	// a host that reads the request and answers nothing
	@Test
	public void aFailedHostExchangeClosesItsSocket() throws Exception {
		// Backlog 1 on the loopback address, with a port the system picks.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The send runs on its own thread because accept blocks the test thread.
			Thread send = new Thread(() -> new SocketCommunication("127.0.0.1", host.getLocalPort(), 2000, 200).send(new byte[] { 0, 1, 9 }));
			send.start();
			try (Socket request = host.accept()) {
				// Bounds the wait, so the test fails instead of hanging if the socket is never
				// closed.
				request.setSoTimeout(10000);
				assertEquals(3, request.getInputStream().readNBytes(3).length);
				// -1 means the sender closed its end after getting no reply.
				assertEquals(-1, request.getInputStream().read());
			}
			// Waits until send has returned before the server socket closes.
			send.join();
		}
	}

	@Test
	public void httpGatewayAndRawAnswer() throws Exception {
		assertTrue(MisDataCenterHttpBak.dataSwitch(app, MisComm.getLoginArray().getEncoder()).bSuccess);
		// The HTTP path reaches the same host, and the first request it parsed must carry 940000
		// in field 3.
		assertEquals("940000", standIns.host.requests.get(0).getObjectValue(3).toString());
		// For the connect frame, dataSwitchTest returns the reply as a string of 16 characters.
		assertEquals(16, MisDataCenter.dataSwitchTest(app, MisComm.getConnectArray().getEncoder()).length());

		// a gateway whose answer holds no package, then one shorter than its length
		String[] answers = { "<body><respCode>9999</respCode></body>", "<body><recvPackage>AA==</recvPackage></body>" };
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves answers[0] and then copies answers[1] into it, so the first call gets the first
		// body and every later call the second.
		gateway.createContext("/", exchange -> {
			byte[] xml = answers[0].getBytes();
			answers[0] = answers[1];
			exchange.sendResponseHeaders(200, xml.length);
			exchange.getResponseBody().write(xml);
			exchange.close();
		});
		gateway.start();
		// Replaces the gateway URL property, so both calls below go to this server.
		System.setProperty("ixtetor.gateway.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
		for (int i = 0; i < answers.length; i++) {
			// Both bad answers must produce the same error message.
			assertEquals("HTTP数据错误!", MisDataCenterHttpBak.dataSwitch(app, MisComm.getLoginArray().getEncoder()).strMsg);
		}
		gateway.stop(0);
	}
}
