/*
 * Minimal form contract covering modality, visibility and disposal.
 */
package pl.com.galnolix.appbasegui;

public interface IEditorForm {

    void setModal(boolean modal);

    void setVisible(boolean visibility);

    void dispose();

}
