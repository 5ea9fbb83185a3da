// Attaches the stand-ins of the far end for a run under Robolectric: the acquirer host and its
// HTTP gateway on 127.0.0.1, and the POS terminal as a paired Bluetooth device.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public class StandIns {
	public static final String TERMINAL_MAC = "00:11:22:33:44:55";
	public final AcquirerHost host;
	public final HttpGateway gateway;
	public final PosTerminal terminal;

	public StandIns(Application app) throws IOException {
		host = new AcquirerHost(app);
		host.start();
		gateway = new HttpGateway(host);
		gateway.start();
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("MerchantsID", "123456789012345");
		para.put("TerminalID", "12345678");
		para.put("TPDU", "6000000006");
		terminal = new PosTerminal(TERMINAL_MAC, app, para);
		terminal.attach();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(TERMINAL_MAC);
		shadowOf(device).setName("POS-TERMINAL");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	public void stop() throws IOException {
		terminal.detach();
		gateway.stop();
		host.stop();
	}
}
