package pl.com.galnolix.appbasegui;

/**
 * Edytor musi zwrócić informację, czy zatwierdził dokonane zmiany.
 */
public interface IVisualEditorExt extends IVisualEditor {
    
    /**
     * True only if the editor committed its changes; callers check this after it closes.
     */
    public boolean isAccepted();
    
}
