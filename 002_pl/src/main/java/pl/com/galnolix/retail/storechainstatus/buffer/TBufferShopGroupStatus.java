/*
 * Keeps shop groups in the order they were added and serves them by index, by count or by a name
 * check. TBufferStatus fills it through the package-private add.
 */
package pl.com.galnolix.retail.storechainstatus.buffer;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Bufor z informacjami o grupach sklepów
 *
 */
public class TBufferShopGroupStatus implements IBufferStatus.IBufferShopGroup {

    private final ReentrantReadWriteLock writeLock = new ReentrantReadWriteLock();
    /**
     * All methods share the write lock, so adds exclude every other access.
     */
    private final Lock lock = writeLock.writeLock();
    /**
     * Index order for getGroup follows the order of adds; duplicate groups are not rejected here.
     */
    private ArrayList<IBufferStatus.IShopGroupItem> groupItemLIst = new ArrayList<>();

    public TBufferShopGroupStatus() {
    }

    void add(IBufferStatus.IShopGroupItem item) {
        lock.lock();
        try {
            groupItemLIst.add(item);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getGroupsItemsCount() {
        lock.lock();
        try {
            return groupItemLIst.size();
        } finally {
            lock.unlock();
        }
    }

    public boolean containsShopGroupName(String goupName) {
        lock.lock();
        try {
            // The name match ignores case, so East and EAST count as one group; an empty buffer
            // returns false.
            for (IBufferStatus.IShopGroupItem grpItem : groupItemLIst) {
                if (grpItem.getGroupName().equalsIgnoreCase(goupName)) {
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IBufferStatus.IShopGroupItem getGroup(int i) throws Exception {
        lock.lock();
        try {
            // Valid indices run from 0 to size minus one; with three groups, index 3 or -1 raises
            // the checked Exception instead of IndexOutOfBoundsException.
            if (i < 0 || i >= groupItemLIst.size()) {
                throw new Exception("Nieprawidlowy indeks grupy sklepów.");
            }
            return groupItemLIst.get(i);
        } finally {
            lock.unlock();
        }
    }
}
