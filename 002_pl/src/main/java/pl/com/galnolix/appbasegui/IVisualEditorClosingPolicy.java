package pl.com.galnolix.appbasegui;

/**
 * Umożliwia implementację polityki zarządzania multi-edytorem w ścisłej relacji - zgodnie z biznesowa specyfiką.
 */
public interface IVisualEditorClosingPolicy {

    /**
     * Metoda jest wywoływana, gdy edytor próbuje się zakończyc. {@link #isSwitchFromTabAllowed}
     *
     * @param edytor Zapytanie zadał
     * @param openedEditors Wszystkie otwarte edytory
     * @return TRUE - zgoda
     */
    public boolean isCloseAllowed(IVisualEditor edytor, IVisualEditor[] openedEditors);

    /**
     * Metoda jest wywoływana, gdy edytor, będący już na nie aktualnej zakładce, próbuje zostac aktywowany,
     * a jako pod nim wciąż widoczna jest zakładka wywołana przez {@link #canBeAutomaticalyActivated}.
     *
     * @param edytor Zapytanie zadał
     * @return TRUE - zgoda
     */
    public boolean isSwitchFromTabAllowed(IVisualEditor edytor);

    /**
     * Metoda jest wywoływana, gdy edytor zostaje aktywowany.
     *
     * @param edytor Zapytanie zadał
     * @return TRUE - to edytor
     */
    public boolean canBeAutomaticalyActivated(IVisualEditor edytor);
}
