/*
 * Builds and refreshes the POS, shop and shop-group buffers from UDR iterators and folds incoming
 * POS status data into them. initBuffer loads all three and then marks each shop that has a POS
 * with the same magId. updateBuffer merges POS rows again, but for groups and shops it only checks
 * for dropped groups and edits shops already buffered. Changes the buffers do not absorb, such as
 * a POS reporting another magId or a buffered group missing from the input, set restart flags on
 * TStoreChainStatusRestart. Every private loader closes its iterator in a finally block.
 */
package pl.com.galnolix.retail.storechainstatus.buffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatus;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusListener;
import pl.com.galnolix.retail.storechainstatus.TPosDataExchangeStatus;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusApplication;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusRestart;
import pl.com.galnolix.retail.storechainstatus.element.TPosStatusData;
import pl.com.galnolix.retail.storechainstatus.element.TShopAdvance;
import pl.com.galnolix.retail.storechainstatus.element.TShopGroupItem;
import pl.com.galnolix.retail.storechainstatus.element.TStatusPos;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TBufferStatus {

    private TBufferPosStatus locBufferPos = null;
    private TBufferShopStatus locBufferShop = null;
    private TBufferShopGroupStatus locBufferShopGroup = null;

    public TBufferStatus() {
        this.locBufferPos = new TBufferPosStatus();
        this.locBufferShop = new TBufferShopStatus();
        this.locBufferShopGroup = new TBufferShopGroupStatus();
    }

    public TBufferShopStatus getBufferShop() {
        return this.locBufferShop;
    }

    public TBufferPosStatus getBufferPos() {
        return this.locBufferPos;
    }

    public TBufferShopGroupStatus getBufferShopGroup() {
        return this.locBufferShopGroup;
    }

    /**
     * Each iterator is optional, and a null one leaves its buffer untouched. The hasPos pass runs
     * last because it needs both the POS and the shop buffers filled.
     */
    public void initBuffer(UdrClosableIterator posClIt, UdrClosableIterator groupClIt, UdrClosableIterator shopClIt) throws Exception {
        try {
            if (posClIt != null) {
                initPos(posClIt);
            }
            if (groupClIt != null) {
                initGroupShop(groupClIt);
            }
            if (shopClIt != null) {
                initShop(shopClIt);
            }
            // Shops without a magId are skipped. For a shop with magId 7, the inner loop stops at
            // the first POS whose magId is also 7 and sets hasPos; nothing here sets it back to
            // false.
            for (IPos.IShopAdvance shopAdv : this.locBufferShop.getShopAdvances().values()) {
                if (shopAdv.getMagId() != null) {
                    for (ICommunicationStatus.IPosDataExchangeStatus posStat : this.locBufferPos.getAllPos()) {
                        if (shopAdv.getMagId().intValue() == posStat.getPosAdvance().getMagId().intValue()) {
                            shopAdv.setHasPos(true);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Only POS rows can add entries here, and hasPos is not recomputed.
     */
    public void updateBuffer(UdrClosableIterator posClIt, UdrClosableIterator groupClIt, UdrClosableIterator shopClIt) throws Exception {
        try {
            if (posClIt != null) {
                initPos(posClIt);
            }
            if (groupClIt != null) {
                updateGroupShop(groupClIt);
            }
            if (shopClIt != null) {
                updateShop(shopClIt);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Merges POS rows: an unknown POS number creates a new status, while a known one has selected
     * fields refreshed. Both initBuffer and updateBuffer call it, so rows for POS already present
     * are normal input.
     */
    private void initPos(UdrClosableIterator it) throws UdrException {
        try {
            while (it.next()) {
                UdrStruct st = it.getCurrentValue();
                // Rows with no PosNumber field, or null in it, have no key and are skipped.
                if (!st.hasField("PosNumber") || st.getFieldObjectValue("PosNumber") == null) {
                    continue;
                }
                Integer posNumber = st.getFieldIntegerValue("PosNumber");
                TPosDataExchangeStatus posDataStatus = (TPosDataExchangeStatus) this.locBufferPos.getPos(posNumber);
                if (posDataStatus == null) {
                    // A new status takes the row's PosAdvance struct, its POS number and the Pos
                    // client type, and it is not marked as updated.
                    posDataStatus = new TPosDataExchangeStatus();
                    posDataStatus.locPosAdvance = new TStatusPos(st.getFieldStructValue("PosAdvance"));
                    posDataStatus.locPosNum = posNumber;
                    posDataStatus.locTypKlienta = ICommunicationStatusListener.ClientType.Pos;
                    this.locBufferPos.add(posDataStatus);
                } else {
                    TStatusPos newPosAdvance = new TStatusPos(st.getFieldStructValue("PosAdvance"));
                    // Application type is copied when the buffer has none or the row carries a
                    // different non-null one; a null in the row never erases a stored value.
                    if (posDataStatus.locPosAdvance.getApplicationType() == null && newPosAdvance.getApplicationType() != null) {
                        posDataStatus.locPosAdvance.setApplicationType(new String(newPosAdvance.getApplicationType()));
                    } else {
                        if (newPosAdvance.getApplicationType() != null && posDataStatus.getPosAdvance().getApplicationType() != null) {
                            if (!newPosAdvance.getApplicationType().equals(posDataStatus.getPosAdvance().getApplicationType())) {
                                posDataStatus.locPosAdvance.setApplicationType(new String(newPosAdvance.getApplicationType()));
                            }
                        }
                    }
                    // The buffer keeps the old magId and only raises the restart flag. Both magIds
                    // must be non-null here.
                    if (posDataStatus.getPosAdvance().getMagId().intValue() != newPosAdvance.getMagId().intValue()) {
                        TStoreChainStatusRestart.setRequiredRestartProgramChangedPos(true);
                    }

                    IDateTime newTimeLastSesSuccess = newPosAdvance.getTimeLastSessionSuccess();
                    // When both times exist and differ, the stored time is replaced; a null time
                    // in the row never clears a stored one.
                    if (posDataStatus.locPosAdvance.getTimeLastSessionSuccess() != null && newTimeLastSesSuccess != null) {

                        if (posDataStatus.locPosAdvance.getTimeLastSessionSuccess().compareTo(newTimeLastSesSuccess) != 0) {
                            posDataStatus.locPosAdvance.setLastSessionSuccessTime(TDateTimeFactory.createDateTime(newTimeLastSesSuccess));
                        }
                    } else if (posDataStatus.locPosAdvance.getTimeLastSessionSuccess() == null && newTimeLastSesSuccess != null) {

                        posDataStatus.locPosAdvance.setLastSessionSuccessTime(TDateTimeFactory.createDateTime(newTimeLastSesSuccess));
                        // Only this null-to-value branch marks the POS updated; a time that merely
                        // changed is replaced without marking.
                        this.locBufferPos.addPosUpdated(posNumber);
                    }
                }
            }
        } catch (UdrException e) {
            throw e;
        } finally {
            it.close();
        }
    }

    /**
     * Turns parameter rows into groups. Rows named SCOUNT plus a name declare a group, and other
     * rows whose value starts with S assign a shop number to the group named by the rest of the
     * parameter name.
     */
    private void initGroupShop(UdrClosableIterator it) throws UdrException {
        try {

            HashSet<String> groupLists = new HashSet<>();
            HashMap<String, ArrayList<Integer>> tMap = new HashMap<>();
            while (it.next()) {
                UdrStruct st = it.getCurrentValue();
                String paramName = st.getFieldStringValue("parnazwa");
                String parValue = st.getFieldStringValue("parwartosc");

                // The first six characters pick the row kind, so every parameter name must be at
                // least six long. For example, SCOUNTEast declares group East, and the prefix is
                // matched ignoring case.
                if (paramName.substring(0, 6).equalsIgnoreCase("SCOUNT")) {
                    groupLists.add(paramName.substring(6, paramName.length()));
                    continue;
                }

                // Values not starting with S or s are ignored. A row named ITEM01East with value
                // S12 adds 12 to group East. The text after S must parse as an Integer, and an
                // empty value makes substring throw.
                if (parValue.substring(0, 1).equalsIgnoreCase("S")) {
                    Integer shId = Integer.valueOf(parValue.substring(1, parValue.length()));
                    String tGroupName = paramName.substring(6, paramName.length());
                    if (tMap.containsKey(tGroupName)) {
                        ArrayList<Integer> lst = tMap.get(tGroupName);
                        lst.add(shId);
                        tMap.put(tGroupName, lst);
                    } else {
                        ArrayList<Integer> lst = new ArrayList<>();
                        lst.add(shId);
                        tMap.put(tGroupName, lst);
                    }
                }
            }
            // Each group with at least one shop number is added with its list, in HashMap
            // iteration order.
            for (Map.Entry<String, ArrayList<Integer>> tmpEntry : tMap.entrySet()) {
                ArrayList<Integer> shopMagNumbers = tmpEntry.getValue();
                String grupName = tmpEntry.getKey();
                this.locBufferShopGroup.add(new TShopGroupItem(grupName, shopMagNumbers));
            }

            // Declared groups with no shop rows are added empty. Because the name check ignores
            // case, SCOUNTeast adds nothing when East already has shops.
            for (String grupList : groupLists) {
                if (!this.locBufferShopGroup.containsShopGroupName(grupList)) {
                    this.locBufferShopGroup.add(new TShopGroupItem(grupList));
                }
            }

        } catch (UdrException e) {
            throw e;
        } finally {
            it.close();
        }
    }

    private void initShop(UdrClosableIterator it) throws UdrException {
        try {
            while (it.next()) {
                UdrStruct st = it.getCurrentValue();
                TShopAdvance shopAdvance = new TShopAdvance(st);
                this.locBufferShop.add(shopAdvance.getSklepId().toString(), shopAdvance);
            }
        } catch (UdrException e) {
            throw e;
        } finally {
            it.close();
        }
    }

    /**
     * Reads the same rows as initGroupShop but changes no group.
     */
    private void updateGroupShop(UdrClosableIterator it) throws Exception {
        try {

            HashSet<String> groupLists = new HashSet<>();
            HashMap<String, ArrayList<Integer>> tMap = new HashMap<>();
            while (it.next()) {
                UdrStruct st = it.getCurrentValue();
                String paramName = st.getFieldStringValue("parnazwa");
                String parValue = st.getFieldStringValue("parwartosc");

                if (paramName.substring(0, 6).equalsIgnoreCase("SCOUNT")) {
                    groupLists.add(paramName.substring(6, paramName.length()));
                    continue;
                }

                if (parValue.substring(0, 1).equalsIgnoreCase("S")) {
                    Integer shId = Integer.valueOf(parValue.substring(1, parValue.length()));
                    String tGroupName = paramName.substring(6, paramName.length());
                    if (tMap.containsKey(tGroupName)) {
                        ArrayList<Integer> lst = tMap.get(tGroupName);
                        lst.add(shId);
                        tMap.put(tGroupName, lst);
                    } else {
                        ArrayList<Integer> lst = new ArrayList<>();
                        lst.add(shId);
                        tMap.put(tGroupName, lst);
                    }
                }
            }

            // Each buffered group missing from the SCOUNT names raises the restart flag. With East
            // and West buffered and only SCOUNTEast in the input, West triggers it. The check is
            // case-sensitive, and newly declared groups raise nothing.
            for (int i = 0; i < this.locBufferShopGroup.getGroupsItemsCount(); i++) {
                if (!groupLists.contains(this.locBufferShopGroup.getGroup(i).getGroupName())) {
                    TStoreChainStatusRestart.setRequiredRestartProgramChangedGroups(true);
                }
            }
        } catch (UdrException e) {
            throw e;
        } finally {
            it.close();
        }
    }

    /**
     * Rows for shops not in the buffer are read and dropped, and magId and hasPos are left as they
     * were.
     */
    private void updateShop(UdrClosableIterator it) throws Exception {
        try {
            while (it.next()) {
                UdrStruct st = it.getCurrentValue();
                TShopAdvance shopAdvance = new TShopAdvance(st);

                IPos.IShopAdvance bufferShopAdvance = this.locBufferShop.getShop(shopAdvance.getSklepId());
                if (bufferShopAdvance != null) {
                    // Each of the nine info fields is compared with equals and set on the buffered
                    // shop info only when it differs.
                    if (!bufferShopAdvance.getShopInfo().getStreet().equals(shopAdvance.getShopInfo().getStreet())) {
                        bufferShopAdvance.getShopInfo().setStreet(shopAdvance.getShopInfo().getStreet());
                    }
                    if (!bufferShopAdvance.getShopInfo().getHouse().equals(shopAdvance.getShopInfo().getHouse())) {
                        bufferShopAdvance.getShopInfo().setHouse(shopAdvance.getShopInfo().getHouse());
                    }
                    if (!bufferShopAdvance.getShopInfo().getApartment().equals(shopAdvance.getShopInfo().getApartment())) {
                        bufferShopAdvance.getShopInfo().setApartment(shopAdvance.getShopInfo().getApartment());
                    }
                    if (!bufferShopAdvance.getShopInfo().getCity().equals(shopAdvance.getShopInfo().getCity())) {
                        bufferShopAdvance.getShopInfo().setCity(shopAdvance.getShopInfo().getCity());
                    }
                    if (!bufferShopAdvance.getShopInfo().getZIPCode().equals(shopAdvance.getShopInfo().getZIPCode())) {
                        bufferShopAdvance.getShopInfo().setZIPCode(shopAdvance.getShopInfo().getZIPCode());
                    }
                    if (!bufferShopAdvance.getShopInfo().getNip().equals(shopAdvance.getShopInfo().getNip())) {
                        bufferShopAdvance.getShopInfo().setNip(shopAdvance.getShopInfo().getNip());
                    }
                    if (!bufferShopAdvance.getShopInfo().getFax().equals(shopAdvance.getShopInfo().getFax())) {
                        bufferShopAdvance.getShopInfo().setFax(shopAdvance.getShopInfo().getFax());
                    }
                    if (!bufferShopAdvance.getShopInfo().getEmail().equals(shopAdvance.getShopInfo().getEmail())) {
                        bufferShopAdvance.getShopInfo().setEmail(shopAdvance.getShopInfo().getEmail());
                    }
                    if (!bufferShopAdvance.getShopInfo().getShortName().equals(shopAdvance.getShopInfo().getShortName())) {
                        bufferShopAdvance.getShopInfo().setShortName(shopAdvance.getShopInfo().getShortName());
                    }
                }
            }
        } catch (UdrException e) {
            throw e;
        } finally {
            it.close();
        }
    }

    /**
     * Applies a batch of POS status records with the given versions and encoding, then marks each
     * POS updated. Lookups go through the buffer returned by
     * TStoreChainStatusApplication.getBufferStatus, not through this instance's fields.
     */
    public void updatePosStatus(ArrayList<TPosStatusData> stDataStack, int appVersion, int dataVersion, int encoding) {
        for (TPosStatusData stData : stDataStack) {
            // Every locPosNumber must already be buffered, because getPos returns null for an
            // unknown number and the update call then throws NullPointerException.
            TPosDataExchangeStatus posStatus = (TPosDataExchangeStatus) TStoreChainStatusApplication.getBufferStatus().getBufferPos().getPos(stData.locPosNumber);
            posStatus.update(stData, appVersion, dataVersion, encoding);
            Integer posNumber = posStatus.getPosAdvance().getPosNumber();
            
            TStoreChainStatusApplication.getBufferStatus().getBufferPos().addPosUpdated(posNumber);
        }
    }
}
