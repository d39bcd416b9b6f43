/*
 * Holds one exchange status per POS in a list, plus a separate set of POS numbers marked as
 * updated. TBufferStatus appends entries through add and marks changes through addPosUpdated. Both
 * getters return the internal collections themselves, not copies, so the lock covers only the read
 * of the field.
 */
package pl.com.galnolix.retail.storechainstatus.buffer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.com.galnolix.retail.storechainstatus.ICommunicationStatus;

/**
 * Bufor kas rejestrujących
 *
 */
public class TBufferPosStatus implements IBufferStatus.IBufferPosStatus {

    private final ReentrantReadWriteLock writeLock = new ReentrantReadWriteLock();
    /**
     * Every method takes the write lock, so only one thread at a time touches the buffers.
     */
    private final Lock lock = writeLock.writeLock();
    private ArrayList<ICommunicationStatus.IPosDataExchangeStatus> bufforPosList = new ArrayList<>();
    /**
     * A set, so marking the same POS number twice keeps a single entry.
     */
    private HashSet<Integer> updatedPosList = new HashSet<>();

    public TBufferPosStatus() {
    }

    void add(ICommunicationStatus.IPosDataExchangeStatus status) {
        lock.lock();
        try {
            bufforPosList.add(status);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ArrayList<ICommunicationStatus.IPosDataExchangeStatus> getAllPos() {
        lock.lock();
        try {
            return bufforPosList;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Scans the list in order and returns the first entry whose POS number compares equal; returns
     * null when none matches, and a null posNumber throws NullPointerException once the list holds
     * an entry.
     */
    @Override
    public ICommunicationStatus.IPosDataExchangeStatus getPos(Integer posNumber) {
        lock.lock();
        try {
            for (ICommunicationStatus.IPosDataExchangeStatus pos : bufforPosList) {
                if (pos.getPosAdvance().getPosNumber().compareTo(posNumber) == 0) {
                    return pos;
                }
            }
            return null;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void addPosUpdated(Integer posNumber) {
        lock.lock();
        try {
            updatedPosList.add(posNumber);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clearPosUpdated() {
        lock.lock();
        try {
            // Installs a fresh set instead of clearing the old one, so a set obtained earlier from
            // getUpdatedPosList keeps the numbers it held.
            updatedPosList = new HashSet<>();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public HashSet<Integer> getUpdatedPosList() {
        lock.lock();
        try {
            return updatedPosList;
        } finally {
            lock.unlock();
        }
    }
}
