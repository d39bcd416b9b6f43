package pl.com.galnolix.retail.loyalty.pim;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;

/**
 * Zamkniecie uslugi PIM konczy watek wysylki transakcji off-line.
 */
class TPimLoyServiceTest {

    /** Konfiguracja, ktora na kazdy odczyt zwraca wartosc domyslna. */
    private final ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
            (proxy, method, args) -> args[1]);

    /** Baza bez transakcji do wyslania. */
    private final IPimLoyDb db = new IPimLoyDb() {
        public void initialize() { }
        public String saveTransaction(TPimLoyTransactionInfo transactionInfo) { return ""; }
        public List<TPimLoyTransactionInfo> getUnsentTransactions() { return new ArrayList<TPimLoyTransactionInfo>(); }
        public void setTransactionSent(TPimLoyTransactionInfo transactionInfo) { }
        public void setTransactionError(TPimLoyTransactionInfo transactionInfo, PimDbError error) { }
    };

    @Test
    void disposeStopsTheOfflineWorker() throws Exception {
        TPimLoyService service = new TPimLoyService(EventJournalFactory.createEventJournalConsole(), cfg, "", 1, null, db);
        Field f = TPimOfflineThread.class.getDeclaredField("currentThread");
        f.setAccessible(true);
        Thread worker = (Thread) f.get(service.pimOffLineThread);

        service.dispose();

        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
