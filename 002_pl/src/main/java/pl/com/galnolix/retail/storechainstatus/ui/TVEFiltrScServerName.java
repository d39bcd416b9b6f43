/*
 * Dialog editor that lists the given server names as check boxes under a header label, and it
 * closes only when at least one name is ticked. The host calls create with a container, which
 * fills the content pane with the header, a scrollable check box list and an Ok button, in that
 * order. The Ok button's virtual key is bound to this editor's own keyboard context:
 * setKeyboardContext installs it on the shared keyboard and cancel clears it. The list passed in
 * fixes the order of the boxes, and each box starts unticked.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEFiltrScServerName implements IVisualEditor {

    private IUiToolkit locUiToolkit = null;
    /**
     * Private context that holds the Ok button's key binding; setKeyboardContext installs it on
     * the shared keyboard and cancel clears the keyboard's context.
     */
    private TBaseKbdContext locKbdContext = new TKbdContext();
    /**
     * Set by create and reset to null by cancel, so a second cancel does not close the container
     * again.
     */
    private IVisualEditorContainer locContainer;
    private IVirtualIcon locYesIcon;
    private IVirtualKey locYesKey;
    private boolean isAccepted = false;
    private ArrayList<String> locAvailableNames;
    /**
     * Both check box fields stay null until create builds the main panel. cmbWszystkie is a
     * separate box outside cmbTab, and cmbTab holds one box per name at the same index as in
     * locAvailableNames.
     */
    private JCheckBox cmbWszystkie;
    private JCheckBox[] cmbTab;

    public TVEFiltrScServerName(IUiToolkit uiToolkit, ArrayList<String> listNames, Set<String> filterServerNames, IVirtualIcon yesIcon, IVirtualKey yesKey) {
        locUiToolkit = uiToolkit;
        locAvailableNames = listNames;
        locYesIcon = yesIcon;
        locYesKey = yesKey;

    }

    /**
     * The editor gives no size, location, sticky-component or focus hint, and it asks for a
     * non-modal, non-resizable, decorated window.
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        return null;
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

    /**
     * create does not install this context itself; this call puts it on the shared keyboard, where
     * the Ok key's binding lives.
     */
    public void setKeyboardContext() {
        locUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean visible) {
    }

    @Override
    public void cancel(boolean accept) throws EVisualEditingException {
        // The container is closed only if create has run. After that, the shared keyboard's
        // context is cleared either way.
        if (locContainer != null) {
            locContainer.close();
        }

        locContainer = null;

        clearKeyboardContext();
    }

    @Override
    public void create(final IVisualEditorContainer container) throws EVisualEditingException {
        // Stored first so that cancel, reached later from the Ok button added below, can close it.
        locContainer = container;

        locContainer.getContentPane().setLayout(new BorderLayout());
        locContainer.setTitle("Wybierz scservery");

        locContainer.getContentPane().add(createPanelParametry(), BorderLayout.NORTH);
        locContainer.getContentPane().add(createMainPanel(), BorderLayout.CENTER);
        locContainer.getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private Component createMainPanel() {

        JPanel listPanel = new JPanel(new SpringLayout());
        cmbWszystkie = new JCheckBox("Wszystkie");
        listPanel.add(cmbWszystkie);
        // Sized to the name list. An empty list leaves the array empty, and then Ok always reports
        // the error because there is nothing to tick.
        cmbTab = new JCheckBox[locAvailableNames.size()];

        for (int x = 0; x < locAvailableNames.size(); x++) {
            String name = locAvailableNames.get(x);
            cmbTab[x] = new JCheckBox(name);

            listPanel.add(cmbTab[x]);
        }

        // One column with one row per component, the Wszystkie box included, and 5-pixel spacing
        // values; for example, three names give four rows.
        TSpringUtilities.makeCompactGrid(listPanel, listPanel.getComponentCount(), 1, 5, 5, 5, 5);
        // The flow panel keeps the grid at its preferred size, centered inside the scroll pane.
        JPanel panLayout = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panLayout.add(listPanel);

        JScrollPane scroller = new JScrollPane(panLayout);

        // Six or more rows, which means five or more names, cap the preferred view at 200 by 200
        // pixels so the list scrolls. Shorter lists keep the scroll pane's own preferred size.
        if (listPanel.getComponentCount() >= 6) {
            scroller.setPreferredSize(new Dimension(200, 200));
        }

        return scroller;

    }

    private JPanel createPanelParametry() {

        JLabel jLabelParametry = new JLabel();

        jLabelParametry.setText("Wybierz scservery:");
        jLabelParametry.setForeground(Color.RED);

        JPanel panel = new JPanel(new FlowLayout());

        panel.add(jLabelParametry);

        Border eb = new EmptyBorder(5, 5, 5, 5);

        panel.setBorder(eb);
        return panel;
    }

    private JPanel createButtonPanel() {
        // "Operation" button
        TIconedKeyButton operationButton = locUiToolkit.createIconedKeyButton(locYesIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Binds the Ok key's definitions and label text into locKbdContext, the context that
        // setKeyboardContext installs.
        operationButton.setVirtualKey(locYesKey.getKeyDefinitions(), locKbdContext, locYesKey.getKeyText());
        operationButton.setText("Ok");
        operationButton.addActionListener(new OkActionListener());

        // "Panel" which contains the "operation"buttons
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(operationButton);

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        return panel;
    }

    public boolean isAccepted() {
        return isAccepted;

    }

    private class OkActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Counts ticked boxes in cmbTab only. The Wszystkie box is not in that array, so
            // ticking it alone never passes the check.
            int selected = 0;
            for (JCheckBox cmb : cmbTab) {
                if( cmb.isSelected()) {
                    selected++;
                }
            }
            // With nothing ticked, the error is shown with the same text passed for both
            // arguments, and the dialog stays open.
            if( selected == 0 ) {
                locUiToolkit.showErrorMessage("Przynajmniej jedna pozycja musi być zaznaczona", "Przynajmniej jedna pozycja musi być zaznaczona");
                return;
            }
            try {
                // Otherwise the dialog closes. A failure to close is only printed, and the
                // listener returns normally.
                cancel(false);
            } catch (EVisualEditingException ex) {
                ex.printStackTrace();
            }
        }
    }

}
