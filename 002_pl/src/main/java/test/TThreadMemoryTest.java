/*
 * Watches JVM heap figures while 1000 short-lived threads are started one after another. run
 * creates a TThread every 500 ms and logs memory both after construction and after start. Each
 * thread sleeps 5000 ms and then prints that it is stopping, so about ten are alive at any moment.
 * The endless loop at the end keeps the process running so memory can still be observed after all
 * threads finish.
 */
package test;

public class TThreadMemoryTest {

    public static void main(String[] args) {
        new TThreadMemoryTest().run();
    }

    private void run() {
        System.out.println("Before run");
        logMemory();
        System.out.println(TThread.activeCount());

        for (int i = 0; i < 1000; i++) {
            System.out.println("new Thread no. " + i);
            TThread thr = new TThread(i);
            logMemory();
            System.out.println("start Thread no. " + i);
            thr.start();
            logMemory();
            sleep(500);
        }

        System.out.println("After run");
        while (true) {
            sleep(1000);
        }
    }

    private void logMemory() {
        // Requests a collection first so that free and used memory reflect live objects; used is
        // total minus free, and each figure is padded to width 8.
        System.gc();
        Runtime rt = Runtime.getRuntime();
        String count = String.format("Max: %8d, Tot: %8d, Free: %8d, Usd: %8d",
                rt.maxMemory(), rt.totalMemory(), rt.freeMemory(), rt.totalMemory() - rt.freeMemory());
        System.out.println(count);

    }

    private void sleep(int i) {
        try {
            TThread.sleep(i);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each thread holds an empty byte array, so its own footprint is close to that of a bare
     * Thread.
     */
    private class TThread extends Thread {

        private final int thrNo;
        private final byte[] bytes;

        TThread(int thrNo) {
            super();
            this.thrNo = thrNo;
            bytes = new byte[0];
        }

        @Override
        public void run() {
            try {
                TThread.sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            System.out.println("Stopping Thread no. " + thrNo);
        }
    }

}
