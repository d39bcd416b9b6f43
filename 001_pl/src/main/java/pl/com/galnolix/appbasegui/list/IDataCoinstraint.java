package pl.com.galnolix.appbasegui.list;

import pl.com.galnolix.appbasegui.Selection;
import pl.com.galnolix.utilities.datetime.IDatePeriod;

/**
 * Wiele klas zarządzających wyświetleniem wymaga oznaczenia tego jakie dane
 * mogą być wyświetlane. Nowa klasa modelu przyjmuje to z zewnątrz nie
 * dziedzicząc po klasach bufora. Ograniczenia do wyświetlania wybrane przez
 * klasę mogą się zmieniać. Interfejs tłumaczy te wybory dla obecnego modelu
 * oraz pozwala zeterować parametry na nowo na podstawie klucza innego obiektu
 *
 */
public interface IDataCoinstraint extends Comparable<IDataCoinstraint> {

    /**
     * Selects whether getDatePeriod or getSelection carries the constraint.
     */
    public static enum DataCoinstraintType {

        DATE_PERIOD, SELECTION
    };

    /**
     * Must return an independent copy; the update thread relies on this to detect changes.
     */
    IDataCoinstraint duplicate();

    IDataCoinstraint.DataCoinstraintType getCoinstraintType();

    IDatePeriod getDatePeriod();

    /**
     * Constraints are matched by key, and compareTo then decides whether the value changed.
     */
    public String getKey();

    public Selection getSelection();

    public String getTitle();

    void setDatePeriod(IDatePeriod datePeriod);

    public void setSelection(Selection selection);

}
