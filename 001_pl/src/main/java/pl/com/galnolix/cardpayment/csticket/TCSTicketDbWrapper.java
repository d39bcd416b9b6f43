/*
 * Authorizes a CS-Ticket points payment against a database over JDBC and records the receipt lines
 * there. One Connection is kept in a field and opened lazily: connect reuses it, and disconnect
 * closes and clears it. acceptTransaction calls connect itself, runs a stored procedure that
 * checks and updates the card's entitlement, and then, only on a positive result, runs one insert
 * procedure per receipt item. All of this runs in one manual-commit transaction; any failure rolls
 * back, drops the connection and is rethrown as ECSTicketDbWrapperException, so the next call
 * reconnects. Amounts are sent as integer grosze and quantities as integer thousandths.
 */
package pl.com.galnolix.cardpayment.csticket;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cashierevents.ICashierEventsReceipt;
import pl.com.galnolix.cashierevents.ICashierEventsReceiptItem;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TCSTicketDbWrapper {
    // wartości specjalne
    static final int ID_NONE = -1;
    // wartości ograniczeń długości pól z tabel CS-Ticket
    static final int DBFLDLEN_KodKreskowy = 16;
    static final int DBFLDLEN_NazwaTowaru = 48;
    static final int DBFLDLEN_StawkaVAT = 2;

    /**
     * Scales an amount to hundredths, e.g. 12.34 becomes 1234; how any further fraction is dropped
     * depends on INumber.asInteger.
     */
    private int convertINumberToGr(INumber value) {
        return value.multiply(TNumbersFactory.HUNDRED).asInteger();
    }

    /**
     * Scales a quantity to thousandths, e.g. 1.5 becomes 1500, which is the integer form the
     * insert procedure takes.
     */
    private int convertINumberToIlosc1000(INumber value) {
        return value.multiply(TNumbersFactory.THOUSAND).asInteger();
    }

    /**
     * A tax-free rate maps to the code "zw"; any other rate maps to its integer numeric value as
     * text, e.g. a rate of 8 gives "8".
     */
    private String convertINumberToVatStr(IVatRate value) {
        if (value.isTaxFree()) {
            return "zw";
        } else {
            return value.getNumericValue().asInteger().toString();
        }
    }

    /**
     * Text longer than width is cut to its first width characters, e.g. a 20-character barcode
     * keeps its first 16. Shorter text comes back unchanged and is not padded. A null value throws
     * on the length call.
     */
    private String normalizeStrField(String value, int width) {
        if (value.length() > width) {
            return value.substring(0, width);
        }
        return value;      // ciąg znaków jest w sam raz
    }

    /**
     * The driver class and URL come from the constructor, while the user and password are set
     * there; only connect reads these four fields.
     */
    private String connClass;
    private String connUrl;
    private String connUid;
    private String connPwd;

    // obiekt opakowywujący połączenie z bazą
    private Connection conn;

    public TCSTicketDbWrapper(String connClass, String connUrl) {
        this.connClass = connClass;
        this.connUrl = connUrl;
        this.connUid = "pcpos7";
        this.connPwd = "<db-password>";

        // A null connection marks the wrapper as disconnected until connect is first called.
        conn = null;
    }

    // otwiera nowe połączenie z bazą, korzystając z parametrów
    // podanych przy tworzeniu obiektu, następnie ustawia parametry połączenia
    public Connection connect() throws ECSTicketDbWrapperException {
        if (conn != null) {    // wykryto aktywne połączenie
            return conn;    // proponowane jest ponowne połączenie z taką samą konfiguracją, więc nie wykonuj żadnych akcji
        }

        // rejestruj sterownik bazy danych przekazany przez parametr konstruktora
        try {
            // Loading the class lets a driver that registers itself in a static initializer become
            // visible to DriverManager before getConnection runs.
            Class.forName(this.connClass);
        } catch (ClassNotFoundException ex) {
            throw new ECSTicketDbWrapperException("Błąd konfiguracji sterownika bazy danych " + this.connClass, ex);
        }

        // zestaw połączenie z bazą danych
        try {
            // The field is assigned only when the connection succeeds, so a failed attempt leaves
            // the wrapper disconnected and a later call tries again.
            this.conn = DriverManager.getConnection(this.connUrl, this.connUid, this.connPwd);
        } catch (SQLException ex) {
            throw new ECSTicketDbWrapperException("Błąd połączenia z bazą danych " + this.connUrl, ex);
        }

        // ustaw konfigurację nowego połączenia
        try {
            this.conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            // Auto-commit is turned off so that the entitlement update and the item inserts in
            // acceptTransaction commit or roll back together.
            this.conn.setAutoCommit(false);
        } catch (SQLException ex) {
            throw new ECSTicketDbWrapperException("Błąd konfiguracji ustawień po połączeniu z bazą danych " + this.connUrl, ex);
        }
        return this.conn;
    }

    // rozłącz tylko wtedy, gdy połączenie jest aktywne
    public void disconnect() {
        // sprawdź, czy połączenie jest aktywne
        if (conn == null) {
            return;
        }

        // spróbuj zamknąć połączenie, ale tak, aby nawet w razie nieudanego zamknięcia
        // dokonane zostało kasowanie aktywnego połączenia
        try {
            conn.close();
        } catch (Exception ex) {}
        conn = null;
    }

    // akceptuje transakcję dla karty o podanym kodzie na rzecz kasy o podanej nazwie;
    // transakcję reprezentuje obiekt receipt, opis wyniku autoryzacji trafia do message
    public boolean acceptTransaction(int cardCode, String stationName,
    		ICashierEventsReceipt receipt, ICardPaymentEditor editor, StringBuilder message) throws ECSTicketDbWrapperException {
        // Opens the connection if needed; a connect failure propagates before anything is sent to
        // the database.
        connect();

        // The net amount in grosze is the gross total minus the receipt-level discount, each
        // scaled separately; e.g. a 45.60 total with a 5.00 discount gives 4560 - 500 = 4060.
        int amount = receipt.getTotalBrutto().multiply(TNumbersFactory.HUNDRED).asInteger()
        		- receipt.getDiscountValuePerReceipt().multiply(TNumbersFactory.HUNDRED).asInteger();
        
        
        try {
            // The procedure's result code also serves as the key of the receipt record. A positive
            // value means the payment is authorized and the items are linked to that key; zero or
            // a negative code skips the inserts.
            int kasaParagonFK = checkAndUpdateStanUprawnienia(cardCode, stationName, amount, editor.getPOSTransactionNumber(), message);
            if (kasaParagonFK > 0) {
                insertReceiptItems(kasaParagonFK, receipt.getItems());
            }
            // The commit also runs when authorization is refused, so any changes the procedure
            // made in that case are kept.
            conn.commit();
            return kasaParagonFK > 0;
        } catch (Throwable e) {
        	try {
				conn.rollback();
			} catch (Throwable e1) {
				// If the rollback itself fails, the connection is discarded and the rollback
				// error, not the first one, becomes the cause.
				disconnect();
                throw new ECSTicketDbWrapperException("Błąd transakcji w bazie CST - błąd podczas wycofywania transakcji", e1);				
			}
        	disconnect();
            throw new ECSTicketDbWrapperException("Błąd transakcji w bazie CST - transakcja została wycofana", e);
        } 
    }

    // wywołuje procedurę SQL CheckAndUpdateStanUprawnieniaPlatnEx, zwraca kod wyniku,
    // a jego opis umieszcza w message
    private int checkAndUpdateStanUprawnienia(int kodKarty, String nazwaKasy, int wartosc, int posId, StringBuilder message) throws SQLException {
        // Inputs 1 to 4 are the card code, the station name, the amount in grosze and the POS
        // transaction number. Outputs 5 and 6 are integers: the available balance in grosze, used
        // in the -16 text, and the result code.
        CallableStatement stmt = conn.prepareCall("{call DBA.CheckAndUpdateStanUprawnieniaPlatnEx (?, ?, ?, ?, ?, ?)}");
        try {
        stmt.setInt(1, kodKarty);
        stmt.setString(2, nazwaKasy);
        stmt.setInt(3, wartosc);
        stmt.setInt(4, posId);

        stmt.registerOutParameter(5, Types.INTEGER);
        stmt.registerOutParameter(6, Types.INTEGER);
        stmt.execute();
        int stan = stmt.getInt(5);
        int result = stmt.getInt(6);

        // Each known negative code replaces the whole content of message with its description. Any
        // other negative code gets a generic procedure-error text, and zero or a positive code
        // gets "OK".
        switch (result) {
            case -11:
                message.replace(0, message.length(), "Brak informacji o emisji uprawnień dla tej karty i kasy");
                break;

            case -12:
                message.replace(0, message.length(), "Uprawnienia dla tej karty i kasy zostały wycofane");
                break;

            case -13:
                message.replace(0, message.length(), "Uprawnienia dla tej karty i kasy nie są jeszcze aktywne");
                break;

            case -14:
                message.replace(0, message.length(), "Uprawnienia dla tej karty i kasy są już nieaktywne");
                break;

            case -15:
                message.replace(0, message.length(), "Niewłaściwy typ uprawnień dla tej karty i kasy");
                break;

            case -16:
                // The balance is split into zloty and grosze, e.g. stan 1234 gives "12 zł 34 gr",
                // and stan 1205 gives "12 zł 5 gr" with no zero padding.
                message.replace(0, message.length(), "Ograniczenie limitu uprawnienia dla tej karty i kasy, dostępne: " + stan / 100 + " zł " + (stan % 100) + " gr");
                break;

            case -1:
                message.replace(0, message.length(), "Niewłaściwa nazwa kasy - brak miejsca o takiej nazwie");
                break;

            case -2:
                message.replace(0, message.length(), "Ta kasa nie jest zdefiniowana jako obsługująca płatności CST");
                break;

            default:
                if (result < 0) {
                    message.replace(0, message.length(), "Błąd procedury autoryzacji");
                } else {
                    message.replace(0, message.length(), "OK");
                }
        }

        // The numeric code is appended on every path that reaches this point, giving e.g. "OK
        // (kod: 57)".
        message.append(" (kod: " + result + ")");
        return result;
        } finally {
            // Closing the statement in finally releases it even when execute or reading an output
            // parameter throws.
            stmt.close();
        }
    }

    // wstaw pozycje paragonu procedurą InsertParagonZewn, przycinając pola do długości z bazy
    private void insertReceiptItems(int kasaParagonFK, ICashierEventsReceiptItem[] items) throws SQLException {
        // Items are inserted in array order, and each one is bound to the same receipt key; an
        // empty array inserts nothing.
        for (ICashierEventsReceiptItem item : items) {
            // A new statement is prepared for each item and closed after it runs.
            CallableStatement stmt = conn.prepareCall("{call DBA.InsertParagonZewn (?, ?, ?, ?, ?, ?, ?)}");
            try {
            stmt.setInt(1, kasaParagonFK);
            // The barcode and name are cut to their column widths so that the procedure is never
            // given text longer than the column.
            stmt.setString(2, normalizeStrField(item.getBarcode(), DBFLDLEN_KodKreskowy));
            stmt.setString(3, normalizeStrField(item.getName(), DBFLDLEN_NazwaTowaru));
            stmt.setInt(4, convertINumberToGr(item.getPrice()));
            stmt.setInt(5, convertINumberToIlosc1000(item.getQuantity()));
            // The discount is sent in grosze like the price, while the quantity is sent in
            // thousandths.
            stmt.setInt(6, convertINumberToGr(item.getDiscountValue()));
            // The VAT code goes through the same two-character limit as the other text fields.
            stmt.setString(7, normalizeStrField(convertINumberToVatStr(item.getVatRate()), DBFLDLEN_StawkaVAT));
            stmt.execute();
            } finally {
                stmt.close();
            }
        }
    }

}
