/*
 * Public string constants for market index codes: six-digit numeric codes for mainland indices and
 * letter codes for Hong Kong indices.
 */
package com.evvevik.imagechart.param;

public class Indices {
    // CHINA INDICES
    public static final String SSE_COMPOSITE = "000001";
    public static final String SSE_A = "000002";
    public static final String SSE_B = "000003";
    public static final String SSE_380 = "000009";
    public static final String SSE_180 = "000010";
    public static final String CSI_300 = "000300";

    // HK INDICES
    public static final String HSC = "HSC";
    public static final String HSP = "HSP";
    public static final String HSF = "HSF";
    public static final String HSCEI = "HSCEI";
    public static final String HSU = "HSU";
    public static final String HSI = "HSI";
    public static final String HSIF = "HSIF";
    public static final String HSCCI = "HSCCI";
}
