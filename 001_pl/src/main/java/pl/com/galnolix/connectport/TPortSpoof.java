/*
 * Implements IConnectPort with no device behind it. Opening, writing, putting and closing do
 * nothing. It reports itself inactive, with zero timeout and zero bytes received.
 */
package pl.com.galnolix.connectport;

class TPortSpoof implements IConnectPort {

	@Override
	public int bytesReceived() throws EConnectPortException {
		return 0;
	}

	@Override
	public void close() {
	}

	@Override
	public byte get() throws EConnectPortException {
		return 0;
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void open(String args) throws EConnectPortException {
	}

	@Override
	public void put(byte what, boolean purgeFirst) throws EConnectPortException {

	}

	/**
	 * Always returns eight zero bytes, whatever length is requested.
	 */
	@Override
	public byte[] readBytes(int lenght) throws EConnectPortException {
		return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	@Override
	public void setTimeout(int timeoutMiliseconds) {

	}

	@Override
	public void write(byte[] str, boolean purgeFirst)
			throws EConnectPortException {

	}
}
