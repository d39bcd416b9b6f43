/*
 * Gives a client a handle to one resource hosted on a remote server. It opens a plain or TLS
 * socket, runs a connection object on a daemon thread and registers the resource by type and name.
 * It then sends UDR structs or iterators as request packets and matches replies by packet id.
 * Interim Message replies go to an optional message listener. Response, IteratorResponse and
 * Result replies become returned data or an EClientException. When a connection is lost, an inner
 * state listener can start a background task that retries every 30 seconds. The connection field
 * is shared by caller, listener and reconnect threads and is null whenever no registered
 * connection exists, so every request checks it first.
 */
package pl.com.galnolix.remoteresources.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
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
 * Created through one of three constructors: plain network, plain with a debug file, or TLS. Each
 * ends in doConstructor, which makes the first connection attempt.
 */
class TRemoteResource implements IRemoteResource {

	/**
	 * Starts true, but connect sets it false before trying and true only after a successful
	 * registration. setConnectionListener uses it to report a loss at once to a listener added
	 * while disconnected.
	 */
	private boolean	isConnected = true;
	/**
	 * Holds a connection only after the server has accepted registration. It is null before that,
	 * after a loss and while the reconnect task runs.
	 */
	private TRunRemoteClientConnection	locRemoteClientConnection = null;
	/**
	 * Replaced by each connect call with the thread that runs the new connection.
	 */
	private Thread connThread = null;
	// Adres serwera oraz parametry polaczenia SSL
	private String 	locHostAddress = "",
					locClientStoreFile = "",
					locClientStorePass = "",
					locTrustedCertRepoFile = "",
					locTrustedCertRepoPass = "";
	private int locHostPort = 0;
	/**
	 * The TLS context and its socket factory are built only by the TLS constructor; createSocket
	 * uses the factory only when supportSSL is true.
	 */
	private SSLContext		locSslContext = null;
	private SSLSocketFactory locSslSocketFactory = null;
	private boolean			supportSSL = false;
	/**
	 * When true, a failed first connect or a later loss starts a background reconnect task instead
	 * of leaving the resource dead.
	 */
	private boolean			locReconnectAfterLost  = true;
	/**
	 * Default of 60 * 1000, always overwritten by doConstructor; it is passed both to the
	 * connection object and to the registration packet.
	 */
	private int				locConnectionTimeout = 60 * 1000;
	private String	locType = "",
	    		    locName = "";
	private IEventJournal 	locEventJournal = null;
	/**
	 * Only the plain network constructor can set this; the debug and TLS constructors always pass
	 * false.
	 */
	private boolean			locIsCompressed = false;
	private IUdrIdentifierConverter locUdrIdentifierConverter = null;
	private IConnectionStateListener locListener = null;
	private IMessageListener locMsgListener = null;
	/**
	 * The current reconnect task, kept so release and a new loss can ask it to stop before another
	 * one starts.
	 */
	private TCloseAndOpenConnection locCloseAndOpen = null;
	/**
	 * A non-null value makes connect use the connection constructor that takes this file instead
	 * of the compression flag.
	 */
	private String locDebugFile = null;
	/**
	 * A null-object version until a registration reply carries a ServerAppVersion struct.
	 */
	private IAppVersion serverAppVersion = TAppVersionFactory.createNullAppVersion();
	private IAppVersion clientAppVersion = null;
	/**
	 * Volatile because the reconnect thread reads it to stop retrying after close.
	 */
	private volatile boolean isClosed = false;

	/**
	 * Stores the settings and then tries the first connection. If that fails and reconnecting is
	 * off, the error reaches the caller. Otherwise the constructor returns normally with a null
	 * connection, and requests fail with "Brak połączenia z serwerem" until the background task
	 * succeeds.
	 */
	private void doConstructor(
			String hostAddress, int hostPort, String type, String name,
            IEventJournal eventJournal, IUdrIdentifierConverter locUdrIdentifierConverter,
            IAppVersion clientAppVersion,
            int connectionTimeout, boolean reconnectAfterLost, boolean isCompressed
            ) throws EClientException {
		this.clientAppVersion = clientAppVersion;
		locHostAddress = new String(hostAddress);
		locConnectionTimeout = connectionTimeout;
		locIsCompressed = isCompressed;
		locHostPort = hostPort;
		locType = new String(type);
		locName = new String(name);
		locEventJournal = eventJournal;
		this.locUdrIdentifierConverter = locUdrIdentifierConverter;
		this.locReconnectAfterLost = reconnectAfterLost;
		try {
			connect(false);
		} catch (EClientException e) {
			if (!locReconnectAfterLost) {
				throw e;
			} else { // spróbuj jeszcze połączyć z serwerem
				// reconnect=false here; the task waits 5 s, then tries every 30 s until
				// registration succeeds, close is called or a break is requested.
				locCloseAndOpen = new TCloseAndOpenConnection(false);
				final Thread t = new Thread(locCloseAndOpen, "TRemoteResource:<init>");
				t.setDaemon(true);
				t.start();
			}
		}
		// ustaw listener stanów połączenia
		if (locRemoteClientConnection != null) {
			// A wrapper with a null inner listener still runs the reconnect logic on loss, even
			// before the caller registers a listener.
			locRemoteClientConnection.setConnectionListener(new TLocConnectionStateListener(null));
		}
	}
	
	/**
	 * konstruktor do polaczenia sieciowego
	 */
	TRemoteResource(
			String hostAddress, int hostPort, String type, String name,
            IEventJournal eventJournal, IUdrIdentifierConverter locUdrIdentifierConverter,
            IAppVersion clientAppVersion,
            int connectionTimeout, boolean reconnectAfterLost, boolean isCompressed
            ) throws EClientException {
		doConstructor(hostAddress, hostPort, type, name,
				eventJournal, locUdrIdentifierConverter, clientAppVersion, connectionTimeout, reconnectAfterLost, isCompressed);
	}

	/**
	 * konstruktor do debuga z plikiem debugFile, dane nie sa kompresowane
	 */
	TRemoteResource(
			String hostAddress, int hostPort, String type, String name,
            IEventJournal eventJournal, IUdrIdentifierConverter locUdrIdentifierConverter,
            IAppVersion clientAppVersion,
            int connectionTimeout, String debugFile, boolean reconnectAfterLost
            ) throws EClientException {
		// Set before doConstructor because the first connect reads it to choose the connection
		// variant.
		locDebugFile = debugFile;
		doConstructor(hostAddress, hostPort, type, name,
				eventJournal, locUdrIdentifierConverter, clientAppVersion, connectionTimeout, reconnectAfterLost, false);
	}

	/**
	 * konstruktor do polaczenia SSL, dane nie sa kompresowane przy wysylaniu do serwera 
	 */
	TRemoteResource(
			String hostAddress, int hostPort,
			String clientStoreFile, String clientStorePass,
			String trustedCertRepoFile, String trustedCertRepoPass,
			String type, String name,
			IEventJournal eventJournal, IUdrIdentifierConverter locUdrIdentifierConverter,
            IAppVersion clientAppVersion, int connectionTimeout,
            String debugFile, boolean reconnectAfterLost
            ) throws Exception {
		locDebugFile = debugFile;
		// Inicja parametrów połączenia SSL
		locClientStoreFile = clientStoreFile;
		locClientStorePass = clientStorePass;
		locTrustedCertRepoFile  = trustedCertRepoFile;
		locTrustedCertRepoPass  = trustedCertRepoPass;
		// Create a KeyManagerFactory using my KeyStore
		final  KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");

		keyStore.load(new FileInputStream(locClientStoreFile), locClientStorePass.toCharArray());
		kmf.init(keyStore, locClientStorePass.toCharArray());
		// Create a TrustManagerFactory using my TrustStore 
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		final KeyStore	 trustStore = KeyStore.getInstance("JKS");
		
		trustStore.load(new FileInputStream(locTrustedCertRepoFile), locTrustedCertRepoPass.toCharArray());
		tmf.init(trustStore);

		// Create the SSLContext
		locSslContext = SSLContext.getInstance("TLS");
		// Passing null as the SecureRandom makes the context use the platform default source.
		locSslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Create a SocketFactory
		locSslSocketFactory = locSslContext.getSocketFactory();
		// Must be set before doConstructor, since the first connect reads it in createSocket.
		supportSSL = true;
		doConstructor(hostAddress, hostPort, type, name,
				eventJournal, locUdrIdentifierConverter, clientAppVersion, connectionTimeout, reconnectAfterLost, false);
	}
	
	/**
	 * Sends the struct as a UdrData packet and reads replies for the same packet id. The first
	 * reply that is not a Message decides the result: IteratorResponse gives an iterator, Response
	 * gives a struct, and any other reply throws. Every failure is rethrown as EClientException
	 * carrying only the original message.
	 */
	@Override
	public IReceiveData sendStructAndReceiveData(UdrStruct struct) throws EClientException {

		try {
			if (locRemoteClientConnection == null) {
                throw new EClientException("Brak połączenia z serwerem");
            }
			final String packetId = sendStruct(struct);
			// porzadkowy ciag dzialan - czekaj na pakiet o obslugiwanym id
			IUdrPacket packetResult;

			// Message packets are interim notices; the loop keeps reading until a reply of another
			// type arrives for this packet id.
			while (true) {
				packetResult = locRemoteClientConnection.receiveStruct(packetId);
				if (TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.Message) {
					// to jest pakiet z informacją. Zabierz głos i czekaj na dalsze informacje
					if (locMsgListener != null) {
						locMsgListener.notifyMessage(
								TResourceTransmTypes.packetMessageGetMessage(
										packetResult.getData()),
								new IMessageListener.IMessageListenerAnswer() {

									@Override
									public void notifyMessageAnswer(String answer) {
										// The answer goes back under the same packetId with the
										// query flag false, so the server can tie it to the
										// pending request. It uses whatever connection the field
										// holds when the listener answers.
										final UdrStruct struct = TResourceTransmTypes.createPacketMessage(answer, false /* to nie jest zapytanie*/);
										locRemoteClientConnection.sendStructWithPacketId(
												TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.Message),
												struct, packetId);
									}
							
						});
					}
				} else {
					break;
				}
			}
			// For an IteratorResponse, the iterator is built from the first packet's data, the
			// packet id and the connection's next packet.
			if (TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.IteratorResponse) {
				return (new LocReceiveData(
						TResourceTransmTypes.createTransmUdrClosableIterator(
								packetResult.getData(),
								packetId,
								locRemoteClientConnection.getNextPacket())));
			} else if (
					TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.Response) {
				return (new LocReceiveData(packetResult.getData()));
			} else if (
					TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.Result) {
				// A Result reply always throws here, even on success, because this call expects
				// data. On failure the message includes the server's text; on success it reports
				// that no data came back.
				final Boolean resultCode = TResourceTransmTypes.packetResultIsSuccess(packetResult.getData());
				final String resultInfo = TResourceTransmTypes.packetResultGetMessage(packetResult.getData());

				if (!resultCode) {
                    throw new EClientException("Błąd podczas wykonywania zadania przez zasób serwera, odpowiedź serwera: " + resultInfo);
                } else {
                    throw new EClientException("Brak zwrotnych danych z zasobu serwera");
                }
			} else {
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packetResult.getDesc() +
						" [zamiast: " + TResourceTransmTypes.PacketType.Result + " lub " +
						TResourceTransmTypes.PacketType.Response + "]");
			}
		} catch (UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	/**
	 * Sends the iterator as an IteratorData packet and waits through receiveStruct. The reply must
	 * therefore be a Response struct; an IteratorResponse is treated as invalid.
	 */
	@Override
	public UdrStruct sendIteratorAndReceiveUdrStruct(
			final UdrClosableIterator locUdrIterator) throws EClientException {
		try {
			if (locRemoteClientConnection == null) {
                throw new EClientException("Brak połączenia z serwerem");
            }
			final String packetId = locRemoteClientConnection.sendIterator(
					TResourceTransmTypes.typeToString(
							TResourceTransmTypes.PacketType.IteratorData), locUdrIterator);
			return receiveStruct(packetId);
		} catch (UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (Exception e) {
			throw new EClientException(e.getMessage());
		}
	}
	
	/**
	 * Same flow as sendStructAndReceiveData restricted to a struct reply; unlike the other request
	 * methods, it passes the original exception along as the cause.
	 */
	@Override
	public UdrStruct sendStructAndReceiveStruct(UdrStruct struct) throws EClientException {
		try {
			if (locRemoteClientConnection == null) {
                throw new EClientException("Brak połączenia z serwerem");
            }
			final String packetId = sendStruct(struct);
			return receiveStruct(packetId);
		} catch (UdrChannelException e) {
			throw new EClientException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EClientException(e.getMessage(), e);
		} catch (Exception e) {
			throw new EClientException(e.getMessage(), e);
		}
	}

	/**
	 * The shared reply loop for struct-only requests. It handles Message packets like
	 * sendStructAndReceiveData but accepts only a Response. A Result always throws, and any other
	 * type, including IteratorResponse, is an invalid reply.
	 */
	private UdrStruct receiveStruct(final String packetId) throws UdrChannelException, Exception, UdrException, EClientException {
		if (locRemoteClientConnection == null) {
            throw new EClientException("Brak połączenia z serwerem");
        }
		// porzadkowy ciag dzialan - czekaj na pakiet o obslugiwanym id
		IUdrPacket packetResult;

		while (true) {
			packetResult = locRemoteClientConnection.receiveStruct(packetId);
			if (TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.Message) {
				// to jest pakiet z informacją. Zabierz głos i czekaj na dalsze informacje
				if (locMsgListener != null) {
					locMsgListener.notifyMessage(
							TResourceTransmTypes.packetMessageGetMessage(
									packetResult.getData()),
							new IMessageListener.IMessageListenerAnswer() {

						@Override
						public void notifyMessageAnswer(String answer) {
							final UdrStruct struct = TResourceTransmTypes.createPacketMessage(answer, false /* to nie jest zapytanie*/);
							locRemoteClientConnection.sendStructWithPacketId(
									TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.Message),
									struct, packetId);
						}
				
					});
				}
			} else {
				break;
			}
		}
		if (
				TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.Response) {
			return packetResult.getData();
		} else if (
				TResourceTransmTypes.typeFromString(packetResult.getDesc()) == TResourceTransmTypes.PacketType.Result) {
			final Boolean resultCode = TResourceTransmTypes.packetResultIsSuccess(packetResult.getData());
			final String resultInfo = TResourceTransmTypes.packetResultGetMessage(packetResult.getData());

			if (!resultCode) {
                throw new EClientException("Błąd podczas wykonywania zadania przez zasób serwera, odpowiedź serwera: " + resultInfo);
            } else {
                throw new EClientException("Brak zwrotnych danych z zasobu serwera");
            }
		} else {
			throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packetResult.getDesc() +
					" [zamiast: " + TResourceTransmTypes.PacketType.Result + " lub " +
					TResourceTransmTypes.PacketType.Response + "]");
		}
	}

	/**
	 * Returns the packet id the connection assigned to the sent UdrData packet; callers pass it to
	 * receiveStruct to pick out the matching reply.
	 */
	private String sendStruct(UdrStruct struct) throws EClientException {
		if (locRemoteClientConnection == null) {
            throw new EClientException("Brak połączenia z serwerem");
        }
		return locRemoteClientConnection.sendStruct(
				TResourceTransmTypes.typeToString(
						TResourceTransmTypes.PacketType.UdrData),
				struct);
	}

	/**
	 * Sends a LockResource packet through the connection's own send-and-receive call, not the
	 * Message-handling loop. The reply must also be described as LockResource and carry a success
	 * flag, or an exception is thrown.
	 */
	@Override
	public void lock() throws EClientException {

		try {
			if (locRemoteClientConnection == null) {
                throw new EClientException("Brak połączenia z serwerem");
            }
			UdrStruct struct = TResourceTransmTypes.createPacketLockResource();
			IUdrPacket packet = locRemoteClientConnection.sendStructAndReceiveStruct(
					TResourceTransmTypes.typeToString(
							TResourceTransmTypes.PacketType.LockResource),
					struct);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) != TResourceTransmTypes.PacketType.LockResource) {
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() +
						" [zamiast: " + TResourceTransmTypes.PacketType.LockResource + " ]");
			}
			final Boolean resultCode = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
			final String resultInfo = TResourceTransmTypes.packetResultGetMessage(packet.getData());

			// A false success flag means the server refused the lock; its message is included in
			// the exception.
			if (!resultCode) {
                throw new EClientException("Błąd rezerwacji zasobu, odpowiedź serwera: " + resultInfo);
            }
		} catch (UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	/**
	 * Asks any pending reconnect task to stop first, so it cannot reconnect and re-register after
	 * the resource was released. It then sends ReleaseResource and checks the reply the same way
	 * lock does.
	 */
	@Override
	public void release() throws EClientException {
		try {
			// Przerwij ewentualna procedurę ponownego łączenia
			if (locCloseAndOpen != null) {
				locCloseAndOpen.requestBreak();
			}
			UdrStruct struct = TResourceTransmTypes.createPacketReleaseResource();
			IUdrPacket packet = locRemoteClientConnection.sendStructAndReceiveStruct(
					TResourceTransmTypes.typeToString(
							TResourceTransmTypes.PacketType.ReleaseResource),
					struct);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) != TResourceTransmTypes.PacketType.ReleaseResource) {
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() +
						" [zamiast: " + TResourceTransmTypes.PacketType.ReleaseResource + "]");
			}
			final Boolean resultCode = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
			final String resultInfo = TResourceTransmTypes.packetResultGetMessage(packet.getData());

			if (!resultCode) {
                throw new EClientException("Błąd odblokowania zasobu, odpowiedź serwera: " + resultInfo);
            }
		} catch (UdrChannelException e) {
			throw new EClientException(e.getMessage());
		} catch (UdrException e) {
			throw new EClientException(e.getMessage());
		} catch (Exception e) {
			throw new EClientException(e.getMessage());
		}
	}

	/**
	 * Sets isClosed first so the reconnect thread stops at its next check. It then sends
	 * CloseConnection without waiting for a reply and pauses 500 ms so the packet can go out
	 * before the socket is closed. Send errors and interrupts are ignored because the connection
	 * is closed either way.
	 */
	@Override
	public void close() {
		isClosed = true;
		try {
			// Wyślij sygnał zamknięcia połączenia z zasobem
			UdrStruct struct = TResourceTransmTypes.createPacketCloseConnection();
			// Despite its name, this variable holds the packet type string, passed as the first
			// argument just as the other send calls pass their type.
			String packetId = TResourceTransmTypes.typeToString(
					TResourceTransmTypes.PacketType.CloseConnection);
			if (locRemoteClientConnection != null) {
				locRemoteClientConnection.sendStructOnly(packetId, struct);
			}
			// Poczekaj chwileczkę i zamknij połączenie z serwerem
			Thread.sleep(500);
		} catch (UdrChannelException e) {
		} catch (InterruptedException e) {
		}
		// Zamknij połączenie z serwerem
		if (locRemoteClientConnection != null) {
			locRemoteClientConnection.closeConnection();
		}
	}

	/**
	 * Wraps the listener so the reconnect logic runs before the event is forwarded. If the
	 * resource is currently disconnected, the new listener receives connectionLost immediately
	 * rather than waiting for another event.
	 */
	@Override
	public void setConnectionListener(IConnectionStateListener listener) {
		locListener = listener;
		if (locRemoteClientConnection != null) {
			locRemoteClientConnection.
				setConnectionListener(new TLocConnectionStateListener(locListener));
		}
		if (!isConnected) {
            listener.connectionLost();
        }
	}

	/**
	 * Keeps a wrapper with a null inner listener on the connection, so a loss still starts
	 * reconnecting after the caller's listener is removed.
	 */
	@Override
	public void clearConnectionListener() {
		locListener = null;
		if (locRemoteClientConnection != null) {
			locRemoteClientConnection.
				setConnectionListener(new TLocConnectionStateListener(null));
		}
	}

	/**
	 * Builds a socket and connection, starts the connection thread, waits 500 ms and then
	 * registers the resource. Only a registration reply of type RegisterResource with a success
	 * flag publishes the connection to the field. On any failure the half-built connection is
	 * closed and the error is wrapped, so the field never holds an unregistered connection.
	 */
	private void connect(boolean reconnect) throws EClientException {
		final Socket socket;
		TRunRemoteClientConnection connection = null;

		try {
			isConnected = false;
			socket = createSocket();
			// The debug variant takes the file name in place of the compression flag.
			if (locDebugFile == null) {
				connection = new TRunRemoteClientConnection(
						socket,
						locEventJournal,
						locUdrIdentifierConverter,
						false,
						locConnectionTimeout, locIsCompressed);
			} else {
				connection = new TRunRemoteClientConnection(
						socket,
						locEventJournal,
						locUdrIdentifierConverter,
						false,
						locConnectionTimeout, locDebugFile);
			}
			connThread = new Thread(connection, locName + ", TRunRemoteClientConnection");
			connThread.setDaemon(true);
			connThread.start();
			// pozwol polaczyc watki
			try {
				// A fixed pause before the first request so the connection thread can start; an
				// interrupt just shortens it.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Rejestruj nowy zasób na serwerze
			UdrStruct struct = TResourceTransmTypes.createPacketRegisterResource(
					locType, locName, locConnectionTimeout, clientAppVersion);
			final String packetId = TResourceTransmTypes.typeToString(
					TResourceTransmTypes.PacketType.RegisterResource);
			// Uses the local connection because the field is set only after registration succeeds.
			IUdrPacket packet = connection.sendStructAndReceiveStruct(packetId, struct);
			if (TResourceTransmTypes.typeFromString(packet.getDesc()) != TResourceTransmTypes.PacketType.RegisterResource) {
				throw new EClientException("Nieprawidłowa odpowiedź serwera, opis pakietu: " + packet.getDesc() +
						" [zamiast: " + TResourceTransmTypes.PacketType.RegisterResource + "]");
			}
			final Boolean resultCode = TResourceTransmTypes.packetResultIsSuccess(packet.getData());
			final String resultInfo = TResourceTransmTypes.packetResultGetMessage(packet.getData());
			// The server version is read before the success check, so it is updated even when
			// registration is refused.
			serverAppVersion = getServerAppVersion(packet.getData());
			if (!resultCode) {
                throw new EClientException("Błąd rejestracji zasobu, odpowiedź serwera: " + resultInfo);
            }
		} catch (IOException e) {
			if (connection != null) {
                connection.closeConnection();
            }
			throw new EClientException("Błąd tworzenia zasobu zdalnego", e);
		} catch (UdrChannelException e) {
			if (connection != null) {
                connection.closeConnection();
            }
			throw new EClientException("Błąd tworzenia zasobu zdalnego", e);
		} catch (UdrException e) {
			if (connection != null) {
                connection.closeConnection();
            }
			throw new EClientException("Błąd tworzenia zasobu zdalnego", e);
		} catch (Exception e) {
			if (connection != null) {
                connection.closeConnection();
            }
			throw new EClientException("Błąd tworzenia zasobu zdalnego", e);
		}
		locRemoteClientConnection = connection;
		isConnected = true;
	}

	/**
	 * Logs the attempt, then connects with the TLS factory or a plain socket; both connect while
	 * being created, and locConnectionTimeout is not applied to this step.
	 */
	private Socket createSocket() throws Exception {
		if (locEventJournal != null) {
			locEventJournal.logEvent(
					Level.INFO, "Probuję nawiązać połączenie z serwerem o adresie " +
			locHostAddress + ":" + locHostPort);
		}
		if (supportSSL) {
			return locSslSocketFactory.createSocket(locHostAddress, locHostPort);
		} else {
			return new Socket(locHostAddress, locHostPort);
		}
	}
	
	/**
	 * Background task that drops the current connection and keeps trying to reconnect. It is
	 * started with reconnect=false by the constructor after a failed first attempt, and with true
	 * by the state listener after a loss.
	 */
	private class TCloseAndOpenConnection implements Runnable {

		private boolean locReconnect = true;
		/**
		 * Read and written only through the synchronized methods below, because it is set from
		 * caller or listener threads and read by the task's thread.
		 */
		private boolean breakRequested = false;
		
		public TCloseAndOpenConnection(boolean reconnect) {
			locReconnect = reconnect;
		}
		
		synchronized boolean isBreakRequested() {
			return breakRequested;
		}

		synchronized void requestBreak() {
			breakRequested = true;
		}

		/**
		 * Waits 5 s, closes and clears any current connection, then loops: sleep 30 s, stop if
		 * closed, try connect. For a loss at t=0, the connection is dropped at about 5 s and the
		 * first attempt comes at about 35 s. Each failure is logged and followed by another 30 s
		 * wait; an interrupt ends the task quietly.
		 */
		@Override
		public void run() {
			boolean bTry = true;

			try {
				// Odczekaj chwilę przed zamknięciem połączenia
				Thread.sleep(5 * 1000);
				// Zamknij połączenie z serwerem
				if (locRemoteClientConnection != null) {
					locRemoteClientConnection.closeConnection();
				}
				locRemoteClientConnection = null;
				// The break flag is checked only here, before each 30 s sleep, so a break
				// requested during the sleep still allows one more attempt.
				while (bTry && !isBreakRequested()) {
					// poczekaj przez pól minuty przed ponowną próbą połączenia z serwerem
					Thread.sleep(30 * 1000);
					if (isClosed) {
						break;
					}
					try {
						connect(locReconnect);
						// Ends the loop after this pass now that a connection is registered.
						bTry = false;
						// close may have run during connect; the new connection is then closed and
						// cleared instead of being kept.
						if (isClosed && locRemoteClientConnection != null) {
							locRemoteClientConnection.closeConnection();
							locRemoteClientConnection = null;
							break;
						}
						// ustaw listener
						if (locRemoteClientConnection != null) {
							IConnectionStateListener listener = null; 
							locRemoteClientConnection.
							setConnectionListener(listener = new TLocConnectionStateListener(locListener));
							listener.connectionRestored();
						}
					} catch (EClientException e) {
						// A failed attempt is only logged; the loop retries after the next 30 s
						// sleep.
						if (locEventJournal != null) {
							locEventJournal.logEvent(Level.INFO, 
									"[TRemoteResource:reopenConnection] Błąd podczas próby ponownego połączenia z serwerem [" +
									locHostAddress + ":" + locHostPort + "]",
									e);
						}
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Installed on each connection to react to state changes before forwarding them. Its own
	 * locListener field hides the outer one and keeps the listener captured when the wrapper was
	 * created, which is why the outer setters install a new wrapper instead of changing it.
	 */
	private class TLocConnectionStateListener implements IConnectionStateListener {
		
		private IConnectionStateListener locListener = null;
		
		public TLocConnectionStateListener(IConnectionStateListener listener) {
			locListener = listener;
		}

		@Override
		public void connectionLost() {
			// Because the field is cleared right away, a second loss report for the same
			// connection finds null and starts no second task. With reconnecting off, the loss is
			// only forwarded.
			if (locRemoteClientConnection != null &&
					locReconnectAfterLost) { // Procedura próby ponownego łączenia
				locRemoteClientConnection.closeConnection();
				locRemoteClientConnection = null;
				if (locCloseAndOpen != null) {
					// Stops any earlier task before the new one starts, so only one task keeps
					// retrying.
					locCloseAndOpen.requestBreak();
				}
				locCloseAndOpen = new TCloseAndOpenConnection(true);
				final Thread t = new Thread(locCloseAndOpen, "RemoteResourceReconnect");
				t.setDaemon(true);
				t.start();
			}
			// przekaż stan
			if (locListener != null) {
                locListener.connectionLost();
            }
		}

		@Override
		public void connectionRestored() {
			if (locListener != null) {
                locListener.connectionRestored();
            }
		}
		
	}

	/**
	 * Holds either a struct or an iterator, with the type fixed by the constructor used. Each
	 * accessor throws InvalidObjectException when asked for the other type.
	 */
	private class LocReceiveData implements IReceiveData {

		private ReceiveDataType locType;
		private Object locObj;
		public LocReceiveData(UdrStruct locObj) {
			this.locObj = locObj;
			locType = ReceiveDataType.UdrStruct;
		}
		public LocReceiveData(UdrClosableIterator locObj) {
			this.locObj = locObj;
			locType = ReceiveDataType.UdrIterator;
		}
		@Override
		public ReceiveDataType getDataType() {
			return locType;
		}
		@Override
		public UdrClosableIterator getReceiveDataAsIterator()
				throws InvalidObjectException {
			if (locType != ReceiveDataType.UdrIterator) {
                throw new InvalidObjectException("Niepoprawny typ danych. Obiekt jest typu UdrStruct a nie UdrIterator");
            } else {
                return (UdrClosableIterator)locObj;
            }
		}
		@Override
		public UdrStruct getReceiveDataAsStruct()
				throws InvalidObjectException {
			if (locType != ReceiveDataType.UdrStruct) {
                throw new InvalidObjectException("Niepoprawny typ danych. Obiekt jest typu UdrIterator a nie UdrStruct");
            } else {
                return (UdrStruct)locObj;
            }
		}

	}

	/**
	 * The field is read each time a Message packet arrives; after clearing, later messages are
	 * dropped without an answer.
	 */
	@Override
	public void clearMessageListener() {
		locMsgListener = null;
	}
	@Override
	public void setMessageListener(
			IMessageListener listener) {
		locMsgListener = listener;
	}

	/**
	 * A null-object version until a registration reply carried one; each later registration reply
	 * replaces it.
	 */
	@Override
	public IAppVersion getServerAppVersion() {
		return serverAppVersion;
	}

	/**
	 * Uses the reply's ServerAppVersion field only when it exists and holds a nested struct. A
	 * missing field or a value of any other type gives the null-object version instead of an
	 * error.
	 */
	private IAppVersion getServerAppVersion(UdrStruct locStruct) throws UdrException {
		final String fieldName = "ServerAppVersion";
		if (locStruct.hasField(fieldName) && 
			locStruct.getFieldObjectValue(fieldName) instanceof UdrStruct) {
			return TAppVersionFactory.createAppVersion(locStruct.getFieldStructValue(fieldName));
		} else {
			return TAppVersionFactory.createNullAppVersion();
		}
	}

}
