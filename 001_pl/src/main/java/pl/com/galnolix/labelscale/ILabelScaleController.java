package pl.com.galnolix.labelscale;

import pl.com.galnolix.configurable.AbstractDeviceController;

/**
 * Kontroler do obsługi wag wyposażonych w drukarkę etykiet.
 */
public interface ILabelScaleController {

    /**
     * Controller states. The Continous variants cover ongoing exchanges, which stop(false) is
     * meant to end. Single covers a one-off export.
     */
    public enum EState {

	st_Idle,
	st_IdleContinous,
	st_RunningContinous,
	st_RunningSingle,
	st_StoppingContinous
    }

    /**
     * Kinds of export. The prepareExpBuf method of TExpBuf builds a record buffer only for
     * SendAll, Update and ClearAll. For any other type it returns an empty buffer.
     */
    public enum EExportType {

	et_SendAll,
	et_Exchange,
	et_Update,
	et_ClearAll,
	et_ClearPosProductExport
    }

    /**
     * Zwraca właściwość DeviceController w której przechowywane są dane obsługi
     * zdefiniowanych urządzeń.
     *
     * @return właściwość DeviceController w której obekty obsługi zdefiniowanych
     * urządzeń.
     */
    public AbstractDeviceController<ILabelScale> getDeviceController();

    /**
     * Rejestruje obiekt GUI do którego mają trafiać informacje o postępach we
     * wszystkich urządzeniach zdefiniowanych w konfiguracji.
     *
     * @param ui odbiorca informacji o postępach
     */
    public void registerProgressListener(ILabelScaleProgressListener ui);

    /**
     * Rejestruje obiekt GUI do którego mają trafiać zmiany stanu kontrolera
     * watch.
     *
     * @param ui odbiorca zmian stanu
     */
    public void registerStateListener(ILabelScaleStateListener ui);

    /**
     * Uruchamia kontroler.
     *
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    public void start() throws ELabelScaleException;

    /**
     * Metoda do zatrzymywania długo wykonywanych procesów.
     *
     * @param forceStop True gdy maja być zatrzymane wszystkie procesy, false
     * kiedy tylko ciągłe wymiany z wagą
     */
    public void stop(boolean forceStop);

    /**
     * Metoda do zlecenia wymiany danych pomiędzy aplikacją a urządzeniem.
     *
     * @param deviceIds tablica numerów urządzeń
     * @param eType rodzaj operacji
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    public void export(int[] deviceIds, ILabelScaleController.EExportType eType) throws ELabelScaleException;

    /**
     * Zwraca bieżący stan kontrolera.
     *
     * @return bieżący stan.
     */
    public EState getCurrentState();
}
