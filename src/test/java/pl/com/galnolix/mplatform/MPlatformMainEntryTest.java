package pl.com.galnolix.mplatform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

class MPlatformMainEntryTest {

    @Test
    void stopArgumentReachesTheInstanceOnTheConfiguredPort(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the local server of a running instance, set up as the application sets it up
        IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
        params.port = port;
        params.eventJournal = EventJournalFactory.createEventJournalConsole();
        params.version = TAppVersionFactory.createAppVersion(7, 5, 61, 142);
        params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
        IResourcesServerController server = TResourcesServerFactory.createResourcesServerController(params);
        final CountDownLatch closing = new CountDownLatch(1);
        server.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {
            public void close() {
                closing.countDown();
            }
        });

        File conf = dir.resolve("mplatform.conf").toFile();
        try (FileWriter w = new FileWriter(conf)) {
            w.write("Section: LocalResources\n\tLocalPortNumber: " + port + "\nEndSection: LocalResources\n\n");
        }

        MPlatformMainEntry.main(new String[] {"stop", conf.getPath()});

        assertTrue(closing.await(20, TimeUnit.SECONDS), "the running instance did not get the stop request");
    }
}
