/*
 * Exception carrying an integer error code with its message, read through getCode.
 */
package com.b.a.cipher;

public class CodedException extends Exception {
    int code = 0;

    public CodedException(int errorCode, String message) {
        super(message);
        code = errorCode;
    }

    public int getCode() {
        return code;
    }
}
