/*
 * Abstract base for IVisualEditor whose hint, focus and visibility methods return neutral
 * defaults. Location, sticky component and focused component are null. Modal, resizable and
 * undecorated are false. onVisibilitySet does nothing. Concrete editors override only the hints
 * they need.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Point;

/*
 * Abstrakcyjna implementacja IVisualEditor.
 * 
 */
public abstract class AVisualEditor implements IVisualEditor {

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return null;
    }

    @Override
    public void onVisibilitySet(boolean visible) {
    }

}
