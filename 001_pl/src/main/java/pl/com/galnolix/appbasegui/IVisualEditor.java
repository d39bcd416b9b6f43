/*
 * Content hosted by a container. It reports hints for size, location, modality, resizability and
 * decoration, and builds itself into an IVisualEditorContainer through create. It also reacts to
 * visibility changes, sets and clears its keyboard context, and can be cancelled.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

public interface IVisualEditor {

    public abstract Dimension getHintSize() throws EVisualEditingException;

    public abstract Point getHintLocation();

    public abstract Component getHintStickyComponent();

    public abstract boolean getHintModal() throws EVisualEditingException;

    public abstract boolean getHintResizable()
	    throws EVisualEditingException;

    public abstract boolean getHintUndecorated();

    public abstract Component getFocusedComponent()
	    throws EVisualEditingException;

    public abstract void setKeyboardContext();

    public abstract void clearKeyboardContext();

    public abstract void onVisibilitySet(boolean visible);

    /**
     * Several hints, create and cancel can throw EVisualEditingException, so callers must handle
     * that failure.
     */
    public abstract void cancel(boolean potential)
	    throws EVisualEditingException;

    public abstract void create(IVisualEditorContainer container)
	    throws EVisualEditingException;
}
