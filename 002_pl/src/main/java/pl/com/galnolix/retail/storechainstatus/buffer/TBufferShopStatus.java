/*
 * Stores shop records in a map keyed by the string form of the shop id. It answers lookups by
 * magId or by sklepId with linear scans over the values, and add also synchronizes on the
 * instance. TBufferStatus fills it and reads the whole map to link shops with POS.
 */
package pl.com.galnolix.retail.storechainstatus.buffer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Bufor z informacjami o sklepach
 *
 */
public class TBufferShopStatus implements IBufferStatus.IBufferShopStatus {

    private final ReentrantReadWriteLock writeLock = new ReentrantReadWriteLock();
    /**
     * Lookups take the read lock and add takes the write lock, so the two exclude each other.
     */
    private final Lock lock = writeLock.readLock();
    private HashMap<String, IPos.IShopAdvance> locShopAdvance = new HashMap<>();

    public TBufferShopStatus() {
    }

    synchronized public void add(String sklepId, IPos.IShopAdvance shopAdvance) {
        writeLock.writeLock().lock();
        try {
            // A second add with the same key replaces the earlier record.
            locShopAdvance.put(sklepId, shopAdvance);
        } finally {
            writeLock.writeLock().unlock();
        }
    }

    @Override
    public Map<String, IPos.IShopAdvance> getShopAdvances() throws Exception {
        lock.lock();
        try {
            // Returns the live map, so records added later show up through it.
            return locShopAdvance;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IPos.IShopAdvance getShopByMagId(Integer magId) {
        lock.lock();
        try {
            // Records with a null magId are skipped, and the first record whose magId compares
            // equal is returned. HashMap iteration order is unspecified, so when two shops share a
            // magId either one may come back. Returns null when nothing matches.
            for (IPos.IShopAdvance adv : locShopAdvance.values()) {
                if (adv.getMagId() != null
                        && adv.getMagId().compareTo(magId) == 0) {
                    return adv;
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IShopInfo getShopInfoByMagId(Integer magId) {
        lock.lock();
        try {
            // Same match rule as getShopByMagId, but returns the shop's info object instead of the
            // record.
            for (IPos.IShopAdvance adv : locShopAdvance.values()) {
                if (adv.getMagId() != null
                        && adv.getMagId().compareTo(magId) == 0) {
                    return adv.getShopInfo();
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IPos.IShopAdvance getShop(Integer sklepId) throws Exception {
        lock.lock();
        try {
            // Scans the values and matches on each record's own sklepId instead of using the map
            // key; returns null when not found.
            for (IPos.IShopAdvance adv : locShopAdvance.values()) {
                if (adv.getSklepId().compareTo(sklepId) == 0) {
                    return adv;
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }
}
