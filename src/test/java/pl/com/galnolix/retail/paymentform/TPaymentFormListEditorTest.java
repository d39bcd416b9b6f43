package pl.com.galnolix.retail.paymentform;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zmiana nazwy istniejacej formy platnosci na nazwe innej formy jest odrzucana.
 */
class TPaymentFormListEditorTest {

	@Test
	void renamingToAnExistingNameIsRefused() throws Exception {
		IPaymentFormListEditor lista = TRetailPaymentFormFactory.createPaymentFormListEditor(
				UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]), null, false, false, false, null, null);
		dodaj(lista, "Gotowka");
		dodaj(lista, "Karta");

		// Po sortowaniu "Karta" jest na pozycji 1.
		IPaymentFormEditor edytor = lista.getItemEditor(1, false);
		edytor.setName("Gotowka");

		assertThrows(EPaymentFormEditingException.class, edytor::acceptChanges);
	}

	private static void dodaj(IPaymentFormListEditor lista, String nazwa) throws Exception {
		IPaymentFormEditor nowa = lista.createNewItemEditor();
		nowa.setName(nazwa);
		nowa.acceptChanges();
	}
}
