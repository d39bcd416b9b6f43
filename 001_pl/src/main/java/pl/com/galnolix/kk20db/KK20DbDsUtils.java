/*
 * Takes documents that arrive as UDR structures from a point-of-sale data exchange, rebuilds each
 * one in the receipt database's own field layout, and stores it. The document kinds are receipts,
 * bill payments, domestic and external releases, invoices and receipt refunds. Most write methods
 * run in two phases. First, on a plain resource that is released in a finally block, they resolve
 * the POS identifier, the shift and the local system number, then build the target structure with
 * prepareUdr and the prepare* helpers. Second, on a transactional resource, they store the
 * document through TDbLibDocument, stamp ExternalId and OperationDate with updateReceiptFields,
 * and commit, rolling back on any failure. Composite identifiers are two-int arrays of PosId and
 * ReceiptId, built and split by the shared IDF factory.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.pos72db.TDbLibCustomerDescription;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.pos72db.TDbLibPosPrinter;
import pl.com.galnolix.pos72db.TDbLibVersionControlBase;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Holds only static members, so the only state shared between calls is the IDF factory and the
 * relation-name constants.
 */
public class KK20DbDsUtils {

    /**
     * Shared converter between UdrIdentifier and int, int[] or String values. Document ids here
     * are two-element arrays where index 0 is PosId and index 1 is ReceiptId, so
     * getIntTabFromId(docId) is split into those two columns for updateReceiptFields.
     */
    static IUdrIdFactory IDF = TUdrIdFactory.createIdFactory();

    /**
     * Names of the table fields in the incoming document that list related documents by
     * RelatedPosNumber and RelatedSystemNumber; they are passed as the relation argument of
     * getRelated and addRelated.
     */
    final static String RelatedReceipts = "RelatedReceipts";
    final static String RelatedRefunds  = "RelatedRefunds";
    final static String RelatedInvoices = "RelatedInvoices";


    /**
     * Stores a document whose type comes from writer.getDocumentType(), using
     * TDbLibDocument.docWrite. The lookups and structure building happen before any transaction is
     * opened, so a failure there leaves nothing to roll back.
     */
    static void write(PosDocWriter writer, UdrStruct doc, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {


        // Missing fields fall back to -1, and an operatorextid that parseInt cannot read also
        // gives -1, so the check below rejects the document before any database work; for example,
        // operatorextid "abc" makes operatorid -1 and the method throws.
        int posid       = UdrGetter.getFieldAsInt(doc, "PosId", -1);
        int shiftid     = UdrGetter.getFieldAsInt(doc, "shiftid", -1);
        int operatorid  = TTools.parseInt(UdrGetter.getFieldAsString(doc, "operatorextid"), -1);

        if( (posid < 0) || (shiftid < 0) || (operatorid < 0) ) {
            throw new ESqlDbException("Błąd przy pobierania podstawowych danych o dokumencie bazy paragonowej");
        }

        // Only the operator id is set now; the POS id is added once it has been resolved from the
        // POS number below.
        TDeDocParams params = new TDeDocParams();
        params.setOperatorId(operatorid);

        UdrIdentifier posIdentifier         = null;
        UdrIdentifier shiftIdentifier       = null;
        KK20DocUpdateBean docSysNumberBean = null;
        TBasicUdrStruct document            = null;

        // Read phase on a non-transactional resource; the finally block releases it on success and
        // on failure, so the transactional resource taken afterwards is a separate one.
        ISqlDbResource con = conn.getResource();
        try {
            // The commit argument is false, so getPosIdByNumber leaves the resource open and the
            // finally block here releases it; if no printer has this number, this call throws.
            posIdentifier       = getPosIdByNumber(posid, conn.getDbVersion(), con, false);

            params.setPosid(posIdentifier);

            // The bean is created and searched while the read resource is still open. The same
            // bean later adds the system number to the structure, and in the transaction it
            // supplies the number and date-time passed to updateReceiptFields.
            docSysNumberBean    = new KK20DocUpdateBean(doc, params.getPosid(), eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);
            // The shift is resolved from the operator and the external shift id; the last-added-id
            // SQL is passed along, which lets the call create rows if needed.
            shiftIdentifier     = KK20DbDsShifts.getShiftByExtId(operatorid, shiftid, con, conn.getLastAddedIdSql(), eventJournal);
            // prepareUdr builds the base structure; addSysNo then adds the system number, and
            // prepareUdrCustomerId adds CustomerId only when CustomerExtId parses to a positive
            // number, otherwise leaving the structure without a customer.
            document            = prepareUdr(doc, params);

            document            = prepareUdrCustomerId(doc, docSysNumberBean.addSysNo(document));

        } catch (UdrException e) {
            // The UdrException branch and the Throwable branch wrap with the same message; because
            // the Throwable branch also catches ESqlDbException from the lookups, callers receive
            // such errors as the cause of a new exception.
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu dla bazy paragonowej",e);
        }catch(Throwable e){
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu dla bazy paragonowej",e);
        }finally{
            con.release();
        }

        // Write phase: everything from the insert to the field update is one transaction committed
        // at the end.
        con = conn.getResourceInTransaction();
        try {

            // The returned structure carries the generated DocId, which the following steps need.
            UdrStruct udrWithDocId = TDbLibDocument.docWrite(document, con, conn.getLastAddedIdSql(), params.getPosid(), shiftIdentifier, writer.getDocumentType(), false, false, conn.getDbVersion(), null, null);

            UdrIdentifier docId = udrWithDocId.getFieldIdentifierValue("DocId");

            // updateReceiptFields only changes rows with IsActive = 1, so activation has to come
            // first for the ExternalId and OperationDate to be stored.
            TDbLibDocument.documentActive(docId, "", con, false, false);

            // The POS system number is stored as text in ExternalId;
            // getReceiptIdByExternalReceiptIdAndPosId later finds the receipt by comparing
            // ExternalId with the string form of a system number.
            updateReceiptFields(IDF.getIntTabFromId(docId)[0],// PosId,
                                IDF.getIntTabFromId(docId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);

            conn.commitTransaction(con);
        } catch (Exception e) {
            // Any failure inside the transaction rolls it back before the exception leaves, so no
            // partly written document is committed.
            conn.rollbackTransaction(con);
            // ESqlDbException is rethrown unchanged to keep its message; other exceptions are
            // wrapped.
            if (e instanceof ESqlDbException) {
                throw ((ESqlDbException) e);
            } else {
                throw new ESqlDbException("Błąd przy zapisie dokumentu w bazie paragonowej", e);
            }
        }catch(Throwable e){
            // Covers Errors and other non-Exception throwables with the same rollback.
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie dokumentu w bazie paragonowej",e);
        }finally{
            con.release();
        }
    }



    /**
     * Resolves a POS number to its identifier, preferring an active printer and otherwise taking
     * any printer with that number. It never returns null: a missing printer ends in an exception.
     * For example, if POS 5 has only an inactive printer, the first lookup returns null and the
     * second one returns that printer's id.
     */
    static UdrIdentifier getPosIdByNumber(int posNumber, TDbLibVersionControlBase.VersionOfDatabase vod, ISqlDbResource resource, boolean commit) throws ESqlDbException {

            try {
                // The first lookup covers active printers only; null means none is active.
                UdrIdentifier posIdentifier = TDbLibPosPrinter.posPrinterReadActiveIdByNumber(IDF, resource, posNumber, false);
                if (posIdentifier == null)  // Brak aktywnej kasy - wyszukanie wśród wszystkich kas
                    posIdentifier = TDbLibPosPrinter.posPrinterReadIdByNumber(IDF, resource, posNumber, false, null);

                if (posIdentifier != null) {
                    return posIdentifier;
                }
            } catch (ESqlDbException e) {
                // The POS number is added to the message so that lookup failures can be traced to
                // a specific POS.
                throw new ESqlDbException("Pobierania identyfikatora kasy o numerze " + posNumber, e);
            } finally {
                // With commit true, the resource is released on every exit, including the
                // exception paths; with false, the caller keeps ownership.
                if (commit) resource.release();
            }
            // Reached only when both lookups returned null.
            throw new ESqlDbException("Brak kasy o numerze " + posNumber);

    }


    /**
     * <p overview="Metoda wyszukująca identyfikator dokumentu">
     * <b>Opis działania:</b>
     * <br> -Wyszukuje paragon po identyfikatorze operatora i numerze zewnętrznym
     *
     * @param resource
     * @param operatorId - Id. operatora
     * @param externalId - Numer dokumantu
     * @return - identyfikator dokumentu lub null, jeżeli nie znaleziono
     * @throws ESqlDbException
     */
    static UdrIdentifier getReceiptIdByExternalReceiptId(ISqlDbResource resource, Integer operatorId, Integer externalId, boolean commit) throws ESqlDbException {
        // Looks up by operator and external number instead of by POS. externalId must be non-null,
        // because toString is called on it and a NullPointerException is not caught here.
        try {

            // ExternalId is matched as text, which is why the integer parameter is converted to a
            // string below.
            String sql = "SELECT PosId AS PosId, ReceiptId AS ReceiptId FROM Receipt WHERE OperatorId = :operatorId AND ExternalId = :externalId";

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("operatorId", operatorId));
            params.add(TSqlDbNamedFactory.createParam("externalId", externalId.toString()));

            // Returns null when no row matches, giving the documented null result.
            UdrStruct doc = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
            if (doc == null) {
                return null;
            }
            // The id is built in the same [PosId, ReceiptId] layout that the write methods split
            // with getIntTabFromId.
            return IDF.createFromIntTab(new int[]{doc.getFieldIntegerValue("PosId"),
                                                  doc.getFieldIntegerValue("ReceiptId")});
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd podczas wyszukiwania identyfikatora dokumentu", e);
        } finally {
            // The resource is released only when commit is true and it is non-null, so
            // transactional callers pass false to keep it open.
            if ((commit) && (resource != null)) resource.release();
        }
    }

    /**
     *
     * @param resource           - Połączenie ze sqlem
     * @param posId - Identyfikator kasy.
     * @param externalId         - Numer dokumentu.
     * @param commit
     * @return - identyfikator w bazie danych dokumentu z zewnątrz identyfikowanego posId i externalId
     * @throws ESqlDbException
     */
    static UdrIdentifier getReceiptIdByExternalReceiptIdAndPosId(ISqlDbResource resource, UdrIdentifier posId, Integer externalId, boolean commit) throws ESqlDbException {
        // Same lookup as above, but keyed by the POS identifier; getRelated uses it to turn each
        // related POS number and system number into a database id. A null externalId fails in
        // toString.
        try {

            String sql = "SELECT PosId AS PosId, ReceiptId AS ReceiptId FROM Receipt WHERE PosId = :posId AND ExternalId = :externalId";

            ArrayList params = new ArrayList<>();
            // The POS identifier is reduced to its single int for the PosId column.
            params.add(TSqlDbNamedFactory.createParam("posId", IDF.getIntFromId(posId)));
            params.add(TSqlDbNamedFactory.createParam("externalId", externalId.toString()));

            UdrStruct doc = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
            // A missing receipt is not an error; getRelated skips null results.
            if (doc == null)
                return null;  // Nie znaleziono dokumentu z podanymi wyżej polami

            // Definicja identyfikatora bazującego na polach PosId i ReceiptId
            return IDF.createFromIntTab(new int[]{doc.getFieldIntegerValue("PosId"),
                    doc.getFieldIntegerValue("ReceiptId")});

        } catch (UdrException e) {
            // The original message is appended so the wrapped error still shows the cause.
            throw new ESqlDbException("Błąd podczas pobierania identyfikatora wewnętrznego dokumentu: "+e.getMessage(), e);
        } finally {
            // Release follows the same commit rule as the other lookups.
            if ((commit) && (resource != null)) resource.release();
        }
    }

    /**
     *
     * @param posId - Identyfikator kasy.
     * @param receiptId - Identyfikator paragonu.
     * @param externalId - Numer zewnętrzny dokumentu.
     * @param operationDate - Data operacji.
     * @param resource
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void updateReceiptFields(Integer posId, Integer receiptId, String externalId, IDateTime operationDate, ISqlDbResource resource)
            throws ESqlDbException, UdrException {


        // When both values are null there is nothing to set, so no statement is run and LastUpdate
        // is not touched either. Otherwise the SET list always starts with LastUpdate = getDate(),
        // and each non-null value adds its own assignment and parameter. For example, externalId
        // "123" with no date gives "UPDATE Receipt SET LastUpdate = getDate(), ExternalId =
        // :externalId WHERE PosId = :posId AND ReceiptId = :receiptId AND IsActive = 1".
        if ( (externalId == null) && (operationDate == null) ) {
            return;
        }

        String sql = "UPDATE Receipt SET LastUpdate = getDate()";

        ArrayList params = new ArrayList<>();
        if (externalId != null) {
            sql = sql + ", ExternalId = :externalId";
            params.add(TSqlDbNamedFactory.createParam("externalId", externalId));
        }
        if (operationDate != null) {
            sql = sql + ", OperationDate = :operationDate";
            params.add(TSqlDbNamedFactory.createParam("operationDate", operationDate));
        }

        // Only active rows are updated; an inactive row matching the key stays unchanged without
        // any error.
        sql=sql+" WHERE PosId = :posId AND ReceiptId = :receiptId AND IsActive = 1";
        params.add(TSqlDbNamedFactory.createParam("posId", posId));
        params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
        // Runs on the caller's resource; the write methods here commit or roll back afterwards, so
        // this update is part of their transaction.
        TSqlDbNamedFactory.write(resource, sql, params, "", false);
    }




    /**
     * Stores a bill payment document. It uses the same preparation path as write, but stores the
     * document with documentInactiveWrite and then activates it; the BillInfo rows come in through
     * prepareUdr.
     */
    static void writeBills(UdrStruct doc, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {

        int posid       = UdrGetter.getFieldAsInt(doc, "PosId", -1);
        int shiftid     = UdrGetter.getFieldAsInt(doc, "shiftid", -1);
        int operatorid  = TTools.parseInt(UdrGetter.getFieldAsString(doc, "operatorextid"), -1);

        if( (posid < 0) || (shiftid < 0) || (operatorid < 0) ) {
            // As in write, missing fields or an unreadable operatorextid default to -1 and stop
            // the method here.
            throw new ESqlDbException("Błąd przy pobierania podstawowych danych o płatnościach za rachunki");
        }

        TDeDocParams params = new TDeDocParams();
        params.setOperatorId(operatorid);

        UdrIdentifier posIdentifier         = null;
        UdrIdentifier shiftIdentifier       = null;
        KK20DocUpdateBean docSysNumberBean = null;
        TBasicUdrStruct document            = null;

        // Read phase; released in finally before the transaction begins.
        ISqlDbResource con = conn.getResource();
        try {
            posIdentifier       = getPosIdByNumber(posid, conn.getDbVersion(), con, false);

            params.setPosid(posIdentifier);

            docSysNumberBean    = new KK20DocUpdateBean(doc, params.getPosid(), eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);
            shiftIdentifier     = KK20DbDsShifts.getShiftByExtId(operatorid, shiftid, con, conn.getLastAddedIdSql(), eventJournal);
            document            = prepareUdr(doc, params);

            // Customer and system number are added on top of the base structure built by
            // prepareUdr.
            document            = prepareUdrCustomerId(doc, docSysNumberBean.addSysNo(document));

        } catch (UdrException e) {
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu płatności za rachunki",e);
        }catch(Throwable e){
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu płatności za rachunki",e);
        }finally{
            con.release();
        }

        con = conn.getResourceInTransaction();
        try {

            // Stores the document inactive first; the next call activates it so that the IsActive
            // = 1 filter in updateReceiptFields matches the row.
            UdrStruct udrWithDocId = TDbLibDocument.documentInactiveWrite(document, con, conn.getLastAddedIdSql(), params.getPosid(), shiftIdentifier, conn.getDbVersion(), null, false, false, false, null);

            UdrIdentifier docId = udrWithDocId.getFieldIdentifierValue("DocId");

            TDbLibDocument.documentActive(docId, "", con, false, false);

            updateReceiptFields(IDF.getIntTabFromId(docId)[0],// PosId,
                                IDF.getIntTabFromId(docId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);

            conn.commitTransaction(con);
        } catch (Exception e) {
            // Rollback and rethrow work as in write.
            conn.rollbackTransaction(con);
            if (e instanceof ESqlDbException) {
                throw ((ESqlDbException) e);
            } else {
                throw new ESqlDbException("Błąd przy zapisie dokumentu płatności za rachunki", e);
            }
        }catch(Throwable e){
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie dokumentu płatności za rachunki",e);
        }finally{
            con.release();
        }
    }

    /**
     * Stores a domestic release through receiptRWWrite with the DOMESTIC_RELEASE type. A non-blank
     * TextInfo is carried into AdditionalInfo.Description.
     */
    static void writeDomesticRelease(UdrStruct doc, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {

        int posid       = UdrGetter.getFieldAsInt(doc, "PosId", -1);
        int shiftid     = UdrGetter.getFieldAsInt(doc, "shiftid", -1);
        int operatorid  = TTools.parseInt(UdrGetter.getFieldAsString(doc, "operatorextid"), -1);

        if( (posid < 0) || (shiftid < 0) || (operatorid < 0) ) {
            throw new ESqlDbException("Błąd przy pobierania podstawowych danych o wydaniu węwnętrznym");
        }

        TDeDocParams params = new TDeDocParams();
        params.setOperatorId(operatorid);

        UdrIdentifier posIdentifier         = null;
        UdrIdentifier shiftIdentifier       = null;
        KK20DocUpdateBean docSysNumberBean = null;
        TBasicUdrStruct document            = null;

        ISqlDbResource con = conn.getResource();
        try {
            // Unlike write, the resolved POS id is not stored in params; it is passed straight to
            // the bean and to receiptRWWrite.
            posIdentifier       = getPosIdByNumber(posid, conn.getDbVersion(), con, false);
            docSysNumberBean    = new KK20DocUpdateBean(doc, posIdentifier, eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);
            shiftIdentifier     = KK20DbDsShifts.getShiftByExtId(operatorid, shiftid, con, conn.getLastAddedIdSql(), eventJournal);
            // Same chain as in write, nested: base structure, then system number, then customer
            // id.
            document            = prepareUdrCustomerId(doc,docSysNumberBean.addSysNo(prepareUdr(doc, params)));

            // The blank check uses the trimmed text, so whitespace-only TextInfo adds nothing, but
            // the stored Description is the untrimmed value read below; for example, "  note " is
            // kept with its spaces.
            if (UdrGetter.getFieldAsString(doc, "TextInfo").trim().length() > 0){
                TBasicUdrStruct AdditionalInfo = new TBasicUdrStruct();
                AdditionalInfo.addStringValue("Description", doc.getFieldStringValue("TextInfo"));
                document.addStructValue("AdditionalInfo", AdditionalInfo);
            }
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu wydania wewnętrznego",e);
        }catch(Throwable e){
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu wydania wewnętrznego",e);
        }finally{
            con.release();
        }

        con = conn.getResourceInTransaction();
        try {
            // The document type is fixed here, and IDF is passed so the library can build
            // identifiers in the same format.
            UdrStruct udrWithDocId = TDbLibDocument.receiptRWWrite(document,
                                                                   TDbLibDocument.DocType.DOMESTIC_RELEASE,
                                                                   con,
                                                                   conn.getLastAddedIdSql(),
                                                                   posIdentifier,
                                                                   shiftIdentifier,
                                                                   false,
                                                                   conn.getDbVersion(),
                                                                   null,
                                                                   IDF,
                                                                   false,
                                                                   false);

            UdrIdentifier docId = udrWithDocId.getFieldIdentifierValue("DocId");
            // Activation comes before updateReceiptFields because of its IsActive = 1 filter.
            TDbLibDocument.documentActive(docId, "", con, false, false);

            updateReceiptFields(IDF.getIntTabFromId(docId)[0],// PosId,
                                IDF.getIntTabFromId(docId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);

            conn.commitTransaction(con);
        } catch (Exception e) {
            // Rollback and rethrow follow the same pattern as the other writers.
            conn.rollbackTransaction(con);
            if (e instanceof ESqlDbException){
                throw ((ESqlDbException) e);
            } else{
                throw new ESqlDbException("Błąd przy zapisie wydania wewnętrznego", e);
            }
        }catch(Throwable e){
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie wydania wewnętrznego",e);
        }finally{
            con.release();
        }
    }


    /**
     * Stores an external release (type 14) or a receipt with external release (type 13). For type
     * 14 a customer is mandatory: idProductsOperators is used when non-null, otherwise
     * CustomerExtId must be positive, or the method throws. Type 13 allows a document without a
     * customer. The fiscal print info and the petrol customer registers are written in the same
     * transaction.
     */
    static void writeExternalRelease(UdrStruct doc, UdrIdentifier idProductsOperators, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {


        int posid       = UdrGetter.getFieldAsInt(doc, "PosId", -1);
        int shiftid     = UdrGetter.getFieldAsInt(doc, "shiftid", -1);
        int operatorid  = TTools.parseInt(UdrGetter.getFieldAsString(doc, "operatorextid"), -1);
        // The document type is read from the "type" field and checked like the other keys; a
        // missing value gives -1 and is rejected.
        int doctype     = UdrGetter.getFieldAsInt(doc, "type",-1);

        if ( (posid < 0) || (shiftid < 0) || (operatorid < 0) || (doctype < 0) ) {
            throw new ESqlDbException("Błąd przy pobierania podstawowych danych o wydaniu zewnętrznym");
        }

        // 14 - wydanie zewnętrzne, 13 - paragon z wydaniem zewnętrznym
        if ( (doctype != 14) && (doctype != 13) ) {
            throw new ESqlDbException(String.format("Nie rozpoznany typ dokumentu: %d", doctype));
        }

        TDeDocParams params = new TDeDocParams();
        params.setOperatorId(operatorid);

        UdrIdentifier posIdentifier         = null;
        UdrIdentifier shiftIdentifier       = null;
        KK20DocUpdateBean docSysNumberBean = null;
        TBasicUdrStruct document            = null;
        TBasicUdrStruct fiscalInfo          = null;

        ISqlDbResource con = conn.getResource();
        try {
            // Read phase, with the same ordering as the other writers.
            posIdentifier       = getPosIdByNumber(posid, conn.getDbVersion(), con, false);
            docSysNumberBean    = new KK20DocUpdateBean(doc, posIdentifier, eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);

            shiftIdentifier     = KK20DbDsShifts.getShiftByExtId(operatorid, shiftid, con, conn.getLastAddedIdSql(), eventJournal);

            // The system number is added before the petrol description and the customer, unlike in
            // write, where the customer is added last.
            document            = docSysNumberBean.addSysNo(prepareUdr(doc, params));
            // Puts the renamed PetroDescription fields under AdditionalInfo; writePetrolRegisters
            // reads them from there later.
            preparePetrolDescription(doc, document);
            // addEmpty is true only for type 14, so only that type fails when no customer can be
            // found.
            document            = prepareUdrCustomerId(doc, document, doctype == 14, idProductsOperators);

            // Built from the incoming fields before the read resource closes; it is only stored
            // once the document id exists.
            fiscalInfo          = fiscalPrintInfo(doc);
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd przy tworzeniu dokumentu wydania zewnętrznego",e);
        }finally{
            con.release();
        }

        con = conn.getResourceInTransaction();
        try {

            // The 14/13 choice made earlier maps to the two library document types here.
            UdrStruct udrWithDocId = TDbLibDocument.receiptExternalReleaseWrite(document,
                                                                                doctype == 14
                                                                                   ? TDbLibDocument.DocType.EXTERNALRELEASE
                                                                                   : TDbLibDocument.DocType.RECEIPTEXTERNALRELEASE,
                                                                                con,
                                                                                conn.getLastAddedIdSql(),
                                                                                posIdentifier,
                                                                                shiftIdentifier,
                                                                                false,
                                                                                conn.getDbVersion(),
                                                                                null,
                                                                                IDF,
                                                                                false,
                                                                                false);
            UdrIdentifier docId = udrWithDocId.getFieldIdentifierValue("DocId");
            TDbLibDocument.documentActive(docId, "", con, false, false);

            updateReceiptFields(IDF.getIntTabFromId(docId)[0],// PosId,
                                IDF.getIntTabFromId(docId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);

            // Needs the DocId produced above, so it comes after the insert.
            TDbLibDocument.updateFiscalPrintInfo(docId, fiscalInfo, con, false);

            // Runs on the same transactional resource, so these customer description changes are
            // committed or rolled back together with the document.
            writePetrolRegisters(document, con);

            conn.commitTransaction(con);
        } catch (SqlDbNoneTransactionException _e) {
            throw new ESqlDbException("Błąd przy zapisie wydania zewnętrznego", _e);
        } catch (UdrException _e) {
            // Each branch except the first rolls back; ESqlDbException keeps its own message, and
            // the others are wrapped.
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie wydania zewnętrznego", _e);
        } catch (ESqlDbException _e) {
            conn.rollbackTransaction(con);
            throw _e;
        } catch(Throwable e){
            // Catches everything else, including Errors, with the same rollback.
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie wydania zewnętrznego",e);
        } finally {
            con.release();
        }
    }


    /**
     * Stores a receipt for a caller that has already resolved the POS and operator into params.
     * Type 1 is stored inactive and then activated; type 2 goes through documentWrite without a
     * separate activation. Unlike the other writers, lookups and writes share one resource, and
     * the transaction is started on it partway through.
     */
    static void writeReceipt(UdrStruct doc, int doctype, TDeDocParams params, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {


        // Any other type is rejected before a resource is used, which ensures docId below is
        // always assigned.
        if ( (doctype != 1) && (doctype != 2) ) {
            throw new ESqlDbException(String.format("Nie rozpoznany typ dokumentu: %d", doctype));
        }


        UdrIdentifier shiftIdentifier       = null;
        KK20DocUpdateBean docSysNumberBean = null;
        TBasicUdrStruct document            = null;
        TBasicUdrStruct fiscalInfo          = null;

        ISqlDbResource con = conn.getResource();


        // przy braku shiftid przyjmowana jest zmiana 1
        int shiftid     = UdrGetter.getFieldAsInt(doc, "shiftid", 1);

        try {

            // The shift is looked up with the operator from params, not with the operatorextid
            // field of the document.
            shiftIdentifier     = KK20DbDsShifts.getShiftByExtId(params.getOperatorId(), shiftid, con, conn.getLastAddedIdSql(), eventJournal);
            docSysNumberBean    = new KK20DocUpdateBean(doc , params.getPosid(), eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);
            // The customer is added before the system number here, and the fiscal info is prepared
            // from PrinterStatus, FiscalNumber and PrinterReportNumber.
            document            = prepareUdrCustomerId(doc, prepareUdr(doc, params));
            fiscalInfo          = fiscalPrintInfo(doc);

            // A system number in params takes precedence; only when it is null does the bean add
            // its own. In both cases, ExternalId below is still taken from the bean.
            if(params.getSystemNumber()!=null)
                 document.addStringValue("SystemNumber", params.getSystemNumber().toString());
            else docSysNumberBean.addSysNo(document);

            UdrIdentifier docId = null;

            // The transaction starts only after all reads and preparation, on the same resource
            // that served the lookups.
            conn.startTransaction(con);
            if (doctype == 1){

                // Type 1 path: stored inactive, then activated, so the IsActive = 1 filter in
                // updateReceiptFields matches.
                UdrStruct udrWithDocId  = TDbLibDocument.documentInactiveWrite( document,
                                                                                con,
                                                                                conn.getLastAddedIdSql(),
                                                                                params.getPosid(),
                                                                                shiftIdentifier,
                                                                                conn.getDbVersion(),
                                                                                null,
                                                                                false,
                                                                                false,
                                                                                false,
                                                                                null);
                docId = udrWithDocId.getFieldIdentifierValue("DocId");
                TDbLibDocument.documentActive(docId, "", con, false, false);
            }

            if (doctype == 2) {
                // Type 2 path: the returned DocId is used directly, without a documentActive call.
                UdrStruct udrWithDocId  = TDbLibDocument.documentWrite( document,
                                                                        con,
                                                                        conn.getLastAddedIdSql(),
                                                                        params.getPosid(),
                                                                        shiftIdentifier,
                                                                        false,
                                                                        conn.getDbVersion(),
                                                                        null,
                                                                        false,
                                                                        null);
                docId = udrWithDocId.getFieldIdentifierValue("DocId");
            }

            // docId is non-null here because the type check at the top allows only 1 and 2.
            updateReceiptFields(IDF.getIntTabFromId(docId)[0],// PosId,
                                IDF.getIntTabFromId(docId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);

            // Stores the fiscal printing result against the new document inside the transaction.
            TDbLibDocument.updateFiscalPrintInfo(docId, fiscalInfo, con, false);

            conn.commitTransaction(con);
        }catch(Throwable e){
            // A single catch covers the read and write steps, so every failure calls rollback and
            // is wrapped with one message.
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Dokument nie może zostać zapisany",e);
        }finally {
            con.release();
        }
    }

    /**
     * Builds an invoice structure field by field instead of using prepareUdr, links it to related
     * receipts or refunds depending on doctype, stores it with createInvoiceForReceipt, and
     * returns the new DocId. The customer id is taken from the caller as given.
     */
    static UdrIdentifier writeInvoice(UdrStruct doc, TDbLibDocument.DocType doctype, UdrIdentifier customerId, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {

        int posid       = UdrGetter.getFieldAsInt(doc, "PosId", -1);
        int shiftid     = UdrGetter.getFieldAsInt(doc, "shiftid", -1);
        int operatorid  = TTools.parseInt(UdrGetter.getFieldAsString(doc, "operatorextid"), -1);

        // Same key validation as the other writers; a missing or unreadable value gives -1 and
        // stops the method.
        if( (posid < 0) || (shiftid < 0) || (operatorid < 0) ) {
             throw new ESqlDbException("Błąd przy pobierania podstawowych danych o fakturze do paragonu");
        }

        TBasicUdrStruct document            = null;
        UdrIdentifier posIdentifier         = null;
        UdrIdentifier shiftIdentifier       = null;
        KK20DocUpdateBean docSysNumberBean = null;

        UdrIdentifier customerDocId = null;
        int paymentFormType = 0;
        IDateTime dateOfIssue;

        document = new TBasicUdrStruct();

        // These two numbers together with each item's ReceiptItemId form the item ExternalId
        // "pos;system;item".
        int localPosNumber = UdrGetter.getFieldAsInt(doc, "LocalPosId");// Localny numer PosId paragonu
        int localSystemNumber = UdrGetter.getFieldAsInt(doc, "systemnumber");// Localny numer paragonu

        // Starts empty; only INVOICEFORRECEIPT and RECEIPTREFUNDINVOICE fill it, so other invoice
        // types are stored with an empty BaseReceipt table.
        TBaseUdrTable relReceipt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        ISqlDbResource con = conn.getResource();
        try {

            // An unknown POS number throws here and stops the invoice before any write.
            posIdentifier = getPosIdByNumber(posid, conn.getDbVersion(), con, false);
            docSysNumberBean = new KK20DocUpdateBean(doc, posIdentifier, eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);
            shiftIdentifier = KK20DbDsShifts.getShiftByExtId(operatorid,shiftid, con, conn.getLastAddedIdSql(), eventJournal);

            // Related receipts are resolved to database ids; entries whose receipt is not found
            // are left out.
            if (doctype == TDbLibDocument.DocType.INVOICEFORRECEIPT){
                relReceipt = addRelated(relReceipt, doc, RelatedReceipts, con, conn.getDbVersion());
            }

            if (doctype == TDbLibDocument.DocType.RECEIPTREFUNDINVOICE) {
                relReceipt = addRelated(relReceipt, doc, RelatedRefunds, con, conn.getDbVersion());
            }

            // Defaults come from the top level of the document; a PaymentPlan struct, when
            // present, replaces the date with its own PaymentToDate.
            dateOfIssue = UdrGetter.getFieldAsDateTime(doc, "PaymentToDate");
            paymentFormType = UdrGetter.getFieldAsInt(doc, "PaymentFormType");

            if (doc.hasField("PaymentPlan")){
                dateOfIssue = UdrGetter.getFieldAsDateTime(doc.getFieldStructValue("PaymentPlan"), "PaymentToDate");
                paymentFormType = UdrGetter.getFieldAsInt(doc, "PaymentFormType");
            }

            // When the bean found a local system number, DocId is preset to [POS int id, local
            // system number]; for example, POS id 3 with local number 1200 gives [3, 1200].
            // Without one, no DocId is set.
            if (docSysNumberBean.getLocalSystemNumber() != null) {
                int[] tmp = new int[]{IDF.getIntFromId(posIdentifier),
                                      docSysNumberBean.getLocalSystemNumber()};
                document.addIdentifierValue("DocId", IDF.createFromIntTab(tmp));
                document.addStringValue("DocNumber", doc.getFieldStringValue("docnumber"));
            }

            // A null customerId is stored as given; unlike the other writers, CustomerExtId is not
            // consulted.
            document.addIdentifierValue("CustomerId", customerId);
            // Each row holds a ReceiptId identifier, built by addRelated.
            document.addTableValue("BaseReceipt", relReceipt);
            document.addDateValue("DateOfIssue", dateOfIssue.getTime());             // to jest data wystawienia faktury
            document.addIntegerValue("PaymentFormType", paymentFormType);
            document.addBigDecimalValue("TotalBrutto", doc.getFieldBigDecimalValue("totalbrutto"));
            document.addBigDecimalValue("TotalDiscount", doc.getFieldBigDecimalValue("totaldiscount"));
            document.addBigDecimalValue("ValueDiscount", doc.getFieldBigDecimalValue("valuediscount"));
            document.addBigDecimalValue("TotalToPay", doc.getFieldBigDecimalValue("totaltopay"));
            document.addStringValue("DocNr", doc.getFieldStringValue("docnumber")); // Numer elektroniczny faktury

            // Items get the same mapping as receipts, including the per-item ExternalId and petrol
            // transaction fields.
            document.addTableValue("DocItems", prepareDocItems(doc.getFieldTableValue("docitems"), localPosNumber, localSystemNumber));
            prepareReceiptVat(doc, document);
            preparePetrolDescription(doc, document);

            // The comment is optional; without TextComment no Comment field is added.
            if (doc.hasField("TextComment"))
                document.addStringValue("Comment", doc.getFieldStringValue("TextComment"));

        } catch (UdrException _e) {
            throw new ESqlDbException("Błąd przy tworzeniu faktury do paragonu", _e);
        } catch(ESqlDbException e){
            throw e;
        }catch(Throwable e){
            throw new ESqlDbException("Błąd przy tworzeniu faktury do paragonu", e);
        }finally{
            con.release();
        }

        // The system number is added after the read resource has been released and before the
        // transaction starts; it relies only on the bean's earlier search.
        docSysNumberBean.addSysNo(document);

        con = conn.getResourceInTransaction();
        try {
            // The operator id is turned into an identifier here because this structure was not
            // built by prepareUdr, which would have set OperatorId.
            UdrStruct udrWithDocId = TDbLibDocument.createInvoiceForReceipt( document,
                                                                             con,
                                                                             conn.getLastAddedIdSql(),
                                                                             posIdentifier,
                                                                             IDF.createFromInt(operatorid),
                                                                             shiftIdentifier,
                                                                             conn.getDbVersion(),
                                                                             false,
                                                                             doctype,
                                                                             false);

            // The same id is split for updateReceiptFields and returned to the caller on success.
            customerDocId = udrWithDocId.getFieldIdentifierValue("DocId");

            updateReceiptFields(IDF.getIntTabFromId(customerDocId)[0],// PosId,
                                IDF.getIntTabFromId(customerDocId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);

            // Customer registers are updated inside the invoice transaction; nothing is written
            // when AdditionalInfo or a customer id is missing.
            writePetrolRegisters(document, con);
            conn.commitTransaction(con);

        } catch (SqlDbNoneTransactionException _e) {
            throw new ESqlDbException("Błąd przy zapisie faktury", _e);
        } catch (UdrException _e) {
            // Rollback and rethrow rules match writeExternalRelease.
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie faktury", _e);
        } catch(ESqlDbException e){
            conn.rollbackTransaction(con);
            throw e;
        }catch(Throwable e){
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie faktury", e);
        }finally{
            con.release();
        }

        return customerDocId;
    }

    /**
     * Stores a receipt refund and links it to the first resolved related receipt as
     * OriginalReceiptId. OriginalPosNumber must be present and non-negative, or validation fails.
     */
    static void writeReceiptRefund(UdrStruct doc, ISqlKKDb conn, IEventJournal eventJournal) throws ESqlDbException {

        int posid               = UdrGetter.getFieldAsInt(doc, "PosId", -1);
        int originalPosNumber   = UdrGetter.getFieldAsInt(doc, "OriginalPosNumber", -1);
        int shiftid             = UdrGetter.getFieldAsInt(doc, "shiftid", -1);
        int operatorid          = TTools.parseInt(UdrGetter.getFieldAsString(doc, "operatorextid"), -1);

        if( (posid < 0) || (shiftid < 0) || (operatorid < 0) || (originalPosNumber < 0) ) {
            throw new ESqlDbException("Błąd przy pobierania podstawowych danych o zwrocie do paragonu");
        }

        TDeDocParams params = new TDeDocParams();
        params.setOperatorId(operatorid);

        TBasicUdrStruct document = null;
        UdrIdentifier posIdentifier = null;
        UdrIdentifier shiftIdentifier = null;

        KK20DocUpdateBean docSysNumberBean = null;

        ISqlDbResource con = conn.getResource();
        try {

            // Unlike write, the shift is resolved before the POS.
            shiftIdentifier     = KK20DbDsShifts.getShiftByExtId(operatorid, shiftid, con, conn.getLastAddedIdSql(), eventJournal);
            posIdentifier       = getPosIdByNumber(posid, conn.getDbVersion(), con, false);
            params.setPosid(posIdentifier);
            docSysNumberBean    = new KK20DocUpdateBean(doc,  params.getPosid(), eventJournal);
            docSysNumberBean.searchLocalSystemNumber(con, false);

            // Base structure plus customer; the description field is carried as AdditionalText.
            document = prepareUdrCustomerId(doc, prepareUdr(doc, params));
            document.addStringValue("AdditionalText", doc.getFieldStringValue("description"));

            // Resolves entries from the RelatedReceipts table; receipts that are not found are
            // dropped, and an unknown POS number throws.
            Collection<UdrIdentifier> related = getRelated(doc, RelatedReceipts, con, conn.getDbVersion());

            // The collection is a HashSet, so when several receipts resolve, which one becomes
            // OriginalReceiptId does not follow the order of the input table. With none, the field
            // is not added.
            if (related.size() > 0)
                document.addIdentifierValue("OriginalReceiptId", related.iterator().next());

        } catch (UdrException _e) {
            throw new ESqlDbException("Błąd przy tworzeniu zwrotu do paragonu", _e);
        } catch(ESqlDbException e){
            throw e;
        }catch(Throwable e){
            throw new ESqlDbException("Błąd przy tworzeniu zwrotu do paragonu", e);
        }finally{
            con.release();
        }

        // Added between the two phases, as in writeInvoice.
        docSysNumberBean.addSysNo(document);


        con = conn.getResourceInTransaction();
        try {
            // No separate activation follows this call before updateReceiptFields.
            UdrStruct udrWithDocId = TDbLibDocument.writeReceiptRefund( document,
                                                                        con,
                                                                        conn.getLastAddedIdSql(),
                                                                        params.getPosid(),
                                                                        shiftIdentifier,
                                                                        false,
                                                                        conn.getDbVersion(),
                                                                        null,
                                                                        IDF,
                                                                        false,
                                                                        false,
                                                                        null);

            UdrIdentifier docId = udrWithDocId.getFieldIdentifierValue("DocId");
            updateReceiptFields(IDF.getIntTabFromId(docId)[0],// PosId,
                                IDF.getIntTabFromId(docId)[1],// ReceiptId,
                                docSysNumberBean.getPosSystemNumber().toString(),
                                docSysNumberBean.getPosDateTime(),
                                con);
            conn.commitTransaction(con);
        } catch (SqlDbNoneTransactionException _e) {
            throw new ESqlDbException("Błąd przy zapisie zwrotu do paragonu", _e);
        } catch (UdrException _e) {
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie zwrotu do paragonu", _e);
        } catch(ESqlDbException e){
            conn.rollbackTransaction(con);
            throw e;
        }catch(Throwable e){
            conn.rollbackTransaction(con);
            throw new ESqlDbException("Błąd przy zapisie zwrotu do paragonu", e);
        }finally {
            con.release();
        }
    }

    /**
     * Collects the fiscal printer result. PrinterStatus defaults to 1 when missing, so
     * PrimarySuccessful is true unless a value other than 1 is supplied; for example, status 0
     * gives false.
     */
    private static TBasicUdrStruct fiscalPrintInfo(UdrStruct doc) {
        TBasicUdrStruct fiscalPrintInfo = new TBasicUdrStruct();
        fiscalPrintInfo.addBooleanValue("PrimarySuccessful", UdrGetter.getFieldAsInt(doc, "PrinterStatus", 1) == 1);
        fiscalPrintInfo.addIntegerValue("PrimaryReceiptNumber", UdrGetter.getFieldAsInt(doc, "FiscalNumber"));
        fiscalPrintInfo.addIntegerValue("PrimaryReportNumber", UdrGetter.getFieldAsInt(doc, "PrinterReportNumber"));
        return fiscalPrintInfo;
    }

    /**
     * Copies each BillInfo row's Value, Interest and Fee as decimals and its Issuer, Reason and
     * Barcode as text into a new table of the same length and order.
     */
    private static TBaseUdrTable prepareBills(UdrStruct doc) throws UdrException {

        UdrTable bills = UdrGetter.getFieldAsTab(doc, "BillInfo");
        TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        for(int i=0; i<bills.getCount(); i++){
           UdrStruct ds = (UdrStruct)bills.getValue(i);
           TBasicUdrStruct tb = new TBasicUdrStruct();
           // The variable holds the field name, used both to read the source and to write the
           // target, so both sides share one spelling.
           String str = "Value";
                  tb.addBigDecimalValue(str, UdrGetter.getFieldAsNumber(ds, str).asBigDecimal());
                  str = "Interest";
                  tb.addBigDecimalValue(str, UdrGetter.getFieldAsNumber(ds, str).asBigDecimal());
                  str = "Fee";
                  tb.addBigDecimalValue(str, UdrGetter.getFieldAsNumber(ds, str).asBigDecimal());
                  str = "Issuer";
                  tb.addStringValue(str, UdrGetter.getFieldAsString(ds, str));
                  str = "Reason";
                  tb.addStringValue(str, UdrGetter.getFieldAsString(ds, str));
                  str = "Barcode";
                  tb.addStringValue(str, UdrGetter.getFieldAsString(ds, str));
                  tab.addElement(tb);
        }
        return tab;
    }


    /**
     * Metoda do przygotowywania tabeli (docitems). Dane pobierane są z parametrów
     * <p>
     *     
     * 
     * @param table         - Dane pierwotne z których zbierane są dane
     * @param localPosNumber
     * @param localSystemNumber
     *        
     * @return              - Docitem, opakowane UDR
     */
    private static UdrTable prepareDocItems(UdrTable table, int localPosNumber, int localSystemNumber) throws UdrException {

        // Builds one output struct per input row, in input order; an empty table gives an empty
        // result.
        TBaseUdrTable docItems = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        for(int i=0; i<table.getCount(); i++){
            UdrStruct docitem = (UdrStruct) table.getValue(i);

            // Read before the copy because it is the third part of the item ExternalId.
            int receiptItemId = UdrGetter.getFieldAsInt(docitem, "ReceiptItemId");

            TBasicUdrStruct docitemUdr = new TBasicUdrStruct();
                                    // The VAT rate id is built from the string form of the
                                    // external id; the product id below is parsed as an int first.
                                    docitemUdr.addIdentifierValue("VatRateId", IDF.createFromString(docitem.getFieldStringValue("vatrateextid")));
                                    // Booleans from the source become 0/1 integers for these
                                    // fields, while IsFuel stays a boolean.
                                    docitemUdr.addIntegerValue("VatRateTaxFree",    docitem.getFieldBooleanValue("vatratetaxfree")  ? 1 : 0 );
                                    docitemUdr.addBigDecimalValue("VatRateValue",   docitem.getFieldBigDecimalValue("vatratevalue"));

                                    // A non-numeric productextid throws NumberFormatException,
                                    // which is not a UdrException; it reaches the callers'
                                    // Throwable handlers.
                                    Integer productId    = Integer.parseInt(docitem.getFieldStringValue("productextid"));
                                    docitemUdr.addIdentifierValue("ProductId",      IDF.createFromInt(productId));

                                    docitemUdr.addIntegerValue("ProductType",       docitem.getFieldIntegerValue("producttype"));
                                    docitemUdr.addStringValue("Barcode",            UdrGetter.getFieldAsString(docitem, "barcode"));
                                    docitemUdr.addBigDecimalValue("BasePrice",      docitem.getFieldBigDecimalValue("baseprice"));
                                    docitemUdr.addBigDecimalValue("Price",          docitem.getFieldBigDecimalValue("price"));
                                    docitemUdr.addIntegerValue("DiscountType",      docitem.getFieldIntegerValue("discounttype"));
                                    docitemUdr.addBigDecimalValue("DiscountValue",  docitem.getFieldBigDecimalValue("discountvalue"));
                                    docitemUdr.addBigDecimalValue("TotalDiscount",  docitem.getFieldBigDecimalValue("totaldiscount"));
                                    docitemUdr.addBigDecimalValue("TotalBrutto",    docitem.getFieldBigDecimalValue("totalbrutto"));
                                    docitemUdr.addBigDecimalValue("TotalNetto",     docitem.getFieldBigDecimalValue("totalnetto"));
                                    docitemUdr.addBigDecimalValue("TotalVat",       docitem.getFieldBigDecimalValue("totalvat"));
                                    docitemUdr.addBigDecimalValue("Quantity",       docitem.getFieldBigDecimalValue("quantity"));
                                    docitemUdr.addIntegerValue("Storno",            docitem.getFieldBooleanValue("isstorno") ? 1 : 0);
                                    docitemUdr.addIntegerValue("IsReturn",          docitem.getFieldBooleanValue("isreturn") ? 1 : 0);
                                    docitemUdr.addBooleanValue("IsFuel",            UdrGetter.getFieldAsBoolean(docitem, "isfuel"));
                                    // For example, local POS 2, system number 150 and item 4 give
                                    // "2;150;4".
                                    docitemUdr.addStringValue("ExternalId",         getItemExternalId(localPosNumber, localSystemNumber, receiptItemId));
                                    // Adds the dispenser fields only when the item has a complete
                                    // PetrolTransaction string.
                                    preparePetrolTransactionInfo(docitem, docitemUdr);

            docItems.addElement(docitemUdr);
        }

        return docItems;
    }



    /**
     * Copies the PetroDescription struct of the source into AdditionalInfo of the target, renaming
     * fields with the map below. Nothing happens when the source has no such struct or the
     * remapped struct has no fields.
     */
    private static void preparePetrolDescription(UdrStruct document, TBasicUdrStruct document2) {

        // Fetched as STRUCT; null means the field is absent or not usable as a struct.
        Object petroStruct = UdrGetter.getField(document, "PetroDescription", UdrStruct.FieldType.STRUCT);

        if (petroStruct == null) {
            return;     // Brak pola PetroDescription w podanej strukturze
        }

        // Keys are the incoming names and values the stored names; Name and RegistrationNumber are
        // the two that writePetrolRegisters later reads from AdditionalInfo.
        HashMap<String, String> Predicate = new HashMap<String, String>();
        Predicate.put("CarRegistrationNumber", "RegistrationNumber");
        Predicate.put("CarMeterInfo", "MeterInfo");
        Predicate.put("CarType", "CarType");
        Predicate.put("DriverName", "Name");
        Predicate.put("StationComment", "Comment");

        // The remapped struct is added only when it has at least one field, so an empty
        // PetroDescription leaves the target unchanged.
        UdrStruct PetrolDescr = UdrGetter.remapUdr((UdrStruct) petroStruct, Predicate);

        // Jeżeli lista nie jest pusta, to dodaj dodatkowe informacje do dokumentu
        if(PetrolDescr.asIterator().hasNext())
          document2.addStructValue("AdditionalInfo", PetrolDescr);
    }




    /**
     * Parses a semicolon-separated PetrolTransaction string into five dispenser fields. For
     * example, "D3;Z12;W2;M0;A1" gives NrDystrybutora "3", KodZbiornika "12", KodWeza "2",
     * SprzedazPozaDystrybutorem false and AutoryzacjaDystrybutora true.
     */
    private static void preparePetrolTransactionInfo (UdrStruct docitem, TBasicUdrStruct docitem2) {

        // Items without the field get no petrol data.
        if ( !docitem.hasField("PetrolTransaction")){
            return;
        }

        String pTrans = UdrGetter.getFieldAsString(docitem, "PetrolTransaction");

        String lD = null;       // Numer dystrybutora
        String lZ = null;       // Kod zbiornika
        String lW = null;       // Kodu węża
        Boolean lM = null;      // Sprzedaz poza dystrybutorem ? 1 - TAK, 0 - NIE
        Boolean lA = null;      // Autoryzacja dystrybutora ? 1 - TAK, 0 - NIE

        // Each part is identified by its first character, case-sensitive. Unknown prefixes are
        // ignored, and a repeated prefix overwrites the earlier value.
        for(String s : pTrans.split(";")) {
            // A part needs at least a prefix and one character, so "D" alone or an empty part
            // between ";;" is ignored.
            if (s.length() < 2)
                continue;   // Zbyt krótki ciąg znaków - po prostu ignoruj ciąg s

            //Zapisz odpowiednie dane
            if (s.startsWith("D"))
                lD = s.substring(1);
            else if (s.startsWith("Z"))
                lZ = s.substring(1);
            else if (s.startsWith("W"))
                lW = s.substring(1);
            else if (s.startsWith("M"))
                lM = new Boolean((s.substring(1).compareTo("1") == 0 ? true : false));
            else if (s.startsWith("A"))
                lA = new Boolean((s.substring(1).compareTo("1") == 0 ? true : false));
        }

        // All five parts must be present; for example, "D3;Z12;W2;M0" without A adds nothing at
        // all.
        if ( (lD == null) || (lZ == null) || (lW == null) || (lM == null) || (lA == null)) {
            return;     // Czegoś brakuje z danych więc nie ma co ich dodawać
        }

        // For M and A, only exactly "1" is true; "01" or "true" give false.
        docitem2.addStringValue("NrDystrybutora", lD);
        docitem2.addStringValue("KodZbiornika", lZ);
        docitem2.addStringValue("KodWeza", lW);
        docitem2.addBooleanValue("SprzedazPozaDystrybutorem", lM);
        docitem2.addBooleanValue("AutoryzacjaDystrybutora", lA);
    }






    /**
     * Rebuilds the vatrateinfo table as VatRateInfo. Each row keeps Brutto, Netto and Vat, and the
     * rate value and rate id are nested in a VatRate struct. Called for receipts through
     * prepareUdr and for invoices directly.
     */
    private static void prepareReceiptVat(UdrStruct doc, TBasicUdrStruct docUdr) throws UdrException {
        TBaseUdrTable Vat = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrTable tab = doc.getFieldTableValue("vatrateinfo");

        for(int i=0; i<tab.getCount(); i++) {
            UdrStruct docVatRateinfo    = (UdrStruct)tab.getValue(i);
            TBasicUdrStruct docVatRateinfoUdr = new TBasicUdrStruct();

            docVatRateinfoUdr.addBigDecimalValue("Brutto",  docVatRateinfo.getFieldBigDecimalValue("brutto"));
            docVatRateinfoUdr.addBigDecimalValue("Netto",   docVatRateinfo.getFieldBigDecimalValue("netto"));
            docVatRateinfoUdr.addBigDecimalValue("Vat",     docVatRateinfo.getFieldBigDecimalValue("vat"));

            // The nested struct keeps the rate value and its identifier together, separate from
            // the amounts.
            TBasicUdrStruct vatRate = new TBasicUdrStruct();

            vatRate.addBigDecimalValue("Value",     docVatRateinfo.getFieldBigDecimalValue("vatvalue"));

            // The rate id is built from the string form of the external id, the same way as
            // VatRateId on document items.
            vatRate.addIdentifierValue("VatRateId", IDF.createFromString(docVatRateinfo.getFieldStringValue("vatRateExtId")));

            docVatRateinfoUdr.addStructValue("VatRate",vatRate);
            Vat.addElement(docVatRateinfoUdr);
        }
        // Replaces any earlier VatRateInfo value only as far as addTableValue does; each caller
        // here calls this method once per structure.
        docUdr.addTableValue("VatRateInfo", Vat);
    }



    /**
     * Builds the common target structure for receipts, bills and releases. It holds the header
     * amounts, the operator, VAT, currencies with nested payment forms, current and deleted items,
     * and bills. The write methods add the system number and customer afterwards.
     */
    private static TBasicUdrStruct prepareUdr(UdrStruct doc, TDeDocParams params) throws UdrException {
        TBasicUdrStruct document = new TBasicUdrStruct();

        // The source field names are lowercase here, while currency and payment form fields below
        // are read with their stored capitalised names.
        document.addDateValue("DateTime", doc.getFieldDateValue("datetime"));
        // DocCounter is written as 0 for every document built here.
        document.addIntegerValue("DocCounter", 0);
        // The same docnumber value fills both DocNumber and DocNr.
        document.addStringValue("DocNumber", doc.getFieldStringValue("docnumber"));
        document.addIdentifierValue("OperatorId", IDF.createFromInt(params.getOperatorId()));

        document.addStringValue("CustomerCardCode", doc.getFieldStringValue("customercardcode")); // numer karty klienta
        document.addTableValue("AdditionalLoyaltyCoupon", doc.getFieldTableValue("additionalloyaltycoupon"));
        document.addStringValue("PostalCode", doc.getFieldStringValue("postalcode")); // kod pocztowy

        document.addBigDecimalValue("TotalDiscount", doc.getFieldBigDecimalValue("totaldiscount")); // Wartość dokumentu rabat
        document.addBigDecimalValue("TotalBrutto",doc.getFieldBigDecimalValue("totalbrutto")); // Wartość paragonu
        document.addBigDecimalValue("TotalNetto",doc.getFieldBigDecimalValue("totalnetto")); // Netto paragonu
        document.addBigDecimalValue("TotalVat",doc.getFieldBigDecimalValue("totalvat")); // Vat paragonu
        document.addBigDecimalValue("DepositSold",doc.getFieldBigDecimalValue("depositsold"));
        document.addBigDecimalValue("DepositReturned",doc.getFieldBigDecimalValue("depositreturned"));
        document.addBigDecimalValue("TotalToPay", doc.getFieldBigDecimalValue("totaltopay"));
        document.addBigDecimalValue("TotalBill", UdrGetter.getFieldAsNumber(doc,"totalbill").asBigDecimal());
        document.addBigDecimalValue("TotalPrepaid", UdrGetter.getFieldAsNumber(doc,"totalprepaid").asBigDecimal());
        document.addBigDecimalValue("ValueDiscount", doc.getFieldBigDecimalValue("valuediscount")); // Wartość rabatu
        document.addIntegerValue("DiscountRoundupMethod", UdrGetter.getFieldAsInt(doc,"discountroundupmethod")); // Metoda zaokrąglania rabatu.
        document.addStringValue("DocNr", doc.getFieldStringValue("docnumber")); // To jest numer elektroniczny (nie to samo co std numer dokumentu)

        // ExtOperatorId is added only when params carries an additional operator.
        if(params.getAddOperatorId()!=null){ // dodatkowy operator
            document.addIdentifierValue("ExtOperatorId", IDF.createFromInt(params.getAddOperatorId()));
        }

        // VAT rows are added before the currency and item tables; the order of fields in the
        // structure follows these calls.
        prepareReceiptVat(doc,document);      // Przekazuję parametry do vatów

        // One output row per currencyinfo entry, each with a Currency struct holding the id and a
        // PaymentForms table.
        TBaseUdrTable currency = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrTable currencyinfo = doc.getFieldTableValue("currencyinfo");
        for(int i=0; i<currencyinfo.getCount(); i++) {
            UdrStruct ds            = (UdrStruct)currencyinfo.getValue(i);
            TBasicUdrStruct udr     = new TBasicUdrStruct();

            String value            = "CurrencyRate";
            udr.addBigDecimalValue  (value, ds.getFieldBigDecimalValue(value));

            value                   = "CurrencyCode";
            udr.addStringValue      (value, ds.getFieldStringValue(value));

            value                   = "Total";
            udr.addBigDecimalValue  (value, ds.getFieldBigDecimalValue(value));

            value                   = "TotalInCurrency";
            udr.addBigDecimalValue  (value, ds.getFieldBigDecimalValue(value));

            value                   = "Change";
            udr.addBigDecimalValue  (value, ds.getFieldBigDecimalValue(value));

            value                   = "ChangeInCurrency";
            udr.addBigDecimalValue  (value,ds.getFieldBigDecimalValue(value));

            TBasicUdrStruct udr2    = new TBasicUdrStruct();

            // A non-numeric CurrencyExtId throws NumberFormatException, which the callers'
            // Throwable handlers wrap.
            Integer currencyId      = Integer.parseInt(ds.getFieldStringValue("CurrencyExtId"));

            udr2.addIdentifierValue ("CurrencyId", IDF.createFromInt(currencyId));
            udr.addStructValue      ("Currency", udr2);



            // Payment forms are nested per currency; each keeps its amounts and description and
            // gets a PaymentForm struct with the id and the type.
            TBaseUdrTable paymentFormsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrTable paymentFormsValues = ds.getFieldTableValue("PaymentForms");
            for(int j=0; j<paymentFormsValues.getCount(); j++) {
                UdrStruct pfs       = (UdrStruct)paymentFormsValues.getValue(j);
                TBasicUdrStruct pfu = new TBasicUdrStruct();
                value               = "Value";
                pfu.addBigDecimalValue(value, pfs.getFieldBigDecimalValue(value));
                value               = "ValueInCurrency";
                pfu.addBigDecimalValue(value, pfs.getFieldBigDecimalValue(value));
                value               = "Description";
                pfu.addStringValue(value, pfs.getFieldStringValue(value));
                TBasicUdrStruct pfu2 = new TBasicUdrStruct();
                // As with the currency, the external id must be numeric text.
                Integer paymentformId = Integer.parseInt(pfs.getFieldStringValue("paymentformextid"));
                pfu2.addIdentifierValue("PaymentFormId", IDF.createFromInt(paymentformId));
                pfu2.addIntegerValue("Type", pfs.getFieldIntegerValue("paymentformtype"));
                pfu.addStructValue("PaymentForm", pfu2);

                paymentFormsTab.addElement(pfu);
            }

            udr.addTableValue("PaymentForms", paymentFormsTab);

            currency.addElement(udr);
        }

        // Both item tables use the same two numbers, so current and deleted items share one
        // ExternalId scheme.
        int localPosNumber      = UdrGetter.getFieldAsInt(doc, "LocalPosId");
        int localSystemNumber   = UdrGetter.getFieldAsInt(doc, "systemnumber");

        document.addTableValue("CurrencyInfo", currency);
        document.addTableValue("DocItems", prepareDocItems(doc.getFieldTableValue("docitems"), localPosNumber, localSystemNumber));        // Pozycje dokumentu
        // Deleted items go through the same mapping as current ones.
        document.addTableValue("DeletedDocItems", prepareDocItems(doc.getFieldTableValue("DeletedDocItems"), localPosNumber, localSystemNumber)); // Usunięte pozycje
        // Always an empty table.
        document.addTableValue("DeletedVatRateInfo", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));  // Tzn. że usuniętych info. nie ma

        // Przekazywanie rachunków
        document.addTableValue("BillInfo", prepareBills(doc));

        return document;
    }

    /**
     * Adds the petrol Name and RegistrationNumber to the customer's stored descriptions, keeping
     * each list free of case-insensitive duplicates. It does nothing when AdditionalInfo is
     * missing or the customer id is null.
     */
    private static void writePetrolRegisters(UdrStruct doc, ISqlDbResource con) throws ESqlDbException {
        // The customer id is read from the document built by the writers, where
        // prepareUdrCustomerId may have set it.
        UdrIdentifier customerId = UdrGetter.getFieldAsIdentifier(doc, "customerId");

        // Both conditions are checked first, so the struct read below exists.
        if (!doc.hasField("AdditionalInfo") || customerId.isNull()) {
            return;
        }

        try {
            int CustomerId = IDF.getIntFromId(customerId);
            UdrStruct AdditionalInfo = doc.getFieldStructValue("AdditionalInfo");

            // Positions in regType pair with positions in regParams: Name is stored under type 2
            // and RegistrationNumber under type 1.
            int[] regType = new int[2];
            regType[0] = 2;
            regType[1] = 1;

            String[] regParams = new String[2];
            regParams[0] = UdrGetter.getFieldAsString(AdditionalInfo, "Name");
            regParams[1] = UdrGetter.getFieldAsString(AdditionalInfo, "RegistrationNumber");

            // Empty values are skipped, so a missing name does not prevent storing the
            // registration number.
            for(int i = 0; i<regParams.length; i++)
              if ( regParams[i].length() > 0) {
                  String descriptions = TDbLibCustomerDescription.read(con, CustomerId, regType[i], false);
                  // The stored text is treated as a semicolon-separated list; a value already
                  // present in any letter case is not added again.
                  if (!DeTools.isStringInListIgnoreCase(descriptions, regParams[i])) {
                        // For example, stored "ABC123" plus new "xyz9" gives "ABC123;xyz9", and an
                        // empty stored text gives just "xyz9" with no leading separator.
                        descriptions += ((descriptions.length()>0) ? ";" : "") + regParams[i];
                        // The full updated list is written back on the caller's resource, inside
                        // its transaction.
                        TDbLibCustomerDescription.write(con,CustomerId, regType[i], descriptions, true, false);
                  }
             }
        } catch (ESqlDbException _e) {
            throw _e;
        } catch (UdrException _e) {
            throw new ESqlDbException(_e.getMessage(), _e);
        }
    }

    /**
     * Joins the three numbers with semicolons; for example, (2, 150, 4) gives "2;150;4".
     * prepareDocItems uses this for each item's ExternalId.
     */
    public static String getItemExternalId(int posNumber, int documentNumber, int itemNumber) {
        return String.format("%d;%d;%d", posNumber, documentNumber, itemNumber);
    }

    /**
     * default customerId from CustomerExtId
     */
    private static TBasicUdrStruct prepareUdrCustomerId(UdrStruct doc, TBasicUdrStruct document) throws ESqlDbException {
        // A missing customer is allowed here: addEmpty is false and no explicit id is given, so
        // the result depends only on CustomerExtId.
        return prepareUdrCustomerId(doc, document, false, null);
    }

    /**
     * Chooses the customer in this order: an explicit customerId, then a positive CustomerExtId,
     * then an error when addEmpty is true; otherwise the structure is returned unchanged. The same
     * structure instance is returned in every case.
     */
    private static TBasicUdrStruct prepareUdrCustomerId(UdrStruct doc, TBasicUdrStruct document, boolean addEmpty, UdrIdentifier customerId) throws ESqlDbException {


        // A caller-supplied id wins without looking at CustomerExtId at all.
        if(customerId!=null){
            document.addIdentifierValue("CustomerId", customerId);
            return document;
        }


        // A missing field defaults to "0", and text that does not parse also gives 0; for example,
        // "x" or "0" both add no customer.
        int extId = TTools.parseInt(UdrGetter.getFieldAsString(doc, "CustomerExtId", "0"), 0);

        // Only positive values count; negative numbers are treated like no customer.
        if (extId > 0) {
            document.addIdentifierValue("CustomerId", IDF.createFromInt(extId));
            return document;
        }

        // When addEmpty is true, a document without a customer is rejected; writeExternalRelease
        // sets it for type 14.
        if (addEmpty) {
          throw new ESqlDbException("Brak identyfikatora klienta przy zapisie dokumentu. CustomerExtId = "+UdrGetter.getFieldAsString(doc, "CustomerExtId"));
        }

        // Without an id and with addEmpty false, no CustomerId field is added.
        return document;
    }


    /**
     * Returns the id of the matching active fiscal report with the highest FiscalReportId, or 0
     * when none matches. For example, rows 17 and 12 return 17.
     */
    static int searchFiscalReport(int posId, String externalId, IDateTime reportDate, ISqlDbResource resource, boolean commit) throws ESqlDbException {
        try {
            // Wyszukaj aktywny raport fiskalny kasy o podanej dacie i numerze zewnętrznym
            String sql = "SELECT FiscalReportId FROM FiscalReport WHERE PosId = :pid AND ReportDate = :rd AND ExternalId = :exid AND IsActive = 1 ORDER BY FiscalReportId DESC";
            // Parameter names match the placeholders :pid, :rd and :exid in the query.
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                                 params.add(TSqlDbNamedFactory.createParam("pid", posId));
                                 params.add(TSqlDbNamedFactory.createParam("rd", reportDate));
                                 params.add(TSqlDbNamedFactory.createParam("exid", externalId));

            // The iterator is closed in its own finally block, so it is closed even when reading a
            // row fails.
            UdrClosableIterator cr = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
            try {
                // 0 is the result when nothing is found; the loop also moves on past any row whose
                // key converts to 0.
                int result = 0;
                // Rows come in descending order, so the first non-zero key found is the highest.
                while (cr.next() && (result == 0)) { // Uznaje że jak odnajdzie 1 to wychodzi
                    result = UdrFactory.getKeyIdAsInt(cr.getCurrentValue().getFieldObjectValue("FiscalReportId"));
                }
                return result;
            } finally {
                cr.close();
            }
        } catch (ESqlDbException _e) {
            throw _e;
        } catch (UdrException _e) {
            throw new ESqlDbException(_e.getMessage(), _e);
        } finally {
            // Releases the resource after the iterator is closed, only when commit is true.
            if (commit) resource.release();
        }
    }

    /**
     * Find actually RelatedReceipts/RelatedRefunds
     * @param doc - udr
     * @param relation - RelatedReceipts is default
     */
    static Collection<UdrIdentifier> getRelated(UdrStruct doc, String relation, ISqlDbResource resource, TDbLibVersionControlBase.VersionOfDatabase vod)
            throws ESqlDbException {

        // A set, so two entries that resolve to the same receipt are stored once.
        Set<UdrIdentifier> result = new HashSet<UdrIdentifier>();
        // Caches POS lookups per POS number, so each distinct number is queried once; for example,
        // rows (1,100), (1,101), (2,100) run two POS lookups and three receipt lookups.
        Map<Integer, UdrIdentifier> posidMap = new HashMap<Integer, UdrIdentifier>();

        // The relation argument selects which table of the document is read, for example
        // RelatedReceipts or RelatedRefunds.
        UdrTable doc_RelatedReceipt = UdrGetter.getFieldAsTab(doc, relation);
        try {
            for (int i = 0; i < doc_RelatedReceipt.getCount(); i++) {
                UdrStruct docRR = (UdrStruct) doc_RelatedReceipt.getValue(i);
                int relPosNr = docRR.getFieldIntegerValue("RelatedPosNumber");
                int relSysNr = docRR.getFieldIntegerValue("RelatedSystemNumber");

                UdrIdentifier relPosId = null;
                if (posidMap.containsKey(relPosNr))
                    relPosId = posidMap.get(relPosNr);
                else {
                    // An unknown POS number throws, which aborts the whole call rather than
                    // skipping that entry.
                    relPosId = getPosIdByNumber(relPosNr, vod, resource, false);
                    posidMap.put(relPosNr, relPosId);
                }

                // The system number is matched against the ExternalId stored by
                // updateReceiptFields for that POS.
                UdrIdentifier id = getReceiptIdByExternalReceiptIdAndPosId(resource, relPosId, relSysNr, false);

                // Receipts that are not found are skipped silently, so the result can be smaller
                // than the input table.
                if (id != null) {
                    result.add(id);
                }
            }
            return result;
        } catch (UdrException _e) {
            throw new ESqlDbException("KK20 get related docs.", _e);
        }
    }

    /**
     * Appends one struct holding a ReceiptId for each resolved related document to the given table
     * and returns that same table.
     */
    private static TBaseUdrTable addRelated(TBaseUdrTable relReceipt, UdrStruct doc, String relation, ISqlDbResource con, TDbLibVersionControlBase.VersionOfDatabase vod)
            throws ESqlDbException, UdrException {

        // Iteration order follows the set returned by getRelated, not the order of the input
        // table.
        for (UdrIdentifier id : getRelated(doc, relation, con, vod)) {
            TBasicUdrStruct rr = new TBasicUdrStruct();
            rr.addIdentifierValue("ReceiptId", id);
            relReceipt.addElement(rr);
        }
        return relReceipt;
    }
}
