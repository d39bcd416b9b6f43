/*
 * A JPanel that hosts an IVisualEditor. The constructor hands the editor an inner container
 * adapter, then sizes the panel from the editor's hint size and asks the editor's focused
 * component for focus. The adapter routes the editor's visibility, repaint, validation and title
 * calls back onto the panel. Its nextFocus and prevFocus step through the focus traversal policy
 * of the panel's focus-cycle root. They keep the component they last moved to in lastFocused, so
 * consecutive calls continue from it while it still holds focus. close drops the editor reference
 * and hides the panel.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * <H1>Panel lokalnego edytora</H1>
 * <H3>Opis </H3>
 * <p>
 * Panel z interfejsem do okien edycyjnych.
 * </p>
 * <H3>Zasady użycia</H3>
 * <p>
 * <ul>
 * <li>Aby utworzyć panel należy podać konstruktorowi obiekt na którym bazuje
 * edytor.</li>
 * <li>Do panelu upychamy komponenty edytora.</li>
 * </ul>
 * </p>
 */
public class TEditorPanel extends JPanel {

	/**
	 * Jednoznacznie identyfikuje obiekty w formacie binarnej serializacji.
	 */
	static final long serialVersionUID = 0;

    /**
     * Obiekt wpinany w panel i realizujący wewnętrzne działanie edytora.
     */
    IVisualEditor locViEditor = null;

    /**
     * Ostatni komponent do którego przeniesiono focus.
     */
    private Component lastFocused = null;

    /**
     * Kontener dla komponentów edytora IVisualEditor, którym jest ten panel.
     */
    private class TDefaultContainer implements IVisualEditorContainer{
        @Override
        public void requestFocus() {
        }
        
        @Override
        public Container getContentPane(){
            // The panel itself is the content pane, so the editor adds its components directly to
            // it, and focus traversal starts from the panel's focus-cycle root.
            return TEditorPanel.this;
        }

        @Override
        public void setVisible(boolean visible) {
            TEditorPanel.this.setVisible(visible);
        }

        @Override
        public void close() {
            // The reference is cleared before hiding, so after close the panel no longer holds the
            // editor; the panel object itself remains.
            TEditorPanel.this.locViEditor = null;
            TEditorPanel.this.setVisible(false);
        }

        @Override
        public void repaint() {
            TEditorPanel.this.repaint();
        }

        @Override
        public void validate(boolean bln_UpdateHintSize) {
            // The flag is ignored; the panel is validated the same way whether or not the hint
            // size should be updated.
            TEditorPanel.this.validate();
        }

        @Override
        public void setTitle(String string_Title) {
            // Each call replaces any existing border with a new TitledBorder, so the title appears
            // as the panel's border caption.
            TEditorPanel.this.setBorder(new TitledBorder(string_Title));
        }

        @Override
        public void setIcon(Icon ico_Icon) {
        }

        @Override
        public boolean getHintResetInsteadClose() {
            return false;
        }
        /**
         * Przenosi focus na następny komponent według polityki przechodzenia
         * fokusu. Jeśli zapamiętany komponent nie ma fokusu, szuka komponentu
         * posiadającego focus, zaczynając od domyślnego.
         *
         * @return komponent, który otrzymał focus.
         */
        @Override
        public Component nextFocus() {
            // The order comes from the nearest focus-cycle root above the panel, so it can include
            // components outside this panel.
            Container cnt = getContentPane().getFocusCycleRootAncestor();
            FocusTraversalPolicy fp = cnt.getFocusTraversalPolicy();   
            // Fast path: the remembered component still owns focus, so the next one is simply the
            // component after it.
            if(lastFocused != null && lastFocused.hasFocus()){
                lastFocused = fp.getComponentAfter(cnt, lastFocused);
            }else{
                lastFocused = fp.getDefaultComponent(cnt);
                // The default does not hold focus, so walk forward from it to find the real focus
                // owner. The walk stops on a null, on the focused component, or on returning to
                // the start after a full lap. With a null default, the loop is skipped and null is
                // returned.
                if(lastFocused == null || lastFocused.hasFocus() == false){
                    Component startComponent = lastFocused;
                    Component currentComponent = lastFocused;
                    while(currentComponent != null){
                        currentComponent = fp.getComponentAfter(cnt, currentComponent);
                        if(currentComponent == null){
                            break;
                        }
                        if(currentComponent == startComponent ||
                           currentComponent.hasFocus()){
                           break;
                        }
                    }
                    // Example with order A,B,C, default A and focus on B: the walk stops at B and
                    // focus moves to C. If nothing has focus, the walk returns to A and focus
                    // moves to B.
                    if(currentComponent != null){
                        lastFocused = fp.getComponentAfter(cnt, currentComponent);
                    }                                                           
                }else{
                    // The default already holds focus, so step past it.
                    lastFocused = fp.getComponentAfter(cnt, lastFocused);
                }
            }
            // requestFocusInWindow moves focus only within the window; a null result leaves focus
            // unchanged and is returned to the caller.
            if(lastFocused != null){
                lastFocused.requestFocusInWindow();
            }
            return lastFocused;
        }

        @Override
        public Component prevFocus() {
            // Mirror of nextFocus using getComponentBefore; with order A,B,C, default A and focus
            // on C, the walk goes A to C, stops, and focus moves to B.
            Container cnt = getContentPane().getFocusCycleRootAncestor();
            FocusTraversalPolicy fp = cnt.getFocusTraversalPolicy();    
            if(lastFocused != null && lastFocused.hasFocus()){
                lastFocused = fp.getComponentBefore(cnt, lastFocused);
            }else{
                lastFocused = fp.getDefaultComponent(cnt);
                if(lastFocused == null || lastFocused.hasFocus() == false){
                    Component startComponent = lastFocused;
                    Component currentComponent = lastFocused;
                    while(currentComponent != null){
                        currentComponent = fp.getComponentBefore(cnt, currentComponent);
                        if(currentComponent == null){
                            break;
                        }
                        if(currentComponent == startComponent ||
                           currentComponent.hasFocus()){
                            break;
                        }
                    }
                    if(currentComponent != null){
                        lastFocused = fp.getComponentBefore(cnt, currentComponent);
                    }                    
                }else{
                    lastFocused = fp.getComponentBefore(cnt, lastFocused);            
                }
            }
            if(lastFocused != null){
                lastFocused.requestFocusInWindow();
            }
            return lastFocused;
        }
    };
    
    /**
     * Tworzy panel i osadza w nim podany edytor.
     */
    public TEditorPanel(IVisualEditor prmViEditor){
        super();
        locViEditor = prmViEditor;
        try{
            // The editor builds its components into this panel through the container's
            // getContentPane. Each of the three steps catches EVisualEditingException on its own,
            // so a failure in one still lets the later steps run.
            prmViEditor.create(new TDefaultContainer());
        }catch(EVisualEditingException ex){}

        try{
            // The editor's hint size becomes the preferred size that the parent's layout uses.
            this.setPreferredSize(locViEditor.getHintSize());
        }catch(EVisualEditingException ex){}

        try{
            // Initial focus goes to the component the editor reports as focused.
            locViEditor.getFocusedComponent().requestFocusInWindow();
        }catch(EVisualEditingException ex){}
    }//constructor  
}
