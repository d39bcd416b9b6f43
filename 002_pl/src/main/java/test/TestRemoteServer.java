/*
 * Starts a remote resource server on port 666 and registers one server-side handler. For any task
 * that is not of type UdrStruct, the handler reads every incoming record, prints each field's
 * name, type and value, times the loop, and replies with a one-field struct holding the current
 * date. For a UdrStruct task, it replies with 5000 generated records from createIterator. Server
 * settings are filled into ServerCtrlParams before the controller is created, and the handler is
 * added after creation.
 */
package test;

import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.server.AResourceServerSide;
import pl.com.galnolix.remoteresources.server.ERemoteTaskException;
import pl.com.galnolix.remoteresources.server.ETokenException;
import pl.com.galnolix.remoteresources.server.IRemoteTask;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestRemoteServer {

    /**
     * The handler's constructor calls init with the same two strings that TestRemoteClient sends
     * as its user name and password.
     */
    private static class TResourceServerSide extends AResourceServerSide {

        TResourceServerSide() {
            init("Test", "Test");
        }

        @Override
        protected void onReleaseResource() {}

        @Override
        public void executeRemoteTask(IRemoteTask task) throws ETokenException {
            // Every task type other than UdrStruct is treated as iterator input, so
            // getUdrClosableIteratorTask is called only on this branch.
            if (task.getRemoteTaskType() != IRemoteTask.RemoteTaskType.UdrStruct) {
                System.out.println("Dosatlem zadanie typu UdrIterator");
                UdrClosableIterator dane = task.getUdrClosableIteratorTask();
                ITimeMeasure czas = TDateTimeFactory.createTimeMeasure();
                czas.start();
                int count = 0;
                try {
                    while (dane.next()) {
                        count++;
                        UdrStruct rekord = dane.getCurrentValue();
                        // Every field of a record is printed, so one record from createIterator
                        // produces 42 lines: Data, Count, and Val0 to Val39.
                        for (Iterator<UdrStruct.UdrStructField> iterator = rekord
                                .asIterator(); iterator.hasNext();) {
                            UdrStruct.UdrStructField pole = iterator.next();
                            System.out.println("Name:" + pole.getName()
                                    + ",Type:" + pole.getType() + ",Value:"
                                    + pole.getValue());
                        }
                    }
                } catch (UdrException e1) {
                    e1.printStackTrace();
                }
                czas.stop();
                System.out.println("Odebralem ["+count+"] zajelo to: "+czas.getMinutesCount()+".min "+czas.getSecondsCount()+".sek "+czas.getMilisecCount());

                // The reply carries a single Data field holding the time of the reply.
                TBasicUdrStruct danes = new TBasicUdrStruct();
                danes.addDateValue("Data",
                        TDateTimeFactory.createDateTime().getTime());
                try {
                    // An ERemoteTaskException from the notify call is printed and not rethrown, so
                    // executeRemoteTask returns normally.
                    task.notifyUdrStructTask(danes);
                } catch (ERemoteTaskException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("Dosatlem zadanie typu UdrStruct");
                try {
                    // The reply is the 5000-record generator; the print below runs once
                    // notifyUdrClosableIteratorTask returns.
                    task.notifyUdrClosableIteratorTask(createIterator());
                } catch (ERemoteTaskException e) {
                    e.printStackTrace();
                }
                System.out
                        .println("Jestem za funckja: task.notifyUdrClosableIteratorTask(createIterator());");
            }
        }

    }

    public static void main(String[] args) {
        try {
            IEventJournal journal = EventJournalFactory.createEventJournal(
                    "pl.com.galnolix.pcpos.log",
                    "d:\\Projects\\PcmWin.Bazy\\jpcmrepl\\log\\RemoteServer_test_", 1 << 20, 1 << 4,
                    Level.INFO);
            // All fields are set before createResourcesServerController, which receives the whole
            // params object, including the journal created above.
            IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
            params.eventJournal = journal;
            params.version = TAppVersionFactory.createNullAppVersion();
            params.port = 666;
            params.compressed = false;
            params.maxIloscPolaczen = 0;
            params.serverRestart = false;
            params.maxCount = 100;
            params.useJson = false;
            IResourcesServerController serwer = TResourcesServerFactory.createResourcesServerController(params);
            // The handler is attached only after the controller exists.
            serwer.addResourceServerSide(new TResourceServerSide());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the same generator as TestRemoteClient: 5000 records, each holding Data, Count from
     * 1 to 5000, and Val0 to Val39 all set to 1. close resets the counter to 0, and getSql returns
     * an empty string.
     */
    private static UdrClosableIterator createIterator() {
        UdrClosableIterator iterator = new UdrClosableIterator() {
            int ile = 0;
            int ile_max = 5000;
            @Override
            public void close() {
                ile=0;
            }

            @Override
            public UdrStruct getCurrentValue() throws UdrException {
                TBasicUdrStruct val = new TBasicUdrStruct();
                val.addDateValue("Data", TDateTimeFactory.createDateTime().getTime());
                val.addIntegerValue("Count", ile);
                for(int i=0; i<40; i++)
                    val.addIntegerValue("Val"+i, new Integer(1));
                return val;
            }

            @Override
            public boolean next() throws UdrException {
                if(++ile > ile_max)
                    return false;
                return true;
            }

            @Override
            public String getSql() {
                return "";
            }
            
        };
        return iterator;
    }
}
