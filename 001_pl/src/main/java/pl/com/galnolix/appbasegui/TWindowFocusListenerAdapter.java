package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 *
 * Przekazuje zdarzenia fokusu okna do edytora wizualnego.
 * 
 */
class TWindowFocusListenerAdapter implements WindowFocusListener {
    
    // Obiekt nasłuchujący.
    private IVisualEditor locFocusListener = null;
    /**
     * Konstruktor. Przekazany komponent nie jest zapamiętywany.
     * @param pAObject 
     * @param pEventListener 
     */
    TWindowFocusListenerAdapter(
            final Component pAObject, 
            final IVisualEditor pEventListener) {
        // The component is only accepted as an argument; only the editor is kept, so the adapter
        // holds no reference to the window.
        locFocusListener = pEventListener;
    }
    
    /**
     * Metoda wywoływana po uzyskaniu fokusu przez okno.
     * Ustawia kontekst klawiatury obiektu nasłuchującego.
     * @param pMouseEvent 
     */
    @Override
    public void windowGainedFocus(
            WindowEvent pMouseEvent) {
        // After clear() the adapter stays registered but ignores events, so it can stay attached
        // to the window without calling back into a released editor.
        if(locFocusListener == null) {
            return;
        }
        locFocusListener.setKeyboardContext();
    }
    // koniec metody windowGainedFocus()
    
    /**
     * Metoda obsługiwana w interfejsie WindowFocusListener.
     * Czyści kontekst klawiatury obiektu nasłuchującego.
     * @param pMouseEvent
     */
    @Override
    public void windowLostFocus(WindowEvent pMouseEvent) {
        if(locFocusListener == null) {
            return;
        }
        locFocusListener.clearKeyboardContext();
    }
    // koniec metody windowLostFocus()
    
    /**
     * Zwalnia obiekt nasłuchujący.
     */
    public void clear() {
        // Drops the editor reference so that later focus events become no-ops.
        locFocusListener = null;
    }
    // koniec metody clear()
}
// koniec klasy TWindowFocusListenerAdapter
