/*
 * Window or tab that hosts a visual editor. It gives access to the content pane and to title,
 * icon, visibility, validation, closing and focus navigation.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;

public interface IVisualEditorContainer {

    Container getContentPane();

    void close();

    void setVisible(boolean visible);

    void repaint();

    void setTitle(String title);

    void setIcon(Icon icon);

    void validate(boolean serveValueFromCache);
    
    boolean getHintResetInsteadClose();
    
    Component nextFocus();
    Component prevFocus();
    void requestFocus();
}
