/*
 * Host for an IVisualEditor: content pane, title, icon, repainting, validation, focus moves and
 * closing, plus a hint to reset instead of closing.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;


public interface IVisualEditorContainer {

    public abstract Container getContentPane();

    public abstract void close();

    public abstract void repaint();

    public abstract void setTitle(String title);

    public abstract void setIcon(Icon icon);

    public abstract void validate(boolean updateTootltipData);

    public abstract boolean getHintResetInsteadClose();

    public abstract Component nextFocus();

    public abstract Component prevFocus();

    public abstract void requestFocus();
}
