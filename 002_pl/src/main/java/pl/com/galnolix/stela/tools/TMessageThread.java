/*
 * Queues messages and delivers them in arrival order to registered listeners on a background
 * thread started by the constructor. The worker drains the queue every 10 ms; messages that any
 * listener refused are queued again afterwards, aimed only at those listeners. The messages and
 * messageTargets lists stay index-aligned under this object's lock. dispose drains once more,
 * stops the worker and waits up to one second.
 */
package pl.com.galnolix.stela.tools;

import java.util.ArrayList;

/**
 * Klasa przetwarzająca w osobnym wątku informacje przekazywane
 * listenerom.
 *
 */
public class TMessageThread<E> {

    /**
     * Zero or negative means no limit; otherwise addMessage throws once this many messages are
     * waiting.
     */
    private final int maxCapacity;
    private final ArrayList<IMessageThreadListener> listeners = new ArrayList<>();
    private final ArrayList<E> messages = new ArrayList<>();
    // Listeners still to receive each queued message; null means all listeners.
    private final ArrayList<ArrayList<IMessageThreadListener>> messageTargets = new ArrayList<>();
    private final TWorkingThread thread;

    public interface IMessageThreadListener<E> {

        public boolean deliveryMessage(E msg);
    }

    public TMessageThread(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        thread = new TWorkingThread();
        thread.start();
    }

    synchronized public void addListener(IMessageThreadListener<E> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized public void removeListener(IMessageThreadListener<E> listener) {
        listeners.remove(listener);
    }

    synchronized public void removeAllListeners() {
        listeners.clear();
    }

    synchronized public void addMessage(E msg) throws Exception {
        addMessage(msg, null);
    }

    synchronized private void addMessage(E msg, ArrayList<IMessageThreadListener> targets) throws Exception {
        // Re-queuing in processMessages passes through here too; if the queue is full then, the
        // exception is printed there and that message is not re-added.
        if (maxCapacity > 0 && messages.size() >= maxCapacity) {
            throw new Exception(
                    Messages.getInstance().getString("TMessageThread.Brak_miejsca_na_kolejny_komunikat"));
        }
        messages.add(msg);
        messageTargets.add(targets);
    }

    synchronized private E getFirstMessage() {
        E msg = null;
        if (messages.size() > 0) {
            msg = messages.get(0);
            messages.remove(msg);
        }
        return msg;
    }

    synchronized private ArrayList<IMessageThreadListener> getAllListeners() {
        return new ArrayList<>(listeners);
    }

    private void processMessages() {
        E msg;
        ArrayList<IMessageThreadListener> targets;
        ArrayList<E> forwardList = new ArrayList<>();
        ArrayList<ArrayList<IMessageThreadListener>> forwardTargets = new ArrayList<>();
        while (true) {
            synchronized (this) {
                // Target and message are taken together under the lock, so the two lists stay
                // aligned with a concurrent addMessage.
                targets = messageTargets.isEmpty() ? null : messageTargets.remove(0);
                msg = getFirstMessage();
            }
            if (msg == null) {
                break;
            }
            // A copy is iterated, so listeners can be added or removed during delivery without
            // disturbing this loop.
            ArrayList<IMessageThreadListener> listenersCopy = getAllListeners();
            ArrayList<IMessageThreadListener> refused = new ArrayList<>();
            // An exception from one listener ends delivery of this message to the remaining
            // listeners, and the refusals collected so far are still re-queued.
            try {
                for (IMessageThreadListener listener : listenersCopy) {
                    if (targets != null && !targets.contains(listener)) {
                        continue;
                    }
                    if (!listener.deliveryMessage(msg)) {
                        // The message is queued again once, only for the listeners that refused it.
                        refused.add(listener);
                    }
                }
            } catch (Throwable th) {
                //wychwytywanie błędów z listenerów
            }
            if (!refused.isEmpty()) {
                forwardList.add(msg);
                forwardTargets.add(refused);
            }
        }
        //pozostawienie nie przekazanych zgłoszeń
        for (int i = 0; i < forwardList.size(); i++) {
            try {
                // Re-added only after the drain loop, because adding them inside it would make the
                // loop pick them up again at once and spin.
                addMessage(forwardList.get(i), forwardTargets.get(i));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Przetworzenie pozostałych komunikatów i zatrzymanie wątku
     */
    public void dispose() {
        // Runs one last drain on the calling thread before the stop flag is set.
        processMessages();
        thread.stopThr();
        try {
            thread.join(1000);
        } catch (InterruptedException ex) {
        }
    }

    @Override
    public void finalize() {
        if (thread.isAlive()) {
            dispose();
        }
    }

    private class TWorkingThread extends Thread {

        private volatile boolean stopped = false;

        private TWorkingThread() {
            setName("TMessageThread");
        }

        @Override
        public void run() {
            // The stop flag is checked only between drains, so a drain already running finishes
            // first.
            while (!isStopped()) {
                processMessages();
                TTools.sleep(10);
            }
        }

        synchronized private boolean isStopped() {
            return stopped;
        }

        synchronized private void stopThr() {
            stopped = true;
        }
    }
}
