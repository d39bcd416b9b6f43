/*
 * Nests the read-side contracts of the status buffers: one for POS exchange statuses plus a set of
 * POS numbers marked as updated, one for shop records, and one for shop groups. The enclosing
 * class holds no state and only groups these interfaces.
 */
package pl.com.galnolix.retail.storechainstatus.buffer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatus;

public class IBufferStatus {

    public interface IBufforPosUpdate {
    }

    /**
     * Zarządca bufora statusów poszczególnych kas rejestrujących
     */
    public interface IBufferPosStatus {

        public ArrayList<ICommunicationStatus.IPosDataExchangeStatus> getAllPos();

        public ICommunicationStatus.IPosDataExchangeStatus getPos(Integer posNumer);

        public void addPosUpdated(Integer posNumber);

        public HashSet<Integer> getUpdatedPosList();
        
        public void clearPosUpdated();
    }

    public interface IBufferShopStatus {

        public IShopInfo getShopInfoByMagId(Integer magId);

        public IPos.IShopAdvance getShopByMagId(Integer magId);

        public IPos.IShopAdvance getShop(Integer sklepId) throws Exception;

        public Map<String, IPos.IShopAdvance> getShopAdvances() throws Exception;
    }

    /**
     * Groups are reached by position: getGroupsItemsCount gives the bound and getGroup takes an
     * index below it.
     */
    public interface IBufferShopGroup {

        public int getGroupsItemsCount();

        public IShopGroupItem getGroup(int i) throws Exception;
    }

    public interface IShopGroupItem {

        public int getShopItemsCount();

        public ArrayList<Integer> getShopNumbers();

        public String getGroupName();

    }
}
