package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

/**
 * The QuoteDetail class handles a stock's statistics push (answers to op 46: 47, 26964).
 * Body: byte command, int stock id, float open, high, low, previous close, average,
 * long volume, turnover, time, float P/E, yield, market cap, volatility, premium, gearing,
 * effective gearing, implied volatility, delta, moneyness, then 13 floats of technical
 * indicators: STC 10/14/20, MACD 8/17, 12/25, SMA 10/20/50/100/250, RSI 10/14/20.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class QuoteDetail extends IncomingPacket {

    private int stockId = -1;
    private float open = Float.NaN;
    private float high = Float.NaN;
    private float low = Float.NaN;
    private float previousClose = Float.NaN;
    private float average = Float.NaN;
    private float peRatio = Float.NaN;
    private float yield = Float.NaN;
    private float marketCap = Float.NaN;
    private float volatility = Float.NaN;
    private float premium = Float.NaN;
    private float gearing = Float.NaN;
    private float effectiveGearing = Float.NaN;
    private float impliedVolatility = Float.NaN;
    private float delta = Float.NaN;
    private float moneyness = Float.NaN;
    private long volume = -1;
    private long turnover = -1;
    private long time = -1;
    private float stc10 = Float.NaN;
    private float stc14 = Float.NaN;
    private float stc20 = Float.NaN;
    private float macd817 = Float.NaN;
    private float macd1225 = Float.NaN;
    private float sma10 = Float.NaN;
    private float sma20 = Float.NaN;
    private float sma50 = Float.NaN;
    private float sma100 = Float.NaN;
    private float sma250 = Float.NaN;
    private float rsi10 = Float.NaN;
    private float rsi14 = Float.NaN;
    private float rsi20 = Float.NaN;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public QuoteDetail(short code, byte type, ByteBuffer buffer) {
        super(code, type, buffer);
        read();
    }

    @Override
    protected void readBody() {
        code = buffer.get();
        stockId = buffer.getInt();
        open = buffer.getFloat();
        high = buffer.getFloat();
        low = buffer.getFloat();
        previousClose = buffer.getFloat();
        average = buffer.getFloat();
        volume = buffer.getLong();
        turnover = buffer.getLong();
        time = buffer.getLong();
        peRatio = buffer.getFloat();
        yield = buffer.getFloat();
        marketCap = buffer.getFloat();
        volatility = buffer.getFloat();
        premium = buffer.getFloat();
        gearing = buffer.getFloat();
        effectiveGearing = buffer.getFloat();
        impliedVolatility = buffer.getFloat();
        delta = buffer.getFloat();
        moneyness = buffer.getFloat();
        stc10 = buffer.getFloat();
        stc14 = buffer.getFloat();
        stc20 = buffer.getFloat();
        macd817 = buffer.getFloat();
        macd1225 = buffer.getFloat();
        sma10 = buffer.getFloat();
        sma20 = buffer.getFloat();
        sma50 = buffer.getFloat();
        sma100 = buffer.getFloat();
        sma250 = buffer.getFloat();
        rsi10 = buffer.getFloat();
        rsi14 = buffer.getFloat();
        rsi20 = buffer.getFloat();
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventK(this);
    }

    /**
     * @return The stock id.
     */
    public int getStockId() {
        return stockId;
    }

    /**
     * @return The opening price.
     */
    public float getOpen() {
        return open;
    }

    /**
     * @return The day high.
     */
    public float getHigh() {
        return high;
    }

    /**
     * @return The day low.
     */
    public float getLow() {
        return low;
    }

    /**
     * @return The previous close.
     */
    public float getPreviousClose() {
        return previousClose;
    }

    /**
     * @return The average price.
     */
    public float getAverage() {
        return average;
    }

    /**
     * @return The traded volume.
     */
    public long getVolume() {
        return volume;
    }

    /**
     * @return The turnover.
     */
    public long getTurnover() {
        return turnover;
    }

    /**
     * @return The update time.
     */
    public long getTime() {
        return time;
    }

    /**
     * @return The P/E ratio.
     */
    public float getPeRatio() {
        return peRatio;
    }

    /**
     * @return The dividend yield.
     */
    public float getYield() {
        return yield;
    }

    /**
     * @return The market capitalisation.
     */
    public float getMarketCap() {
        return marketCap;
    }

    /**
     * @return The volatility.
     */
    public float getVolatility() {
        return volatility;
    }

    /**
     * @return The warrant premium.
     */
    public float getPremium() {
        return premium;
    }

    /**
     * @return The warrant gearing.
     */
    public float getGearing() {
        return gearing;
    }

    /**
     * @return The effective gearing.
     */
    public float getEffectiveGearing() {
        return effectiveGearing;
    }

    /**
     * @return The implied volatility.
     */
    public float getImpliedVolatility() {
        return impliedVolatility;
    }

    /**
     * @return The delta.
     */
    public float getDelta() {
        return delta;
    }

    /**
     * @return The moneyness.
     */
    public float getMoneyness() {
        return moneyness;
    }

    /**
     * @return STC 10.
     */
    public float n() {
        return stc10;
    }

    /**
     * @return STC 14.
     */
    public float o() {
        return stc14;
    }

    /**
     * @return STC 20.
     */
    public float p() {
        return stc20;
    }

    /**
     * @return MACD 8/17.
     */
    public float q() {
        return macd817;
    }

    /**
     * @return MACD 12/25.
     */
    public float r() {
        return macd1225;
    }

    /**
     * @return SMA 10.
     */
    public float s() {
        return sma10;
    }

    /**
     * @return SMA 20.
     */
    public float t() {
        return sma20;
    }

    /**
     * @return SMA 50.
     */
    public float u() {
        return sma50;
    }

    /**
     * @return SMA 100.
     */
    public float v() {
        return sma100;
    }

    /**
     * @return SMA 250.
     */
    public float w() {
        return sma250;
    }

    /**
     * @return RSI 10.
     */
    public float x() {
        return rsi10;
    }

    /**
     * @return RSI 14.
     */
    public float y() {
        return rsi14;
    }

    /**
     * @return RSI 20.
     */
    public float z() {
        return rsi20;
    }

}
