// Stand-in for the POS card terminal at the far end of the app's Bluetooth link (a device, not
// to be had here). It answers each MIS frame it reads: trades that need the host go online first
// (PATH 0x03 with an ISO 8583 request) and are answered PATH 0x82 once the host's field 39 is
// "00"; a void also asks for a signature (PATH 0x06). It numbers and keeps each trade it finished
// and each it refused, and answers the detail requests with them, a TLV each.
package standin;

import android.content.Context;
import android.util.Base64;

import com.ixtetor.Pos8583Utils;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.MessageFactory;
import com.talnolor.MisConstants.PathCodeConstants;
import com.talnolor.MisConstants.TagConstants;
import com.talnolor.MisConstants.TransactionCodeConstants;
import com.talnolor.MisInterface;
import com.talnolor.MisTLV;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PosTerminal {
	private static final Map<String, PosTerminal> attached = new ConcurrentHashMap<String, PosTerminal>();
	private static final String[] ONLINE_TRADES = { new String(TransactionCodeConstants.SIGN_IN),
			new String(TransactionCodeConstants.DOWNLOAD_PARA), new String(TransactionCodeConstants.DOWNLOAD_MAINKEY),
			new String(TransactionCodeConstants.CONSUME), new String(TransactionCodeConstants.CONSUME_CANCLE),
			new String(TransactionCodeConstants.BALANCE) };

	public final String address;
	public final List<Integer> signatureLengths = Collections.synchronizedList(new ArrayList<Integer>());
	private final Context context;
	private final HashMap<String, String> para;
	private final MessageFactory<IsoMessage> factory;
	private final Map<Integer, MisTLV> finished = new LinkedHashMap<Integer, MisTLV>();
	private final List<MisTLV> refused = new ArrayList<MisTLV>();
	private int tradeNo = 0;

	// para: the terminal's own MerchantsID, TerminalID and TPDU
	public PosTerminal(String address, Context context, HashMap<String, String> para) throws IOException {
		this.address = address;
		this.context = context;
		this.para = para;
		this.factory = AcquirerHost.factory(context);
	}

	public void attach() {
		attached.put(address, this);
	}

	public void detach() {
		attached.remove(address);
	}

	static PosTerminal at(String address) {
		return address == null ? null : attached.get(address);
	}

	void serve(LinkPipe fromApp, LinkPipe toApp) {
		Thread session = new Thread(() -> {
			DataInputStream in = new DataInputStream(fromApp.in);
			MisInterface request;
			while ((request = readFrame(in)) != null) {
				try {
					handle(request, in, toApp.out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "pos-terminal " + address);
		session.setDaemon(true);
		session.start();
	}

	private static MisInterface readFrame(DataInputStream in) {
		try {
			while (in.readUnsignedByte() != 0x02) {
			}
			int len = in.readUnsignedShort();
			byte[] frame = new byte[len + 5];
			frame[0] = 0x02;
			frame[1] = (byte) (len >> 8);
			frame[2] = (byte) len;
			in.readFully(frame, 3, len + 2);
			return new MisInterface(frame);
		} catch (IOException e) {
			return null;
		}
	}

	private void handle(MisInterface request, DataInputStream in, OutputStream out) throws Exception {
		boolean wellFormed = request.getCONT() != null && request.getETX() == 0x03
				&& new MisInterface(request.getPATH(), request.getCONT(), request).getLRC() == request.getLRC();
		ArrayList<MisTLV> tlvs = MisTLV.decoderTLV(request.getCONT());
		MisTLV sale = MisTLV.getTLVFromList(TagConstants.SALE_TAG, tlvs);
		String code = sale == null ? "" : new String(sale.getmData());
		byte path = request.getPATH();
		if (!wellFormed) {
			refuse(out, request, code, "30");
		} else if (path == PathCodeConstants.HANDLE_REQUEST) {
			send(out, new MisInterface(PathCodeConstants.HANDLE_RESPONSE, null, request));
		} else if (path == PathCodeConstants.ECR_TRADE_REQUEST_EXTEND
				&& code.equals(new String(TransactionCodeConstants.READ_TRADE_DETAILS))) {
			send(out, new MisInterface(PathCodeConstants.ECR_TRADE_RESPONSE_EXTEND, encode(finished.values()), request));
		} else if (path == PathCodeConstants.TRADE_REQUEST
				&& code.equals(new String(TransactionCodeConstants.READ_FAILURE_TRADE_DETAILS))) {
			send(out, new MisInterface(PathCodeConstants.TRADE_RESPONSE, encode(refused), request));
		} else if (path == PathCodeConstants.TRADE_REQUEST && Arrays.asList(ONLINE_TRADES).contains(code)) {
			trade(request, code, tlvs, in, out);
		} else {
			refuse(out, request, code, "12");
		}
	}

	private void trade(MisInterface request, String code, ArrayList<MisTLV> tlvs, DataInputStream in, OutputStream out)
			throws Exception {
		boolean isVoid = code.equals(new String(TransactionCodeConstants.CONSUME_CANCLE));
		Integer original = null;
		if (isVoid) {
			MisTLV number = MisTLV.getTLVFromList(TagConstants.CONSUME_REDO_TAG, tlvs);
			original = number == null ? null : bcdToInt(number.getmData());
			if (!finished.containsKey(original)) {
				refuse(out, request, code, "25");
				return;
			}
		}
		send(out, new MisInterface(PathCodeConstants.ONLINE_REQUEST, request8583(code), request));
		MisInterface hostAnswer = readFrame(in);
		String rsp = hostAnswer == null || hostAnswer.getPATH() != PathCodeConstants.ONLINE_RESPONSE
				|| hostAnswer.getCONT() == null ? "96" : field39(hostAnswer.getCONT());
		if (!"00".equals(rsp)) {
			refuse(out, request, code, rsp);
			return;
		}
		if (isVoid) {
			byte[] extra = new MisTLV(TagConstants.ELECTRIC_SIGNATURE_EXTRA_DATA,
					String.format("撤销 原交易%06d", original).getBytes("UTF-8")).getEncodeTLV();
			send(out, new MisInterface(PathCodeConstants.ELECTRIC_SIGNATURE_REQUEST, extra, request));
			MisInterface signed = readFrame(in);
			MisTLV signature = signed == null ? null
					: MisTLV.getTLVFromList(TagConstants.ELECTRIC_SIGNATURE, MisTLV.decoderTLV(signed.getCONT()));
			if (signature == null) {
				refuse(out, request, code, "96");
				return;
			}
			signatureLengths.add(signature.getmData().length);
		}
		MisTLV record;
		synchronized (this) {
			record = record(code, "00");
			finished.put(tradeNo, record);
		}
		send(out, new MisInterface(PathCodeConstants.TRADE_RESPONSE, record.getEncodeTLV(), request));
	}

	// the terminal's ISO 8583 request for a trade: TPDU and message, built by the app's packers
	private byte[] request8583(String code) {
		String packet;
		if (code.equals(new String(TransactionCodeConstants.SIGN_IN))) {
			packet = Pos8583Utils.posLogin(context, para);
		} else if (code.equals(new String(TransactionCodeConstants.DOWNLOAD_PARA))) {
			packet = Pos8583Utils.downloadPara(context, para);
		} else if (code.equals(new String(TransactionCodeConstants.DOWNLOAD_MAINKEY))) {
			packet = Pos8583Utils.downloadKey(context, para);
		} else {
			// Balance and void fall through to posConsume here, so the host gets the consume
			// packet for them too; a real terminal builds its own message for each kind of trade.
			packet = Pos8583Utils.posConsume(context, para);
		}
		byte[] withLength = Base64.decode(packet, Base64.DEFAULT);
		return Arrays.copyOfRange(withLength, 2, withLength.length);
	}

	private String field39(byte[] tpduAnd8583) {
		try {
			IsoMessage answer = factory.parseMessage(tpduAnd8583, 5);
			return answer.hasField(39) ? answer.getObjectValue(39).toString() : "96";
		} catch (Exception e) {
			return "96";
		}
	}

	private synchronized MisTLV record(String code, String rsp) {
		tradeNo++;
		return new MisTLV(TagConstants.TRAGE_DETAIL_TAG, (String.format("%06d", tradeNo) + code + rsp).getBytes());
	}

	private void refuse(OutputStream out, MisInterface request, String code, String rsp) throws IOException {
		MisTLV record;
		synchronized (this) {
			record = record(code, rsp);
			refused.add(record);
		}
		MisInterface answer = new MisInterface(request.getEncoder());
		answer.setRSPCODE(rsp.getBytes());
		send(out, new MisInterface((byte) (request.getPATH() | 0x80), record.getEncodeTLV(), answer));
	}

	private synchronized byte[] encode(Iterable<MisTLV> records) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (MisTLV record : records) {
			content.writeBytes(record.getEncodeTLV());
		}
		return content.toByteArray();
	}

	private static int bcdToInt(byte[] bcd) {
		int value = 0;
		for (byte b : bcd) {
			value = value * 100 + ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
		}
		return value;
	}

	private static void send(OutputStream out, MisInterface frame) throws IOException {
		out.write(frame.getEncoder());
		out.flush();
	}
}
