package pl.com.galnolix.barcodereader;

import pl.com.galnolix.serialport.ISerialPort;

/**
 * Settings of one serial barcode scanner.
 */
public interface IBarcodeReaderParams {

	public String getProtocol();
	public String getConnectString();

	/**
	 * Port szeregowy, do którego podłączony jest czytnik.
	 * @return obiekt portu szeregowego
	 */
	public ISerialPort getSerialPortObject();
	
	public boolean useRts();
	/**
	 * Empty arrays mean the sequence is not sent.
	 */
	public byte[] getPauseSequence();
	public byte[] getUnPauseSequence();
	public byte[] getBeepSequence();
	/**
	 * Read timeout while waiting for the first byte of a code.
	 */
	public int getTimeoutMs();

}
