// Stand-in for the Bluetooth link between the app and the POS terminal (no device here): one
// direction of the link, a byte queue whose ends work from any thread.
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

class LinkPipe {
	private final ArrayDeque<Byte> bytes = new ArrayDeque<Byte>();
	private boolean closed = false;

	final InputStream in = new InputStream() {
		@Override
		public int read() {
			synchronized (LinkPipe.this) {
				while (bytes.isEmpty() && !closed) {
					try {
						LinkPipe.this.wait();
					} catch (InterruptedException e) {
						return -1;
					}
				}
				return bytes.isEmpty() ? -1 : bytes.poll() & 0xFF;
			}
		}

		@Override
		public int available() {
			synchronized (LinkPipe.this) {
				return bytes.size();
			}
		}
	};

	final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) {
			synchronized (LinkPipe.this) {
				if (!closed) {
					bytes.add((byte) b);
					LinkPipe.this.notifyAll();
				}
			}
		}
	};

	synchronized void close() {
		closed = true;
		notifyAll();
	}

	synchronized boolean isClosed() {
		return closed;
	}
}
