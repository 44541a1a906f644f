package com.evvevik.dispatch;

import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.net.io.PacketWriter;
import com.evvevik.protocol.packet.OutgoingPacket;
import com.evvevik.protocol.packet.outbound.ByteIntRequest;
import com.evvevik.protocol.packet.outbound.CompositeRequest;
import com.evvevik.protocol.packet.outbound.IdRequest;
import com.evvevik.protocol.packet.outbound.IntFlagRequest;
import com.evvevik.protocol.packet.outbound.IntListRequest;
import com.evvevik.protocol.packet.outbound.ItemRequest;
import com.evvevik.protocol.packet.outbound.KeyListRequest;
import com.evvevik.protocol.packet.outbound.KeyRequest;
import com.evvevik.protocol.packet.outbound.LookupRequest;
import com.evvevik.protocol.packet.outbound.ShortIntRequest;
import com.evvevik.protocol.packet.outbound.StringPairRequest;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This object handles sending commands to the server
 */
public final class CommandSender
{
    /**
     * Singleton instance to send commands to the server
     */
    private static CommandSender INSTANCE = new CommandSender();

    /**
     * Initial number of threads in the pool
     */
    private final int corePoolSize = 1;

    /**
     * Maximum number of threads in the pool.
     */
    private final int maxPoolSize = Integer.MAX_VALUE;

    /**
     * Keep-alive time in minutes for threads that are in excess of core pool size.
     */
    private final long keepAliveMinutes = 10;

    /**
     * Work queue for holding tasks that are waiting to be executed.
     */
    private final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    /**
     * Underlying thread pool, configured as per above, for sending commands.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMinutes * 60,
            TimeUnit.SECONDS, workQueue);

    /**
     * Private constructor - not available to callers outside this class
     */
    private CommandSender()
    {
    }

    /**
     * Returns the singleton instance
     *
     * @return the instance
     */
    public static final CommandSender getInstance()
    {
        // Created eagerly when the class loads.
        return INSTANCE;
    }

    /**
     * Sends the given command with two string parameters
     *
     * @param channel     the channel
     * @param commandType the command type
     * @param command     the command
     * @param extension   the extension
     * @param symbol      The symbol
     * @param exchangeId  The exchange
     * @throws ApplicationException if the command cannot be sent to the server
     */
    private synchronized void sendStringCommand(byte channel, byte commandType, byte command, int extension, String symbol, String exchangeId) throws ApplicationException
    {
        // The caller's commandType arrives here as extension. The fixed byte from sendTextCommand
        // arrives as commandType.
        StringPairRequest request = new StringPairRequest(command, commandType, extension, symbol, exchangeId);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a simple command with a stock id to the server
     *
     * @param channel the channel
     * @param secondary unused
     * @param command the command to send
     * @param extension the extension to attach
     * @param id the identifier
     * @throws ApplicationException if the command cannot be processed
     */
    private synchronized void sendShortCommand(byte channel, boolean secondary, byte command, short extension, int id) throws ApplicationException
    {
        ShortIntRequest request = new ShortIntRequest(false, command, extension, id);

        this.dispatchCommand(channel, request);
    }

    /**
     * Builds a byte flag from 7 booleans; the last two share one bit
     *
     * @param flag1 the first flag
     * @param flag2 the second flag
     * @param flag3 the third flag
     * @param flag4 the fourth flag
     * @param flag5 the fifth flag
     * @param flag6 the sixth flag
     * @param flag7 the seventh flag
     * @return the one byte flag
     */
    public final byte buildFlags(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7)
    {
        // Each of the first five flags sets its own bit. For example, flag1, flag3 and flag5 give
        // 0x01 | 0x04 | 0x10 = 0x15 (21). Bits 0x40 and 0x80 are never set, so the result is
        // always 0 to 63 and never negative as a byte.
        byte flags = (byte) 0;

        if (flag1)
        {
            flags = (byte) (flags | (byte) 0x01);
        }
        if (flag2)
        {
            flags = (byte) (flags | (byte) 0x02);
        }
        if (flag3)
        {
            flags = (byte) (flags | (byte) 0x04);
        }
        if (flag4)
        {
            flags = (byte) (flags | (byte) 0x08);
        }
        if (flag5)
        {
            flags = (byte) (flags | (byte) 0x10);
        }
        // flag6 and flag7 both set 0x20, so a receiver cannot tell which of them was true.
        if(flag6 || flag7)
        {
            flags = (byte) (flags | (byte) 0x20);
        }
        return flags;
    }

    /**
     * Sends a listener command
     *
     * @param channel     the channel to send it on
     * @param command     the command to use
     * @param commandType the type of the command
     * @param identifiers the identifiers to add
     * @param listenerId  the listener id to use
     * @throws ApplicationException if the command cannot be sent
     */
    public final synchronized void sendListCommand(byte channel, byte command, byte commandType, ArrayList<Integer> identifiers, int listenerId) throws ApplicationException
    {
        IntListRequest request = new IntListRequest(false, command, commandType, identifiers, listenerId);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a request with a single identifier
     *
     * @param command    the type of request
     * @param identifier the identifier
     * @throws ApplicationException if the message cannot be sent
     */
    public final synchronized void sendIntCommand(byte channel, byte command, int identifier) throws ApplicationException
    {
        IdRequest request = new IdRequest(false, command, identifier);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a three integer command to the server
     *
     * @param command     the command type
     * @param commandType the type of command in the command to send
     * @param param1      parameter one
     * @param param2      parameter two
     * @throws ApplicationException if the command cannot be sent to the server
     */
    public final synchronized void sendThreeIntCommand(byte channel, byte command, int commandType, int param1, int param2) throws ApplicationException
    {
        CompositeRequest request = new CompositeRequest(false, command, commandType, param1, param2);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a request which contains a simple text command with a single stock symbol
     *
     * @param command     The command to send
     * @param commandType the command type
     * @param identifier  the identifier of the stock
     * @param exchange    The exchange of the stock
     * @throws ApplicationException if the command cannot be be sent
     */
    public final void sendTextCommand(byte channel, byte command, int commandType, String identifier, String exchange) throws ApplicationException
    {
        // Not synchronized itself; the lock is taken in sendStringCommand. The fixed 0x02 travels
        // as the command type and the caller's commandType travels as the extension.
        this.sendStringCommand(channel, (byte) 0x02, command, commandType, identifier, exchange);
    }

    /**
     * Sends a request that has an int and short
     *
     * @param command     The command to send
     * @param commandType the command type
     * @param factor      the factor to dictate
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendShortIntCommand(byte channel, byte command, int commandType, short factor) throws ApplicationException
    {
        CompositeRequest request = new CompositeRequest(false, command, commandType, factor);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a short composite list command to the server
     *
     * @param command    the command to send
     * @param items      the list of items
     * @param subCommand the sub command
     * @throws ApplicationException if the command cannot be sent
     */
    public final synchronized void sendIdListCommand(byte channel, byte command, ArrayList<Integer> items, int subCommand) throws ApplicationException
    {
        KeyListRequest request = new KeyListRequest(false, command, items, subCommand);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a single-byte-flag request
     *
     * @param command     the command to send
     * @param identifiers the identifiers
     * @param flag1       flag 1
     * @param flag2       flag 2
     * @param flag3       flag 3
     * @param flag4       flag 4
     * @param flag5       flag 5
     * @throws ApplicationException if the command cannot be processed
     */
    public final void sendFlaggedListCommand(byte channel, byte command, ArrayList<Integer> identifiers, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) throws ApplicationException
    {
        // flag6 and flag7 are always false here, so subCommand is between 0 and 31. Widening a
        // non-negative byte to int adds no sign bits. For example, flag2 and flag4 give 0x0A (10).
        this.sendIdListCommand(channel, command, identifiers, this.buildFlags(flag1, flag2, flag3, flag4, flag5, false, false));
    }

    /**
     * Sends a bool and byte command
     *
     * @param command        the command to send
     * @param subCommand     the boolean condition of the command
     * @param commandBoolean the command byte
     * @param descriptor     the descriptor
     * @throws ApplicationException if the command cannot be sent
     */
    public final synchronized void sendBoolByteCommand(byte channel, byte command, boolean subCommand, byte commandBoolean, int descriptor) throws ApplicationException
    {
        ByteIntRequest request = new ByteIntRequest(false, command, subCommand, commandBoolean, descriptor);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a bool and int command (0x0022 or 0x0025)
     *
     * @param command     the command to send
     * @param subCommand  the boolean condition of the command
     * @param identifier  the identifier of the stock
     * @throws ApplicationException if the command cannot be sent
     */
    public final synchronized void sendBoolIntCommand(byte channel, byte command, boolean subCommand, int identifier) throws ApplicationException
    {
        // true gives 34 (0x22) and false gives 37 (0x25). Both are sent through sendShortCommand
        // as the extension.
        short val = (subCommand) ? (short) 34 : (short) 37;
        this.sendShortCommand(channel, false, command, val, identifier);
    }

    /**
     * Dispatches the command to the command queue that executes in another thread
     *
     * @param command the command to send
     * @throws ApplicationException if the command cannot be sent
     */
    protected void dispatchCommand(byte channel, OutgoingPacket command) throws ApplicationException
    {
        // The buffer is taken here, on the caller's thread. Every caller in this class holds the
        // instance lock at this point, so requests are built one at a time.
        PacketWriter queue = new PacketWriter(channel, command.getBuffer());

        // The executor's queue is unbounded and FIFO, so only the single core thread runs tasks.
        // Commands are therefore written one at a time, in the order they are dispatched.
        this.executor.execute(queue);
    }

    /**
     * Sends a command (0x0016)
     *
     * @param command    the command to send
     * @param identifier the identifier of the stock
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendResetCommand(byte channel, byte command, int identifier) throws ApplicationException
    {
        // 0x16 is 22 in decimal.
        this.sendShortCommand(channel, false, command, (short) 0x16, identifier);
    }

    /**
     * Sends a bool and int command
     *
     * @param command     the command to send
     * @param subCommand  the boolean condition of the command
     * @param identifier  the identifier of the stock
     * @throws ApplicationException if the command cannot be sent
     */
    public final synchronized void sendBoolIntCommandB(byte channel, byte command, boolean subCommand, int identifier) throws ApplicationException
    {
        IntFlagRequest request = new IntFlagRequest(false, command, subCommand, identifier);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a command with a single item identifier
     *
     * @param command            The command to send
     * @param identifierOfCancel The item identifier
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendCancelCommand(byte channel, byte command, int identifierOfCancel) throws ApplicationException
    {
        ItemRequest request = new ItemRequest(false, command, identifierOfCancel);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a request with a single toggle (0x0019 or 0x001C)
     *
     * @param command  the command
     * @param value    the value of the toggle
     * @param reserved the reserved value
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendToggleCommand(byte channel, byte command, boolean value, int reserved) throws ApplicationException
    {
        // true gives 0x19 (25) and false gives 0x1C (28). reserved travels as the id.
        sendShortCommand(channel, false, command, (value) ? (short) 0x0019 : (short) 0x001C, reserved);
    }

    /**
     * Sends a request (0x0028)
     *
     * @param command  the command
     * @param reserved the reserved value
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendFortyCommand(byte channel, byte command, int reserved) throws ApplicationException
    {
        // 0x28 is 40 in decimal, matching the method name.
        sendShortCommand(channel, false, command, (short) 0x0028, reserved);
    }

    /**
     * Sends a command with a single key identifier
     *
     * @param command    the command to send
     * @param identifier the identifier of the stock
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendHandleCommand(byte channel, byte command, int identifier) throws ApplicationException
    {
        KeyRequest request = new KeyRequest(false, command, identifier);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a request (0x002C)
     *
     * @param command  the command
     * @param reserved the reserved value
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendFortyFourCommand(byte channel, byte command, int reserved) throws ApplicationException
    {
        // 0x2C is 44 in decimal, matching the method name.
        sendShortCommand(channel, false, command, (short) 0x002C, reserved);
    }

    /**
     * Sends a lookup request with a single int parameter
     *
     * @param command    The command to send
     * @param subCommand The parameter to send
     * @throws ApplicationException if the command cannot be processed
     */
    public final synchronized void sendPingCommand(byte channel, byte command, int subCommand) throws ApplicationException
    {
        LookupRequest request = new LookupRequest(false, command, subCommand);

        this.dispatchCommand(channel, request);
    }

    /**
     * Sends a request (0x002E)
     *
     * @param command    The command to send
     * @param identifier The identifier to send
     * @throws ApplicationException if the command cannot be processed
     */
    public final synchronized void sendFortySixCommand(byte channel, byte command, int identifier) throws ApplicationException
    {
        // 0x2E is 46 in decimal, matching the method name.
        this.sendShortCommand(channel, false, command, (short) 0x002E, identifier);
    }

    /**
     * Sends a request (0x001F)
     *
     * @param command  the command
     * @param reserved the reserved value
     * @throws ApplicationException if the command cannot be be sent
     */
    public final synchronized void sendThirtyOneCommand(byte channel, byte command, int reserved) throws ApplicationException
    {
        // 0x1F is 31 in decimal, matching the method name.
        sendShortCommand(channel, false, command, (short) 0x001F, reserved);
    }
}
