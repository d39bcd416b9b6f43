/*
 * Byte log for channel traffic; setAsInput and setAsOutput mark which direction the following
 * bytes belong to.
 */
package pl.com.galnolix.udrchannel;

interface IDebugOutput {
	public void setAsInput();
	public void setAsOutput();
	public void write(int dataByte);
	public void close();
}
