package pl.com.galnolix.appbasegui;

/**
 * Edytor zwraca informację, czy dane zostały zaakceptowane przez użytkownika.
 */
public interface IVEColumnsEditor extends IVisualEditor {

    /**
     * True only when the user confirmed the column choice; otherwise changes should be discarded.
     */
    public boolean isAccepted();

}
