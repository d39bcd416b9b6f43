/*
 * Contract for a remote stock source keyed by integer id. It can read quantities, check whether
 * they are available, lock, unlock and remove them, and connect or disconnect. It also offers
 * optional per-DocType document counters.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.pos72db.TDbLibDocument.DocType;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IRemoteStockAndCounterDataSource {

    void quantityRemoveLocked(int id, INumber quantity) throws ESqlDbException;

    boolean quantityLock(int id, INumber quantity, boolean truncateQuantoAt0) throws ESqlDbException;

    void quantityUnlock(int id, INumber quantity) throws ESqlDbException;

    boolean quantityIsAvailable(int id, INumber quantity) throws ESqlDbException;

    INumber quantityRead(int id) throws ESqlDbException;

    void quantityRemove(int id, INumber quantity) throws ESqlDbException;

    void remoteStockConnect() throws ESqlDbException;

    void remoteStockDisconnect();

    /**
     * Reports whether the two documentCounter methods below are supported.
     */
    boolean isRemoteDocumentCounterSupported();

    int documentCounterRead(DocType type) throws ESqlDbException;

    int documentCounterIncAndRead(DocType type) throws ESqlDbException;
}
