/*
 * Contract for the Swing panel that shows and edits petrol dispensers. It listens for connection
 * and dispenser state changes, takes part in a focus loop and handles the virtual keys it reports.
 * Changes made on the panel are passed to an attached IPetrolActionListener, either through
 * acceptChanges or through the cancel methods. It also exposes fuels, dispensers and tanks, and
 * lets fuel prices be written back.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.petrol.client.IDispenserStateListener;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;

public interface IVPetrolDispensersEditor extends IConnectionStateListener, IDispenserStateListener, IFocusLoopController.IFocusable {

    public JPanel getJPanel();

    /**
     * Returns the keys this editor handles; processKeyEvent receives those keys.
     */
    public IVirtualKey[] getUsedKeyCodes();

    public void processKeyEvent(IVirtualKey aKey, KeyEvent e);

    public void acceptChanges(IPetrolActionListener aFuelingEditor) throws EPetrolUdrServer;

    public void cancelChanges(IPetrolActionListener aFuelingEditor);

    /**
     * Cancels pending changes for the single dispenser given, while the one-argument overload has
     * no dispenser argument.
     */
    public void cancelChanges(IPetrolActionListener aFuelingEditor, int aDispenser);

    /**
     * Przekazuje obiekt interfejsu nasłuchującego zdarzeń sterowników pomp
     *
     * @param aFuelingEditor obiekt interfejsu nasłuchującego
     */
    public void setPetrolActionListener(IPetrolActionListener aFuelingEditor);

    /**
     * Usuwa słuchacza od interfejsu nasłuchującego zdarzeń sterowników pomp
     *
     */
    public void removePetrolActionListener();

    /**
     * The read methods signal failure with EVPetrolException, while acceptChanges and
     * setFuelPrices throw EPetrolUdrServer.
     */
    public IPetrolFuel[] getFuels() throws EVPetrolException;

    public IDispenser[] getDispensers() throws EVPetrolException;

    public ITank[] getTanks() throws EVPetrolException;

    public void setFuelPrices(IPetrolFuel[] aFuels, boolean aChange) throws EPetrolUdrServer;

}
