/*
 * Visual editor that can also report whether it is currently being edited.
 */
package pl.com.galnolix.appbasegui;

public interface IVisualEditorDocument extends IVisualEditor {
    
   public boolean isInEdition();

}
