/*
 * The UDP loop runs on a daemon thread until close() closes the socket. A query gets a URL only
 * after hold() stored a version for that devid and that version compares higher, part by part,
 * with parts that are not numbers counting as zero. reports() returns a copy.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the maker's firmware update server, which can't be had here. It listens for UDP on
 * 127.0.0.1 and answers "devid&sysver" with the URL of a newer firmware, served by its own
 * loopback HTTP server, or "no"; it keeps the "OK=devid" reports.
 */
public class UpdateServer {

	private final DatagramSocket socket;
	private final HttpServer http;
	private final Map<String, String> versions = new HashMap<String, String>();
	private final Map<String, byte[]> firmwares = new HashMap<String, byte[]>();
	private final List<String> reports = new ArrayList<String>();

	public UpdateServer(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/firmware/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/firmware/".length());
				byte[] firmware = firmwares.get(name.replace(".bin", ""));
				if (firmware == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, firmware.length);
					exchange.getResponseBody().write(firmware);
				}
				exchange.close();
			}
		});
		http.start();
		Thread thread = new Thread() {
			@Override
			public void run() {
				serve();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Holds a firmware of that version for the device. */
	public synchronized void hold(String devid, String version, byte[] firmware) {
		versions.put(devid, version);
		firmwares.put(devid, firmware);
	}

	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	private void serve() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				String answer = answer(text);
				if (answer != null) {
					byte[] bytes = answer.getBytes("UTF-8");
					socket.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized String answer(String text) {
		if (text.startsWith("OK=")) {
			reports.add(text.substring(3));
			return null;
		}
		int amp = text.indexOf('&');
		if (amp < 0)
			return "no";
		String devid = text.substring(0, amp);
		String held = versions.get(devid);
		if (held == null || compare(held, text.substring(amp + 1)) <= 0)
			return "no";
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/firmware/" + devid + ".bin";
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	public void close() {
		socket.close();
		http.stop(0);
	}
}
