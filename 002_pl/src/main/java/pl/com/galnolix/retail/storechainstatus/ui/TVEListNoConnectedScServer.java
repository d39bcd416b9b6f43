/*
 * Read-only dialog editor that lists servers with no connection, each shown as a row of the
 * supplied icon and the server's name, and it closes when Ok is pressed. create fills the host
 * container's content pane with a header label, a scrollable two-column list and the Ok button.
 * The main server, when present, comes first with a red name, followed by each additional server
 * with a blue name. The Ok button's virtual key is bound to this editor's own keyboard context:
 * setKeyboardContext installs it on the shared keyboard and cancel clears it.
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusInfoPanel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEListNoConnectedScServer implements IVisualEditor {

    private IUiToolkit locUiToolkit = null;
    /**
     * Private context holding the Ok button's key binding. It is installed by setKeyboardContext
     * and cleared from the keyboard by cancel.
     */
    private TBaseKbdContext locKbdContext = new TKbdContext();
    /**
     * Set by create and reset to null by cancel, so a repeated cancel does not close the container
     * twice.
     */
    private IVisualEditorContainer locContainer;
    private IVirtualIcon locYesIcon;
    /**
     * One icon shared by the icon label of every row.
     */
    private ImageIcon locPyramidIcon;
    private IVirtualKey locYesKey;
    private boolean isAccepted = false;
    /**
     * Source of the rows: an optional main server plus the values of getAdditionalServers(). It is
     * read only when create builds the list, so later changes are not shown.
     */
    private TStoreChainStatusInfoPanel.SCServerNoConnectedContainer locCServerNoConnectedContainer;

    /**
     * Stores references only; nothing is built until create is called with a container.
     */
    public TVEListNoConnectedScServer(IUiToolkit uiToolkit, TStoreChainStatusInfoPanel.SCServerNoConnectedContainer cServerNoConnectedContainer, IVirtualIcon yesIcon, IVirtualKey yesKey, ImageIcon pyramidIcon) {
        locUiToolkit = uiToolkit;
        locCServerNoConnectedContainer = cServerNoConnectedContainer;
        locYesIcon = yesIcon;
        locYesKey = yesKey;
        locPyramidIcon = pyramidIcon;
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
        locContainer.setTitle("Brak połączenia z serwerami");

        locContainer.getContentPane().add(createPanelParametry(), BorderLayout.NORTH);
        locContainer.getContentPane().add(createMainPanel(), BorderLayout.CENTER);
        locContainer.getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private Component createMainPanel() {

        JPanel listPanel = new JPanel(new SpringLayout());
        // Each row below creates fresh labels, so no label object is added to the panel twice.
        JLabel jlPyramidGreen = new JLabel("");
        JLabel jlPyramidLabel = new JLabel("");

        // The main server row is optional; when it is null, the list starts with the additional
        // servers.
        if (locCServerNoConnectedContainer.getMainServer() != null) {
            jlPyramidGreen = new JLabel();
            jlPyramidGreen.setIcon(locPyramidIcon);
            jlPyramidLabel = new JLabel(locCServerNoConnectedContainer.getMainServer().getName());
            jlPyramidLabel.setForeground(Color.RED);
            listPanel.add(jlPyramidGreen);
            listPanel.add(jlPyramidLabel);
        }

        // Row order follows the iteration order of the values collection returned by
        // getAdditionalServers().
        for (TStoreChainStatusInfoPanel.SCServerNoConnected scServerNoConnected : locCServerNoConnectedContainer.getAdditionalServers().values()) {
            jlPyramidGreen = new JLabel();
            jlPyramidGreen.setIcon(locPyramidIcon);
            jlPyramidLabel = new JLabel(scServerNoConnected.getName());
            jlPyramidLabel.setForeground(Color.BLUE);
            listPanel.add(jlPyramidGreen);
            listPanel.add(jlPyramidLabel);
        }

        // Labels are always added in icon-and-name pairs, so half the component count is the row
        // count. For example, a main server plus three additional ones give eight labels, which
        // make four rows of two columns.
        TSpringUtilities.makeCompactGrid(listPanel, listPanel.getComponentCount() / 2, 2, 5, 5, 5, 5);
        JPanel panLayout = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panLayout.add(listPanel);

        JScrollPane scroller = new JScrollPane(panLayout);

        // This counts rows, not labels: six or more servers cap the preferred view at 200 by 200
        // pixels so the list scrolls.
        if ((listPanel.getComponentCount() / 2) >= 6) {
            scroller.setPreferredSize(new Dimension(200, 200));
        }

        return scroller;

    }

    private JPanel createPanelParametry() {

        JLabel jLabelParametry = new JLabel();

        jLabelParametry.setText("Brak połączenia z następującymi serwerami:");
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

            // There is nothing to validate, so Ok goes straight to cancel, which closes the
            // container and clears the keyboard context. A failure is only printed.
            try {
                cancel(false);
            } catch (EVisualEditingException ex) {
                ex.printStackTrace();
            }
        }
    }

}
