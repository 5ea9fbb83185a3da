// Stand-in for the Bluetooth link to the POS terminal (no device here): a Robolectric shadow of
// the RFCOMM socket; connect() opens a link to the PosTerminal attached at the socket's address.
package standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class TerminalSocketShadow extends ShadowBluetoothSocket {
	String address;
	private LinkPipe toTerminal;
	private LinkPipe toApp;

	@Implementation
	protected void connect() throws IOException {
		PosTerminal terminal = PosTerminal.at(address);
		if (terminal == null) {
			throw new IOException("no terminal answers at " + address);
		}
		toTerminal = new LinkPipe();
		toApp = new LinkPipe();
		terminal.serve(toTerminal, toApp);
	}

	/**
	 * Both stream getters give null before connect(), unlike Android, whose socket has its streams
	 * from construction.
	 */
	@Implementation
	protected InputStream getInputStream() {
		return toApp.in;
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return toTerminal.out;
	}

	@Implementation
	protected boolean isConnected() {
		return toTerminal != null && !toTerminal.isClosed();
	}

	@Implementation
	protected void close() {
		if (toTerminal != null) {
			toTerminal.close();
			toApp.close();
		}
	}
}
