package com.evvevik.framework.exception;

/**
 * Thrown when a streaming channel is used while it is closed; one instance is cached per channel
 * in ConnectionRegistry.
 */
public class ApplicationException extends Exception {
	public ApplicationException(byte channelId) {
		super("Channel " + channelId + " is not connected.");
	}
}
