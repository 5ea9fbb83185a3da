/*
 * Keeps one Bluetooth serial link to a terminal and moves raw bytes over it. connect opens a
 * socket, or reuses it for the same address, and caches its two streams. write, read and readTest
 * then use those streams, while colse clears all four fields together, so the other methods fail
 * softly until connect succeeds again. read and readTest both take single bytes from readByte,
 * which polls the input stream against a wall-clock deadline instead of blocking on it.
 */
package com.bluetoothutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 与终端的蓝牙串口(SPP)连接
 */
public class RFComm {
	/**
	 * The standard Serial Port Profile service UUID, which the remote device must advertise for
	 * createRfcommSocketToServiceRecord to reach it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int STX = 0x02;

	public int m_nTimeOut = 60 * 1000; // 等待终端应答的时间, ms
	private BluetoothSocket m_socket = null;
	private String m_strMAC = null;
	private InputStream m_inputStream = null;
	private OutputStream m_outputStream = null;

	// 已连接同一地址时沿用原连接
	public boolean connect(String strMAC) {
		// The socket is reused only when it is still connected to the same address; a different
		// address or a dropped link closes the old socket first.
		if (m_socket != null && m_socket.isConnected() && m_strMAC.equals(strMAC)) {
			return true;
		}
		colse();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || strMAC == null || !BluetoothAdapter.checkBluetoothAddress(strMAC)) {
			return false;
		}
		try {
			// The fields are set only after socket.connect() returns, so a failed attempt leaves
			// them null, as colse left them.
			BluetoothSocket socket = adapter.getRemoteDevice(strMAC).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			m_inputStream = socket.getInputStream();
			m_outputStream = socket.getOutputStream();
			m_socket = socket;
			m_strMAC = strMAC;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean write(byte[] byteSend) {
		try {
			m_outputStream.write(byteSend);
			m_outputStream.flush();
			return true;
		} catch (IOException | NullPointerException e) {
			return false;
		}
	}

	// 读一整帧: STX, LEN(2), LEN个字节, ETX, LRC; 超时返回null
	public byte[] read() {
		// One deadline covers the whole frame, not each byte.
		long deadline = System.currentTimeMillis() + m_nTimeOut;
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// Starts at the header size and is replaced once both length bytes are in: LEN bytes 00 05
		// give 3 + 5 + 2 = 10 bytes in total.
		int nFrameLen = 3;
		while (frame.size() < nFrameLen) {
			int b = readByte(deadline);
			if (b < 0) {
				return null;
			}
			// Bytes before the first STX are dropped; once a frame has started, every byte is
			// kept, including later 0x02 bytes.
			if (frame.size() == 0 && b != STX) {
				continue;
			}
			frame.write(b);
			if (frame.size() == 3) {
				byte[] head = frame.toByteArray();
				nFrameLen = 3 + (((head[1] & 0xFF) << 8) | (head[2] & 0xFF)) + 2;
			}
		}
		return frame.toByteArray();
	}

	// 读取收到的数据; 超时返回null
	public byte[] readTest() {
		// The first byte may take the full timeout; after that, reading stops at the first gap of
		// 200 ms, so one burst comes back.
		int b = readByte(System.currentTimeMillis() + m_nTimeOut);
		if (b < 0) {
			return null;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (b >= 0) {
			data.write(b);
			b = readByte(System.currentTimeMillis() + 200);
		}
		return data.toByteArray();
	}

	private int readByte(long deadline) {
		try {
			// available() is checked every millisecond so the deadline can be kept, because read()
			// would block; a -1 from read() at end of stream looks the same as a timeout to
			// callers.
			while (m_inputStream.available() == 0) {
				if (System.currentTimeMillis() >= deadline) {
					return -1;
				}
				Thread.sleep(1);
			}
			return m_inputStream.read();
		} catch (IOException | InterruptedException | NullPointerException e) {
			return -1;
		}
	}

	public void colse() {
		if (m_socket != null) {
			try {
				m_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The fields are cleared even when close throws.
		m_socket = null;
		m_strMAC = null;
		m_inputStream = null;
		m_outputStream = null;
	}
}
