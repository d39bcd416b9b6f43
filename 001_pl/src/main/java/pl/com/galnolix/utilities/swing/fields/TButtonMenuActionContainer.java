/*
 * Maps action codes to listeners and, when the button grid reports an action, runs the listener
 * registered for that code with the main frame given at construction.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import pl.com.galnolix.appbasegui.ABaseMainAppFrame;

public class TButtonMenuActionContainer implements TButtonGridPanel.ButtonGridActionListener
{

    /**
     * Interfejs do obsługi zdarzenia naciśnięcia przycisku, otrzymujący uchwyt do
     * głównego okna aplikacji.
     * 
     */
    public static interface MenuButtonListener
    {
        public void executeAction( ABaseMainAppFrame frame );
    }

    private ABaseMainAppFrame frame;

    private HashMap<String, MenuButtonListener> mapa = new HashMap<String, MenuButtonListener>();

    public TButtonMenuActionContainer( ABaseMainAppFrame frame )
    {
        this.frame = frame;
    }

    public void executeAction( String actionCode, String[] params, ActionEvent e )
    {
        // Codes with no registered listener, such as plain layer names passed on by the menu
        // panel, are ignored without error.
        if( mapa.containsKey( actionCode ) ) {
            mapa.get( actionCode ).executeAction( frame );
        }
    }

    public void addAction( MenuButtonListener actionListener, String actionCode )
    {
        // Registering the same code again replaces the earlier listener.
        mapa.put( actionCode, actionListener );
    }

    /**
     * The menu panel uses this to tell which buttons have a handler.
     */
    public boolean isContainAction( String actionCode )
    {
        return mapa.containsKey( actionCode );
    }

}
