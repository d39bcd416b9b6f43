package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;

/**
 * <h1>Sterownik pętli fokusu elementów Focusable</h1>
 */
class TFocusLoopController implements IFocusLoopController {

    /**
     * Element domyślny.
     */
    private Object locDefaultElement = null;

    /**
     * Element który posiada aktualnie focus.
     */
    private int locCurrentElement = -1;

    /**
     * Lista elementów typu Focusable w pętli fokusu.
     */
    private ArrayList<IFocusLoopController.IFocusable> locLoop =
            new ArrayList<IFocusLoopController.IFocusable>();

    /**
     * Adapter komponentu na IFocusable.
     *
     */
    private class TLocFocusableComponentAdapter implements IFocusable {

        /**
         * Mapowany komponent.
         */
        private java.awt.Component locComp = null;
        /**
         * Zarejestrowany listener fokusu.
         */
        private java.awt.event.FocusListener locFl = null;

        /**
         * Utwórz adapter dla komponentu.
         *
         * @param prmComp
         */
        public TLocFocusableComponentAdapter(Component prmComp) {
            super();
            locComp = prmComp;
        }

        /**
         * Przenosi focus na komponent.
         */
        @Override
        public void takeFocus() {

            // Deferred to the event queue so focus is requested after pending events, such as a
            // table refill, are handled.
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (locComp != null) {
                        if (locComp instanceof JTable) {
                            JTable table = (JTable) locComp;
                            // Zaznacz pierwszy wiersz, jeśli żaden nie jest zaznaczony.
                            if (table.getSelectedRow() == -1 && table.getRowCount() > 0) {
                                table.setRowSelectionInterval(0, 0);
                            }
                        }
                        locComp.requestFocusInWindow();
                    }
                }
            });
        }//takeFocus

        /**
         * Ustaw Listener.
         *
         * @param prmFocusListener
         */
        @Override
        public void setFocusListener(FocusListener prmFocusListener) {
            // The old listener is detached first so a component never carries two listeners from
            // this adapter; passing null only detaches.
            if (locFl != null) {
                locComp.removeFocusListener(locFl);
            }
            locFl = prmFocusListener;
            if (locFl != null) {
                locComp.addFocusListener(locFl);
            }
        }//setFocusListener

        Component getComponent() {
            return locComp;
        }//getComponent

        @Override
        public String toString() {
            return locComp.toString();
        }

        @Override
        public boolean canTakeFocus() {
            // An empty table is skipped by the loop moves; every other component reports it can
            // take focus.
            if (locComp instanceof JTable) {
                JTable table = (JTable) locComp;
                if (table.getRowCount() == 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } //canTakeFocus
    } //TLocFocusableComponentAdapter

    /**
     * Listener do obsługi stanu fokusu.
     */
    private class TLocFocusListener implements FocusListener {

        /**
         * Element, którego dotyczy listener.
         */
        private IFocusLoopController.IFocusable locElem = null;

        /**
         * Ustaw Listener dla elementu.
         *
         * @param prmElem
         */
        public TLocFocusListener(IFocusLoopController.IFocusable prmElem) {
            super();
            locElem = prmElem;
        }

        /**
         * Po uzyskaniu fokusu ustawia element jako bieżący.
         */
        @Override
        public void focusGained(FocusEvent e) {
            // Focus gained by mouse or by other means still updates the current index, so the next
            // move starts from the component actually focused.
            jumpToElement(locElem);
        }//focusGained

        @Override
        public void focusLost(FocusEvent e) {
        }//focusLost
    }//TLocFocusListener

    /**
     * Ustaw focus na bieżącym elemencie.
     */
    @Override
    public void putFocusToCurrent() {
        if (locCurrentElement >= 0 && locCurrentElement < locLoop.size()) {
            locLoop.get(locCurrentElement).takeFocus();
        }
    }//putFocusToCurrent

    /**
     * Ustaw focus na komponencie domyślnym.
     */
    @Override
    public void putFocusToDefault() {
        if (locDefaultElement != null) {
            int newElement = -1;
            if (locDefaultElement instanceof IFocusable) {
                newElement = findFocusable((IFocusable) locDefaultElement);
            }
            // A default element that is a Component is looked up through its adapter, since the
            // loop holds adapters and not the component.
            if (newElement == -1 && (locDefaultElement instanceof Component)) {
                newElement = findComponent((Component) locDefaultElement);
            }

            if (newElement != -1) {
                locCurrentElement = newElement;
                putFocusToCurrent();
            }
        } else {
            if (locCurrentElement >= 0 && locCurrentElement < locLoop.size()) {
                locLoop.get(locCurrentElement).takeFocus();
            }
        }
    }//putFocusToDefault

    /**
     * Usuń wszystkie elementy z pętli.
     */
    @Override
    public void clearAll() {
        // Listeners stay attached to the cleared elements; only removeElement detaches them.
        locLoop.clear();
    }//clearAll

    /**
     * Przesuń focus w przód, pomijając elementy które nie mogą go przyjąć.
     */
    @Override
    public void moveFocusForwards() {
        if (locLoop.size() == 0) {
            return;
        }
        // When locCurrentElement is -1 the first step goes to index 0. The loop stops after a full
        // lap; if nothing can take focus, the starting element gets focus anyway.
        if (locCurrentElement < 0 || locCurrentElement >= locLoop.size()) {
            locCurrentElement = locLoop.size() - 1;
        }
        int first = locCurrentElement;
        do {
            locCurrentElement++;
            if (locCurrentElement >= locLoop.size()) {
                locCurrentElement = 0;
            }
        } while (locLoop.get(locCurrentElement).canTakeFocus() == false && locCurrentElement != first);
        locLoop.get(locCurrentElement).takeFocus();
    }//moveFocusForwards

    /**
     * Przesuń focus wstecz, pomijając elementy które nie mogą go przyjąć.
     */
    @Override
    public void moveFocusBackwards() {
        if (locLoop.size() == 0) {
            return;
        }
        // Stops after a full lap. An index out of range is treated as 0, so the first step wraps
        // to the last element and the lap ends at index 0 at the latest.
        if (locCurrentElement < 0 || locCurrentElement >= locLoop.size()) {
            locCurrentElement = 0;
        }
        int original = locCurrentElement;
        do {
            locCurrentElement--;
            if (locCurrentElement < 0) {
                locCurrentElement = locLoop.size() - 1;
            }
        } while (locLoop.get(locCurrentElement).canTakeFocus() == false && locCurrentElement != original);
        locLoop.get(locCurrentElement).takeFocus();
    }//moveFocusBackwards

    /**
     * Ustaw focus na elemencie domyślnym, a gdy go brak - na pierwszym.
     *
     */
    @Override
    public void putFocusToFirst() {
        if (locDefaultElement != null) {
            int newElement = -1;
            if (locDefaultElement instanceof IFocusable) {
                newElement = this.findFocusable((IFocusable) locDefaultElement);
            }
            if (newElement == -1 && (locDefaultElement instanceof Component)) {
                newElement = this.findComponent((Component) locDefaultElement);
            }
            if (newElement != -1) {
                locCurrentElement = newElement;
                this.putFocusToCurrent();
            }
        } else {
            if (locLoop.size() == 0) {
                return;
            }
            // With no default set, the search starts at index 0; if no element can take focus
            // after a full lap, index 0 gets focus anyway.
            locCurrentElement = 0;
            int first = locCurrentElement;
            do {
                if (locLoop.get(locCurrentElement).canTakeFocus()) {
                    break;
                }
                locCurrentElement++;
                if (locCurrentElement >= locLoop.size()) {
                    locCurrentElement = 0;
                }
            } while (locCurrentElement != first);

            locLoop.get(locCurrentElement).takeFocus();
        }
    }//putFocusToFirst

    /**
     * Dodaj komponent do grupy zapetlonej.
     *
     * @param prmC
     */
    private void addComponent(Component prmC) {
        // Duplicates are matched by the wrapped component identity, so adding the same component
        // twice keeps one entry.
        if (findComponent(prmC) != -1) {
            return;
        }
        IFocusable f = new TLocFocusableComponentAdapter(prmC);
        TLocFocusListener fl = new TLocFocusListener(f);
        f.setFocusListener(fl);
        locLoop.add(f);
    }//addComponent

    /**
     * Rekurencyjnie dodaj.
     *
     * @param prmX
     */
    @Override
    public void addElement(Object prmX) {
        recurseThru(prmX, 0);
    }//add

    /**
     * Rekurencyjnie dodaj wraz z informacją na temat właściwości domyślnej.
     *
     * @param prmX
     */
    @Override
    public void addDefaultElement(Object prmX) {
        recurseThru(prmX, 0);

        // A default that is neither IFocusable nor a focusable button, table or text field is
        // ignored, and the earlier default stays.
        if (prmX instanceof IFocusLoopController.IFocusable) {
            locDefaultElement = prmX;
        }
        if (prmX instanceof JButton
                || prmX instanceof JTable
                || prmX instanceof JTextField) {
            if (((Component) prmX).isFocusable()) {
                locDefaultElement = prmX;
            }
        }
    }//addDefaultElement

    /**
     * Rekurencyjnie usuń.
     *
     * @param prmX
     */
    @Override
    public void removeElement(Object prmX) {
        recurseThru(prmX, 1);
    }

    /**
     * Uwolnij komponent z grupy zapetlonej.
     *
     * @param prmComp
     */
    private void removeComponent(Component prmComp) {
        int i = findComponent(prmComp);
        if (i != -1) {
            locLoop.get(i).setFocusListener(null);
            locLoop.remove(i);
        }
    }//removeComponent

    /**
     * Rekurencyjnie przejdź przez obiekt i jego komponenty.
     * @param prmX Dodawany obiekt
     * @param prmAction akcja do wykonania na obiekcie: 
     * 0 - dodaj.
     * 1 - usuń
     */
    private void recurseThru(Object prmX, int prmAction) {
        // Only panels, scroll panes and viewports are searched for children; other containers and
        // their children are skipped.
        if (prmX instanceof IFocusable) {
            switch (prmAction) {
                case 0:
                    addFocusable((IFocusable) prmX);
                    break;
                case 1:
                    removeFocusable((IFocusable) prmX);
                    break;
            };
        } else if (prmX instanceof JPanel) {
            for (int i = 0; i < ((JPanel) prmX).getComponentCount(); i++) {
                recurseThru(((JPanel) prmX).getComponent(i), prmAction);
            }//for
        } else if (prmX instanceof JScrollPane) {
            for (int i = 0; i < ((JScrollPane) prmX).getComponentCount(); i++) {
                recurseThru(((JScrollPane) prmX).getComponent(i), prmAction);
            }//for
        } else if (prmX instanceof JViewport) {
            for (int i = 0; i < ((JViewport) prmX).getComponentCount(); i++) {
                recurseThru(((JViewport) prmX).getComponent(i), prmAction);
            }
        } else if (prmX instanceof JButton
                || prmX instanceof JTable
                || prmX instanceof JTextField) {
            // A component that is not focusable is skipped for removal as well, so it stays in the
            // loop if it lost focusability after it was added.
            if (((Component) prmX).isFocusable()) {
                switch (prmAction) {
                    case 0:
                        addComponent((Component) prmX);
                        break;
                    case 1:
                        removeComponent((Component) prmX);
                        break;
                };
            }
        }
    }//recurseThru

    /**
     * Dodaj Focusable do grupy zapetlonej.
     *
     * @param prmFx
     */
    private void addFocusable(IFocusable prmFx) {
        if (findFocusable(prmFx) != -1) {
            return;
        }
        prmFx.setFocusListener(new TLocFocusListener(prmFx));
        locLoop.add(prmFx);
    }//addFocusable

    /**
     * Uwolnij Focusable z grupy zapetlonej.
     *
     * @param prmF
     */
    private void removeFocusable(IFocusable prmF) {
        int i = findFocusable(prmF);
        if (i != -1) {
            locLoop.get(i).setFocusListener(null);
            // Removing an entry shifts the later indexes, but locCurrentElement is not adjusted
            // and may then point at another element or past the end.
            locLoop.remove(i);
        }
    }//removeFocusable

    /**
     * Znajdź Komponent w grupie zapetlonej.
     *
     * @param c
     * @return indeks elementu lub -1
     */
    private int findComponent(Component c) {
        for (int i = 0; i < locLoop.size(); i++) {
            IFocusable f = locLoop.get(i);
            if (f instanceof TLocFocusableComponentAdapter) {
                TLocFocusableComponentAdapter cc = (TLocFocusableComponentAdapter) f;
                if (cc.getComponent() == c) {
                    return i;
                }
            }
        }//for
        return -1;
    }//findComponent

    /**
     * Znajdź IFocusable w grupie zapetlonej.
     *
     * @param droid
     * @return indeks elementu lub -1
     */
    private int findFocusable(IFocusable droid) {
        for (int i = 0; i < locLoop.size(); i++) {
            if (locLoop.get(i) == droid) {
                return i;
            }
        }//for
        return -1;
    }//findFocusable

    /**
     * Ustaw podany element jako bieżący.
     *
     * @param prmX
     */
    private boolean jumpToElement(IFocusable prmX) {
        for (int i = 0; i < locLoop.size(); i++) {
            if (locLoop.get(i) == prmX) {
                locCurrentElement = i;
                return true;
            }
        }
        return false;
    }//jumpToElement
}//TFocusLoopController
