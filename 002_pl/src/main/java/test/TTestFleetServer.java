/*
 * Runs a test fleet-service server that answers requests with fixed data. run starts a
 * TFleetServiceServer on port 3453 with a keystore file and password, a console journal and a
 * TFleetListener, then keeps the main thread alive. The listener implements each
 * IFleetServerListener call by building and returning a canned answer whose result code is Ok.
 * None of the answers depend on the request arguments, so every client gets the same customer,
 * restrictions, spot prices, stoplist and card list.
 */
package test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fleetinterface.EFleetInterfaceException;
import pl.com.galnolix.fleetinterface.IFleetCardListEntry;
import pl.com.galnolix.fleetinterface.IFleetReceiptInfo;
import pl.com.galnolix.fleetinterface.IFleetRestriction;
import pl.com.galnolix.fleetinterface.IFleetRestriction.IFleetRestrictionGroup;
import pl.com.galnolix.fleetinterface.IFleetServerListener;
import pl.com.galnolix.fleetinterface.IFleetSpotPrice;
import pl.com.galnolix.fleetinterface.TFleetServiceServer;
import pl.com.galnolix.fleetinterface.TRFleetCardListEntry;
import pl.com.galnolix.fleetinterface.TRFleetCardQueryAnswer;
import pl.com.galnolix.fleetinterface.TRFleetCustomer;
import pl.com.galnolix.fleetinterface.TRFleetNewCardGetListAnswer;
import pl.com.galnolix.fleetinterface.TRFleetNewCardSetCodeAnswer;
import pl.com.galnolix.fleetinterface.TRFleetRestriction;
import pl.com.galnolix.fleetinterface.TRFleetRestrictionGroup;
import pl.com.galnolix.fleetinterface.TRFleetRestrictionsAnswer;
import pl.com.galnolix.fleetinterface.TRFleetResult;
import pl.com.galnolix.fleetinterface.TRFleetSpotPrice;
import pl.com.galnolix.fleetinterface.TRFleetStoplistAnswer;
import pl.com.galnolix.fleetinterface.TRFleetTransactionEndAnswer;
import pl.com.galnolix.fleetinterface.TRFleetTransactionRemoveAnswer;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestFleetServer {
    
    /**
     * An instance is created because TFleetListener is a non-static inner class and needs an
     * enclosing TTestFleetServer.
     */
    public static void main(String[] args) throws Exception {
        new TTestFleetServer().run();
    }
    
    /**
     * The server is started, then this method never returns normally; only an exception from
     * construction, start or sleeping ends it.
     */
    private void run() throws Exception {
        IEventJournal journal = EventJournalFactory.createEventJournalConsole();
        // Constructor arguments are positional: port, the number 10, three boolean flags, keystore
        // path and password, the request listener and the journal.
        new TFleetServiceServer(3453,10,true,true,true,
                "c:\\Projects\\Java\\PcPos7.baza\\fleetServer.jks", "<KEYSTORE_PASSWORD>",
                new TFleetListener(), journal).start();
        // Sleeps in 100 ms steps forever so main does not return after start.
        while (true) {
            TTools.sleep(100);
        }
        
    }
    
    /**
     * Stateless: each method builds fresh objects per call and shares nothing between calls, so
     * calls do not affect one another.
     */
    private class TFleetListener implements IFleetServerListener {
        
        /**
         * Ignores cardNumber, pin and the other arguments and always answers with the same
         * customer and restriction set.
         */
        @Override
        public ICardQueryAnswer cardQueryRequest(String cardNumber, String pin,
                String serviceAddress, String terminalID, String operatorID,
                String language) throws EFleetInterfaceException {
            // The first three groups use a Percent discount of TEN, the next three a Value
            // discount of ONE, and the fuel group ValueAdd 0.34. All seven have empty first two
            // strings.
            IFleetRestrictionGroup sklep = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Sklep", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            IFleetRestrictionGroup myjnia = new TRFleetRestrictionGroup(
                    "",
                    "",
                    "Myjnia", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            IFleetRestrictionGroup oranzeria = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Oranżeria", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            IFleetRestrictionGroup produktySpozywcze = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Produkty spożywcze", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.ONE);
            IFleetRestrictionGroup produktyAkcyzowe = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Produkty akcyzowe", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.ONE);
            IFleetRestrictionGroup dopalacze = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Dopalacze", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.ONE);
            // Only this group uses ValueAdd; newCardGetInfoRequest builds a group of the same name
            // with Value 0.05 instead.
            IFleetRestrictionGroup zbiornik1 = new TRFleetRestrictionGroup(
                    "",
                    "",
                    "Paliwa", 
                    IFleetRestrictionGroup.EDiscountType.ValueAdd,
                    TNumbersFactory.createNumber("0.34"));
            // Starts as null so that, if parsing the fixed 17-character timestamp string throws,
            // the customer is built with a null validUntil.
            IDateTime validUntil=null;
            try {
                validUntil=TDateTimeFactory.createDateTimeUnified("20981231235959999");
            } catch (Exception ex) { }
            new TRFleetResult(IFleetServerListener.EResultCode.Error,"Rekordu nie znaleziono");
            new TRFleetResult(IFleetServerListener.EResultCode.Exception,"Błąd bazy danych");
            // The customer gets validUntil and THOUSAND for both limit-position numbers, and the
            // restriction ID "02" groups all seven groups built above.
            return new TRFleetCardQueryAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"),
                    new TRFleetCustomer(
                    "3","1004",
                    "LD23", "Stacja Testowa","Stacja Testowa", 
                    "000-000-00-00","Kraków", "ul. Testowa 1",
                    "00-001", "123-45-55", "office@company.example", 
                    validUntil,TNumbersFactory.THOUSAND,TNumbersFactory.THOUSAND,
                    "Nazwa floty","Umowa nr xxxx","KR7601C","Jan Kowalski",
                    true,true,true, "DEADBEEF",false,false),
                    new TRFleetRestriction("02",new IFleetRestrictionGroup[]{
                        sklep,myjnia,oranzeria,
                        produktySpozywcze,produktyAkcyzowe,dopalacze,
                        zbiornik1
                    }));
        }
        
        /**
         * Returns the same two groups under four restrictions, three pattern strings and two spot
         * prices, regardless of the service point and terminal IDs.
         */
        @Override
        public IRestrictionsAnswer restrictionsRequest(String servicePointderID, 
                String terminalID) throws EFleetInterfaceException {
            // Despite its variable name, this group is named Myjnia and carries a Percent discount
            // of TEN.
            IFleetRestrictionGroup pusty = new TRFleetRestrictionGroup(
                    "","",
                    "Myjnia", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            // Unlike the groups above, this one has non-empty first two strings; "1002" is the
            // same string given as the ID of cenaSpot2 below. Its discount type is SpotValueAdd
            // with 0.20.
            IFleetRestrictionGroup zbiorniki2 = new TRFleetRestrictionGroup(
                    "2",
                    "1002",
                    "Paliwa", 
                    IFleetRestrictionGroup.EDiscountType.SpotValueAdd,
                    TNumbersFactory.createNumber("0.20"));
            // The four restrictions differ only by ID ("", "01", "02", "03") and share the same
            // two group instances.
            IFleetRestriction wszystko=new TRFleetRestriction("",new IFleetRestrictionGroup[]{
                        pusty,zbiorniki2});
            IFleetRestriction wszystko1=new TRFleetRestriction("01",new IFleetRestrictionGroup[]{
                        pusty,zbiorniki2});
            IFleetRestriction wszystko2=new TRFleetRestriction("02",new IFleetRestrictionGroup[]{
                        pusty,zbiorniki2});
            IFleetRestriction wszystko3=new TRFleetRestriction("03",new IFleetRestrictionGroup[]{
                        pusty,zbiorniki2});
            // Each spot price gets the current date-time from createDateTime at the moment the
            // request is handled, so the timestamp changes on every call.
            IFleetSpotPrice cenaSpot1=new TRFleetSpotPrice("1001","Pb95",
                    TDateTimeFactory.createDateTime(),TNumbersFactory.createNumber("4455.66"));
            IFleetSpotPrice cenaSpot2=new TRFleetSpotPrice("1002","Pb98",
                    TDateTimeFactory.createDateTime(),TNumbersFactory.createNumber("6655.44"));
            // The pattern strings contain '?' characters and are passed as given; the arrays are
            // built fresh for each answer.
            return new TRFleetRestrictionsAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"),
                    new String[]{ "706000???????????","???","100???????????" },
                    new IFleetRestriction[]{ wszystko,wszystko1,wszystko2,wszystko3 },
                    new IFleetSpotPrice[]{ cenaSpot1, cenaSpot2 });
        }
        
        /**
         * Accepts any receipt and always answers Ok with the same string "123456", whether or not
         * this is the day's last transaction.
         */
        @Override
        public ITransactionEndAnswer transactionEndRequest(String servicePointderID, String terminalID, 
                boolean lastTransactionInDay, IFleetReceiptInfo fleetReceiptInfo) throws EFleetInterfaceException {
            return new TRFleetTransactionEndAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"),
                    "123456");
        }

        /**
         * Always returns the same four stoplist strings, three of 13 digits and one of 3 digits.
         */
        @Override
        public IStoplistAnswer stoplistRequest(String servicePoint, String terminalID) throws EFleetInterfaceException {
            return new TRFleetStoplistAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"),
                    new String[]{ "9912340000105", "9912340000106", "9912340000107","105"});
        }

        /**
         * Always reports Ok; the transactionID is not looked at.
         */
        @Override
        public ITransactionRemoveAnswer transactionRemoveRequest(String servicePoint, String terminalID, String transactionID) throws EFleetInterfaceException {
            return new TRFleetTransactionRemoveAnswer(new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"));
        }

        /**
         * Returns four fixed card-list entries with IDs "1" to "4"; serviceAddress is ignored.
         */
        @Override
        public INewCardGetListAnswer newCardGetListRequest(String serviceAddress) throws EFleetInterfaceException {
            return new TRFleetNewCardGetListAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"),
                    new IFleetCardListEntry[]{
                        new TRFleetCardListEntry(
                        "1","PPHU ABA","samochody osobowe",
                        "KR 1234A","Piotr Nowak"),
                        new TRFleetCardListEntry(
                        "2","ABB","samochody osobowe",
                        "KR 0123B","Tomasz Wiśniewski"),
                        new TRFleetCardListEntry(
                        "3","Przykład sp. z o.o.","osobowe",
                        "KRA 1233R","Romulad Pińdział"),
                        new TRFleetCardListEntry(
                        "4","MPK Kraków","publiczne",
                        "KR 1211R","Maćko z Bogdańca")
            });
        }

        /**
         * Mirrors cardQueryRequest with different values: customer limits HUNDRED and ONE instead
         * of THOUSAND and THOUSAND, restriction ID "1", and a fuel group of Value 0.05.
         */
        @Override
        public ICardQueryAnswer newCardGetInfoRequest(String cardNumber) throws EFleetInterfaceException {
            IFleetRestrictionGroup sklep = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Sklep", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            IFleetRestrictionGroup myjnia = new TRFleetRestrictionGroup(
                    "",
                    "",
                    "Myjnia", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            IFleetRestrictionGroup oranzeria = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Oranżeria", 
                    IFleetRestrictionGroup.EDiscountType.Percent, 
                    TNumbersFactory.TEN);
            IFleetRestrictionGroup produktySpozywcze = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Produkty spożywcze", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.ONE);
            IFleetRestrictionGroup produktyAkcyzowe = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Produkty akcyzowe", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.ONE);
            IFleetRestrictionGroup dopalacze = new TRFleetRestrictionGroup(
                    "",
                    "", 
                    "Dopalacze", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.ONE);
            IFleetRestrictionGroup zbiornik1 = new TRFleetRestrictionGroup(
                    "",
                    "",
                    "Paliwa", 
                    IFleetRestrictionGroup.EDiscountType.Value, 
                    TNumbersFactory.createNumber("0.05"));
            // As in cardQueryRequest, a parse failure leaves validUntil null and the answer is
            // still built.
            IDateTime validUntil=null;
            try {
                validUntil=TDateTimeFactory.createDateTimeUnified("20981231235959999");
            } catch (Exception ex) { }
            new TRFleetResult(IFleetServerListener.EResultCode.Error,"Rekordu nie znaleziono");
            new TRFleetResult(IFleetServerListener.EResultCode.Exception,"Błąd bazy danych");
            // The third customer string here is "987654321125", where cardQueryRequest uses
            // "LD23"; the remaining customer fields match.
            return new TRFleetCardQueryAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"),
                    new TRFleetCustomer(
                    "3","1004",
                    "987654321125", "Nazwa 1","Nazwa 2", 
                    "000-000-00-00","Kraków", "ul. Testowa 1",
                    "00-001", "123-45-55", "office@company.example", 
                    validUntil,TNumbersFactory.HUNDRED,TNumbersFactory.ONE,
                    "Nazwa floty","Umowa nr xxxx","KR7601C","Jan Kowalski",
                    true,true,true,"DEADBEEF",false,false),
                    new TRFleetRestriction("1",new IFleetRestrictionGroup[]{
                        sklep,myjnia,oranzeria,
                        produktySpozywcze,produktyAkcyzowe,dopalacze,
                        zbiornik1
                    }));
        }

        /**
         * Always answers Ok for any card number and code.
         */
        @Override
        public INewCardSetCodeAnswer newCardSetCodeRequest(String cardNumber, String code) throws EFleetInterfaceException {
            new TRFleetResult(IFleetServerListener.EResultCode.Error,"Rekordu nie znaleziono");
            return new TRFleetNewCardSetCodeAnswer(
                    new TRFleetResult(IFleetServerListener.EResultCode.Ok,"OK"));
        }
        
    }

}
