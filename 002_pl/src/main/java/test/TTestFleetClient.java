/*
 * Sends one sample transaction-end request to a fleet service. It loads the XMLComm section of a
 * configuration file and creates a console event journal. It then builds a receipt from fixed test
 * values and passes configuration and journal to TFleetServiceClient. Any failure propagates out
 * of main as an exception.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fleetinterface.IFleetReceiptInfo;
import pl.com.galnolix.fleetinterface.IFleetReceiptItem;
import pl.com.galnolix.fleetinterface.TFleetServiceClient;
import pl.com.galnolix.fleetinterface.TRFleetReceiptInfo;
import pl.com.galnolix.fleetinterface.TRFleetReceiptItem;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestFleetClient {
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // The inner call builds a controller over the file for section XMLComm; the outer call
        // takes that same section's parameters from the controller.
        ISIngleSectionConfigParams params=AppConfigFactory.createSingleSectionParams(
                AppConfigFactory.createConfigParamController(
                "d:\\Projects.java\\PC-Flota\\Doc\\xmltest.conf",
                "XMLComm",""),"XMLComm");
        // A console journal, unlike the file journal, needs no file name or size limits.
        IEventJournal journal = EventJournalFactory.createEventJournalConsole();
        
        // Arguments are positional and must follow the constructor's order. Amounts are passed as
        // decimal strings to TNumbersFactory.createNumber rather than as double literals.
        TRFleetReceiptItem testItem=new TRFleetReceiptItem(
                "1","2",
                "5449000000996","001202",
                "Coca-Cola 0.33","CocaCola 0.3",
                TNumbersFactory.createNumber("22"),
                IFleetReceiptItem.EPriceModifier.Open,
                IFleetReceiptItem.EProductType.Item,
                "1001","1","Bufet","szt.",
                0,
                TNumbersFactory.createNumber("0.35"),
                TNumbersFactory.createNumber("2.50"),
                TNumbersFactory.createNumber("2.51"),
                TNumbersFactory.createNumber("2.52"),
                TNumbersFactory.createNumber("2.53"),
                TNumbersFactory.createNumber("0.00"),
                TNumbersFactory.createNumber("2.50"),
                TNumbersFactory.createNumber("1.00"),
                TNumbersFactory.createNumber("2.50"),
                TNumbersFactory.createNumber("1.80"),
                TNumbersFactory.createNumber("0.70"),
                "1001",TDateTimeFactory.createDateTime(),
                TNumbersFactory.createNumber("3456.78"),
                TNumbersFactory.createNumber("0.33"));
        // The three amounts after 112346 satisfy 100.00 + 22.00 = 122.00. The item array holds the
        // same testItem instance three times, so the receipt carries three identical items.
        IFleetReceiptInfo testAnsw=new TRFleetReceiptInfo(
                "12334",
                TDateTimeFactory.createDateTime(),
                IFleetReceiptInfo.ServiceType.Service,
                "10000001100001","track1","track2","track3","","",
                "KR 1234A",
                "Jan Kowalski",
                112346,
                TNumbersFactory.createNumber("100.00"),
                TNumbersFactory.createNumber("22.00"),
                TNumbersFactory.createNumber("122.00"),
                TNumbersFactory.createNumber("0.00"),
                new TRFleetReceiptItem[]{testItem,testItem,testItem},
                "12345",
                IFleetReceiptInfo.EAuthorisationType.online,
                "0002",
                "PLN",
                TNumbersFactory.createNumber("12.3456"));
        
        // The client gets both the parameters and the journal. transactionEndRequest then sends
        // the receipt with the fixed string arguments and the flag true as given.
        TFleetServiceClient flt=new TFleetServiceClient(params, journal);
        flt.transactionEndRequest("GALNOLIX", "2", true, testAnsw);
        
        Object obj=null;
    }

}
