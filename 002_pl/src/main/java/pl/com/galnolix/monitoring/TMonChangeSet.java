package pl.com.galnolix.monitoring;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reprezentuje pojedyncze zmiany dla zdarzenia monitoringu. Każda zmiana
 * dostarcza informacji o rodzaju zmiany, stanie początkowym oraz o stanie
 * końcowym.
 * 
 *
 */
public class TMonChangeSet {

	/**
	 * Zestaw zmian jakie należy zapisać dla zdarzenia.
	 */
	private ArrayList<TMonChange> changeset = new ArrayList<TMonChange>();

	/**
	 * Dodaje pojedynczą zmianę tekstową.
	 * 
	 * @param valBefore
	 *            Wartość przed zmianą.
	 * @param valAfter
	 *            Wartość po zmianie.
	 * @param changeType
	 *            Rodzaj zmiany.
	 */
	public void addChange(String valBefore, String valAfter,
			IMonTypeDef changeType) {
		// The text and numeric overloads only set the value type tag. Consumers must cast
		// getValueBefore and getValueAfter according to getValueType.
		changeset.add(new TMonChange(valBefore, valAfter,
				IMonEvent.EValueType.Text, changeType));
	}

	/**
	 * Dodaje pojedynczą zmianę liczbową.
	 * 
	 * @param valBefore
	 *            Wartość przed zmianą.
	 * @param valAfter
	 *            Wartość po zmianie.
	 * @param changeType
	 *            Rodzaj zmiany.
	 */
	public void addChange(INumber valBefore, INumber valAfter,
			IMonTypeDef changeType) {
		changeset.add(new TMonChange(valBefore, valAfter,
				IMonEvent.EValueType.Number, changeType));
	}

	/**
	 * Kopiuje obiekt. Nowy zestaw zawiera te same obiekty zmian.
	 * 
	 * @return Kopia obiektu.
	 */
	TMonChangeSet copy() {
		// Inicjalizuje docelową kopię obiektu.
		TMonChangeSet copy = new TMonChangeSet();
		// Przegląda zbiór zmian.
		for (TMonChange change : changeset) {
			// Dodaje zmianę do zbioru zmian nowego obiektu.
			copy.addChange(change);
		}
		// Zwraca nowy obiekt.
		return copy;
	}

	/**
	 * Dodaje pojedynczą zmianę.
	 * 
	 * @param change
	 *            Zmiana.
	 */
	public void addChange(TMonChange change) {
		// Adds any change as given. No value-type consistency is checked.
		changeset.add(change);
	}

	/**
	 * Zwraca zestaw zmian.
	 * 
	 * @return Zestaw zmian.
	 */
	public ArrayList<TMonChange> getChanges() {
		// Returns the live list, so changes made by the caller modify this set.
		return changeset;
	}

	/**
	 * Reprezentuje pojedynczą zmianę w zestawie zmian.
	 * 
	 *
	 */
	public class TMonChange {

		/**
		 * Wartość początkowa.
		 */
		private Object valBefore;

		/**
		 * Wartość końcowa.
		 */
		private Object valAfter;

		/**
		 * Rodzaj zmienianej wartości.
		 */
		private IMonEvent.EValueType valType;

		/**
		 * Rodzaj zmiany.
		 */
		private IMonTypeDef changeType;

		/**
		 * Konstruktor.
		 * 
		 * @param valBefore
		 *            Wartość przed zmianą. Typ musi być zgodny z
		 *            <code>valType</code>.
		 * @param valAfter
		 *            Wartość po zmianie. Typ musi być zgodny z
		 *            <code>valType</code>.
		 * @param valType
		 *            Wskazuje jak mają być interpretowane
		 *            <code>valBefore</code> oraz <code>valAfter</code>.
		 * @param changeType
		 *            Typ zmiany.
		 */
		TMonChange(Object valBefore, Object valAfter, IMonEvent.EValueType valType,
				IMonTypeDef changeType) {
			// TMonChange is an inner (non-static) class, so every instance is bound to the
			// TMonChangeSet that created it.
			this.valBefore = valBefore;
			this.valAfter = valAfter;
			this.valType = valType;
			this.changeType = changeType;
		}

		/**
		 * Zwraca wartość dla stanu przed zmianą. Typ wartości zależy od
		 * wartości zwracanej przez metodę {@link #getValueType()}.
		 * 
		 * @return Wartosc przed zmianą.
		 */
		public Object getValueBefore() {
			return valBefore;
		}

		/**
		 * Zwraca wartość dla stanu po zmianie. Typ wartości zależy od
		 * wartości zwracanej przez metodę {@link #getValueType()}.
		 * 
		 * @return Wartość po zmianie.
		 */
		public Object getValueAfter() {
			return valAfter;
		}

		/**
		 * Zwraca typ wartości. Typ ten dotyczy wartości zwracanych przez metody
		 * getValueBefore oraz getValueAfter.
		 * 
		 * @return Typ zwracanej wartości.
		 */
		public IMonEvent.EValueType getValueType() {
			return this.valType;
		}

		/**
		 * Zwraca typ zmiany.
		 * 
		 * @return Zwraca typ zmiany, której dotyczy zdarzenie.
		 */
		public IMonTypeDef getChangeType() {
			return changeType;
		}

	}

}
