/*
 * Sends one sample kitchen order to a display server on the local machine and ignores the reply.
 * run builds two order items that differ only in their id and random UUID and wraps them in a
 * document. It marks the document as readable by the kitchen screen, sets its day counter and
 * passes it to sendDocdisplay. sendDocdisplay opens a remote resource identified by the two
 * constants, wraps the document's UDR form in a struct and sends it. It then releases and closes
 * the resource.
 */
package test;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.kitchenserverdisplay.TDocDisplayFactory;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

@SuppressWarnings("unused")
public class TTestKitchenClient {
	
    /**
     * Resource type and name that the remote client uses to address the resource on the server.
     */
    public static final String RESOURCE_TYPE = "ExternalServerBackgroundScreen";
    public static final String RESOURCE_NAME = "BackgroundScreen";
	
	public static void main(String[] args) throws Exception {
        new TTestKitchenClient().run();

	}

	private void run() throws Exception {

		// Positional factory arguments. The inline comments name the ones that are known, and
		// UUID.randomUUID gives every item a distinct UUID on every run.
		IDocDisplay.IDocDisplayItem di1 = TDocDisplayFactory.createDocDisplayItem(
			1,               // id
			false,           // isTemporary
			false, 			 // use discount post
			false,
			TNumbersFactory.ONE, //qty
			"Nazwa produktu",
			new String[]{"gastro comments 1","gastro comments 2"}, //productTags,
			false,              // is GastroSet
			null,               // productScript
			TNumbersFactory.createNumber("12.34"),             // amount
			"desc1","desc2","desc3","desc4","desc5",    // print tags
			"",                 // ProductExtCodeA
			UUID.randomUUID(),  // UUID
			null,               // ProductCodeUdr
			999,                // ProductBarIndex
			"",                 // productExternalId (czesto GTIN)
			IDocDisplay.IDocDisplayItem.DocDisplayItemState.NONE,
			false,
			"",                 // AdditionalInfo1
			IDocDisplay.IDocDisplayItem.DocDisplayItemType.Product
		);

		IDocDisplay.IDocDisplayItem di2 = TDocDisplayFactory.createDocDisplayItem(
			2,               // id
			false,           // isTemporary
			false, 			 // use discount post
			false,
			TNumbersFactory.ONE, //qty
			"Nazwa produktu",
			new String[]{"gastro comments 1","gastro comments 2"}, //productTags,
			false,              // is GastroSet
			null,               // productScript
			TNumbersFactory.createNumber("12.34"),             // amount
			"desc1","desc2","desc3","desc4","desc5",    // print tags
			"",                 // ProductExtCodeA
			UUID.randomUUID(),  // UUID
			null,               // ProductCodeUdr
			999,                // ProductBarIndex
			"",                 // productExternalId (czesto GTIN)
			IDocDisplay.IDocDisplayItem.DocDisplayItemState.NONE,
			false,
			"",                 // AdditionalInfo1
			IDocDisplay.IDocDisplayItem.DocDisplayItemType.Product
		);

		ArrayList<IDocDisplay.IDocDisplayItem> lst = new ArrayList<IDocDisplay.IDocDisplayItem>();
		lst.add(di1);
		lst.add(di2);

		
		// The document number is "1;05;" plus the current time in milliseconds, so each run sends
		// a different number.
		IDocDisplay doc = TDocDisplayFactory.createDocDisplay(
			lst,
			1, // id
			"1;05;"+String.valueOf(System.currentTimeMillis()), // nr dokumentu prefix;stanowisko;kolejny_NR_zamowienia
			"105",            // nr kasy
			"User Name",
			"7",              // station number
			IDocDisplay.DokumentDisplayType.DOC_WRITE_NORMAL,
			TDateTimeFactory.createDateTime(),
			"Zamówienie XXX",
			8,       // disp permiss
			TUdrIdFactory.createIdFactory().createFromInt(17),  //  battery id, jesli zamówienie z baterii
			"kitchen comment",
			10, 	  // minut do realizacji
			true
		);
		
		doc.setAllowedReadByKitchenScreen(true);
		doc.setDocDayCounter(11);
		sendDocdisplay(doc, "127.0.0.1", 5678);
	}

	/**
	 * Initialised when the instance is constructed, so it already exists before run calls
	 * sendDocdisplay.
	 */
	final IEventJournal log =  EventJournalFactory.createEventJournalConsole();

	/**
	 * Only a UdrException from building or sending the struct is caught and printed; release and
	 * close still run after it. They are not in a finally block, so any other exception leaves the
	 * resource open.
	 */
	void sendDocdisplay(IDocDisplay docDisplay, String ip, int port) throws EClientException {
		IRemoteResource res=TRemoteClientFactory.createRemoteResource(
				ip, port, 
                RESOURCE_TYPE,
                RESOURCE_NAME,
                UdrChannelFactory.createIdConverter(), 
                null, 
                log, 
                20000,
                false,
                false,
                "",
                false);
		try {

			TBasicUdrStruct  obj=new TBasicUdrStruct();
			// The document is nested under the key "IDocDisplay" rather than sent as the top-level
			// struct.
			obj.addStructValue("IDocDisplay", docDisplay.toUdr());
			
			// The returned struct is discarded, so the call serves only to deliver the order and
			// wait for the exchange to complete.
			res.sendStructAndReceiveStruct(obj);
			
		} catch (UdrException e) {
			e.printStackTrace();
		}
		res.release();
		res.close();
		
	}
}
