/*
 * Client-side handle for one resource hosted on a remote server. It opens a plain or TLS socket,
 * runs a TRunRemoteClientConnection on a daemon thread, registers the resource by type and name,
 * and then exchanges UdrStruct packets tagged with packet types from TResourceTransmTypes. Replies
 * are matched to requests by the packet id that a send returns; interim Message packets go to an
 * optional message listener, whose answer is sent back under the same id. When the connection is
 * lost, TLocConnectionStateListener drops it and, if reconnecting is enabled, starts a
 * TCloseAndOpenConnection thread that calls connect again. That thread shares
 * locRemoteClientConnection, locCloseAndOpen and isClosed with the caller's threads.
 */
package pl.com.galnolix.remoteresources.client;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IMessageListener;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelException;

/**
 * Instances are built either by one of the argument constructors, all of which end in
 * doConstructor, or by the no-argument constructor followed by a later doConstructor call. Until
 * connect succeeds, locRemoteClientConnection stays null and the send and lock methods throw
 * EClientException instead of sending.
 */
class TRemoteResource implements IRemoteResource
{
	/**
	 * Starts true, but connect sets it to false before each attempt and back to true only after
	 * registration succeeds. After a failed first connect it therefore reads false, which
	 * isSendReceiveTimeout and setConnectionListener check.
	 */
	private boolean isConnected = true;
	/**
	 * The registered connection. It is null before the first successful connect, after
	 * connectionLost drops it, and while the reconnect thread is retrying. Both caller threads and
	 * the reconnect thread write it.
	 */
	private TRunRemoteClientConnection locRemoteClientConnection = null;
	/**
	 * Thread that runs the current connection; connect replaces it on each attempt.
	 */
	private Thread connThread = null;
	private String locHostAddress = "";
	private int locHostPort = 0;
	private String locClientStoreFile = "";
	private String locClientStorePass = "";
	private String locTrustedCertRepoFile = "";
	private String locTrustedCertRepoPass = "";
	/**
	 * The SSL context and its socket factory are set only by the two keystore constructors,
	 * together with supportSSL, so that createSocket picks the TLS path.
	 */
	private SSLContext locSslContext = null;
	private SSLSocketFactory locSslSocketFactory = null;
	private boolean supportSSL = false;
	/**
	 * Decides two cases: whether a failed first connect starts the retry thread instead of
	 * throwing, and whether connectionLost drops the connection and starts retrying.
	 */
	private boolean locReconnectAfterLost = true;
	/**
	 * Used in three places: as the connect timeout for plain sockets, as an argument to the
	 * connection object, and as a value sent in the register packet.
	 */
	private int locConnectionTimeout = 60000;
	private String locType = "";
	private String locName = "";
	private String locDesc = "";
	private IEventJournal locEventJournal = null;
	/**
	 * When true, connect uses the connection constructor with an extra true argument and
	 * createSocket skips its info log; a debug file still takes precedence in connect.
	 */
	boolean locSkipNoErrMsg = false;
	private boolean locIsCompressed = false;
	/**
	 * JSON mode overrides compression: doConstructor clears locIsCompressed whenever this is true.
	 */
	private boolean locIsJson = false;
	private IUdrIdentifierConverter locUdrIdentifierConverter = null;
	private IConnectionStateListener locListener = null;
	private IMessageListener locMsgListener = null;
	/**
	 * The retry task and its thread are kept so that connectionLost can see whether retrying is
	 * already running, and so that release() can ask the task to stop.
	 */
	private TCloseAndOpenConnection locCloseAndOpen = null;
	private Thread locCloseAndOpenThread = null;
	private String locDebugFile = null;
	/**
	 * Starts as a null-version object so callers get a version object before any registration;
	 * connect replaces it from each register reply.
	 */
	private IAppVersion serverAppVersion = TAppVersionFactory.createNullAppVersion();
	/**
	 * Sent to the server inside every register packet built by connect.
	 */
	private IAppVersion clientAppVersion = null;
	/**
	 * Volatile because close() sets it on the caller's thread while the reconnect thread reads it
	 * between attempts.
	 */
	private volatile boolean isClosed = false;

	/* ======= constructors ============== */

	/**
	 * Konstruktor dwuetapowy: pola ustawia i połączenie nawiązuje później doConstructor
	 */
	TRemoteResource() {
	}

	/**
	 * Konstruktor klasy
	 * @param hostAddress
	 * @param locHostPort
	 * @param type
	 * @param name
	 * @param locEventJournal
	 * @param locUdrIdentifierConverter
	 * @param clientAppVersion
	 * @param locConnectionTimeout
	 * @throws EClientException 
	 */
	TRemoteResource(
			final String hostAddress,
			final int locHostPort,
			final String type,
			final String name,
			final IEventJournal locEventJournal,
			final IUdrIdentifierConverter locUdrIdentifierConverter,
			final IAppVersion clientAppVersion,
			final int locConnectionTimeout,
			final boolean locReconnectAfterLost,
			final boolean locIsCompressed,
			final String locDesc,
			final boolean locIsJson
			) throws EClientException
			{
		// Delegating here lets the no-argument constructor plus a later doConstructor call follow
		// exactly the same setup path.
		doConstructor(
				hostAddress,
				locHostPort,
				type,
				name,
				locEventJournal,
				locUdrIdentifierConverter,
				clientAppVersion,
				locConnectionTimeout,
				locReconnectAfterLost,
				locIsCompressed,
				locDesc,
				locIsJson
				);
			}

	/**
	 * Inicjalizacja pól i nawiązanie połączenia z serwerem
	 * @param hostAddress
	 * @param locHostPort
	 * @throws EClientException 
	 */
	void doConstructor(
			final String hostAddress,
			final int locHostPort,
			final String type,
			final String name,
			final IEventJournal locEventJournal,
			final IUdrIdentifierConverter locUdrIdentifierConverter,
			final IAppVersion clientAppVersion,
			final int locConnectionTimeout,
			final boolean locReconnectAfterLost,
			final boolean locIsCompressed,
			final String locDesc,
			final boolean locIsJson
			) throws EClientException
			{

		// All fields must be set before connect is called below, because connect and createSocket
		// read them to open the socket and build the register packet.
		this.clientAppVersion = clientAppVersion;

		this.locHostAddress = new String(hostAddress);
		this.locConnectionTimeout = locConnectionTimeout;
		this.locIsCompressed = locIsCompressed;
		this.locIsJson = locIsJson;

		// For example, passing locIsCompressed=true with locIsJson=true leaves compression off.
		if (this.locIsJson) {
			this.locIsCompressed = false;
		}

		this.locHostPort = locHostPort;
		this.locType = new String(type);
		this.locName = new String(name);
		this.locDesc = locDesc;
		this.locEventJournal = locEventJournal;
		this.locUdrIdentifierConverter = locUdrIdentifierConverter;
		this.locReconnectAfterLost = locReconnectAfterLost;

		// nawiązanie połączenia i rejestracja zasobu
		try {
			// First attempt; the flag passed here is false, while the retry thread started by
			// connectionLost passes true.
			this.connect(false);
		} catch (final EClientException e) {
			// With reconnecting enabled, the constructor returns normally with no connection and a
			// daemon thread keeps retrying; until it succeeds, the request methods throw
			// EClientException. With reconnecting disabled, the registration error leaves the
			// constructor.
			if ( this.locReconnectAfterLost) {
				// jeśli parametr konstruktora mówi że mamy dążyć do tego
				// żeby połączyć się - to uruchamiamy reconnecta
				// w przeciwnym przypadku przekazujemy błąd do wywołującego.
				this.locCloseAndOpen = new TCloseAndOpenConnection(false);
				this.locCloseAndOpenThread = new Thread(this.locCloseAndOpen, "RemoteResourceReconnect");
				// Daemon, so a retry loop still waiting does not keep the JVM alive.
				this.locCloseAndOpenThread.setDaemon(true);
				this.locCloseAndOpenThread.start();
			} else {
				throw e;
			}
		}
		// Only a connection that succeeded now gets the wrapper listener with no user listener, so
		// a loss triggers the reconnect handling even before setConnectionListener is called. A
		// connection opened later by the retry thread gets its wrapper there.
		if (this.locRemoteClientConnection != null) {
			this.locRemoteClientConnection.setConnectionListener(new TLocConnectionStateListener(null));
		}
			}

	/**
	 * Konstruktor klasy
	 * @param hostAddress
	 * @param locHostPort
	 * @param type
	 * @param name
	 * @param locEventJournal
	 * @param locUdrIdentifierConverter
	 * @param clientAppVersion
	 * @param locConnectionTimeout
	 * @param locDebugFile = nazwa pliku do własnego logowania transmisji
	 * @throws EClientException 
	 */
	TRemoteResource(
			final String hostAddress,
			final int locHostPort,
			final String type,
			final String name,
			final IEventJournal locEventJournal,
			final IUdrIdentifierConverter locUdrIdentifierConverter,
			final IAppVersion clientAppVersion,
			final int locConnectionTimeout,
			final String locDebugFile,
			final boolean reconnectAfterLost,
			final boolean locIsJson
			) throws EClientException
			{
		// Must be stored before doConstructor, because connect reads it to choose the connection
		// constructor that logs the transmission to that file.
		this.locDebugFile = locDebugFile;

		doConstructor(
				hostAddress,
				locHostPort,
				type,
				name,
				locEventJournal,
				locUdrIdentifierConverter,
				clientAppVersion,
				locConnectionTimeout,
				reconnectAfterLost,
				false,
				"",
				locIsJson
				);

			}

	/**
	 * Konstruktor klasy
	 * @param hostAddress
	 * @param locHostPort
	 * @param locClientStoreFile
	 * @param locClientStorePass
	 * @param locTrustedCertRepoFile
	 * @param locTrustedCertRepoPass
	 * @param type
	 * @param name
	 * @param locEventJournal
	 * @param locUdrIdentifierConverter
	 * @param clientAppVersion
	 * @param locConnectionTimeout
	 * @param locDebugFile = nazwa pliku do własnego logowania transmisji
	 * @throws Exception 
	 */
	TRemoteResource(
			final String hostAddress,
			final int locHostPort,
			final String locClientStoreFile,
			final String locClientStorePass,
			final String locTrustedCertRepoFile,
			final String locTrustedCertRepoPass,
			final String type,
			final String name,
			final IEventJournal locEventJournal,
			final IUdrIdentifierConverter locUdrIdentifierConverter,
			final IAppVersion clientAppVersion,
			final int locConnectionTimeout,
			final String locDebugFile,
			final boolean reconnectAfterLost,
			final boolean locIsJson
			) throws Exception
			{
		// Stored before doConstructor because connect reads the debug file on the first attempt.
		this.locDebugFile = locDebugFile;

		this.locClientStoreFile = locClientStoreFile;
		this.locClientStorePass = locClientStorePass;

		this.locTrustedCertRepoFile = locTrustedCertRepoFile;
		this.locTrustedCertRepoPass = locTrustedCertRepoPass;

		// Key managers come from a PKCS12 client store; the same password opens the store and
		// unlocks its private keys.
		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		final KeyStore clientStore = KeyStore.getInstance("PKCS12");
		clientStore.load(new FileInputStream(this.locClientStoreFile), this.locClientStorePass.toCharArray());
		keyManagerFactory.init(clientStore, this.locClientStorePass.toCharArray());

		// Trust managers come from a JKS store whose certificates decide which server certificates
		// the TLS handshake accepts.
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
		final KeyStore trustedCertRepo = KeyStore.getInstance("JKS");
		trustedCertRepo.load(new FileInputStream(this.locTrustedCertRepoFile), this.locTrustedCertRepoPass.toCharArray());
		trustManagerFactory.init(trustedCertRepo);

		this.locSslContext = SSLContext.getInstance("TLS");
		// A null SecureRandom makes the JSSE provider use its default randomness source.
		this.locSslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

		this.locSslSocketFactory = locSslContext.getSocketFactory();

		// Must be true before doConstructor so that the very first createSocket call already uses
		// the TLS factory.
		this.supportSSL = true;

		// This constructor always passes compression false and an empty description to
		// doConstructor.
		this.doConstructor(
				hostAddress,
				locHostPort,
				type,
				name,
				locEventJournal,
				locUdrIdentifierConverter,
				clientAppVersion,
				locConnectionTimeout,
				reconnectAfterLost,
				false,
				"",
				locIsJson
				);

			}
	/**
	 * Konstruktor klasy
	 * @param hostAddress
	 * @param locHostPort
	 * @param clientStoreBytes
	 * @param locClientStorePass
	 * @param certRepoBytes
	 * @param locTrustedCertRepoPass
	 * @param type
	 * @param name
	 * @param locEventJournal
	 * @param locUdrIdentifierConverter
	 * @param clientAppVersion
	 * @param locConnectionTimeout
	 * @param locDebugFile = nazwa pliku do własnego logowania transmisji
	 * @throws Exception 
	 */
	TRemoteResource(
			final String hostAddress,
			final int locHostPort,
			final byte[] clientStoreBytes,
			final String locClientStorePass,
			final byte[] certRepoBytes,
			final String locTrustedCertRepoPass,
			final String type,
			final String name,
			final IEventJournal locEventJournal,
			final IUdrIdentifierConverter locUdrIdentifierConverter,
			final IAppVersion clientAppVersion,
			final int locConnectionTimeout,
			final String locDebugFile,
			final boolean reconnectAfterLost,
			final boolean locIsJson
			) throws Exception
			{
		// Same setup as the file-based TLS constructor, but both stores are read from in-memory
		// byte arrays; the two file-name fields keep their empty defaults.
		this.locDebugFile = locDebugFile;

		this.locClientStorePass = locClientStorePass;
		this.locTrustedCertRepoPass = locTrustedCertRepoPass;

		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		final KeyStore clientStore = KeyStore.getInstance("PKCS12");
		clientStore.load(new ByteArrayInputStream(clientStoreBytes), this.locClientStorePass.toCharArray());
		keyManagerFactory.init(clientStore, this.locClientStorePass.toCharArray());

		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
		final KeyStore trustedCertRepo = KeyStore.getInstance("JKS");
		trustedCertRepo.load(new ByteArrayInputStream(certRepoBytes), this.locTrustedCertRepoPass.toCharArray());
		trustManagerFactory.init(trustedCertRepo);

		this.locSslContext = SSLContext.getInstance("TLS");
		this.locSslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

		this.locSslSocketFactory = locSslContext.getSocketFactory();

		this.supportSSL = true;

		this.doConstructor(
				hostAddress,
				locHostPort,
				type,
				name,
				locEventJournal,
				locUdrIdentifierConverter,
				clientAppVersion,
				locConnectionTimeout,
				reconnectAfterLost,
				false,
				"",
				locIsJson
				);

			}

	// --------- IRemoteResource --------------------------------

	@Override
	public IReceiveData sendStructAndReceiveData(final UdrStruct struct) throws EClientException {
		// Sends the struct as UdrData and then reads packets for the returned id until one that is
		// not a Message arrives. That final packet's type decides the result.
		try {
			if (this.locRemoteClientConnection == null) throw new EClientException("Brak połączenia z serwerem");
			final String packetId = this.sendStruct(struct);
			IUdrPacket packet;
			// Each Message packet is passed to the message listener together with a callback that
			// sends the answer back as a Message packet under the same packet id. With no
			// listener, the message is dropped and the loop waits for the next packet.
			while (true) {
				packet = this.locRemoteClientConnection.receiveStruct(packetId);
				if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.Message) {
					if (this.locMsgListener != null) {
						this.locMsgListener.notifyMessage(
								TResourceTransmTypes.packetMessageGetMessage(packet.getData()),
								new IMessageListener.IMessageListenerAnswer() {
									@Override
									public void notifyMessageAnswer(final String answer) {
										TRemoteResource.this.locRemoteClientConnection.sendStructWithPacketId(
												TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.Message),
												TResourceTransmTypes.createPacketMessage(answer,false),
												packetId);
									}
								});
					}
				} else break;
			}

			// For IteratorResponse, the first packet's data, the packet id and the connection's
			// next-packet source all go to createTransmUdrClosableIterator, and the caller gets
			// that iterator wrapped as UdrIterator data.
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.IteratorResponse) {
				return new LocReceiveData(
						TResourceTransmTypes.createTransmUdrClosableIterator(
								packet.getData(),
								packetId,
								this.locRemoteClientConnection.getNextPacket()
								)
						);
			} else if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.Response) {
				// A plain Response yields its data as a single UdrStruct result.
				return new LocReceiveData(
						packet.getData()
						);
			} else if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.Result) {
				// A Result packet always ends in an exception: a failure flag carries the server's
				// message, and a success flag means the server sent no data to return.
				final Boolean isSuccess = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
				final String resultMessage = TResourceTransmTypes.packetResultGetMessage(packet.getData());
				if (!isSuccess) throw new EClientException("Błąd podczas wykonywania zadania przez zasób serwera, odpowiedź serwera: " + resultMessage);
				else throw new EClientException("Brak zwrotnych danych z zasobu serwera");
			} else
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() + " [zamiast: " + TResourceTransmTypes.PacketType.Result + " lub " + TResourceTransmTypes.PacketType.Response + "]");

		} catch (final UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (final UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (final Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	@Override
	public UdrStruct sendIteratorAndReceiveUdrStruct(final UdrClosableIterator iterator) throws EClientException {
		try {
			if (this.locRemoteClientConnection == null) throw new EClientException("Brak połączenia z serwerem");
			final String packetTypeName = TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.IteratorData);
			return this.receiveStruct(
					this.locRemoteClientConnection.sendIterator(
							packetTypeName,
							iterator
							)
					);
		} catch (final UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (final UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (final Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	@Override
	public UdrStruct sendStructAndReceiveStruct(final UdrStruct struct) throws EClientException {
		try {
			if (this.locRemoteClientConnection == null) throw new EClientException("Brak połączenia z serwerem");
			return this.receiveStruct(
					this.sendStruct(struct)
					);
		} catch (final UdrChannelException e) {
			throw new EClientException(e.getMessage(),e);
		} catch (final UdrException e) {
			throw new EClientException(e.getMessage(),e);
		} catch (final Exception e) {
			throw new EClientException(e.getMessage(),e);
		}
	}

	/**
	 * Shared reply loop for the struct-returning methods. Message handling is the same as in
	 * sendStructAndReceiveData, but only Response yields a value; Result and any other type raise
	 * EClientException.
	 */
	private UdrStruct receiveStruct(final String packetId) throws UdrChannelException, Exception, UdrException, EClientException {
		if (this.locRemoteClientConnection == null)
			throw new EClientException("Brak połączenia z serwerem");

		IUdrPacket packet;
		while (true) {
			packet = this.locRemoteClientConnection.receiveStruct(packetId);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.Message) {
				if (this.locMsgListener != null) {
					this.locMsgListener.notifyMessage(
							TResourceTransmTypes.packetMessageGetMessage(packet.getData()),
							new IMessageListener.IMessageListenerAnswer() {
								@Override
								public void notifyMessageAnswer(final String answer) {
									TRemoteResource.this.locRemoteClientConnection.sendStructWithPacketId(
											TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.Message),
											TResourceTransmTypes.createPacketMessage(answer,false),
											packetId);
								}
							});
				}
			} else break;
		}

		if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.Response) {
			return packet.getData();
		} else if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.Result) {
			final Boolean isSuccess = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
			final String resultMessage = TResourceTransmTypes.packetResultGetMessage(packet.getData());
			if (!isSuccess) throw new EClientException("Błąd podczas wykonywania zadania przez zasób serwera, odpowiedź serwera: " + resultMessage);
			else throw new EClientException("Brak zwrotnych danych z zasobu serwera");
		} else
			throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() + " [zamiast: " + TResourceTransmTypes.PacketType.Result + " lub " + TResourceTransmTypes.PacketType.Response + "]");
	}

	/**
	 * Returns the packet id assigned by the connection; the receive loops match replies on this
	 * id.
	 */
	private String sendStruct(final UdrStruct struct) throws EClientException {
		if (this.locRemoteClientConnection == null)
			throw new EClientException("Brak połączenia z serwerem");
		final String packetTypeName = TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.UdrData);
		return this.locRemoteClientConnection.sendStruct(packetTypeName, struct);
	}

	/**
	 * Metoda rezerwuje zasób dla zdalnego sejsna.
	 */
	@Override
	public void lock() throws EClientException {
		// Lock is a direct request-reply exchange with no Message loop. The reply must also be of
		// type LockResource, and its success flag must be true, or EClientException is thrown.
		try {

			if (this.locRemoteClientConnection == null) throw new EClientException("Brak połączenia z serwerem");

			final UdrStruct struct = TResourceTransmTypes.createPacketLockResource();
			final String packetTypeName = TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.LockResource);
			final IUdrPacket packet = this.locRemoteClientConnection.sendStructAndReceiveStruct(packetTypeName, struct);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.LockResource) {
				final Boolean isSuccess = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
				final String resultMessage = TResourceTransmTypes.packetResultGetMessage(packet.getData());
				if (!isSuccess) throw new EClientException("Błąd rezerwacji zasobu, odpowiedź serwera: " + resultMessage);
			} else
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() + " [zamiast: " + TResourceTransmTypes.PacketType.LockResource + " ]");

		} catch (final UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (final UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (final Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	/**
	 * Metoda eliminuje rezerwację zasobu dla zdalnego sejsna.
	 */
	@Override
	public void release() throws EClientException {
		// Any pending retry task is told to stop first, so background retrying ends once the
		// resource is released; the ReleaseResource exchange then follows the same checks as lock.
		try {
			// jesli jest tu instancja ponawiania połączenia - to ją zatrzymaj
			if (this.locCloseAndOpen != null) this.locCloseAndOpen.requestBreak();

			final UdrStruct struct = TResourceTransmTypes.createPacketReleaseResource();
			final String packetTypeName = TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.ReleaseResource);
			final IUdrPacket packet = this.locRemoteClientConnection.sendStructAndReceiveStruct(packetTypeName, struct);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.ReleaseResource) {
				final Boolean isSuccess = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
				final String resultMessage = TResourceTransmTypes.packetResultGetMessage(packet.getData());
				if (!isSuccess) throw new EClientException("Błąd odblokowania zasobu, odpowiedź serwera: " + resultMessage);
			} else
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() + " [zamiast: " + TResourceTransmTypes.PacketType.ReleaseResource + "]");
		} catch (final UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (final UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (final Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	@Override
	public void close() {
		// Set first so the reconnect thread stops at its next check and discards any connection it
		// opens meanwhile.
		this.isClosed = true;
		try {
			final UdrStruct struct = TResourceTransmTypes.createPacketCloseConnection();
			final String packetTypeName = TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.CloseConnection);
			// A one-way close notice; the 500 ms pause gives it time to be sent before
			// closeConnection. Send errors and interrupts are ignored because the connection is
			// closed anyway.
			if (this.locRemoteClientConnection != null) this.locRemoteClientConnection.sendStructOnly(packetTypeName, struct);
			Thread.sleep(500);
		} catch (final UdrChannelException e) {/* błąd wysyłki ignorujemy - połączenie i tak jest zamykane */
		} catch (final InterruptedException e) {/* błąd wysyłki ignorujemy - połączenie i tak jest zamykane */
		}
		if (this.locRemoteClientConnection != null) this.locRemoteClientConnection.closeConnection();
	}

	@Override
	public boolean isSendReceiveTimeout() {
		// Reports false while disconnected or without a connection; otherwise the connection's own
		// timeout state decides.
		if (this.isConnected == false)  return false;
		if (this.locRemoteClientConnection == null) return false;
		else return this.locRemoteClientConnection.isSendReceiveTimeout();
	}

	@Override
	public void setConnectionListener(final IConnectionStateListener locListener) {
		// The user listener is kept so that the retry thread can wrap it after reconnecting. On
		// the live connection, it is wrapped so the reconnect handling runs before the user is
		// notified.
		this.locListener = locListener;
		if (this.locRemoteClientConnection != null) this.locRemoteClientConnection.setConnectionListener(new TLocConnectionStateListener(locListener));
		// If the first connect failed, the new listener is told about the loss at once, because no
		// later event would report it.
		if (this.isConnected == false) locListener.connectionLost();
	}

	@Override
	public void clearConnectionListener() {
		// The connection keeps a wrapper with no user listener, so losses still trigger the
		// reconnect handling.
		this.locListener = null;
		if (this.locRemoteClientConnection != null) this.locRemoteClientConnection.setConnectionListener(new TLocConnectionStateListener(null));
	}

	// --------- other private methods ----------------------

	private void connect(final boolean reconnect) throws EClientException {
		// Builds a fresh socket, connection and thread on every call. The connection is published
		// only after the server accepts the registration, so a failed attempt leaves the previous
		// field value untouched.
		TRunRemoteClientConnection connection = null;
		Socket socket = null;
		try {
			// Cleared during the attempt so that any failure leaves isConnected false.
			this.isConnected = false;

			socket = this.createSocket();
			// A debug file takes precedence; without one, locSkipNoErrMsg chooses between the two
			// plain constructors.
			if (this.locDebugFile == null) {
				if (this.locSkipNoErrMsg)
					connection = new TRunRemoteClientConnection(socket, this.locEventJournal, this.locUdrIdentifierConverter, false, this.locConnectionTimeout, this.locIsCompressed, this.locIsJson, true);
				else
					connection = new TRunRemoteClientConnection(socket, this.locEventJournal, this.locUdrIdentifierConverter, false, this.locConnectionTimeout, this.locIsCompressed, this.locIsJson);
			} else
				connection = new TRunRemoteClientConnection(socket, this.locEventJournal, this.locUdrIdentifierConverter, false, this.locConnectionTimeout, this.locDebugFile, this.locIsCompressed, this.locIsJson);

			// uruchomienie wątku
			this.connThread = new Thread(connection, this.locName + ", TRunRemoteClientConnection");
			// Daemon so an open connection does not keep the JVM alive on its own.
			this.connThread.setDaemon(true);
			this.connThread.start();

			// The registration exchange below goes through the connection running on that thread,
			// and is sent only after this fixed pause; an interrupt only shortens the pause.
			try { Thread.sleep(500); } catch (final InterruptedException e) {}

			// rejestracja zasobu
			final UdrStruct struct = TResourceTransmTypes.createPacketRegisterResource(
					this.locType,
					this.locName,
					this.locConnectionTimeout,
					this.clientAppVersion,
					this.locDesc
					);
			// The register packet carries type, name, timeout, client version and description, and
			// the reply must also be of type RegisterResource.
			final IUdrPacket packet = connection.sendStructAndReceiveStruct(
					TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.RegisterResource),
					struct
					);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) == TResourceTransmTypes.PacketType.RegisterResource) {
				final Boolean isSuccess = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
				final String resultMessage = TResourceTransmTypes.packetResultGetMessage(packet.getData());

				// The server version is read before the success check, so even a refused
				// registration replaces serverAppVersion.
				this.serverAppVersion = this.getServerAppVersion(packet.getData());

				if (!isSuccess) throw new EClientException("Błąd rejestracji zasobu, odpowiedź serwera: " + resultMessage);
			} else
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() + " [zamiast: " + TResourceTransmTypes.PacketType.RegisterResource + "]");

		} catch (final IOException e) {
			if (connection != null) connection.closeConnection();
			throw new EClientException("Błąd tworzenia zasobu zdalnego",e);
		} catch (final UdrChannelException e) {
			if (connection != null) connection.closeConnection();
			throw new EClientException("Błąd tworzenia zasobu zdalnego",e);
		} catch (final UdrException e) {
			if (connection != null) connection.closeConnection();
			throw new EClientException("Błąd tworzenia zasobu zdalnego",e);
		} catch (final Exception e) {
			if (connection != null) connection.closeConnection();
			throw new EClientException("Błąd tworzenia zasobu zdalnego",e);
		}

		// locRemoteClientConnection is assigned only here, after a successful registration.
		this.locRemoteClientConnection = connection;
		this.isConnected = true;
	}

	/**
	 * Plain sockets connect with locConnectionTimeout as the limit; in TLS mode the factory's
	 * host-and-port overload creates and connects the socket in one call.
	 */
	private Socket createSocket() throws Exception {
		Socket socket;
		if (this.locEventJournal != null && !locSkipNoErrMsg) this.locEventJournal.logEvent(Level.INFO, "Probuję nawiązać połączenie z serwerem o adresie " + this.locHostAddress + ":" + this.locHostPort);
		if (this.supportSSL == true) {
			socket = this.locSslSocketFactory.createSocket(this.locHostAddress, this.locHostPort);
		} else {
			socket = new Socket();
			socket.connect(new InetSocketAddress(this.locHostAddress, this.locHostPort),this.locConnectionTimeout);
		}
		return socket;
	}

	/**
	 * Metoda zwraca wersję aplikacji serwera z pakietu struktury danych.
	 * @param struct
	 * @return 
	 * @throws UdrException
	 */
	private IAppVersion getServerAppVersion(final UdrStruct struct) throws UdrException {
		// The field must exist and hold a nested UdrStruct; any other content, or a missing field,
		// gives the null-version object.
		final String fieldName = "ServerAppVersion";
		if (struct.hasField(fieldName) && struct.getFieldObjectValue(fieldName) instanceof UdrStruct)
			return TAppVersionFactory.createAppVersion(
					struct.getFieldStructValue(fieldName)
					);
		return TAppVersionFactory.createNullAppVersion();
	}

	@Override
	public void clearMessageListener() {
		// Without a listener, the reply loops drop interim Message packets and no answer is sent.
		this.locMsgListener = null;
	}

	@Override
	public void setMessageListener(final IMessageListener locMsgListener) {
		// The reply loops read this field for every Message packet, so a change takes effect on
		// the next such packet.
		this.locMsgListener = locMsgListener;
	}

	@Override
	public IAppVersion getServerAppVersion() {
		// Holds the version from the latest register reply, or the null version if no registration
		// has happened yet.
		return this.serverAppVersion;
	}

	// --------- inner classes ----------------------

	private class TCloseAndOpenConnection implements Runnable {
		/**
		 * Passed to connect on each attempt: false when started from doConstructor, true when
		 * started from connectionLost.
		 */
		private boolean locReconnect = true;
		/**
		 * Read and written only through the synchronized accessors, so release() on another thread
		 * sets it safely for the retry loop.
		 */
		private boolean breakRequested = false;
		public TCloseAndOpenConnection(final boolean locReconnect) {
			this.locReconnect = locReconnect;
		}
		synchronized boolean isBreakRequested() {
			return this.breakRequested;
		}
		synchronized void requestBreak() {
			this.breakRequested = true;
		}
		@Override
		public void run() {
			try {
				boolean isError = true;
				// Waits 5 s, closes and clears any current connection, and then tries every 30 s.
				// For example, after a loss at t=0, the first attempt comes at about t=35 s and
				// later ones about 30 s plus connect time apart. A break requested during a sleep
				// does not stop the attempt that follows it.
				Thread.sleep(5000);
				if (TRemoteResource.this.locRemoteClientConnection != null) TRemoteResource.this.locRemoteClientConnection.closeConnection();
				TRemoteResource.this.locRemoteClientConnection = null;
				while (isError == true && isBreakRequested() == false) {
					Thread.sleep(30000);
					// Checked right after each sleep so that close() stops retrying before a new
					// socket is opened.
					if (TRemoteResource.this.isClosed) break;
					try {
						TRemoteResource.this.connect(this.locReconnect);
						// If close() ran while connect was working, the new connection is closed
						// and cleared instead of being kept.
						if (TRemoteResource.this.isClosed && TRemoteResource.this.locRemoteClientConnection != null) {
							TRemoteResource.this.locRemoteClientConnection.closeConnection();
							TRemoteResource.this.locRemoteClientConnection = null;
							break;
						}
						// On success, the wrapper is installed with whatever user listener is
						// current at that moment, and the user is told the connection is restored.
						if (TRemoteResource.this.locRemoteClientConnection != null) {
							// jeśli udało się połączyć - to powiadom listenera o przywróceniu połączenia
							final IConnectionStateListener listener = new TLocConnectionStateListener(TRemoteResource.this.locListener);
							TRemoteResource.this.locRemoteClientConnection.setConnectionListener(listener);
							listener.connectionRestored();
						}

						// A failed attempt leaves isError true, is logged, and the loop sleeps
						// again.
						isError = false;
					} catch (final EClientException e) {
						if (TRemoteResource.this.locEventJournal != null) TRemoteResource.this.locEventJournal.logEvent(Level.INFO, "[TRemoteResource:reopenConnection] Błąd podczas próby ponownego połączenia z serwerem [" + TRemoteResource.this.locHostAddress + ":" + TRemoteResource.this.locHostPort + "]", e);
					}
				}
			} catch (final InterruptedException e) {/* przerwanie wątku kończy próby ponownego połączenia */}
		}

	}
	/**
	 * Wrapper installed on each connection: it performs the resource's own reconnect handling and
	 * then forwards the event to the user listener it was built with, if any.
	 */
	private class TLocConnectionStateListener implements IConnectionStateListener {
		private IConnectionStateListener locListener = null;
		public TLocConnectionStateListener(final IConnectionStateListener locListener) {
			this.locListener = locListener;
		}
		@Override
		public void connectionLost() {
			// jeżeli jest połączenie i mamy się ponownie łączyć - to zamykamy je
			// i uruchamiamy wątek ponawiania połączenia, o ile już nie działa
			if (TRemoteResource.this.locRemoteClientConnection != null) {
				// With reconnecting disabled, the lost connection stays in place and only the user
				// listener is notified.
				if (TRemoteResource.this.locReconnectAfterLost) {
					TRemoteResource.this.locRemoteClientConnection.closeConnection();
					TRemoteResource.this.locRemoteClientConnection = null;
					// A new retry thread starts only when none was ever created or the previous
					// one has finished, so repeated loss events do not start parallel retry loops.
					if (TRemoteResource.this.locCloseAndOpen == null || (TRemoteResource.this.locCloseAndOpenThread != null && (TRemoteResource.this.locCloseAndOpenThread.isAlive() == false))) {
						TRemoteResource.this.locCloseAndOpen = new TCloseAndOpenConnection(true);
						TRemoteResource.this.locCloseAndOpenThread = new Thread(TRemoteResource.this.locCloseAndOpen, "RemoteResourceReconnect");
						TRemoteResource.this.locCloseAndOpenThread.setDaemon(true);
						TRemoteResource.this.locCloseAndOpenThread.start();
						if (TRemoteResource.this.locEventJournal != null) TRemoteResource.this.locEventJournal.logEvent(Level.INFO, "[TRemoteResource:connectionLost] RemoteResourceReconnect start");
					}
				}
			}
			// The user listener is notified in every case, even when there was no connection or
			// reconnecting is off.
			if (this.locListener != null) this.locListener.connectionLost();
		}

		@Override
		public void connectionRestored() {
			// Restoration is only forwarded; the retry thread has already installed the new
			// connection before calling this.
			if (this.locListener != null) this.locListener.connectionRestored();
		}
	}

	/**
	 * Klasa zwracająca wyniki otrzymane ze zdalnego resource'a
	 */
	private class LocReceiveData implements IReceiveData {

		/**
		 * Set by the constructor that was used, and decides which getter returns the value; the
		 * other getter throws InvalidObjectException.
		 */
		private ReceiveDataType locType;
		private Object locObj;

		public LocReceiveData(final UdrStruct locObj) {
			this.locObj = locObj;
			this.locType = ReceiveDataType.UdrStruct;
		}

		public LocReceiveData(final UdrClosableIterator locObj) {
			this.locObj = locObj;
			this.locType = ReceiveDataType.UdrIterator;
		}

		@Override
		public ReceiveDataType getDataType()
		{
			return this.locType;
		}

		@Override
		public UdrClosableIterator getReceiveDataAsIterator() throws InvalidObjectException
		{
			// Valid only for objects built from an iterator, as sendStructAndReceiveData does for
			// IteratorResponse replies.
			if (this.locType == ReceiveDataType.UdrIterator)
				return (UdrClosableIterator)this.locObj;
			else
				throw new InvalidObjectException("Niepoprawny typ danych. Obiekt jest typu UdrStruct a nie UdrIterator");
		}

		@Override
		public UdrStruct getReceiveDataAsStruct() throws InvalidObjectException
		{
			// Valid only for objects built from a struct, as sendStructAndReceiveData does for
			// Response replies.
			if (this.locType == ReceiveDataType.UdrStruct)
				return (UdrStruct)this.locObj;
			else
				throw new InvalidObjectException("Niepoprawny typ danych. Obiekt jest typu UdrIterator a nie UdrStruct");
		}

	}

}
