// Stand-in for the acquirer's HTTP gateway (not to be had here): on 127.0.0.1 it reads the form
// that HttpsUtil.httpsPost sends, passes sendPackage to the host logic and answers the XML body.
// start() points the app's setting at it.
package standin;

import android.util.Base64;

import com.ixtetor.XmlUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HttpGateway {
	private final AcquirerHost host;
	private HttpServer server;

	public HttpGateway(AcquirerHost host) {
		this.host = host;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			HashMap<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			LinkedHashMap<String, String> body = new LinkedHashMap<String, String>();
			try {
				byte[] sent = Base64.decode(form.get("sendPackage"), Base64.DEFAULT);
				byte[] answer = host.answer(Arrays.copyOfRange(sent, 2, sent.length));
				ByteArrayOutputStream recv = new ByteArrayOutputStream();
				recv.write(answer.length >> 8);
				recv.write(answer.length);
				recv.write(answer);
				body.put("recvPackage", Base64.encodeToString(recv.toByteArray(), Base64.DEFAULT));
				body.put("respCode", "0000");
			} catch (Exception e) {
				body.put("respCode", "9999");
			}
			body.put("respDate", XmlUtils.makeDate());
			body.put("respTime", XmlUtils.makeTime());
			byte[] xml = XmlUtils.xmlMake(body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, xml.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(xml);
			}
		});
		server.start();
		System.setProperty("ixtetor.gateway.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/WebSite/MPOS.ebf");
	}

	public void stop() {
		server.stop(0);
	}
}
