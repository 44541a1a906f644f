/*
 * Eagerly created, process-wide holder of a status byte and a connected flag, starting at 0 and
 * false. MainMenuHandler sets the status back to 0 whenever it resets the refresh flags.
 */
package com.evvevik.bcm.stocktrading.common.settings;

public class ConnectionStatus
{
	private static ConnectionStatus instance = new ConnectionStatus();
	
	private byte status = 0;
	private boolean connected = false;
	
	private ConnectionStatus()
	{
	}

	public static ConnectionStatus getInstance()
	{
		return instance;
	}
	
	public void setStatus(byte status)
	{
		this.status = status;
	}
	
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}
	
	public byte getStatus()
	{
		return status;
	}
	
	public boolean isConnected()
	{
		return connected;
	}
}
