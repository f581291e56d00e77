package com.lanrino.ioioscript;

/** A byte link to a remote party (TCP socket or Bluetooth serial port); timeouts are in seconds. */
public interface INetComms
{
	boolean Open(String address, int port);
	void Close();
	boolean IsConnected();
	boolean IsEnabled();
	boolean IsFound(String address);
	void RequestEnable();
	void Send(byte[] data, boolean flush);
	/**
	 * This overload returns a count. The other overload is given how many bytes to read.
	 */
	int Receive(byte[] buffer);
	void Receive(byte[] buffer, int bytesToRead);
	void SetTimeout(float seconds);
	float GetTimeout();
}
