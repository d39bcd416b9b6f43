/*
 * Builds an SS document editor from the client service, the data source and the event journal,
 * returning it as IPetrolSSDocumentEditor so callers see only the interface.
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.client.IPetrolClientService;

public class TFactoryPetrolDocument {

	public static IPetrolSSDocumentEditor createDocumentSSEditor(IPetrolClientService petrol, IPetrolDocumentDataSource documentDataSource, IEventJournal eventJournal) {
		return new TPetrolSSDocumentEditor(petrol, documentDataSource, eventJournal);	
	}
	
}
