package pl.com.galnolix.retail.zamowienia;

import java.util.Iterator;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs generatora zamówień, generuje zamówienia wg. przekazanych parametrów
 *
 */
public interface IGeneratorZamowien {

	/**
	 * Metoda generująca zamówienie
	 * 
	 * @param generatora
	 *            parametry generatora, sposób generowania zamówienia
	 * @param listener
	 *            aby pokazać progress, może być NULL
	 * @return wyniki generatora danych - lista towarów
	 * @throws ESqlDbException
	 */
	public IDaneDoZamowienia przygotujZamowienie(IParametryGeneratora generatora, BlockingProgressListener listener)
			throws ESqlDbException;

	/**
	 * Interfejs danych pobieranych do obliczenia generowania
	 *
	 */
	public interface IGeneratorZamowienDS {
		/**
		 * Pobierz dane sprzedazy i zakupu
		 * 
		 * @param poczatek
		 * @param koniec
		 * @param includeDays
		 * @param ids
		 */
		public Iterator<IDaneTowaru> getDaneSprzedazy(IDateTime poczatek, IDateTime koniec, IncludeDays includeDays,
				UdrIdentifier[] ids) throws ESqlDbException;

		/**
		 * Interfejs wynikowy: towar i ilosci sprzedane
		 *
		 */
		public interface IDaneTowaru {
			/**
			 * Rows returned by the data source for the analysed period.
			 */
			public UdrIdentifier getTowarId();

			public INumber getIloscSprzedana();

			public INumber getCenaDetBrt();

			public INumber getPricePurchaseNetto();
		}

	}

	/**
	 * Parametry generatora zamowien
	 *
	 */
	public interface IParametryGeneratora {
		/**
		 * Pobierz sposob analizy
		 * 
		 * @return SposobAnalizyDoZamowienia
		 */
		public SposobAnalizyDoZamowienia getSposobAnalizy();

		/**
		 * Pobierz na ile dni wymagany zapas
		 * 
		 * @return int
		 */
		public int getNaIleDniWymaganyZapas();

		/**
		 * Pobierz czas poczatku analizy
		 * 
		 * @return IDateTime
		 */
		public IDateTime getPoczatekOkresuAnalizy();

		/**
		 * Groups restricting the analysis; default is an empty array.
		 */
		public UdrIdentifier[] getGroupIds();

		/**
		 * Pobierz czas konca analizy
		 * 
		 * @return IDateTime
		 */
		public IDateTime getKoniecOkresuAnalizy();

		/**
		 * Pobierz informacje czy pomijac towary gdy nie bylo sprzedazy
		 * 
		 * @return boolean
		 */
		boolean czyPomijacTowaryGdyNieByloSprzedazy();

		/**
		 * Weekdays taken into the sales analysis; all days are included by default.
		 */
		public IncludeDays getIncludeDays();
	}
	
	/**
	 * One flag per weekday, passed unchanged to the data source.
	 */
	public interface IncludeDays {	
		public boolean isIncludeMonday();
		public boolean isIncludeWednesday();
		public boolean isIncludeTuesday();
		public boolean isIncludeThursday();
		public boolean isIncludeFriday();
		public boolean isIncludeSunday();
		public boolean isIncludeSaturday();
	}


	/**
	 * Wyniki generatora zamowien
	 *
	 */
	public interface IDaneDoZamowienia {

		/**
		 * Row accessors take an index from 0 to getIloscWierszy()-1 and throw otherwise.
		 */
		public INumber getCenaDetBrt(int i) throws Exception;

		public INumber getIloscDoZamowienia(int i) throws Exception;

		public INumber getPurchasePriceNetto(int i) throws Exception;

		/**
		 * Pobierz ilosc wierszy
		 * 
		 * @return int
		 */
		public int getIloscWierszy();

		/**
		 * Pobierz Towaru id
		 * 
		 * @param wiersz
		 * @return
		 * @throws Exception
		 */
		public UdrIdentifier getTowarId(int wiersz) throws Exception;
	}

	/**
	 * Sposob analizy do generowania zamowienia
	 * 
	 */
	public enum SposobAnalizyDoZamowienia {
		/**
		 * Only analysis mode; it is set as the default parameter value.
		 */
		wgRotacjiTowarow
	}
}
