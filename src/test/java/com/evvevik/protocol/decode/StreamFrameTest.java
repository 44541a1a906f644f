/*
 * Builds server frames by hand and runs net.io.PacketReader over an in-memory stream on channel 2.
 * Whatever EventDispatcher delivers is captured in fields for the assertions. The last test
 * compares an IdRequest buffer with a hand-built request layout. setUp binds the config before
 * each test, and tearDown unregisters the listener ids 9, 0x7E and 0x10 the tests use.
 */
package com.evvevik.protocol.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvevik.client.config.AppConfig;
import com.evvevik.client.config.store.ConfigHolder;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.net.io.PacketReader;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.outbound.IdRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Streaming quote socket frames: server frames read by net/io/PacketReader, decoded by
 * protocol/decode/PacketReader and dispatched by dispatch/EventDispatcher; request frames from
 * OutgoingPacket.
 */
public class StreamFrameTest {

	private static final byte CHANNEL = 2;

	private QuotePacket quote;
	private AckMessage loginAck;
	private AckMessage otherAck;

	@Before
	public void setUp() throws Exception {
		ConfigHolder.getInstance().bind(new AppConfig(), (byte) 2, null, 248);
	}

	@After
	public void tearDown() {
		EventDispatcher.getInstance().unregisterEventI((byte) 9);
		EventDispatcher.getInstance().unregisterChannelListener((byte) 0x7E);
		EventDispatcher.getInstance().unregisterChannelListener((byte) 0x10);
	}

	/** A frame as the server sends it: HEADER, int32 length counting the 6 header bytes, payload. */
	private static byte[] frame(short op, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(6 + 2 + body.length);
		b.put(Markers.HEADER);
		b.putInt(6 + 2 + body.length);
		b.putShort(op);
		b.put(body);
		return b.array();
	}

	private static void feed(byte[] stream) {
		// run reads on the calling thread until the stream ends, so the captured fields are set by
		// the time feed returns.
		new PacketReader(new ByteArrayInputStream(stream), CHANNEL).run();
	}

	@Test
	public void quoteFrameAfterJunkReachesIndexListener() throws Exception {
		EventDispatcher.getInstance().registerEventI((byte) 9, new IndexListener() {
			@Override
			public void onEvent(QuotePacket packet) {
				quote = packet;
			}
		});
		ByteBuffer body = ByteBuffer.allocate(9);
		// Code byte, int 700 and float 12.34 make 1+4+4 = 9 bytes. The op 45 passed below equals
		// the 0x2D code byte.
		body.put((byte) 0x2D).putInt(700).putFloat(12.34f);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// line noise, including a lone first marker byte, before the frame
		stream.write(new byte[] { 0x01, 0x02, Markers.HEADER[0], 0x03 });
		stream.write(frame((short) 45, body.array()));
		feed(stream.toByteArray());

		assertEquals(0x2D, quote.getCode());
		// The type comes from the channel the reader was built with, not from any byte in the
		// frame.
		assertEquals(CHANNEL, quote.getType());
		assertEquals(700, quote.beforeRead());
		assertEquals(12.34f, quote.afterRead(), 0f);
	}

	@Test
	public void ackGoesOnlyToListenerOfEchoedCommand() throws Exception {
		EventDispatcher.getInstance().registerChannelListener((byte) 0x7E, new ConnectionListener() {
			@Override
			public void onLoginResponse(AckMessage packet) {
				loginAck = packet;
			}
		});
		EventDispatcher.getInstance().registerChannelListener((byte) 0x10, new ConnectionListener() {
			@Override
			public void onLoginResponse(AckMessage packet) {
				otherAck = packet;
			}
		});
		byte[] name = "HSBC".getBytes(StandardCharsets.UTF_8);
		byte[] label = "\u6ed9\u8c50".getBytes(StandardCharsets.UTF_8);
		ByteBuffer body = ByteBuffer.allocate(64);
		// The first byte echoes command 0x7E, so only the listener registered at 0x7E should get
		// the ack and otherAck stays null.
		body.put((byte) 0x7E).put((byte) 2).putInt(1);
		body.putInt(1).putInt(1);
		body.putInt(5).putShort((short) name.length).put(name).put((byte) 0).put((byte) 1);
		body.put((byte) 2).putShort((short) label.length).put(label);
		// position is the count of bytes written, and flip lets them be read from index 0, so the
		// frame excludes the unused tail of the 64-byte buffer.
		byte[] bytes = new byte[body.position()];
		body.flip();
		body.get(bytes);
		feed(frame((short) 101, bytes));

		assertNull(otherAck);
		assertEquals("\u6ed9\u8c50", loginAck.getNames().get(5));
	}

	@Test
	public void requestFrameLayout() {
		ByteBuffer out = new IdRequest(false, (byte) 0x11, 1234).getBuffer();
		// The request length field counts the whole frame, footer included: header, int32 length,
		// short op 22, one byte, one int, footer.
		int length = Markers.HEADER_LENGTH + 4 + 2 + 1 + 4 + Markers.FOOTER_LENGTH;
		ByteBuffer expected = ByteBuffer.allocate(length);
		expected.put(Markers.HEADER).putInt(length).putShort((short) 22).put((byte) 0x11).putInt(1234).put(Markers.FOOTER);
		// Only the remaining bytes are copied, so the comparison starts at whatever position
		// getBuffer leaves.
		byte[] actual = new byte[out.remaining()];
		out.get(actual);
		assertArrayEquals(expected.array(), actual);
	}
}
