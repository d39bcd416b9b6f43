/*
 * Exposes an IFleetServerListener over TXMLCommServer: the constructor builds the server and
 * attaches the listener through TFleetListenerAdapter, start begins serving, and dispose releases
 * it. EXMLCommException is rethrown as EFleetInterfaceException, while IOException from
 * construction passes through unchanged.
 */
package pl.com.galnolix.fleetinterface;

import java.io.IOException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.server.TXMLCommServer;

public class TFleetServiceServer
{
	/**
	 * This is set once in the constructor and is the single server that start and dispose act on.
	 */
	private final TXMLCommServer				xmlServer;

	public TFleetServiceServer(final int port, final int timeoutSeconds,
			final boolean requireClientAuthorization, final boolean allowRemoteConnection,
			final boolean useTLS, final String serverCertificateFingerprint,
			final String identityKeyStoreFile, final IFleetServerListener serverListener,
			final IEventJournal eventJournal)
			throws IOException, EFleetInterfaceException {
		try {
			xmlServer = new TXMLCommServer(port, timeoutSeconds, requireClientAuthorization,
					allowRemoteConnection, useTLS, serverCertificateFingerprint, identityKeyStoreFile, eventJournal);
			final TFleetListenerAdapter adaptedListener = new TFleetListenerAdapter(serverListener);
			// The listener is attached before start is called, so it is in place before any
			// request can arrive.
			xmlServer.setListener(adaptedListener);
		} catch(EXMLCommException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	public void start() throws EFleetInterfaceException {
		try {
			xmlServer.start();
		} catch(EXMLCommException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	public void dispose() {
		xmlServer.dispose();
	}

}
