// Stand-in for the acquirer host (a bank's server, not to be had here): on 127.0.0.1 it reads a
// 2-byte length and the packet (TPDU and ISO 8583), and answers the response MTI with the
// request's fields and field 39 "00", length first. start() points the app's setting at it.
package standin;

import android.content.Context;

import com.ixtetor.R;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.ConfigParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AcquirerHost {
	private static final int TPDU_LEN = 5;
	public final List<IsoMessage> requests = Collections.synchronizedList(new ArrayList<IsoMessage>());
	private final MessageFactory<IsoMessage> factory;
	private ServerSocket server;

	public AcquirerHost(Context context) throws IOException {
		factory = factory(context);
	}

	// The app's 8583 configs: management (init) and financial (finan) messages
	public static MessageFactory<IsoMessage> factory(Context context) throws IOException {
		MessageFactory<IsoMessage> factory = ConfigParser.createFromReader(
				new InputStreamReader(context.getResources().openRawResource(R.raw.pos8583config_init)));
		ConfigParser.configureFromReader(factory,
				new InputStreamReader(context.getResources().openRawResource(R.raw.pos8583config_finan)));
		factory.setCharacterEncoding("UTF-8");
		factory.setUseBinaryMessages(true);
		factory.setUseBinaryBitmap(true);
		return factory;
	}

	public void start() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		System.setProperty("ixtetor.host.ip", "127.0.0.1");
		System.setProperty("ixtetor.host.port", String.valueOf(server.getLocalPort()));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] packet = new byte[in.readUnsignedShort()];
					in.readFully(packet);
					byte[] answer = answer(packet);
					OutputStream out = socket.getOutputStream();
					out.write(new byte[] { (byte) (answer.length >> 8), (byte) answer.length });
					out.write(answer);
					out.flush();
				} catch (Exception e) {
					if (!server.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, "acquirer-host");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	// TPDU and the answer to the TPDU and ISO 8583 request in packet
	public byte[] answer(byte[] packet) throws Exception {
		IsoMessage request = factory.parseMessage(packet, TPDU_LEN);
		requests.add(request);
		IsoMessage response = factory.createResponse(request);
		response.setBinary(true);
		response.setBinaryBitmap(true);
		if (request.hasField(2)) {
			response.setValue(2, request.getObjectValue(2).toString(), IsoType.LLBCDBIN, 0);
		}
		response.setValue(39, "00", IsoType.ALPHA, 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(packet, 0, TPDU_LEN);
		out.write(response.writeData());
		return out.toByteArray();
	}
}
