/*
 * Decodes length-prefixed binary frames and hands each one to a packet class chosen by a leading
 * short code. appendAndParse copies incoming bytes into receiveBuffer and calls parseFrame, which
 * reads a 6-byte header (two skipped bytes and an int length that counts the header), copies the
 * body into payloadBuffer and calls dispatchMessage. Both buffers are sized from bufferSize in the
 * AppConfig returned by ConfigHolder.getInstance(), and this class writes larger values back to
 * that field when bigger input arrives, so later reads of it see the new size. Each parseFrame
 * call consumes at most one message.
 */
package com.evvevik.protocol.decode;

import com.evvevik.client.config.AppConfig;
import com.evvevik.client.config.store.ConfigHolder;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.BrokerQueueUpdate;
import com.evvevik.net.packets.HeartbeatMessage;
import com.evvevik.net.packets.IndexMessage;
import com.evvevik.net.packets.OrderBookPacket;
import com.evvevik.net.packets.OrderMessage;
import com.evvevik.net.packets.ExchangeRecordPacket;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.PositionPacket;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.protocol.packet.inbound.ByteResponse;
import com.evvevik.protocol.packet.inbound.IntStringResponse;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketReader {

	/**
	 * Header length of the frame being parsed, header bytes included.
	 */
	private int messageLength;
	/**
	 * rx's limit on entry to parseFrame, restored once one message is consumed so the caller can
	 * still see the remaining bytes.
	 */
	private int bufferLimit;
	/**
	 * Holds only the body of one message during dispatch; replaced by a larger buffer when a frame
	 * needs it.
	 */
	private ByteBuffer payloadBuffer = null;
	/**
	 * Copy of the latest input passed on to parseFrame; overwritten on each appendAndParse call.
	 */
	private ByteBuffer receiveBuffer = null;
	/**
	 * Passed unchanged to every packet constructor.
	 */
	private final byte messageType;

	public PacketReader(byte messageType) {
		this.messageType = messageType;
		// Both buffers start at the bufferSize read when this reader is constructed.
		this.payloadBuffer = ByteBuffer.allocate(((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize);
		this.receiveBuffer = ByteBuffer.allocate(((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize);
	}

	/**
	 * Consumes the first short of the body as the code, so each packet class receives the buffer
	 * positioned after it, then builds and dispatches that class. Classes shared by several codes
	 * also get the code to tell them apart, and a code with no case is ignored without error.
	 */
	private synchronized void dispatchMessage(ByteBuffer payloadContentBuffer) {
		short code = payloadContentBuffer.getShort();
		switch (code) {
		case 103: {
			SecurityDataPacket pkt = new SecurityDataPacket(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 133: {
			IndexMessage pkt = new IndexMessage(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 45: {
			QuotePacket pkt = new QuotePacket(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 33:
		case 43: {
			OrderBookPacket pkt = new OrderBookPacket(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 991: {
			HeartbeatMessage pkt = new HeartbeatMessage(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 999: {
			IntStringResponse pkt = new IntStringResponse(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 1000: {
			ByteResponse pkt = new ByteResponse(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 23:
		case 24: {
			TradePacket pkt = new TradePacket(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 39:
		case 38:
		case 36:
		case 35: {
			QuoteMessage pkt = new QuoteMessage(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 42:
		case 41: {
			OrderMessage pkt = new OrderMessage(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		case 47:
		case 26964: {
			QuoteDetail pkt = new QuoteDetail(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}

		case 20033:
		case 20053:
		case 131: {
			ExchangeRecordPacket pkt = new ExchangeRecordPacket(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}

		case 26: 
		case 27: 
		case 29: 
		case 30: {
			BrokerQueueUpdate pkt = new BrokerQueueUpdate(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		
		case 21572:
		case 21586: {
			PositionPacket pkt = new PositionPacket(code, messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		
		case 101: {
			AckMessage pkt = new AckMessage(messageType, payloadContentBuffer);
			pkt.dispatch();
			break;
		}
		}
	}
	

	/**
	 * Returns parseFrame's result, false when the input does not hold the complete message its
	 * header announces.
	 */
	public synchronized boolean appendAndParse(ByteBuffer input) {
		// Sometimes, the incoming buffer can exceed the pre-allocated receive
		// buffer.
		// For these cases, make sure we increase the receive buffer size to suit
		// the incoming buffer
		if (input.capacity() > ((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize) {
			((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize = input.capacity();
			// bufferSize is updated before allocating, so the new buffer and later readers use the
			// larger value.
			receiveBuffer = ByteBuffer.allocate(((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize);
		}
		
		((Buffer) receiveBuffer).flip();
		((Buffer) receiveBuffer).limit(input.limit());
		// The flip and limit calls before this open a write window of input.limit() bytes from
		// position 0, enough for input.remaining(); the capacity check above keeps that limit
		// within capacity, otherwise limit would throw IllegalArgumentException.
		receiveBuffer.put(input);
		((Buffer) receiveBuffer).flip();
		
		// The flip leaves receiveBuffer readable from position 0 up to the last copied byte, which
		// is where parseFrame expects a frame to start.
		return parseFrame(receiveBuffer);
	}

	/**
	 * rx must be positioned at a frame start with at least 6 bytes remaining, otherwise the header
	 * reads throw BufferUnderflowException.
	 */
	public synchronized boolean parseFrame(ByteBuffer rx) {

		bufferLimit = rx.limit();

		// Skip the two leading header bytes
		rx.get();
		rx.get();

		// Message length includes the 6 header bytes
		messageLength = rx.getInt();

		// The message must fit in the bytes that were actually received
		if (messageLength < 6 || messageLength - 6 > rx.remaining()) {
			// Rejects a length smaller than the header or one promising more body bytes than rx
			// holds; for example messageLength 20 needs 14 bytes after the header. The header is
			// already consumed when false is returned.
			return false;
		}
		
		// Reallocate payload buffer when necessary
		// This is to prevent uses of payload buffer
		// when the incoming packet exceeds the pre-allocated 
		// payload buffer. 
		if (messageLength > ((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize) {
			// The new size is double the frame length; for example a 5000-byte frame with
			// bufferSize 4096 gives a 10000-byte buffer and sets bufferSize to 10000.
			payloadBuffer = ByteBuffer.allocate(messageLength * 2);
			((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize = messageLength * 2;
		}

		// Set limit of active packet buffer
		((Buffer) rx).limit(messageLength - 6 + rx.position());

		// After this, payloadBuffer is at least as large as rx, which holds the whole frame, so
		// limit(messageLength) below stays within capacity.
		if (rx.capacity() > payloadBuffer.capacity()) {
			payloadBuffer = ByteBuffer.allocate(rx.capacity());
		}

		// Copy one message into the payload buffer
		((Buffer) payloadBuffer).flip();
		((Buffer) payloadBuffer).limit(messageLength);
		// Copies exactly messageLength - 6 body bytes, because rx's limit was narrowed to the end
		// of this message; the flip after leaves payloadBuffer readable from 0 to the end of the
		// body.
		payloadBuffer.put(rx);
		((Buffer) payloadBuffer).flip();

		// Dispatch the message to the packet class matching its code
		try {
			// Exceptions from decoding are printed and swallowed, so a bad message still restores
			// rx's limit and returns true.
			dispatchMessage(payloadBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reset the original packet limit
		((Buffer) rx).limit(bufferLimit);
		// rx is left positioned just after this message with its original limit, so a caller can
		// call parseFrame again for a following message in the same buffer.
		return true;
	}

}
