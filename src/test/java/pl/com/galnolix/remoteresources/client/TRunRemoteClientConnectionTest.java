package pl.com.galnolix.remoteresources.client;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes.PacketType;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udrchannel.IAsynchUdrChannel;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * Polaczenie klienta zasobow zdalnych: gdy serwer zamyka polaczenie, a klient czeka na odpowiedz,
 * czekajacy dostaje blad zamiast wisiec bez konca.
 */
class TRunRemoteClientConnectionTest {

	@Test
	void callerWaitingForAnAnswerGetsAnErrorWhenTheServerClosesTheConnection() throws Exception {
		try (ServerSocket listen = new ServerSocket(0);
				Socket client = new Socket("127.0.0.1", listen.getLocalPort());
				Socket peer = listen.accept()) {
			final TRunRemoteClientConnection conn = new TRunRemoteClientConnection(client, null,
					UdrChannelFactory.createIdConverter(), false, 20000, false, false);
			Thread loop = new Thread(conn, "test - client connection");
			loop.setDaemon(true);
			loop.start();

			IAsynchUdrChannel server = UdrChannelFactory.createAsynchUdrChannel(peer.getInputStream(), peer.getOutputStream());
			server.setUdrIdentifierConverter(UdrChannelFactory.createIdConverter());

			FutureTask<IUdrPacket> call = new FutureTask<IUdrPacket>(() ->
					conn.sendStructAndReceiveStruct(TResourceTransmTypes.typeToString(PacketType.UdrData), new TBasicUdrStruct()));
			Thread caller = new Thread(call, "test - caller");
			caller.setDaemon(true);
			caller.start();

			// the request reached the server; instead of an answer the server closes the connection
			server.receive();
			server.send(TResourceTransmTypes.createPacketCloseConnection(),
					TResourceTransmTypes.typeToString(PacketType.CloseConnection), "", 5000);

			ExecutionException e = assertThrows(ExecutionException.class, () -> call.get(5, TimeUnit.SECONDS),
					"the waiting caller did not return after the server closed the connection");
			assertTrue(e.getCause() instanceof UdrChannelException, String.valueOf(e.getCause()));
			conn.closeConnection();
		}
	}
}
