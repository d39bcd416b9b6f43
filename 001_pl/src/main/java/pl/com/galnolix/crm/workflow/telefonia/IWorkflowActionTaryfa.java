package pl.com.galnolix.crm.workflow.telefonia;

import java.util.Iterator;

import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Akcja workflow: wybór taryfy i telefonu
 * 
 */
public interface IWorkflowActionTaryfa {

	// listener zmian danych wynikowych taryfy
	public interface TaryfaValueChangeListener {

		/**
		 * Called only once a phone has been chosen, together with notifyTelefon, so the tariff
		 * passed here is the one that phone belongs to; picking a tariff alone does not call it.
		 */
		public void notifyTaryfa(IWorkflowActionTaryfaDS.ITaryfa taryfa);

		/**
		 * Always called right after notifyTaryfa on the same listener, with a non-null phone from
		 * the current tariff.
		 */
		public void notifyTelefon(IWorkflowActionTaryfaDS.ITaryfaTowar towar);
	}

	// interfejs do obsługi interakcji z uzytkownikiem
	public interface IWorkflowActionTaryfaUi {

		// zaprezentuj listę do wyboru pozycji
		public abstract int selectFromList(TVEList.IVEListDS ds);
	}

	/**
	 * Source of tariffs and phones; every read returns a new iterator, so the action reads a list
	 * twice, once to show it and once to find the chosen item.
	 */
	public interface IWorkflowActionTaryfaDS {

		// interfejs dla tyfy
		public interface ITaryfa {

			// Pobierz identyfikator taryfy
			public UdrIdentifier getIdTaryfa();

			// Pobierz nazwę taryfy
			public String getNazwaTaryfy();

			// Pobierz kwotę abonamentu
			public INumber getKwotaAbonamentu();
		}

		// interfejs dla telefonu
		public interface ITaryfaTowar {

			// Pobierz kod telefonu
			public String getKodTowaru();

			// Pobierz nazwę telefonu
			public String getNazwa();

			// Pobierz cenę brutto telefonu
			public INumber getCenaBrutto();
		}

		// wczytaj taryfy
		public Iterator<ITaryfa> readTaryfy();

		// wczytaj towary taryfowe
		public Iterator<ITaryfaTowar> readTowaryTaryfy(UdrIdentifier idTaryfa);
	}

	// dodaj listener zmiany wartości wyjściowych
	public void addChangeListener(TaryfaValueChangeListener listener);

	// usuń listener zmiany wartości wyjściowych
	public void removeChangeListener(TaryfaValueChangeListener listener);

	// wybierz taryfę
	public void doActionTaryfa(IWorkflowActionTaryfaUi ui) throws Exception;

	// wybierz telefon
	public void doActionTelefon(IWorkflowActionTaryfaUi ui) throws Exception;

	// Wczytaj wybraną taryfę
	public IWorkflowActionTaryfaDS.ITaryfa getOutputTaryfa() throws Exception;

	// Wczytaj wybrany telefon
	public IWorkflowActionTaryfaDS.ITaryfaTowar getOutputTaryfaTowar() throws Exception;

}
