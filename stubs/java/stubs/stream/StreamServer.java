// Stand-in for the quote streaming server (plain TCP socket, framed binary packets; channel 2 at quote.example:9001, channel 3 at futures.quote.example:9002).
package stubs.stream;

import com.evvevik.protocol.frame.Markers;

import stubs.http.VendorServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speaks the streaming protocol the app's own classes define: requests are the frames that
 * protocol/packet/outbound builds ([Markers.HEADER][int total][short op][body][Markers.FOOTER]);
 * replies are the frames that net/io/PacketReader and protocol/decode/PacketReader read
 * ([Markers.HEADER][int length counting these 6 bytes][short code][body]) with the bodies of the
 * net/packets decoders. Each connection keeps its subscriptions and gets an update for each of them
 * whenever its instrument has walked, and a session notice (991) more often than the app's read
 * timeout.
 */
public class StreamServer {

	/** Command byte of the socket login (op 32). */
	private static final byte SOCKET_LOGIN = 0x23;

	private final InetAddress address;
	private final int port;
	/** The app's channel this server serves (2 primary, 3 futures); echoed in the socket-login answer. */
	private final byte channel;
	private final Market market;
	private ServerSocket serverSocket;

	/** Milliseconds between session notices; keep under the app's read timeout. */
	public long heartbeatMillis = 15000;

	/** Milliseconds between two update passes over a connection's subscriptions. */
	public long updateMillis = 1000;

	public StreamServer(InetAddress address, int port, byte channel, Market market) {
		this.address = address;
		this.port = port;
		this.channel = channel;
		this.market = market;
	}

	/** The open connections (for subscribedIds). */
	private final java.util.List<Connection> connections = new java.util.concurrent.CopyOnWriteArrayList<Connection>();

	/** The instrument ids the open connections are subscribed to now. */
	public java.util.Set<Integer> subscribedIds() {
		java.util.Set<Integer> ids = new java.util.TreeSet<Integer>();
		for (Connection connection : connections) {
			if (connection.open) {
				for (Subscription sub : connection.subscriptions.values()) {
					ids.add(sub.id);
				}
			}
		}
		return ids;
	}

	public int getPort() {
		return serverSocket != null ? serverSocket.getLocalPort() : port;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, address);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Connection connection = new Connection(socket);
						connections.removeIf(c -> !c.open);
						connections.add(connection);
						new Thread(connection, "stream-" + channel + "-conn").start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "stream-" + channel + "-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/** One subscription: the op that asked for it, its command byte (echoed), id and option. */
	private static class Subscription {
		short op;
		byte cmd;
		int id;
		int option;
		int sentSeq = -1;
	}

	/** One client socket and its subscriptions. */
	private class Connection implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private final Map<Long, Subscription> subscriptions = new ConcurrentHashMap<Long, Subscription>();
		private volatile boolean open = true;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public void run() {
			Thread pusher = new Thread(new Runnable() {
				public void run() {
					push();
				}
			}, "stream-" + channel + "-push");
			pusher.setDaemon(true);
			pusher.start();
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// Skip to the header marker, as the app's readers do.
					if ((byte) in.readByte() != Markers.HEADER[0] || (byte) in.readByte() != Markers.HEADER[1]) {
						continue;
					}
					int total = in.readInt();
					byte[] rest = new byte[total - Markers.HEADER_LENGTH - 4];
					in.readFully(rest);
					ByteBuffer request = ByteBuffer.wrap(rest, 0, rest.length - Markers.FOOTER_LENGTH);
					handle(request.getShort(), request);
				}
			} catch (Exception e) {
				// client gone
			} finally {
				open = false;
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		/** Session notices and subscription updates until the socket closes. */
		private void push() {
			long lastNotice = System.currentTimeMillis();
			while (open) {
				try {
					Thread.sleep(updateMillis);
					if (System.currentTimeMillis() - lastNotice >= heartbeatMillis) {
						// Category 4 session notice, status 1 = session still valid (status 2 ends it).
						send(991, body().b(4).b(channel).b(1));
						lastNotice = System.currentTimeMillis();
					}
					for (Subscription sub : subscriptions.values()) {
						update(sub);
					}
				} catch (Exception e) {
					open = false;
				}
			}
		}

		private void handle(short op, ByteBuffer request) throws IOException {
			switch (op) {
			case 22: // IdRequest: trade (23)
			case 44: // KeyRequest: previous close (45)
			case 40: // ItemRequest: transaction log (41, 42)
			case 46: // LookupRequest: quote detail (47)
			case 25: // IntFlagRequest: broker queues (26/27)
			case 28: // IntFlagRequest: broker queues (29/30)
			{
				byte cmd = request.get();
				subscribe(op, cmd, request.getInt(), 0);
				break;
			}
			case 34: // ByteIntRequest: queue (35/36)
			case 37: // ByteIntRequest: queue (38/39)
			{
				byte cmd = request.get();
				byte kind = request.get();
				subscribe(op, cmd, request.getInt(), kind);
				break;
			}
			case 31: { // CompositeRequest with a key: the latest log rows (33), then each new trade (43)
				request.getShort();
				byte cmd = request.get();
				int id = request.getInt();
				subscribe(op, cmd, id, request.getShort());
				break;
			}
			case 32: { // CompositeRequest with a range: socket login (0x23) or log rows start..end (33)
				request.getShort();
				byte cmd = request.get();
				int id = request.getInt();
				int start = request.getInt();
				int end = request.getInt();
				if (cmd == SOCKET_LOGIN) {
					// [broker, vendor user, TGT]; under stubs.vendorLoginError the answer follows the vendor's refusal
					try {
						VendorServer.awaitRefusal(start);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					// Category 1, command = this channel, status 1 = accepted.
					send(991, body().b(1).b(channel).b(1));
				} else {
					Market.Instrument instrument = market.get(id);
					if (instrument != null) {
						sendLogRows(cmd, instrument, start, end);
					}
				}
				break;
			}
			case 100: { // IntListRequest: catalogue lists or names (101)
				byte cmd = request.get();
				byte lang = request.get();
				int key = request.getInt();
				int[] ids = new int[request.getInt()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = request.getInt();
				}
				send(101, Catalogue.lists(cmd, lang, key, ids));
				break;
			}
			case 102: { // KeyListRequest: security data (103)
				byte cmd = request.get();
				int flags = request.getInt();
				int[] ids = new int[request.getInt()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = request.getInt();
				}
				send(103, Catalogue.securityData(market, cmd, flags, ids));
				break;
			}
			case 997: { // ShortIntRequest: unsubscribe (subscribed op, id)
				short subscribedOp = request.getShort();
				subscriptions.remove(key(subscribedOp, request.getInt()));
				break;
			}
			default:
				break;
			}
		}

		private long key(short op, int id) {
			return ((long) op << 32) | (id & 0xFFFFFFFFL);
		}

		private void subscribe(short op, byte cmd, int id, int option) throws IOException {
			if (market.get(id) == null) {
				return;
			}
			Subscription sub = new Subscription();
			sub.op = op;
			sub.cmd = cmd;
			sub.id = id;
			sub.option = option;
			subscriptions.put(key(op, id), sub);
			update(sub);
		}

		/** Sends the subscription's packet(s) if its instrument walked since the last ones. */
		private void update(Subscription sub) throws IOException {
			Market.Instrument in = market.get(sub.id);
			synchronized (in) {
				int seq = in.tradeCount();
				if (seq == sub.sentSeq) {
					return;
				}
				boolean first = sub.sentSeq < 0;
				switch (sub.op) {
				case 22:
					send(23, body().b(sub.cmd).i(in.id).b('T').f(in.open).f(in.high).f(in.last).f(in.low).l(in.volume).l(in.turnover)
							.f(in.volume > 0 ? (float) in.turnover / in.volume : in.last).l(in.time).i(seq));
					break;
				case 44:
					send(45, body().b(sub.cmd).i(in.id).f(in.prevClose));
					if (in.index) {
						send(133, body().b(sub.cmd).i(in.id).f(in.last));
					}
					break;
				case 34:
				case 37:
					send(sub.op + 1, queue(sub, in, true));
					send(sub.op + 2, queue(sub, in, false));
					break;
				case 25:
				case 28:
					send(sub.op + 1, brokers(sub, in, true));
					send(sub.op + 2, brokers(sub, in, false));
					break;
				case 40: {
					// 41: the latest ten trades when subscribed; 42: the trades since the last packet.
					ArrayList<Market.Trade> trades = first ? in.tradesBetween(seq - 9, seq) : in.tradesBetween(sub.sentSeq + 1, seq);
					Body b = body().b(sub.cmd).i(in.id).i(trades.size());
					for (Market.Trade t : trades) {
						b.i(t.seq).s(t.hhmm).l(t.quantity).b(t.marker).f(t.price).b(t.flag);
					}
					send(first ? 41 : 42, b);
					break;
				}
				case 46:
					send(47, detail(sub, in));
					break;
				case 31:
					if (first) {
						sendLogRows(sub.cmd, in, seq - sub.option + 1, seq);
					} else {
						for (Market.Trade t : in.tradesBetween(sub.sentSeq + 1, seq)) {
							send(43, body().i(in.id).i(t.seq).s(t.hhmm).l(t.quantity).b(t.marker).f(t.price).b(t.flag).f(in.bid()).f(in.ask())
									.i(seq));
						}
					}
					break;
				default:
					break;
				}
				sub.sentSeq = seq;
			}
		}

		/** OrderBookPacket 33: log rows from..to (clamped), with the log's row count. */
		private void sendLogRows(byte cmd, Market.Instrument in, int from, int to) throws IOException {
			synchronized (in) {
				int count = in.tradeCount();
				int first = Math.max(1, from);
				int last = Math.min(count, to);
				ArrayList<Market.Trade> rows = in.tradesBetween(first, last);
				Body b = body().s(0).b(cmd).i(in.id).i(rows.size()).i(first).i(Math.max(first - 1, last));
				for (Market.Trade t : rows) {
					b.s(t.hhmm).l(t.quantity).b(t.marker).f(t.price).b(t.flag);
				}
				send(33, b.i(count));
			}
		}

		/** QuoteMessage: one side of the queue, levels one tick apart, as many levels as asked (at most 10). */
		private Body queue(Subscription sub, Market.Instrument in, boolean bid) throws IOException {
			int levels = Math.max(1, Math.min(10, sub.option));
			float best = bid ? in.bid() : in.ask();
			Body b = body().b(sub.cmd).i(in.id).f(best).l(in.time).b(levels);
			for (int level = 1; level <= levels; level++) {
				int orders = 1 + (in.id + level + in.tradeCount()) % 7;
				b.s(level).l((long) orders * in.lot * (1 + (level + in.tradeCount()) % 3)).f(orders);
			}
			return b;
		}

		/** BrokerQueueUpdate: "+n" marks the n-th spread level, followed by broker numbers queued there. */
		private Body brokers(Subscription sub, Market.Instrument in, boolean bid) throws IOException {
			ArrayList<String> queue = new ArrayList<String>();
			for (int level = 1; level <= 3; level++) {
				queue.add((bid ? "-" : "+") + level);
				for (int i = 0; i < 2; i++) {
					Object[] firm = Market.BROKERS[(in.id + level + i + in.tradeCount() + (bid ? 0 : 1)) % Market.BROKERS.length];
					queue.add(String.valueOf((Integer) firm[2] + (level + i) % 4));
				}
			}
			Body b = body().b(sub.cmd).i(in.id).s(queue.size());
			for (String entry : queue) {
				byte[] text = entry.getBytes(StandardCharsets.UTF_8);
				b.b(text.length).bytes(text);
			}
			return b;
		}

		/** QuoteDetail 47: day statistics of the walk and figures worked out from the prices. */
		private Body detail(Subscription sub, Market.Instrument in) throws IOException {
			float avg = in.volume > 0 ? (float) in.turnover / in.volume : in.last;
			Body b = body().b(sub.cmd).i(in.id).f(in.open).f(in.high).f(in.low).f(in.prevClose).f(avg).l(in.volume).l(in.turnover).l(in.time);
			// PE and yield from the profile's EPS and DPS (Catalogue), market cap of 1e9 shares, day range as volatility.
			float eps = in.prevClose / 15f;
			b.f(in.last / eps).f(0.4f * eps / in.last * 100f).f(in.last * 1e9f).f((in.high - in.low) / in.prevClose * 100f);
			for (int i = 0; i < 6; i++) {
				b.f(Float.NaN); // premium .. moneyness: warrants only
			}
			// STC 10/14/20, MACD 8/17 and 12/25, SMA 10/20/50/100/250, RSI 10/14/20 over the trade log.
			ArrayList<Market.Trade> trades = in.tradesBetween(1, in.tradeCount());
			for (int n : new int[] { 10, 14, 20 }) {
				b.f(window(trades, n)[1]);
			}
			b.f(window(trades, 8)[0] - window(trades, 17)[0]).f(window(trades, 12)[0] - window(trades, 25)[0]);
			for (int n : new int[] { 10, 20, 50, 100, 250 }) {
				b.f(window(trades, n)[0]);
			}
			for (int n : new int[] { 10, 14, 20 }) {
				b.f(window(trades, n)[2]);
			}
			return b;
		}

		private synchronized void send(int code, Body body) throws IOException {
			byte[] payload = body.toByteArray();
			ByteBuffer frame = ByteBuffer.allocate(Markers.HEADER_LENGTH + 4 + 2 + payload.length);
			frame.put(Markers.HEADER);
			frame.putInt(frame.capacity());
			frame.putShort((short) code);
			frame.put(payload);
			out.write(frame.array());
			out.flush();
		}

	}

	/** Over the last n trades: moving average, stochastic %K and RSI. */
	private static float[] window(ArrayList<Market.Trade> trades, int n) {
		float sum = 0, high = -Float.MAX_VALUE, low = Float.MAX_VALUE, gain = 0, loss = 0;
		int from = Math.max(0, trades.size() - n);
		for (int i = from; i < trades.size(); i++) {
			float price = trades.get(i).price;
			sum += price;
			high = Math.max(high, price);
			low = Math.min(low, price);
			float change = i > 0 ? price - trades.get(i - 1).price : 0;
			gain += Math.max(0, change);
			loss += Math.max(0, -change);
		}
		if (trades.isEmpty()) {
			return new float[] { Float.NaN, Float.NaN, Float.NaN };
		}
		float last = trades.get(trades.size() - 1).price;
		return new float[] { sum / (trades.size() - from), high > low ? (last - low) / (high - low) * 100f : 50f,
				gain + loss > 0 ? gain / (gain + loss) * 100f : 50f };
	}

	static Body body() {
		return new Body();
	}

	/** A big-endian packet body under construction. */
	static class Body extends DataOutputStream {

		Body() {
			super(new ByteArrayOutputStream());
		}

		Body b(int value) throws IOException {
			writeByte(value);
			return this;
		}

		Body s(int value) throws IOException {
			writeShort(value);
			return this;
		}

		Body i(int value) throws IOException {
			writeInt(value);
			return this;
		}

		Body l(long value) throws IOException {
			writeLong(value);
			return this;
		}

		Body f(float value) throws IOException {
			writeFloat(value);
			return this;
		}

		Body bytes(byte[] value) throws IOException {
			write(value);
			return this;
		}

		/** short length + UTF-8, the text form AckMessage reads. */
		Body text(String value) throws IOException {
			byte[] raw = value.getBytes(StandardCharsets.UTF_8);
			return s(raw.length).bytes(raw);
		}

		/** int length + the section, the form SecurityDataPacket reads. */
		Body section(Body section) throws IOException {
			return i(section.size()).bytes(section.toByteArray());
		}

		byte[] toByteArray() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}
}
