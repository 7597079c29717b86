/*
 * Shares one DatagramSocket on a free local port through a lazily created singleton: send writes
 * one datagram, receive waits for one from a given host and port and returns it as UTF-8 text, and
 * close shuts the socket and clears the singleton so the next getInstance makes a new one.
 */
package com.alnovia.tisbell;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP 客户端，与升级服务器通信
 */
public class UdpClientSocket {

	private static UdpClientSocket instance;
	private DatagramSocket socket;

	private UdpClientSocket() throws SocketException {
		socket = new DatagramSocket();
	}

	public static synchronized UdpClientSocket getInstance() throws SocketException {
		if (instance == null)
			instance = new UdpClientSocket();
		return instance;
	}

	public void send(String host, int port, byte[] bytes) throws Exception {
		socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port));
	}

	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	/**
	 * 接收 host:port 的回应
	 */
	public String receive(String host, int port) throws Exception {
		// Datagrams longer than 1024 bytes are cut to 1024.
		byte[] buffer = new byte[1024];
		InetAddress address = InetAddress.getByName(host);
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			// Blocks with no limit unless setSoTimeout was called; with a timeout it throws
			// SocketTimeoutException.
			socket.receive(packet);
			// Packets from any other sender are dropped and the wait starts over, so each one
			// restarts the timeout.
			if (packet.getAddress().equals(address) && packet.getPort() == port)
				return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
		}
	}

	public void close() {
		synchronized (UdpClientSocket.class) {
			socket.close();
			// Cleared only if this object is still the shared one.
			if (instance == this)
				instance = null;
		}
	}
}
