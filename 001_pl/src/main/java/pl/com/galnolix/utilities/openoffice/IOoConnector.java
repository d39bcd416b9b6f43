/*
 * Contract for connecting to an office process and handing out its component loader.
 */
package pl.com.galnolix.utilities.openoffice;

import com.sun.star.frame.XComponentLoader;

public interface IOoConnector {

	void connect(final String applicationBin, final String host, final int port,
			final boolean killOnDisconnect) throws Exception;

	void disconnect();

	XComponentLoader getComponentLoader();

}
