/*
 * Runs the app's trading socket end to end without a network: the app writes into an in-memory
 * buffer that the test reads and decrypts, and the test writes encrypted replies into a pipe that
 * the app's reader consumes. Replies come back to the test through queues that listeners
 * registered under key 90 fill. The static fields hold one session shared by every test: the key,
 * the CBC chain in each direction and the read position in the outgoing buffer. So every frame
 * read must move clientIv forward, and every frame written moves serverIv. connect builds this
 * state once, and newSession resets only the request counter and the queues.
 */
package com.evvevik.bcm.dispatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.app.config.AppConfig;
import com.evvevik.app.config.holder.AppConfigHolder;
import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.listener2.ContactListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.OrderAck2;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.util.CharSubstitution;
import com.evvevik.bcm.util.PasswordEncoder;
import com.evvevik.crypto.blowfish.BlowfishCrypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trading socket path behind the handshake: requests built by MessageSender leave through
 * SocketConnection as int32-framed Blowfish-CBC frames whose IV is the last block of the previous
 * frame, and frames written by the server side come in through SocketConnection's PacketReader and
 * MessageParser to the listeners registered with MessageDispatcher. The socket's two streams are
 * in-memory pipes; the server side of this test encrypts and decrypts with the JDK's own Blowfish.
 */
public class TradingWireTest {

	/**
	 * Starts every line, and with a two-digit counter appended forms the request id: the first
	 * request after a reset is "123400".
	 */
	private static final int SESSION_ID = 1234;
	private static final String BROKER = "248";

	private static byte[] key;
	/**
	 * IV for the next frame this test writes; writeFrame replaces it with that frame's last block.
	 */
	private static byte[] serverIv;
	/**
	 * IV expected on the app's next outgoing frame; each test must advance it past every frame it
	 * reads.
	 */
	private static byte[] clientIv;
	/**
	 * Bytes of toServer already taken by readFrame.
	 */
	private static int readOffset;
	private static final ByteArrayOutputStream toServer = new ByteArrayOutputStream();
	/**
	 * A 65536-byte pipe, so the test's writes only block once that much is unread.
	 */
	private static final PipedInputStream fromServer = new PipedInputStream(65536);
	private static DataOutputStream serverOut;

	private static final BlockingQueue<DetailRecord2> checks = new LinkedBlockingQueue<DetailRecord2>();
	private static final BlockingQueue<OrderAck2> statuses = new LinkedBlockingQueue<OrderAck2>();

	@BeforeClass
	public static void connect() throws Exception {
		BlowfishCrypto.initProvider();
		AppConfigHolder.getInstance().init(new AppConfig(), (byte) 2, null, 248);

		// the key both sides derive from the 8 bytes the server sends in the handshake
		key = CharSubstitution.substitute("k3Vq9#Zp".getBytes(StandardCharsets.US_ASCII));

		// state the handshake leaves: session id from the server, both IVs start as the key; the
		// session then goes on across the tests, each frame's IV the last block of the one before
		SessionConfig.getInstance().setSessionId(SESSION_ID);
		SessionConfig.getInstance().setBrokerCode(BROKER);
		// Each setter gets its own clone, so changing one array in place cannot alter the test's
		// key or the other IVs.
		SessionConfig.getInstance().setKeyBytes(key.clone());
		SessionConfig.getInstance().setIvBytes(key.clone());
		SessionConfig.getInstance().setSessionKeyBytes(key.clone());
		serverIv = key.clone();
		clientIv = key.clone();

		serverOut = new DataOutputStream(new PipedOutputStream(fromServer));
		// These are swapped in by reflection before startReader, so the reader reads the pipe and
		// writes land in the buffer instead of a real socket.
		setField("outputStream", toServer);
		setField("inputStream", fromServer);
		setField("connected", Boolean.TRUE);
		SocketConnection.getInstance().startReader();

		// Both listeners share key 90: one gets message replies and the other gets status replies.
		// disconnect unregisters both.
		MessageDispatcher.getInstance().register((byte) 90, (MessageListener) record -> checks.add(record));
		MessageDispatcher.getInstance().register((byte) 90, (ContactListener) status -> statuses.add(status));
	}

	@AfterClass
	public static void disconnect() {
		SocketConnection.getInstance().disconnect();
		MessageDispatcher.getInstance().unregisterMessageListener((byte) 90);
		MessageDispatcher.getInstance().unregisterContactListener((byte) 90);
	}

	@Before
	public void newSession() {
		// The first request of each test then gets counter 00.
		RequestIdGenerator.getInstance().reset();
		checks.clear();
		statuses.clear();
	}

	@Test
	public void orderCheckGoesOutFramedAndItsReplyReachesTheMessageListener() throws Exception {
		MessageSender.getInstance().sendNewOrder(true, 5, "1000", "12.34", false, "R77", "A");

		byte[] frame = readFrame();
		// The password field is encoded the same way before it is compared.
		String pwd = PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword());
		assertEquals(SESSION_ID + "\t" + SESSION_ID + "00\tOrder Check Req\tNew\t\t" + BROKER + "\tHK;H;5\tBuy\t1000\t12.34\t"
				+ pwd + "\t" + BROKER + "\tE\tN\tR77\tA", lineOf(decrypt(frame, clientIv)));
		// The next outgoing frame is chained from this frame's last 8-byte Blowfish block.
		clientIv = Arrays.copyOfRange(frame, frame.length - 8, frame.length);

		// The reply carries request id "123400", matching the request.
		writeFrame(SESSION_ID + "\t" + SESSION_ID + "00\tOrder Check\t0\tNew\tHK;H;5\tBuy\t1000\t12.34\t12340.00\t"
				+ "HKD\t30.00\t12370.00\t0\t0\t0\t0\t0");

		DetailRecord2 reply = checks.poll(5, TimeUnit.SECONDS);
		assertNotNull("no Order Check reply delivered", reply);
		assertEquals("Buy", reply.getValue6());
		assertEquals("12.34", reply.getValue8());
		assertEquals("HKD", reply.getValue10());
		assertEquals("12370.00", reply.getValue12());
	}

	@Test
	public void ivChainsFromFrameToFrameInBothDirections() throws Exception {
		MessageSender.getInstance().sendRefresh();
		byte[] first = readFrame();
		MessageSender.getInstance().sendPing();
		byte[] second = readFrame();
		assertTrue(lineOf(decrypt(first, clientIv)).startsWith(SESSION_ID + "\t" + SESSION_ID + "00\tStockReq\t"));
		// This decrypts only with the first frame's last block as IV, which proves the outgoing
		// chain. Counter 01 shows that ids grow by one per request.
		assertTrue(lineOf(decrypt(second, Arrays.copyOfRange(first, first.length - 8, first.length)))
				.startsWith(SESSION_ID + "\t" + SESSION_ID + "01\tCurrReq\t"));
		clientIv = Arrays.copyOfRange(second, second.length - 8, second.length);

		// the second reply only decrypts if the parser kept the first reply's last block
		writeFrame(SESSION_ID + "\t" + SESSION_ID + "01\tNew\t88\tHK;H;5");
		// Sent right after the first reply, chained from it through serverIv.
		writeFrame(SESSION_ID + "\t" + SESSION_ID + "01\tFilled\t88\tHK;H;5");
		assertNotNull(statuses.poll(5, TimeUnit.SECONDS));
		assertNotNull("second status lost: inbound IV chain broken", statuses.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void keepaliveHeaderIsTakenAsBusinessDateAndReadingGoesOn() throws Exception {
		// A bare int with no body. The test expects it stored as the sequence, not taken as a
		// length of about 20 million bytes, which would stall the next frame.
		serverOut.writeInt(20261215);
		writeFrame(SESSION_ID + "\t" + SESSION_ID + "05\tPartially Filled\t89\tHK;H;700");

		assertNotNull("status after keepalive not delivered", statuses.poll(5, TimeUnit.SECONDS));
		assertEquals(20261215, SequenceTracker.getInstance().getSequence());
	}

	private static void setField(String name, Object value) throws Exception {
		Field field = SocketConnection.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(SocketConnection.getInstance(), value);
	}

	/** Next int32-framed frame written by the app's PacketWriter thread. */
	private static byte[] readFrame() throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			byte[] all = toServer.toByteArray();
			// Waits until both the 4-byte big-endian length and the whole body are buffered; a
			// partial write just loops again.
			if (all.length >= readOffset + 4) {
				int length = ByteBuffer.wrap(all, readOffset, 4).getInt();
				if (all.length >= readOffset + 4 + length) {
					byte[] frame = Arrays.copyOfRange(all, readOffset + 4, readOffset + 4 + length);
					// Moves past this frame so that the next call reads the following one in
					// order.
					readOffset += 4 + length;
					return frame;
				}
			}
			// Fails after 5 s with nothing complete, checking every 10 ms.
			assertTrue("no frame sent", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	private static void writeFrame(String line) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding", "SunJCE");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(serverIv));
		// The padding fills to whole 8-byte blocks: a 30-byte line plus CRLF is 32 bytes, which
		// pads to 40.
		byte[] frame = cipher.doFinal((line + "\r\n").getBytes("Big5"));
		serverIv = Arrays.copyOfRange(frame, frame.length - 8, frame.length);
		// Length prefix, in the same framing readFrame expects from the app.
		serverOut.writeInt(frame.length);
		serverOut.write(frame);
		serverOut.flush();
	}

	private static byte[] decrypt(byte[] frame, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding", "SunJCE");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
		return cipher.doFinal(frame);
	}

	private static String lineOf(byte[] plain) {
		String text = new String(plain, StandardCharsets.UTF_8);
		// An index above 0 is required, so an empty line or one with no CRLF fails.
		assertTrue("no CRLF in " + text, text.indexOf("\r\n") > 0);
		return text.substring(0, text.indexOf("\r\n"));
	}
}
