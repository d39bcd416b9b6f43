package pl.com.galnolix.retail.storechainworker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusDataSource.IStoreChainServerExceptionInfo;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Tabela bledow serwera z wpisem bez czasu jest kodowana i odczytywana z powrotem.
 */
class TBaseCommWorkerTest {

	@Test
	void serverExceptionInfoWithoutTimeIsEncoded() throws Exception {
		IStoreChainServerExceptionInfo info = new IStoreChainServerExceptionInfo() {
			public Exception getException() {
				return new Exception("Brak polaczenia");
			}

			public IDateTime getTime() {
				return null;
			}
		};

		UdrTable tab = TBaseCommWorker.generateUdrTabFromExceptionInfo(new IStoreChainServerExceptionInfo[] { info });
		IStoreChainServerExceptionInfo[] back = TBaseCommWorker.generateServerExceptionInfoTabFromUdrTable(tab);

		assertEquals(1, back.length);
		assertEquals("Brak polaczenia", back[0].getException().getMessage());
		assertNull(back[0].getTime());
	}
}
