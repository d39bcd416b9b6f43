/*
 * Connects to a remote resource server on localhost with fixed credentials, sends an empty
 * TBasicUdrStruct, and counts the rows returned through an iterator. It times the transfer and
 * prints the count and elapsed time before closing the connection. With isIterator set to false,
 * it instead sends 5000 generated records from createIterator. A listener prints connection loss
 * and restore events, and journal, client and data-type exceptions are each caught and printed.
 */
package test;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestRemoteClient {

    public static void main(String[] args) {
        String host = "localhost";
        int port = 666;
        String userName = "Test";
        String pass = "Test";
        try {
            IEventJournal journal = EventJournalFactory.createEventJournal(
                    "pl.com.galnolix.pcpos.log",
                    "d:\\Projects\\PcmWin.Bazy\\jpcmrepl\\log\\RemoteClient_test_", 1 << 20, 1 << 4,
                    Level.INFO);

            // A null application version from TAppVersionFactory fills the version argument; the
            // journal created above is shared with the client.
            IRemoteResource rdzen = TRemoteClientFactory.createRemoteResource(host, port, userName, pass, TAppVersionFactory.createNullAppVersion(), journal, 60000, false, false, false);
            rdzen.setConnectionListener(new IConnectionStateListener() {

                @Override
                public void connectionLost() {
                    System.out.println("ConnectionLost");
                }

                @Override
                public void connectionRestored() {
                    System.out.println("ConnectionRestored");
                }

            });
            boolean gotowe = true;
            while (!gotowe)
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            TBasicUdrStruct dane = new TBasicUdrStruct();
            boolean isIterator = true;
            ITimeMeasure czas = TDateTimeFactory.createTimeMeasure();
            czas.start();
            int count = 0;
            if(isIterator){
            	// Each call to next advances one record; the value from getCurrentValue is
            	// discarded, so only the row count and time are measured.
            	UdrClosableIterator result = rdzen.sendStructAndReceiveData(dane).getReceiveDataAsIterator();
                try {
                    System.out.println("------------------------------------------------------");
                    while (result.next()) {
                    	count++;
                        result.getCurrentValue();
                    }
                } catch (UdrException e1) {
                    e1.printStackTrace();
                }
                System.out.println("------------------------------------------------------");

            }else{
            	rdzen.sendIteratorAndReceiveUdrStruct(createIterator());
            }
            czas.stop();
            // ITimeMeasure's minute, second and millisecond counters are printed as three separate
            // values.
            System.out.println("Przeslanie ["+count+"] zajelo: "+czas.getMinutesCount()+".min "+czas.getSecondsCount()+".sek "+czas.getMilisecCount());
            rdzen.close();
        } catch (EEventLogException e1) {
            e1.printStackTrace();
        } catch (EClientException e2) {
            e2.printStackTrace();
        } catch (InvalidObjectException e2) {
            e2.printStackTrace();
        }

    }


    /**
     * Builds a generator of 5000 synthetic records with no backing store. ile counts calls to
     * next; for example, the 5001st call raises ile to 5001 and returns false. Each
     * getCurrentValue builds a fresh struct holding the current date, Count set to ile (1 to
     * 5000), and forty integer fields Val0 to Val39, all set to 1. close resets ile to 0 so the
     * iterator can be run again, and getSql returns an empty string.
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
