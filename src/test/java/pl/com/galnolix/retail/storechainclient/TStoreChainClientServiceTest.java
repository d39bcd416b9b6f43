package pl.com.galnolix.retail.storechainclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.server.AResourceServerSide;
import pl.com.galnolix.remoteresources.server.ERemoteTaskException;
import pl.com.galnolix.remoteresources.server.IRemoteTask;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TStoreChainClientServiceTest {

    /** Server side of the store chain resource: answers SendAndReadTime with its own time. */
    private static class TStoreServer extends AResourceServerSide {
        final List<String> functions = new ArrayList<>();
        final Date serverTime = new Date(1700000000000L);
        volatile boolean fail = false;

        TStoreServer() {
            init("sklep1@test", "RemoteDataSource");
        }

        @Override
        protected void onReleaseResource() {
        }

        @Override
        public void executeRemoteTask(IRemoteTask task) {
            TBasicUdrStruct answer = new TBasicUdrStruct();
            try {
                UdrStruct request = task.getUdrStructTask();
                functions.add(request.getFieldStringValue("Function") + " "
                        + request.getFieldStructValue("Params").getFieldDateValue("ClientTime").getTime());
                if (fail) {
                    TBasicUdrStruct exception = new TBasicUdrStruct();
                    exception.addStringValue("Message", "Brak sklepu w bazie");
                    answer.addBooleanValue("Result", false);
                    answer.addStructValue("Exception", exception);
                } else {
                    TBasicUdrStruct ret = new TBasicUdrStruct();
                    ret.addDateValue("ServerTime", serverTime);
                    answer.addBooleanValue("Result", true);
                    answer.addStructValue("Return", ret);
                }
                task.notifyUdrStructTask(answer);
            } catch (UdrException | ERemoteTaskException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void sendAndReadTimeExchangesStructsWithServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        IEventJournal log = EventJournalFactory.createEventJournalConsole();
        IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
        params.port = port;
        params.eventJournal = log;
        params.version = TAppVersionFactory.createAppVersion(7, 5, 61, 142);
        params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
        IResourcesServerController server = TResourcesServerFactory.createResourcesServerController(params);
        TStoreServer store = new TStoreServer();
        server.addResourceServerSide(store);

        IStoreChainClientService client = TStoreChainClientFactory.createClientService("127.0.0.1", port, log,
                "sklep1@test", 20, false, TAppVersionFactory.createAppVersion(7, 5, 61, 142), false);
        try {
            client.connect();
            Date clientTime = new Date(1690000000000L);

            UdrStruct ret = client.dbxSendAndReadTime(TDateTimeFactory.createDateTime(clientTime));
            assertEquals(store.serverTime, ret.getFieldDateValue("ServerTime"));

            store.fail = true;
            EStoreServerDsException ex = assertThrows(EStoreServerDsException.class,
                    () -> client.dbxSendAndReadTime(TDateTimeFactory.createDateTime(clientTime)));
            assertEquals("Brak sklepu w bazie", ex.getMessage());
            assertEquals(List.of("SendAndReadTime 1690000000000", "SendAndReadTime 1690000000000"), store.functions);
        } finally {
            client.closeConnection();
            server.close();
        }
    }
}
