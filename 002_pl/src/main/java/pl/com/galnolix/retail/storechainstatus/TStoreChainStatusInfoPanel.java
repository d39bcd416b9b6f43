/*
 * Status info panel for the ScStatus application. It manages buttons keyed by BtnInfoStatus names
 * and records servers that have no connection. Callers fill the container returned by
 * getsCServerNoConnectedContainer and then call reload, which shows or removes the NoConnected
 * button. Pressing that button opens a modal list built from the same container.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.storechainstatus.ui.TVEListNoConnectedScServer;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.fields.TInfoPanel;

/**
 * Panel informacyjny aplikacji ScStatus z przyciskami statusu, m.in. listą
 * serwerów, z którymi nie ma połączenia.
 */
public class TStoreChainStatusInfoPanel extends TInfoPanel {

    /**
     * Button keys; each enum's name string is the key passed to the TInfoPanel button methods.
     */
    public static enum BtnInfoStatus {
        NoConnected, RequiredRestartFromBufforPos, RequiredRestartFromGroups
    }

    private static final long serialVersionUID = 1L;

    /**
     * Created once in the constructor and never reassigned, so a reference taken from the getter
     * stays the one that reload checks.
     */
    private SCServerNoConnectedContainer locSCServerNoConnectedContainer = null;

    /**
     * These three fields are stored only to be passed to the no-connection list editor when the
     * button is pressed.
     */
    private IVirtualIcon locYesIcon;
    private IVirtualKey locYesKey;
    private ImageIcon locPyramidIcon;

    public TStoreChainStatusInfoPanel(
            IUiToolkit uiToolkit,
            java.awt.Font fontInfoPanel,
            String title,
            int countUserPresent,
            IVirtualIcon yesIcon,
            IVirtualKey yesKey,
            ImageIcon pyramidIcon
    ) {
        super(uiToolkit, fontInfoPanel, title, countUserPresent);
        setApplicationName("ScStatus");
        disableClock();
        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 0, 0, 7));
        locSCServerNoConnectedContainer = new SCServerNoConnectedContainer();

        locYesIcon = yesIcon;
        locYesKey = yesKey;
        locPyramidIcon = pyramidIcon;
    }

    public void addButton(BtnInfoStatus key, String title, IVirtualIcon icon, ActionListener alis) {
        super.addButton(key.toString(), title, icon, alis);
    }

    public void removeButton(BtnInfoStatus key) {
        super.removeButton(key.toString());
    }

    public boolean containsButton(BtnInfoStatus key) {
        return super.containsButton(key.toString());
    }

    public void reload() {
        // The button is shown when a main server is set or at least one additional server is
        // recorded; with neither, it is removed. Each call that shows it passes a new listener
        // instance to addButton.
        if ((locSCServerNoConnectedContainer.mainServer == null) && (locSCServerNoConnectedContainer.additionalServers.size() <= 0)) {
            removeButton(BtnInfoStatus.NoConnected);
        } else {
            addButton(BtnInfoStatus.NoConnected, "", TCommonIconResource.MB_EXCLAMATION, new BtnNoConnectedActionListener());
        }
    }

    public SCServerNoConnectedContainer getsCServerNoConnectedContainer() {
        return locSCServerNoConnectedContainer;
    }

    /**
     * Non-static inner class, so it can read the outer panel's icon, key and container;
     * locUiToolkit is inherited from TInfoPanel.
     */
    private class BtnNoConnectedActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The editor receives the live container, not a snapshot, so it reflects the servers
            // recorded at the moment of the click.
            TVEListNoConnectedScServer locEditor = new TVEListNoConnectedScServer(
                    locUiToolkit,
                    locSCServerNoConnectedContainer,
                    locYesIcon,
                    locYesKey,
                    locPyramidIcon
            );
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locEditor, false);
        }
    }

    /**
     * Serwer, z którym nie ma połączenia, wraz z czasem.
     */
    public static class SCServerNoConnected {

        /**
         * dt is the time stored with the server; only name is read by the container.
         */
        private String name;
        private IDateTime dt;

        public SCServerNoConnected(String name, IDateTime dt) {
            this.name = name;
            this.dt = dt;
        }

        public String getName() {
            return name;
        }
    }

    public static class SCServerNoConnectedContainer {

        /**
         * Holds a single main server, and addMainServer replaces any earlier one.
         */
        private SCServerNoConnected mainServer = null;
        private HashMap<String, SCServerNoConnected> additionalServers = new HashMap<>();

        public SCServerNoConnectedContainer() {

        }

        public SCServerNoConnected getMainServer() {
            return mainServer;
        }

        public void addMainServer(SCServerNoConnected mainServer) {
            this.mainServer = mainServer;
        }

        public void removeMainServer() {
            this.mainServer = null;
        }

        /**
         * Keyed by name. A server whose name is already present is ignored, so the first entry and
         * its time are kept rather than updated.
         */
        public void addAddtionalServer(SCServerNoConnected server) {
            if (additionalServers.containsKey(server.name)) {
                return;
            }
            additionalServers.put(server.name, server);
        }

        /**
         * Removes by name from the additional servers only; the main server is cleared separately
         * through removeMainServer.
         */
        public void removeServer(SCServerNoConnected server) {
            if (!additionalServers.containsKey(server.name)) {
                return;
            }
            additionalServers.remove(server.name);
        }

        /**
         * Returns the live map, not a copy, so changes made through it change what reload and the
         * list editor see.
         */
        public HashMap<String, SCServerNoConnected> getAdditionalServers() {
            return additionalServers;
        }

    }

}
