package pl.com.galnolix.connectport;

/**
 * A byte-oriented connection shared by serial, socket and stub ports.
 */
public interface IConnectPort {

	/**
	 * The argument format depends on the implementation; the socket port expects
	 * "Host:name|Port:number".
	 */
	public void open(String args) throws EConnectPortException;

	public void close();

	public void put(byte what, boolean purgeFirst) throws EConnectPortException;

	public byte get() throws EConnectPortException;

	public int bytesReceived() throws EConnectPortException;

	public void write(byte[] str, boolean purgeFirst) throws EConnectPortException;

	public byte[] readBytes(int lenght) throws EConnectPortException;

	public boolean isActive();

	/**
	 * Ustawia czas na timeout z podanej wartości.
	 * 
	 * @param timeoutMiliseconds
	 */
	public void setTimeout(int timeoutMiliseconds);

	/**
	 * Pobiera czas timeout'u z obiektu.
	 */
	public int getTimeout();
}
