package pl.com.galnolix.appbasegui.list;

import java.util.Map;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.utilities.datetime.IDatePeriod;

/**
 * Supplies the constraints that limit what data a list loads, along with the selection and period
 * models used to edit them.
 */
public interface IDataCoinstraintProvider {

    /**
     * Pobora ograniczenia danych które są obecnie przez provendoera oznaczone
     * jako te które powinny być wyświetlane
     *
     * @return lista ograniczeń
     */
    public IDataCoinstraint[] getDataCoinstraint();

    /**
     * Tworzy model wyboru z listy (np JCheckBoxPanel) na podstawie informacji od
     * provedoera danych
     *
     * @param dataCoinstraint - constraint dla którego chcemy zaktualiować model
     * @return model wyboru
     */
    public ISelectableDataModel createSelectableDataModel(
            IDataCoinstraint dataCoinstraint);

    /**
     * Tworzy mapę okresów dla podanego ograniczenia
     *
     * @param dataCoinstraint - constraint dla którego chcemy utworzyć mapę
     * @return mapa okresów
     */
    public Map<IDatePeriod.PeriodType, IDatePeriod> createPeriodMap(IDataCoinstraint dataCoinstraint);

    /**
     * Zapisuje zestaw dat
     *
     * @param key
     * @param map
     */
    public void savePeriodMap(String key, Map<IDatePeriod.PeriodType, IDatePeriod> map);

    /**
     * Persists the constraint; the worker also queues it for reloading.
     */
    public void saveCoinstraint(IDataCoinstraint dataCoinstraint);
}
