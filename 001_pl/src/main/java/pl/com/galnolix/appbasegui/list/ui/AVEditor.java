/*
 * Base class for modal editor windows that a container hosts. create() takes the container, gives
 * its content pane a BorderLayout, makes a fresh keyboard context, and builds the buttons bound to
 * it: save only when canSave is set, cancel always, help only when getHelpText() is non-null, and
 * up/down. It also creates an empty tab pane and tab lists. A subclass then fills panes and
 * paneNames and calls initSouthButtonPane, initTabbedPane and initBorderView, in that order, after
 * create(). Closing goes through cancel(), which may ask for confirmation, calls
 * editor.cancelChanges() and then cancelWindow(), which releases the keyboard context and the
 * container.
 */
package pl.com.galnolix.appbasegui.list.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.list.IListConfig;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Ten abstrakcyjny typ obiektu klasowego s≈Çu¿y za podstawe wszystkich edytorów
 *
 */

public abstract class AVEditor implements IVisualEditor {

    /**
     * Model-side contract that cancel() consults to decide whether to ask for confirmation and to
     * roll back edits.
     */
    public interface IEditor {
        /**
         * Funkcja powinna zwróciæ czy wartoœci w edytowanych kontrolkach zosta³y
         * zmodyfikowane w stosunku z wartoœciami zapisanymi
         *
         * @return czy nast¹pi³a modyfikacja danych
         */
        boolean isModified();

        /**
         * Powoduje wycofanie wszelkich zmian dokonanych w kontrolkach edytora
         */
        void cancelChanges();
    }

    /**
     * interfejs do edytora modelu
     */
    protected IEditor editor;

    /**
     * Aktualny kontekst klawiatury
     */
    protected TKbdContext locContext;
    /**
     * Kontener dla tworzonego edytora
     */
    protected IVisualEditorContainer locCont = null;
    // -------------------------------------------------------------------------

    protected final IUiToolkit locUiToolkit;

    /**
     * Supplies the key definitions for the save, cancel, help, up and down buttons built in
     * create().
     */
    protected final IListConfig locConfig;

    /**
     * These buttons are created in create(); okBtn stays null when canSave is false, and helpBtn
     * stays null when getHelpText() returns null.
     */
    protected TIconedKeyButton okBtn = null;
    protected TIconedKeyButton cancelBtn = null;
    protected TIconedKeyButton btnUp = null;
    protected TIconedKeyButton btnDown = null;
    protected TIconedKeyButton helpBtn = null;

    protected JTabbedPane mainTabPane = null;
    protected JPanel southPane = null;
    protected JPanel northPane = null;
    protected JPanel centerPane = null;
    /**
     * panes and paneNames are parallel lists: paneNames.get(i) is the tab title for panes.get(i),
     * and initTabbedPane reads both by the same index.
     */
    protected List<Container> panes = null;
    protected List<String> paneNames = null;

    /**
     * canSave controls both whether a save button exists and whether cancel() asks before
     * discarding modified data.
     */
    protected final boolean canSave;

    /**
     * Tworzenie instancji edytora
     *
     */
    protected AVEditor(IEditor editor, IUiToolkit locUiToolkit, IListConfig locConfig, boolean canSave) {
        this.editor = editor;
        this.locUiToolkit = locUiToolkit;
        this.locConfig = locConfig;
        this.canSave = canSave;
    }

    /**
     * Only the save button's listener calls this, and that button exists only when canSave is
     * true.
     */
    protected abstract void accept();

    // ///////////////////////////////////////////////////////////////////////
    protected abstract boolean isWithTabbedPanes();

    // ///////////////////////////////////////////////////////////////////////
    protected String getHelpText() {
        // A non-null return adds a help button whose popup shows this text in a label; create()
        // calls this twice, so it should return the same value each time.
        return null;
    }

    @Override
    public void cancel(boolean saved) throws EVisualEditingException {
        // The question is asked only when saving is possible and the model reports changes; any
        // answer other than YES returns early, leaving the window open and the edits intact.
        if (canSave && editor.isModified()) {
            if (locUiToolkit
                    .showQuestion("Pytanie", "Czy rezygnujesz z wprowadzonych zmian ?") != IUiToolkit.AnswerType.YES) {
                return;
            }
        }
        // With canSave false, changes are rolled back without asking.
        editor.cancelChanges();
        cancelWindow();
    }

    /**
     * Zamykanie okna edytora.
     */
    protected void cancelWindow() {
        clearKeyboardContext();
        if (locCont != null) {
            locCont.close();
        }

        // Both references are cleared after closing, so the instance holds neither model nor
        // window afterward; editor is assigned only in the constructor.
        editor = null;
        locCont = null;
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Przygotowanie wszystkich "wewnêtrznych" komponentów do uruchomienia
     * edytora.
     *
     * @param locCont
     * @throws EVisualEditingException
     */
    @Override
    public void create(final IVisualEditorContainer locCont) throws EVisualEditingException {
        this.locCont = locCont;
        // BorderLayout is required because initBorderView adds panes with BorderLayout
        // constraints.
        locCont.getContentPane().setLayout(new java.awt.BorderLayout());

        // Every button below registers its key in this context, which setKeyboardContext later
        // makes active.
        locContext = new TKbdContext();

        if (canSave) {
            okBtn = locUiToolkit.createIconedKeyButton(locContext, locConfig.getSaveBtn());
            okBtn.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    accept();
                }

            });
        }

        cancelBtn = locUiToolkit.createIconedKeyButton(locContext, locConfig.getEscBtn());
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }

        });

        if (getHelpText() != null) {
            // One label is built here and placed into a new popup menu on each click of the help
            // button.
            final JLabel infoLbl = new JLabel(getHelpText());
            helpBtn = locUiToolkit.createIconedKeyButton(locContext, locConfig.getHelpBtn());
            helpBtn.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    final JPopupMenu menu = new JPopupMenu();
                    menu.add(infoLbl);
                    menu.show(helpBtn, helpBtn.getLocation().x, helpBtn.getLocation().y);
                }

            });
        }

        btnUp = locUiToolkit.createIconedKeyButton(locContext, locConfig.getUpButton());
        btnUp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Up and down move focus to the previous or next component through the container.
                onBtnUp();
            }

        });

        btnDown = locUiToolkit.createIconedKeyButton(locContext, locConfig.getDownButton());
        btnDown.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                onBtnDown();
            }

        });

        // These are recreated on each create(), so the subclass must fill panes and paneNames
        // after this call and before initTabbedPane.
        mainTabPane = new JTabbedPane();
        panes = new ArrayList<Container>();
        paneNames = new ArrayList<String>();
    }

    // ///////////////////////////////////////////////////////////////////////
    protected void initSouthButtonPane() {
        // Buttons are laid out left-aligned with a 5-pixel gap, in the order save, cancel, help.
        FlowLayout layout = new FlowLayout();
        layout.setHgap(5);
        layout.setAlignment(FlowLayout.LEFT);
        southPane = new JPanel(layout);

        if (canSave) {
            // canSave is checked again here because okBtn is null when saving is disabled.
            southPane.add(okBtn);
        }
        southPane.add(cancelBtn);
        if (helpBtn != null) {
            southPane.add(helpBtn);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    protected void initTabbedPane() {
        // Tabs are added in list order; if paneNames is shorter than panes, get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < panes.size(); i++) {
            mainTabPane.addTab(paneNames.get(i), panes.get(i));
        }

        centerPane = new JPanel(new BorderLayout());
        centerPane.add(mainTabPane, BorderLayout.CENTER);
    }

    // ///////////////////////////////////////////////////////////////////////
    protected void initBorderView() {
        // Only panes that are non-null are added; this class never assigns northPane, so the north
        // area stays empty unless a subclass sets it.
        if (centerPane != null) {
            locCont.getContentPane().add(centerPane, BorderLayout.CENTER);
        }
        if (southPane != null) {
            locCont.getContentPane().add(southPane, BorderLayout.SOUTH);
        }
        if (northPane != null) {
            locCont.getContentPane().add(northPane, BorderLayout.NORTH);
        }
    }

    protected void onBtnUp() {
        locCont.prevFocus();
    }

    protected void onBtnDown() {
        locCont.nextFocus();
    }

    protected List<JComponent> focusableComponents = null;

    /**
     *
     * @return komponent który powinien dostaæ focus, zazwyczaj pierwszy w
     * poprawnej kolejnoœci
     * @throws EVisualEditingException
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Returns the first entry of focusableComponents, which this class never fills, or null
        // when the list is unset or empty.
        if (focusableComponents != null && focusableComponents.size() > 0) {
            return focusableComponents.get(0);
        } else {
            return null;
        }
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // Default hints: modal, not resizable, decorated, and with no preferred location or sticky
        // component.
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    @Override
    public void onVisibilitySet(boolean visible) {
    }

    @Override
    public void setKeyboardContext() {
        // Nothing happens before create(), because locContext is still null then.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

}
