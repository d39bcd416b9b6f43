/*
 * Times writing 5000 generated structures through an asynchronous UDR channel in pages of 100.
 * createIterator fakes a server-side iterator, and getUdrTableById copies up to one page from it
 * into a table. main sends each page as an IteratorResponse packet and reads one packet with
 * receive before fetching the next page. An empty page closes the iterator and prints the elapsed
 * time; a UdrException is sent as an exception packet instead.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.IAsynchUdrChannel;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TXMLTest {

    private static UdrClosableIterator createIterator() {
            // Each current value is a new structure with 20 string fields, Dane0 to Dane19, each
            // holding 25 letters a.
            return new UdrClosableIterator() {
                int ile=0;
                int ile_max=5000;
                @Override
                public void close() {
                    ile = 0;
                }
                @Override
                public pl.com.galnolix.udr.UdrStruct getCurrentValue() throws pl.com.galnolix.udr.UdrException {
                    TBasicUdrStruct str = new TBasicUdrStruct();
                    String dane = "";
                    for (int i = 0 ; i < 25 ; i++)
                        dane += "a";
                    for (int i = 0 ; i < 20 ; i++)
                        str.addStringValue("Dane"+i, dane);
                    return str;
                }
                @Override
                public boolean next() throws pl.com.galnolix.udr.UdrException {
                    ile++;
                    return !(ile > ile_max);
                }
                @Override
                public String getSql() {
                    return "";
                }
                
            };
    }

    
    /**
     * Stops either when the iterator ends or right after the maxCount-th element, without an extra
     * next call, so no element is lost between pages. With 5000 elements and maxCount 100, calls 1
     * to 50 return full tables and call 51 returns an empty one. A null iterator throws
     * UdrException.
     */
    private static synchronized UdrTable getUdrTableById(UdrClosableIterator it,  final int maxCount ) throws UdrException {
        UdrClosableIterator iter = it;
        TBaseUdrTable tableUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        int counter=0;
        int calkowita=0;
        if(iter!=null){
            while( iter.next() ){
                tableUdr.addElement( iter.getCurrentValue() );
                counter++;
                if(counter>=maxCount)
                    break;
            }
            return tableUdr;
        }
        throw new UdrException("Brak iteratora na liscie po stronie serwera.");
    }

    private static String getFileName(String fileName) throws FileNotFoundException {
        return new String("c:\\Projects\\Java\\"+fileName+".xml");
    }

    private static OutputStream getFileOutputStream(String fname) throws FileNotFoundException {
        File file = new File(fname);
        return new FileOutputStream(file);
    }

    private static InputStream getFileInputStream(String fname) throws FileNotFoundException {
        File file = new File(fname);
        return new FileInputStream(file);
    }

    public static void main(String[] args) {
        UdrClosableIterator iter = createIterator();
        try {
            IAsynchUdrChannel channel = UdrChannelFactory.createAsynchUdrChannel(getFileInputStream(getFileName("test")), getFileOutputStream(getFileName("test")));
            int pageSize = 100;
            ITimeMeasure meas = TDateTimeFactory.createTimeMeasure();
            meas.start();
            int counter=0;
            while(true){
                UdrTable list = null;
                try{
                    // A paging failure is sent to the peer as an exception packet with the same
                    // first argument 1 as normal pages, and then the loop ends.
                    list = getUdrTableById(iter, pageSize);
                }catch (UdrException ex) {
                    channel.send(
                            TResourceTransmTypes.createPacketUdrException(Long.valueOf(1), ex),
                            TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.IteratorResponse),
                            new String(""), 600000);
                    break;
                }
                // An empty page means the iterator is exhausted: it is closed, the timer stops,
                // and minutes, seconds and milliseconds are printed.
                if(list.getCount()==0){
                    iter.close();
                    meas.stop();
                    System.out.println("Zapis:"+meas.getMinutesCount()+".min"+meas.getSecondsCount()+".sek"+meas.getMilisecCount()+".mils");
                    return;
                }
                channel.send(TResourceTransmTypes.createPacketForIterator(Long.valueOf(1),pageSize,list),
                    TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.IteratorResponse),
                    new String(""), 60000);
                System.out.println("----");
                // Reads one packet from the input after each page is sent, before the next page is
                // built.
                channel.receive();
                System.out.println("====");
            }


        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (UdrChannelException ex) {
            ex.printStackTrace();
        }
        
    }
}
