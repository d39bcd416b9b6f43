/*
 * Writes one customer, sent as a UDR struct, into the PCM database inside a single transaction. It
 * returns a UDR struct that maps the incoming ids to the database ids it assigned. write() first
 * checks ExternalId and drops shop and central-store entries. It then builds the customer record
 * through prepareKontrahent, stores it, and uses the resulting customer id as the key for every
 * dependent step: description entries, loyalty accounts and their cards (grouped by
 * prepareAcount), person types, consents, person events, license plates and driver names.
 * map_card_id is filled while cards are stored and is read later by addPetrolLicensePlate21, so
 * cards must be written before plates. Any failure rolls the whole transaction back, and the
 * resource is released in every case.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72NrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.pcm72db.TPcmKontrOpis;
import pl.com.galnolix.pcm72db.TPcmKontrahent;
import pl.com.galnolix.pcm72db.TPcmOsoba;
import pl.com.galnolix.pos72db.Pos72ConsentStatus;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Each instance is tied to one incoming UDR struct. The struct, the database wrapper and the
 * journal are fixed at construction, and the helpers read the struct's fields directly rather than
 * taking them as parameters.
 */
class PosCustomerWriter{

    /**
     * Supplies connection resources and transaction control. Its isObslugaWieluKontKlienta flag
     * chooses which of the two license-plate routines runs.
     */
    private TPcm72Db db;

    /**
     * Receives warnings for every write that is skipped before the transaction starts.
     */
    private IEventJournal logger;
    
    /**
     * The incoming customer data. write(), prepareAcount, prepareKontrahent and the plate and
     * driver helpers all read fields from it.
     */
    private UdrStruct udr;

    PosCustomerWriter( UdrStruct udr, TPcm72Db db, IEventJournal logger ) {
        this.udr = udr;
        this.db = db;
        this.logger = logger;
    }
    
    /**
     * Returns an empty CustomerExtId whenever the write is skipped. CustomerExtId and the
     * AccountExt and ConsentStatusExt tables are filled only after a successful commit. Database
     * errors are rethrown as they are, and any other failure is wrapped in ESqlDbException.
     */
    TBasicUdrStruct write() throws ESqlDbException{
        TBasicUdrStruct ret = new TBasicUdrStruct();
        // Preset to an empty string so every early return still carries the key. After commit, a
        // second addStringValue with the same name supplies the stored id.
        ret.addStringValue("CustomerExtId", "");
        
        // A blank ExternalId means a new customer, and kontrId stays 0. A non-blank value must
        // name an existing Kontrahent row, or nothing is written.
        String kontrIdStr = UdrGetter.getFieldAsString( udr, "ExternalId" ).trim();
        int kontrId = 0;
        if( (kontrIdStr.length() > 0) ) {
            // The fallback 0 doubles as the new-customer marker. An id that does not parse, such
            // as "12a", and the literal "0" are both rejected below instead of being treated as a
            // new customer.
            kontrId = TTools.parseInt( kontrIdStr, 0 );
            if( kontrId == 0 ) {
                logger.logEvent( Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrIdStr + " nie będzie wykonany ponieważ nie udało się zmienić String na Integer" );
                return ret;
            }
            // The query embeds the already-parsed int, so only digits reach the SQL text. A null
            // result means no row has this KontrId, and the write stops with a warning.
            if( TSqlDbNamedFactory.readStructOrNullWithRowConv( db.getResource(), String.format( "SELECT * FROM Kontrahent WHERE KontrId = %d", kontrId ), TSqlDbNamedFactory.createEmptyParamList(), null, true ) == null ) {
                logger.logEvent( Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrIdStr + " nie będzie wykonany ponieważ w bazie docelowej nie ma klienta z takim identyfikatorem" );
                return ret;
            }
        }
        
        // Shop and central-store entries are never written. These checks run before a resource is
        // taken for the transaction, so returning here leaves nothing open.
        if( UdrGetter.getFieldAsBoolean( udr, "IsShop" ) ) {
            logger.logEvent( Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrIdStr + " nie będzie wykonany ponieważ jego typ to SKLEP" );
            return ret;
        }
        
        if( UdrGetter.getFieldAsBoolean( udr, "IsCentralStore" ) ) {
            logger.logEvent( Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrIdStr + " nie będzie wykonany ponieważ jego typ to CENTRALA" );
            return ret;
        }
        
        ISqlDbResource res = db.getResource();
        // If starting the transaction fails, the resource is released right here because the
        // finally block below does not yet cover it. The exception is then passed on unchanged.
        try {
            db.startTransaction( res );
        }
        catch( ESqlDbException ex ) {
            res.release();
            throw ex;
        }
        
        try{
            // For an existing id, prepareKontrahent loads the row and overlays the UDR fields. For
            // 0 it starts from default values and then overlays the UDR fields.
            Pcm72Kontrahent kontr = prepareKontrahent( kontrId, res );
            //Jeśli to jest nowy klient to sparwdzi jeszcze czy jego kod karty już nie istnieje w bazie
            if( (kontrId == 0) && (kontr.getKodKarty().length() > 0) ) {
                // For a new customer whose card code is already stored, the record takes over that
                // customer's id. The store below then targets the existing row instead of adding a
                // second customer with the same card code, and kontrId follows so every later step
                // attaches to that row.
                Integer id = Pcm72Kontrahent.checkByKodKarty( res, kontr.getKodKarty(), false, false, null );
                if( id != null) {
                    kontr.setKontrId( id );
                    kontrId = id;
                }
            }
            
            kontr.store( true, res, false);
            // Every dependent row below is keyed on this value, so it is taken from the stored
            // object. For a new customer, this is the point where the id first becomes available.
            kontrId = kontr.getKontrId();
            
            //Słownik opcji kontrahenta
            if( udr.hasField("wojewodztwo") ) {
                // The three region fields (wojewodztwo, powiat, gmina) share one rule. A field
                // present in the UDR stores its text under its meaning, and a field absent from
                // the UDR deletes any stored row of that meaning, so the database mirrors the
                // sender.
                Pcm72KontrOpis slownik = new Pcm72KontrOpis();
                slownik.setKontrId(kontrId);
                slownik.setTekst(udr.getFieldStringValue("wojewodztwo"));
                slownik.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc());
                slownik.store(true, res, false);
            }
            else {
                Pcm72KontrOpis.usun(res, kontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(), false);
            }
            
            if( udr.hasField("powiat") ) {
                Pcm72KontrOpis slownik = new Pcm72KontrOpis();
                slownik.setKontrId(kontrId);
                slownik.setTekst(udr.getFieldStringValue("powiat"));
                slownik.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc());
                slownik.store(true, res, false);
            }
            else {
                Pcm72KontrOpis.usun(res, kontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(), false);
            }
            
            if( udr.hasField("gmina") ) {
                Pcm72KontrOpis slownik = new Pcm72KontrOpis();
                slownik.setKontrId(kontrId);
                slownik.setTekst(udr.getFieldStringValue("gmina"));
                slownik.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc());
                slownik.store(true, res, false);
            }
            else {
                Pcm72KontrOpis.usun(res, kontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(), false);
            }
            
            // Unlike the region fields, an absent tax-payer flag leaves any stored value
            // untouched. A present flag is stored as the text "1" or "0".
            if( udr.hasField("IsCustomerIsTaxPayer") ) {
                Pcm72KontrOpis slownik = new Pcm72KontrOpis();
                slownik.setKontrId(kontrId);
                slownik.setTekst(udr.getFieldBooleanValue("IsCustomerIsTaxPayer") ? "1" : "0");
                slownik.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc());
                slownik.store(true, res, false);
            }
            
            // Read, compare, then write. A missing row is created. An existing row is rewritten
            // only when its text differs from the incoming number: stored "1" with incoming 0
            // writes "0", while stored "1" with incoming 1 writes nothing.
            if( udr.hasField( "czynnypodatnikvat" )) {
                int czynnpodatnikvat = udr.getFieldIntegerValue("czynnypodatnikvat");
                Pcm72KontrOpis pcm72KontrOpis = Pcm72KontrOpis.wczytaj( res, kontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc(), false );
                if( pcm72KontrOpis == null ) {
                    pcm72KontrOpis = new Pcm72KontrOpis();
                    pcm72KontrOpis.setKontrId( kontrId );
                    pcm72KontrOpis.setTekst( String.valueOf( czynnpodatnikvat ) );
                    pcm72KontrOpis.setZnaczenie( Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc() );
                    pcm72KontrOpis.store( false, res, false );                
                } else {
                    if( !pcm72KontrOpis.getTekst().equals( String.valueOf( czynnpodatnikvat ) )) {
                        pcm72KontrOpis = new Pcm72KontrOpis();
                        pcm72KontrOpis.setKontrId( kontrId );
                        pcm72KontrOpis.setTekst( String.valueOf( czynnpodatnikvat ) );
                        pcm72KontrOpis.setZnaczenie( Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc() );
                        pcm72KontrOpis.store( true, res, false );                
                    }
                }
            }
            
            // Runs only when the check date is present and not null, so an empty value never
            // overwrites a stored date. The date is kept as an eight-digit year-month-day text.
            if( udr.hasField( "czynnypodatnikvatdataspr" ) && udr.getFieldDateValue( "czynnypodatnikvatdataspr" ) != null ) {
                IDateTime dt = TDateTimeFactory.createDateTime( udr.getFieldDateValue( "czynnypodatnikvatdataspr" ) );
                Pcm72KontrOpis pcm72KontrOpis = new Pcm72KontrOpis();
                pcm72KontrOpis.setKontrId( kontrId );
                pcm72KontrOpis.setTekst( dt.toStringFormatted( "yyyyMMdd" ) );
                pcm72KontrOpis.setZnaczenie( Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc() );
                pcm72KontrOpis.store( true, res, false );                
            }
                  
            // Only the consent-to-processing flag is changed. The options text already stored is
            // parsed into TPcmKontrahentOpcje first, so the other options decoded from it are
            // encoded back unchanged.
            if( udr.hasField( "ZgodaPrzetwarzania" ) ) {
                Pcm72KontrOpis opcjeKontrahenta = Pcm72KontrOpis.wczytaj( res, kontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc(), false );
                if( opcjeKontrahenta == null ) {
                    opcjeKontrahenta = new Pcm72KontrOpis();
                    opcjeKontrahenta.setKontrId( kontrId );
                    opcjeKontrahenta.setZnaczenie( Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc() );
                }
                Pcm72Kontrahent.TPcmKontrahentOpcje opcje = new Pcm72Kontrahent.TPcmKontrahentOpcje( opcjeKontrahenta.getTekst() );
                opcje.setZgodaPrzetwarzania( udr.getFieldBooleanValue( "ZgodaPrzetwarzania" ) );
                opcjeKontrahenta.setTekst( opcje.encode() );
                opcjeKontrahenta.store( true, res, false );
            }
            
            // One element per incoming account. When the UDR has no accounts the table stays empty
            // and AccountExt is left out of the reply.
            TBaseUdrTable ret_accounts = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            //<identyfikator karty z UDR, id karty w bazie>
            HashMap<Integer, Integer> map_card_id;
            // Filled for updated and inserted cards alike, keyed by the UDR's CustomerCardId
            // converted to an int. addPetrolLicensePlate21 uses it to link plates to database
            // cards.
            map_card_id = new HashMap<>();
        
            if( udr.hasField( "accounts" ) ) {
                // prepareAcount gives each account a Karty table holding the top-level cards whose
                // AccountId matches. The loop below can therefore walk cards account by account.
                TBaseUdrTable accounts = prepareAcount();
                for( int i = 0; i < accounts.getCount(); i++ ) {
                    UdrStruct acount = (UdrStruct)accounts.getValue( i );
                    String accountId = acount.getFieldStringValue( "AccountExternalId" );
                    Integer kontoId = null;
                    // A non-empty AccountExternalId is a database account id and must parse as an
                    // integer. In this branch only the last-change time is refreshed; balance,
                    // name and type from the UDR are not applied.
                    if( (accountId != null) && (accountId.length() > 0) ) {
                        //Aktualizacja konta
                        Pcm72KontoLoj pcm72KontoLoj = Pcm72KontoLoj.wczytajWgId( res, Integer.valueOf( accountId ), false );
                        pcm72KontoLoj.setZmiana( TDateTimeFactory.createDateTime( acount.getFieldDateValue( "AccountLastUpdate" ) ) );
                        pcm72KontoLoj.update( res, false );
                        kontoId = pcm72KontoLoj.getKontoId();
                    } else {
                        //Dodanie konta
                        Pcm72KontoLoj pcm72KontoLoj = new Pcm72KontoLoj();
                        // A new account is linked to the customer id stored above. Amounts go
                        // through TNumbersFactory and timestamps through TDateTimeFactory before
                        // they are set.
                        pcm72KontoLoj.setTypKonta( acount.getFieldIntegerValue( "AccountType" ) );
                        pcm72KontoLoj.setStan( TNumbersFactory.createNumber( acount.getFieldBigDecimalValue( "AccountBalance" ) ) );
                        pcm72KontoLoj.setKontrId( kontrId );
                        pcm72KontoLoj.setAktywne( acount.getFieldIntegerValue( "AccountIsActive" ) );
                        pcm72KontoLoj.setStanPocz( TNumbersFactory.createNumber( acount.getFieldBigDecimalValue( "AccountInitialBalance" ) ) );
                        pcm72KontoLoj.setNazwa( acount.getFieldStringValue( "AccountName" ) );
                        pcm72KontoLoj.setZmiana( TDateTimeFactory.createDateTime( acount.getFieldDateValue( "AccountLastUpdate" ) ) );
                        pcm72KontoLoj.setZmianaStanu( TDateTimeFactory.createDateTime( acount.getFieldDateValue( "AccountLastUpdateBalance" ) ) );
                        pcm72KontoLoj.store( false, res, false );
                        kontoId = pcm72KontoLoj.getKontoId();
                    }
                    
                    // Reply entry for this account. It pairs the UDR AccountId with the database
                    // account id and holds the card results.
                    TBasicUdrStruct ac_ext = new TBasicUdrStruct();
                    
                    TBaseUdrTable ret_cards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    UdrTable cards = acount.getFieldTableValue( "Karty" );
                    for( int c = 0; c < cards.getCount(); c++ ) {
                        UdrStruct card = (UdrStruct)cards.getValue( c );
                        String cardId = card.getFieldStringValue( "CardExternalId" );
                        Integer kartaId = null;
                        // Cards follow the same rule as accounts. A non-empty CardExternalId
                        // updates that card, changing only the invalidation and valid-to dates the
                        // UDR supplies. An empty one inserts a new card under kontoId.
                        if( (cardId != null) && (cardId.length() > 0) ) {
                            //Uaktualnienie karty
                            Pcm72KartaLoj pcm72KartaLoj = Pcm72KartaLoj.wczytajWgId( res, Integer.valueOf( cardId ), false );
                            if( card.getFieldDateValue("invalidated") != null ) {
                                pcm72KartaLoj.setUniewazniono( TDateTimeFactory.createDateTime( card.getFieldDateValue("invalidated") ) );
                            }
                            if( card.getFieldDateValue("Date") != null ) {
                                pcm72KartaLoj.setWaznaDo( TDateTimeFactory.createDateTime( card.getFieldDateValue("Date") ) );
                            }
                            pcm72KartaLoj.update( res, false );
                            // The UDR identifier becomes an int key. A second card with the same
                            // identifier would replace the earlier mapping.
                            map_card_id.put( TUdrIdFactory.createIdFactory().getIntFromId(card.getFieldIdentifierValue("CustomerCardId")), pcm72KartaLoj.getKartaId() );
                        } else {
                            //Dodanie karty
                            Pcm72KartaLoj pcm72KartaLoj = new Pcm72KartaLoj();
                            // kontoId comes from the account branch above, so the new card belongs
                            // to the account just updated or inserted in this pass.
                            pcm72KartaLoj.setKontoId( kontoId );
                            pcm72KartaLoj.setTypKarty( card.getFieldIntegerValue( "cardtype" ) );
                            pcm72KartaLoj.setKodKarty( card.getFieldStringValue( "CardCode" ) );
                            if( card.getFieldDateValue("validfrom") != null ) {
                                pcm72KartaLoj.setWaznaOd( TDateTimeFactory.createDateTime( card.getFieldDateValue("validfrom") ) );
                            }
                            if( card.getFieldDateValue("Date") != null ) {
                                pcm72KartaLoj.setWaznaDo( TDateTimeFactory.createDateTime( card.getFieldDateValue("Date") ) );
                            }
                            if( card.getFieldDateValue("invalidated") != null ) {
                                pcm72KartaLoj.setUniewazniono( TDateTimeFactory.createDateTime( card.getFieldDateValue("invalidated") ) );
                            }
                            pcm72KartaLoj.setPosiadacz( card.getFieldStringValue( "Owner" ) );
                            pcm72KartaLoj.setOpis1( card.getFieldStringValue( "desc1" ) );
                            pcm72KartaLoj.setOpis2( card.getFieldStringValue( "Desc2" ) );
                            pcm72KartaLoj.store( false, res, false );
                            // Only inserted cards set kartaId here. The reply below reads it for
                            // CustomerCardExtId.
                            kartaId = pcm72KartaLoj.getKartaId();
                            
                            map_card_id.put( TUdrIdFactory.createIdFactory().getIntFromId(card.getFieldIdentifierValue("CustomerCardId")), pcm72KartaLoj.getKartaId() );
                        }
                        // One result per card, pairing the UDR CustomerCardId with the database id
                        // string.
                        TBasicUdrStruct out = new TBasicUdrStruct();
                        out.addStringValue( "CustomerCardExtId", kartaId != null ? String.valueOf( kartaId ) : null );
                        out.addIdentifierValue( "CustomerCardId", card.getFieldIdentifierValue( "CustomerCardId" ) );
                        
                        ret_cards.addElement( out );
                    }
                    //Uzupełnienie UDRa wychodzącego
                    ac_ext.addTableValue( "CustomerCard", ret_cards );
                    ac_ext.addIdentifierValue( "AccountId", acount.getFieldIdentifierValue( "AccountId") );
                    ac_ext.addStringValue( "AccountExtId", kontoId != null ? String.valueOf( kontoId ) : null );
                    ret_accounts.addElement( ac_ext );
                }
            }
            
            // Runs only when the person-type table exists. Each incoming type that matches a
            // stored one removes it from dbTypes. Unmatched incoming types are inserted, and
            // whatever is left in dbTypes is deleted. For example, stored {1,2} and incoming {2,3}
            // inserts 3, deletes 1 and leaves 2.
            if( udr.hasField( "persontypes" ) && Pcm72KthTypOs.isExistsTable() ) {
                List<Pcm72KthTypOs> dbTypes = Pcm72KthTypOs.wczytaj( res, kontrId );
                List<Pcm72KthTypOs> inTypes = new ArrayList<>();
                UdrTable persontypes = udr.getFieldTableValue( "persontypes" );
                for( int i = 0; i < persontypes.getCount(); i++ ) {
                    UdrStruct per = (UdrStruct)persontypes.getValue( i );
                    String extId = per.getFieldStringValue("ExternalId");
                    boolean isExist = false;
                    Pcm72KthTypOs osp = new Pcm72KthTypOs();
                    // ExternalId must parse as an integer. A non-numeric value throws, and the
                    // outer catch rolls back the whole write.
                    osp.setTypOsId( Integer.valueOf( extId ) );
                    osp.setKontrId( kontrId );
                    
                    for( Pcm72KthTypOs db_osp : dbTypes ) {
                        if( Pcm72KthTypOs.equals( osp, db_osp) ){
                            isExist = true;
                            
                            // The break right after the remove ends the loop, so the list is not
                            // iterated further once it has changed.
                            dbTypes.remove( db_osp );
                            break;
                        }
                    }
                    //Jeśli takiego typu osoby nie było w bazie
                    if( !isExist ) {
                        inTypes.add( osp );
                    }
                }
                
                //Zapisanie nowopowstałych rekordów
                for( Pcm72KthTypOs osp : inTypes ) {
                    osp.insert( res );
                }
                
                //usunięcie powiązań, które nie zostały zmapowane
                for( Pcm72KthTypOs osp : dbTypes ) {
                    Pcm72KthTypOs.usun( res, osp.getKontrId(), osp.getTypOsId(), false );
                }
            }
            
            //Ustalanie stanu zgody osoby
            TBaseUdrTable zg_ret = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
            // Runs only when the consent table exists. Incoming consents are matched by primary
            // key against the consents stored for this customer, then inserted if new or updated
            // if their other fields differ; unchanged consents cause no write.
            if( udr.hasField("consents") && Pcm72StanZgody.isExistsTable() ) {
                //Odczyt z bazy danych
                List<Pcm72StanZgody> dbDt = Pcm72StanZgody.wczytaj( res, kontrId );
                
                UdrTable consents = udr.getFieldTableValue("consents");
                for( int i = 0; i < consents.getCount(); i++ ) {
                    boolean isExists = false;
                    UdrStruct frCns = (UdrStruct)consents.getValue(i);
                    Pcm72StanZgody dbZg, frZg = new Pcm72StanZgody();
                    frZg.setKontrId( kontrId );
                    // ConsentExternalId must parse as an integer, and a failure rolls back the
                    // whole write. The remaining fields are copied as given so the comparison
                    // below sees the full incoming state.
                    frZg.setZgId( Integer.valueOf( frCns.getFieldStringValue("ConsentExternalId") ) );
                    frZg.setStatus( frCns.getFieldIntegerValue("Status") );
                    frZg.setKiedy( frCns.getFieldStringValue("Time") );
                    frZg.setWersja( frCns.getFieldStringValue("Version") );
                    frZg.setZmiana( TDateTimeFactory.createDateTime( frCns.getFieldDateValue( "ConsentStatusLastUpdate" ) ));

                    boolean updateStatus = false;

                    for( int k = 0; k < dbDt.size(); k++ ) {
                        dbZg = dbDt.get( k );
                        if( Pcm72StanZgody.equalsPrimaryKey( frZg, dbZg ) ) {
                            isExists = true;
                            
                            if( !Pcm72StanZgody.equalsOtherFields( frZg, dbZg ) ) {
                                updateStatus = true;
                            }
                            // Removing the matched stored consent means it cannot match a second
                            // incoming entry with the same key.
                            dbDt.remove( dbZg );
                            break;
                        }
                    }
                    //Nie istniała taka zgoda dla tego Kontrahenta
                    if( isExists == false ) {
                        // Only inserted or updated consents get a reply entry. Each entry carries
                        // an external id built from the customer and consent ids. When nothing
                        // changed, ConsentStatusExt is omitted.
                        frZg.insert( res );
                        TBasicUdrStruct zgRet = new TBasicUdrStruct();
                        zgRet.addIdentifierValue("ConsentId", frCns.getFieldIdentifierValue("ConsentId"));
                        zgRet.addStringValue("ConsentStatusExternalId", Pos72ConsentStatus.createExternalId( frZg.getKontrId(), frZg.getZgId()));
                        zg_ret.addElement( zgRet );
                    }
                    //Istniał wpis dla tego kontrahenta, ale status zgody nie zgadzał się z danymi z plandek
                    else if( updateStatus ) {
                        frZg.update( res );
                        TBasicUdrStruct zgRet = new TBasicUdrStruct();
                        zgRet.addIdentifierValue("ConsentId", frCns.getFieldIdentifierValue("ConsentId"));
                        zgRet.addStringValue("ConsentStatusExternalId", Pos72ConsentStatus.createExternalId( frZg.getKontrId(), frZg.getZgId()));
                        zg_ret.addElement( zgRet );
                    }
                }
            }
            
            //Zdarzenia osoby
            if( udr.hasField("EventPerson") && Pcm72ZdarzOs.isExistsTable() ) {
                // Every person event in the table is stored, with no comparison against existing
                // rows. The consent and person-type ids are set only when their text is non-null,
                // and that text must then parse as an integer.
                UdrTable table = udr.getFieldTableValue("EventPerson");
                for( int i = 0; i < table.getCount(); i++ ) {
                    UdrStruct frZos = (UdrStruct) table.getValue(i);
                    String kiedy = frZos.getFieldStringValue( "operationdatestr" );
                    
                    Pcm72ZdarzOs frZos_ = new Pcm72ZdarzOs();
                    frZos_.setKontrId( kontrId );
                    frZos_.setKiedy( kiedy );
                    frZos_.setAkcja( frZos.getFieldIntegerValue("action") );
                    if( frZos.getFieldStringValue("ConsentExternalId") != null ) {
                        frZos_.setZgId( Integer.valueOf( frZos.getFieldStringValue("ConsentExternalId") ) );
                    }
                    if( frZos.getFieldStringValue("PersonTypeExternalId") != null ) {
                        frZos_.setTypOsId( Integer.valueOf( frZos.getFieldStringValue("PersonTypeExternalId") ) );
                    }
                    frZos_.setNowyStatus( frZos.getFieldIntegerValue("statusnew") );
                    frZos_.setWersja( frZos.getFieldStringValue("version") );
                    frZos_.setZmiana( TDateTimeFactory.createDateTime( frZos.getFieldDateValue( "lastupdate" ) ));
                    frZos_.store( true, res, false );
                }
            }
            
            //Uzupełnianie NUmerów rejestracyjnych
            if( db.isObslugaWieluKontKlienta() ) {
                // When the database keeps several accounts per customer, plates are synced as rows
                // linked to the customer or to a card, using map_card_id. Otherwise they are
                // merged into delimited description texts.
                addPetrolLicensePlate21( kontrId, map_card_id, res );
            } else {
                addPetrolLicensePlateRelated( kontrId, res );
            }
            
            //Uzupełnianie imion i nazwisk kierowców
            addPetrolCarDriverNames( kontrId, res );
            
            // Reply ids are added only after commit, so a caller never receives ids from a write
            // that was rolled back.
            db.commitTransaction( res );
            ret.addStringValue( "CustomerExtId", String.valueOf( kontrId ) );
            if( ret_accounts.getCount() > 0 )
                ret.addTableValue( "AccountExt", ret_accounts );
            if( zg_ret.getCount() > 0 )
                ret.addTableValue( "ConsentStatusExt", zg_ret );
        }
        catch( ESqlDbException ex ) {
            // Database errors are rolled back and rethrown unchanged.
            ex.printStackTrace();
            db.rollbackTransaction( res );
            throw ex;
        }
        catch( Throwable ex) {
            // Any other failure, such as a number format error or a UDR read error, is rolled back
            // and wrapped. Callers therefore deal with a single exception type.
            db.rollbackTransaction( res );
            throw new ESqlDbException( "Zapis karty klienta przez moduł wymiany", ex );
        }
        finally {
            // Runs on every path once the transaction has started, so the resource is released
            // exactly once after the earlier start-failure release.
            res.release();
        }
        return ret;
    }
    
    /**
     * Copies the accounts table and gives each account a Karty table of the cards whose AccountId
     * compares equal to its own. Every account rescans the full cards list, so the work is
     * accounts times cards. A card whose AccountId matches no account does not appear in the
     * result.
     */
    private TBaseUdrTable prepareAcount() throws UdrException {
        TBaseUdrTable ret = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        
        for( int i = 0; i < udr.getFieldTableValue("accounts").getCount(); i++ ) {
            // The account is turned into a TBasicUdrStruct so that addTableValue can attach the
            // Karty table to it.
            TBasicUdrStruct acount_i = UdrFactory.asBasicUdrStruct((UdrStruct)udr.getFieldTableValue("accounts").getValue(i));
            UdrIdentifier account_id = acount_i.getFieldIdentifierValue("AccountId");
            
            TBaseUdrTable tb_acount_cards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for( int j = 0; j < udr.getFieldTableValue("cards").getCount(); j++ ) {
                UdrStruct card_j = (UdrStruct) udr.getFieldTableValue("cards").getValue(j);
                // Matching uses compareUdr returning 0. A card can be attached to more than one
                // account only if several accounts carry equal identifiers.
                if( card_j.getFieldIdentifierValue("AccountId").compareUdr( account_id ) == 0 ) {
                    tb_acount_cards.addElement( card_j );
                }
            }
            
            acount_i.addTableValue( "Karty", tb_acount_cards );
            ret.addElement( acount_i );
        }
        return ret;
    }
    
    /**
     * Merges plate numbers into delimited description texts. Existing texts read through getTekst
     * with 31 and 60 are split into one list, new NumberOrg values are appended, and the list is
     * written back in chunks of at most maxLen characters. Each chunk goes under the next meaning,
     * starting at 31.
     */
    private void addPetrolLicensePlateRelated( int kontrId, ISqlDbResource res ) throws ESqlDbException {
        final int maxLen = 255;

        UdrTable lt = UdrGetter.getFieldAsTab( udr, "LicensePlates", new TBaseUdrTable( UdrStruct.FieldType.STRING ) );

        // With no incoming plates nothing is read or written, so existing texts stay as they are.
        if( lt.getCount() > 0 ) {
            List<TPcmKontrOpis.KontrOpis> dbDt = TPcmKontrOpis.getTekst( kontrId, 31, 60, false, res, false );

            //Zbudowanie listy - kopia listy już istniejącej w bazie
            ArrayList<String> list = new ArrayList<>();
            for( TPcmKontrOpis.KontrOpis opis : dbDt ) {
                // Each stored text is split on semicolons, the same separator used when joining
                // below, so reading and writing stay symmetric.
                String [] tmp = TTools.strSplit( opis.getTekst(), "[;]" );
                for( String l : tmp ) {
                    list.add( l );
                }
            }

            //Dodawanie numerów rejestracyjnych do listy tymczasowej
            for( int i = 0; i < lt.getCount(); i++ ) {
            UdrStruct s = (UdrStruct) lt.getValue( i );
                try {
                    String nrOrg = s.getFieldStringValue( "NumberOrg" );
                    // The duplicate check ignores case, so an incoming plate differing only in
                    // letter case from a stored one is not added again.
                    if( DeTools.isStringInListIgnoreCase( list, nrOrg ) == false ) {
                        list.add( nrOrg );
                    }
                }
                catch( UdrException ex ) {
                    // A plate entry whose field cannot be read is printed and skipped. The
                    // remaining entries are still merged.
                    ex.printStackTrace();
                }
            }

            //Zapis tabeli tymczasowej do bazy danych
            String str = "";
            int znaczenie = 31;
            // A chunk is written before adding a number whenever current length plus number length
            // plus one separator would exceed maxLen. For example, with 250 characters held and a
            // 5-character plate, 250+5+1 = 256 > 255, so the 250-character text is written and the
            // plate starts a new text under the next meaning.
            for( int i = 0; i < list.size(); i++ ) {
                String nm = list.get( i );
                //Capacity w bazie
                if( str.length() + nm.length() + 1 > maxLen ) {
                    //Zapis do bazy danych
                    TPcmKontrOpis.KontrOpis opis = new TPcmKontrOpis.KontrOpis( kontrId );
                    opis.setTekst( str );
                    opis.setZnaczenie( znaczenie );
                    opis.write( res, false );
                    str = "";
                    znaczenie += 1;
                }

                // The separator goes only between numbers, never before the first number of a
                // chunk.
                str += str.length() > 0 ? ";" : "";
                str += nm;
            }

            //Zapis pozostałości do bazy
            if( str.length() > 0 ) {
                //Zapis do bazy danych
                TPcmKontrOpis.KontrOpis opis = new TPcmKontrOpis.KontrOpis( kontrId );
                opis.setTekst( str );
                opis.setZnaczenie( znaczenie );
                opis.write( res, false );
            }
        }
    }
    
    /**
     * Adds the CarDriverNames entries that are not yet stored for the customer, comparing without
     * regard to case. Stored names are never removed, and elements that are null or not strings
     * are skipped.
     */
    private void addPetrolCarDriverNames( int kontrId, ISqlDbResource res ) throws ESqlDbException {
        UdrTable lt = UdrGetter.getFieldAsTab( udr, "CarDriverNames", new TBaseUdrTable( UdrStruct.FieldType.STRING ) );
        
        ArrayList<String> list = new ArrayList<>();
        //Zapisanie do tymczasowej listy imion i nazwisk kierowców przesłanych z petrolu
        for( int i = 0; i < lt.getCount(); i++ ) {
            Object  o = lt.getValue( i );
            if( (o != null) && (o instanceof String) ) {
                list.add( o.toString() );
            }
        }
        
        if( list.size() > 0 ) {
            // Stored names are read only when there is at least one incoming name to check.
            List dbDriversName = TPcmOsoba.read( kontrId, res, false );
            
            for( String c : list ) {
                if( !DeTools.isStringInListIgnoreCase( dbDriversName, c ) ) {
                    TPcmOsoba.write( kontrId, c, res, false );
                }
            }
        }
    }
    
    /**
     * Syncs incoming plates against two stored sets: plates linked only to the customer
     * (Pcm72NrRej) and plates linked to a card (Pcm72NrRejKarta). Stored rows are removed from
     * their working lists as they are matched, so whatever remains afterwards exists in the
     * database but not in the UDR. removeOld decides whether those leftovers and replaced rows are
     * deleted.
     */
    private void addPetrolLicensePlate21( int kontrId, HashMap<Integer, Integer> map_card, ISqlDbResource res ) throws ESqlDbException {
        boolean removeOld = false;
        try {
            // removeOld defaults to false. A read error is printed and leaves it false, so no
            // stored plate is deleted in that case.
            if( udr.hasField( "LicensePlateEditable" ) ) {
                removeOld = udr.getFieldBooleanValue( "LicensePlateEditable" );
            }
        } catch ( UdrException ex ) {
            ex.printStackTrace();
        }
        
        UdrTable lt = UdrGetter.getFieldAsTab( udr, "LicensePlates", new TBaseUdrTable( UdrStruct.FieldType.STRING ) );
        
        
        ArrayList<Pcm72NrRej> fromPetrol_accounts = new ArrayList<>();
        ArrayList<Pcm72NrRejKartaExt> fromPetrol_accountsCard = new ArrayList<>();
        
        try {
            ArrayList<Pcm72NrRej> accountsDb = Pcm72NrRej.wczytajNrRejKontrahenta( res, kontrId, false );
            ArrayList<Pcm72NrRejKarta> accountsCardDb = Pcm72NrRejKarta.wczytajNrRejZKartami( res, kontrId, false );

            //Jak wczytać Numery rejestracyjne powiązane z kartą
            for( int i = 0; i < lt.getCount(); i++ ) {
                UdrStruct lic = (UdrStruct) lt.getValue( i );

                // A plateType of 0 marks a customer-level plate. Any other value makes it a
                // card-linked plate.
                Integer kodKarty = lic.getFieldIntegerValue("plateType");
                String numerFormat = lic.getFieldStringValue("numberformat");
                String numerOrg = lic.getFieldStringValue("numberOrg");

                //To nie jest numer rejestracyjny powiązany z kartą
                if( kodKarty == 0x00 ) {

                    Pcm72NrRej acc = new Pcm72NrRej();
                    acc.setWyborKart( kodKarty );
                    acc.setNrFormat( numerFormat );
                    acc.setNrWpisany( numerOrg );
                    acc.setKontrId( kontrId );

                    fromPetrol_accounts.add( acc );
                }
                //To jest numer rejestracyjny powiązane z kartą
                else {
                    Pcm72NrRejKartaExt accCard = new Pcm72NrRejKartaExt();
                    accCard.setNrFormat( numerFormat );
                    accCard.setKontrId( kontrId );
                    accCard.setNumerWpisany( numerOrg ); //Aby wiedzieć czy nastąpiła zmiana
                    
                    // customercardid is the UDR card identifier. map_card translates it to the
                    // database card id saved earlier in this write, and yields null when that card
                    // was not part of this UDR.
                    Integer _kartaId = lic.getFieldIntegerValue( "customercardid" );
                    Integer kartaId = map_card.get( _kartaId );
                    
                    accCard.setKartaId( kartaId );

                    fromPetrol_accountsCard.add( accCard );
                }
            }
            
            //Listy z numerami rejestracyjnymi, które będą kasowane
            ArrayList<Pcm72NrRej> pcm72NrRej_ToDelete = new ArrayList<>();
            ArrayList<Pcm72NrRejKarta> pcm72NrRejKarta_ToDelete = new ArrayList<>();
            //Listy z numerami rejestracyjnymi, które będą dodawane
            ArrayList<Pcm72NrRejKartaExt> pcm72NrRejKartaExt_ToInsert = new ArrayList<>();
            ArrayList<Pcm72NrRej> pcm72NrRej_ToInsert = new ArrayList<>();
            
            //Numery rejestracyjne z kartą
            for( Pcm72NrRejKartaExt nr_z_karta : fromPetrol_accountsCard ) {
                boolean isExist = false;
                //Czy istnieje ten sam powiązany numer rejestracyjny karta
                for( int k = 0; k < accountsCardDb.size(); k++ ) {
                    Pcm72NrRejKarta nr_z_bazy = accountsCardDb.get( k );
                    if( Pcm72NrRejKarta.equalsPrimaryKey( nr_z_karta, nr_z_bazy ) ) {
                        isExist = true;
                        accountsCardDb.remove( nr_z_bazy );
                        break;
                    }
                }
                //Sztuczne przeniesienie z tablicy karta <-> numer rejestracyjny do tablicy Kartoteka Klienta <-> Gwiazdki
                if( isExist == false ) {
                    //Czy istnieje taki numer rejestracyjny
                    for( int k = 0; k < accountsDb.size(); k++ ) {
                        Pcm72NrRej nr_z_bazy = accountsDb.get( k );
                        if( (nr_z_bazy.getKontrId().compareTo(nr_z_karta.getKontrId()) == 0) && (nr_z_bazy.getNrFormat().equalsIgnoreCase( nr_z_karta.getNrFormat() )) ) {
                            isExist = true;
                            accountsDb.remove( nr_z_bazy );
                            pcm72NrRej_ToDelete.add(nr_z_bazy);
                            break;
                        }
                    }
                    // The card link is inserted when the plate was found nowhere, or, with
                    // removeOld set, also when it replaces a moved customer-level plate.
                    if( isExist == false || removeOld == true ) {
                        pcm72NrRejKartaExt_ToInsert.add( nr_z_karta );
                    }
                }
            }

            //Zwykłe Numery rejestracyjne
            for( Pcm72NrRej nr_zwykle : fromPetrol_accounts ) {
                // Customer-level plates: an exact match is left alone. A key match with other
                // differing fields is replaced only when removeOld is set; otherwise the stored
                // row is kept untouched.
                boolean isExist = false;
                for( int k = 0; k < accountsDb.size(); k++ ) {
                    Pcm72NrRej nr_z_bazy = accountsDb.get( k );
                    if( Pcm72NrRej.equalsPrimaryKey( nr_zwykle, nr_z_bazy ) ) {
                        isExist = true;
                        //istnieje 1:1
                        if( Pcm72NrRej.equalsOtherFields(nr_zwykle, nr_z_bazy) ) {
                            accountsDb.remove( nr_z_bazy );
                        } else if( removeOld == true ) {
                            accountsDb.remove( nr_z_bazy );
                            
                            pcm72NrRej_ToDelete.add( nr_z_bazy );
                            pcm72NrRej_ToInsert.add( nr_zwykle );
                        }
                        break;
                    }
                }
                if( isExist == false ) {
                    //Czy istnieje taki numer rejestracyjny jako ten powiązany y kartą
                    for( int k = 0; k < accountsCardDb.size(); k++ ) {
                        Pcm72NrRejKarta nr_z_bazy = accountsCardDb.get( k );
                        if( (nr_zwykle.getKontrId().compareTo(nr_z_bazy.getKontrId()) == 0) && (nr_zwykle.getNrFormat().equalsIgnoreCase( nr_z_bazy.getNrFormat() )) ) {
                            isExist = true;
                            accountsCardDb.remove( nr_z_bazy );
                            pcm72NrRejKarta_ToDelete.add(nr_z_bazy);
                            break;
                        }
                    }
                    if( isExist == false || removeOld == true ) {
                        pcm72NrRej_ToInsert.add( nr_zwykle );
                    }
                }
            }
            
            //Naliczanie numerów rejestracyjnych, które będą skasowane
            if( removeOld == true  ) {
                for( Pcm72NrRejKarta u : pcm72NrRejKarta_ToDelete ) {
                    Pcm72NrRejKarta.usunNrRejKarta( res, kontrId, u.getNrFormat(), u.getKartaId(), false);
                    Pcm72NrRej.usunNrRej( res, kontrId, u.getNrFormat(), false );
                }
                
                for( Pcm72NrRej u : pcm72NrRej_ToDelete ) {
                    Pcm72NrRej.usunNrRej( res, kontrId, u.getNrFormat(), false );
                }
                
                //Jeśli lista powiązań <Numer rejestracyjny, Karta> zawiera rekordy, które nie
                //schwytano ze względu na ich wcześniejszą modyfikacje to zostaną
                //usunięte. Tylko gdy synchronizacja jest "Nadrzędna"
                for( Pcm72NrRejKarta u : accountsCardDb ) {
                    Pcm72NrRejKarta.usunNrRejKarta( res, kontrId, u.getNrFormat(), u.getKartaId(), false);
                    Pcm72NrRej.usunNrRej( res, kontrId, u.getNrFormat(), false );
                }
                //Usunięcie nadmiarowe rekordów
                for( Pcm72NrRej u : accountsDb ) {
                    Pcm72NrRej.usunNrRej( res, kontrId, u.getNrFormat(), false );
                }
            }
            
            //Zapis bazy
            for( Pcm72NrRejKartaExt insert : pcm72NrRejKartaExt_ToInsert ) {
                //Stwórz zwykły numer rejestracyjny jeżeli go nie ma
                Pcm72NrRej tmp = new Pcm72NrRej();
                // Each card-linked insert first stores a customer-level plate with WyborKart 1 for
                // the same number, then the card link itself. nrWpisany comes from the
                // Pcm72NrRejKartaExt field filled in the split loop.
                tmp.setKontrId( kontrId );
                tmp.setNrWpisany( insert.nrWpisany );
                tmp.setNrFormat( insert.getNrFormat() );
                tmp.setWyborKart( 1 );
                tmp.store( false, res, false );
                insert.store( false, res, false );
            }
            
            // Customer-level inserts run after every deletion, so a replaced row is deleted before
            // its successor is stored.
            for( Pcm72NrRej insert : pcm72NrRej_ToInsert ) {
                insert.store( true, res, false);
            }
            
        } catch( UdrException ex ) {
            // A UDR read error is printed and ends the plate sync. It is not rethrown, so write()
            // still commits the plate changes made so far and every other step.
            ex.printStackTrace();
        }
    }
    
    /**
     * For a non-zero id, loads the stored row and then overwrites only the fields the UDR
     * supplies. For 0, sets neutral defaults on every column first. Both paths then apply text
     * fields, discount, activity, role flags, the person flag and the chosen card. Only new
     * customers also get the central index and the encoded Rezerwa1.
     */
    private Pcm72Kontrahent prepareKontrahent( int kotrId, ISqlDbResource res ) throws Exception {
        Pcm72Kontrahent kontrahent = new Pcm72Kontrahent();
        
        if( kotrId != 0 ) {
            kontrahent.read( kotrId, res, false );
        } else {
            kontrahent.setAktywny( 1 );
            kontrahent.setAkwId( null );
            kontrahent.setCentrKontrId( null );
            kontrahent.setCzasRealZam( 0 );
            kontrahent.setFax( "" );
            kontrahent.setFormaPlatDost( 0 );
            kontrahent.setFormaPlatOdb( 0 );
            kontrahent.setIndeksCentr( "" );
            kontrahent.setKartaAktywna( 0 );
            kontrahent.setKodKarty( "" );
            kontrahent.setKodKontr( "" );
            kontrahent.setMaxKredyt( TNumbersFactory.ZERO );
            kontrahent.setMaxPoTermPlat( 0 );
            kontrahent.setNaPrzelewie1( "" );
            kontrahent.setNaPrzelewie2( "" );
            kontrahent.setNrAnalityki( "" );
            kontrahent.setRabatDost( TNumbersFactory.ZERO );
            kontrahent.setRezerwa1( "" );
            kontrahent.setRezerwa2( "" );
            kontrahent.setTermPlatDost( 0 );
            kontrahent.setTermPlatOdb( 0 );
            // This default expiry is overwritten below when the UDR carries at least one card.
            kontrahent.setTermWaznKarty( TDateTimeFactory.createDateTime( 2010, 12, 31 ) );
            kontrahent.setZakPracChron( 0 );
            kontrahent.setPoziomRabatu( 0 );
        }
        
        // Each text passes through strMax with its column's limit: 120 for name, 40 for
        // abbreviation, city and NIP, 10 for zip code, 60 for street and bank fields, and 255 for
        // house, apartment and post office.
        kontrahent.setNazwa( TTools.strMax( UdrGetter.getFieldAsString( udr, "name" ), 120 ) );
        kontrahent.setSkrot( TTools.strMax( UdrGetter.getFieldAsString( udr, "abbrevname" ), 40 ) );
        kontrahent.setMiasto( TTools.strMax( UdrGetter.getFieldAsString( udr, "city" ), 40 ) );
        kontrahent.setKod( TTools.strMax( UdrGetter.getFieldAsString( udr, "zipcode" ), 10 ) );
        kontrahent.setUlica( TTools.strMax( UdrGetter.getFieldAsString( udr, "street" ), 60 ) );
        kontrahent.setBank( TTools.strMax( UdrGetter.getFieldAsString( udr, "bankname" ), 60 ) );
        kontrahent.setKonto( TTools.strMax( UdrGetter.getFieldAsString( udr, "bankaccount" ), 60 ) );
        kontrahent.setNip( TTools.strMax( UdrGetter.getFieldAsString( udr, "nip" ), 40 ) );
        kontrahent.setTelefon( TTools.strMax( UdrGetter.getFieldAsString( udr, "phonenumber" ), 60 ) );
        kontrahent.setEMail( TTools.strMax( UdrGetter.getFieldAsString( udr, "email" ), 60 ) );
        kontrahent.setNrDomu( TTools.strMax( UdrGetter.getFieldAsString( udr, "house" ), 255 ) );
        kontrahent.setNrLokalu( TTools.strMax( UdrGetter.getFieldAsString( udr, "apartment" ), 255 ) );
        kontrahent.setPoczta( TTools.strMax( UdrGetter.getFieldAsString( udr, "poczta" ), 255 ) );
        
        // An empty CountryExtId leaves the country as read or defaulted. A non-numeric value
        // throws, and write() rolls back.
        if( udr.hasField("CountryExtId") ) {
            if( udr.getFieldStringValue("CountryExtId" ).length() > 0 ) {
                kontrahent.setKontrKrajId( Integer.parseInt( udr.getFieldStringValue( "CountryExtId" ) ) );
            }
        }
        
        // DiscountRate is moved two decimal places to the left, so an incoming 15 is stored as
        // 0.15.
        kontrahent.setRabatOdb( UdrGetter.getFieldAsNumber( udr, "DiscountRate" ).moveDecimalPoint( -2 ) );
        kontrahent.setAktywny( UdrGetter.getFieldAsInt( udr, "IsActive" ) );
        // All four role flags are reset on every write, so a role the UDR no longer marks is
        // cleared even for an existing customer. A retail customer or a customer sets both the
        // receiver and regular flags.
        kontrahent.setOdbiorca( 0 );
        kontrahent.setStaly( 0 );
        kontrahent.setProducent( 0 );
        kontrahent.setDostawca( 0 );
        
        if( UdrGetter.getFieldAsBoolean( udr, "IsRetailCustomer" ) || UdrGetter.getFieldAsBoolean( udr, "IsCustomer" )     ) {
            kontrahent.setOdbiorca( 1 );
            kontrahent.setStaly( 1 );
        }
        
        if( UdrGetter.getFieldAsBoolean( udr, "IsManufacturer" ) ) {
            kontrahent.setProducent( 1 );
        }
        
        if( UdrGetter.getFieldAsBoolean( udr, "IsSupplier" ) ) {
            kontrahent.setDostawca( 1 );
        }
        
        String filed = "IsPerson";
        if( udr.hasField( filed ) ) {
            // A true value stores 1, while false or null stores null rather than 0. When IsPerson
            // is absent, the value read from the database or the default is kept.
            kontrahent.setOsoba( ((udr.getFieldBooleanValue(filed) != null) && udr.getFieldBooleanValue(filed)) ? 1 : null );
        }
        
        // Among unlocked cards, the one with the latest Date wins, and on equal dates the earlier
        // card is kept. For example, unlocked A dated earlier and unlocked B dated later chooses
        // B.
        UdrStruct card = null;
        UdrTable cards = UdrGetter.getFieldAsTab( udr, "Cards" );
        for( int i = 0; i < cards.getCount(); i++ ) {
            UdrStruct crd_i = (UdrStruct)cards.getValue(i);
            if( UdrGetter.getFieldAsBoolean( crd_i, "Lock" ) == false ) {
                if( card == null ) {
                    card = crd_i;
                }
                else if( UdrGetter.getFieldAsDateTime( crd_i, "Date" ).compareTo( UdrGetter.getFieldAsDateTime( card, "Date" ) ) > 0 ) {
                    card = crd_i;
                }
            }
        }
        /**
         * W przypadku gdy zgodnie z wcześniej określonymi wymaganiami NIE
         * została zwrócona żadna karta to zwracana jest pierwsza karta.
         */
        if( (card == null) && (cards.getCount() > 0) ) {
            // When every card is locked, the first one is taken, so KartaAktywna becomes 0 below
            // while the card code is still recorded.
            card = (UdrStruct)cards.getValue(0);
        }
        if( card != null ) {
            kontrahent.setTermWaznKarty( UdrGetter.getFieldAsDateTime( card, "Date" ) );
            kontrahent.setKartaAktywna( UdrGetter.getFieldAsBoolean( card, "Lock" ) ? 0 : 1 );
            kontrahent.setKodKarty( UdrGetter.getFieldAsString( card, "CardCode" ) );
        }
        
        // Only new customers get the central index and the encoded defaults. For existing
        // customers, these stored values are not touched.
        if( kotrId == 0 ) {
            String ps =  UdrGetter.getFieldAsString( udr, "SyncKK20ToPcm", "" );
            if( ps.length() > 0 ) {
                kontrahent.setIndeksCentr( ps );
            }
            
            try{
                TBasicUdrStruct dv = new TBasicUdrStruct();
                
                if( udr.hasField( "DefaultPriceLevel" ) && (udr.getFieldObjectValue( "DefaultPriceLevel" ) != null) ) {
                    // DefaultPriceLevel values 1 to 4 map to trade levels 0 to 3. Any other value
                    // adds no trade level, while a missing or null field gives 0.
                    switch ( UdrGetter.getFieldAsInt( udr, "DefaultPriceLevel" )) {
                        case 1:
                            dv.addIntegerValue( "ReceiverDefaultTradeLevel", 0 );
                            break;

                        case 2:
                            dv.addIntegerValue( "ReceiverDefaultTradeLevel", 1 );
                            break;

                        case 3:
                            dv.addIntegerValue( "ReceiverDefaultTradeLevel", 2 );
                            break;

                        case 4:
                            dv.addIntegerValue( "ReceiverDefaultTradeLevel", 3 );
                            break;
                    }
                } else {
                    dv.addIntegerValue( "ReceiverDefaultTradeLevel", 0 );
                }
                
                dv.addIntegerValue( "LoyaltyPoints", UdrGetter.getFieldAsInt( udr, "LoyaltyPoints" ) );
                
                // Rezerwa1 holds the encoded trade level and points. If reading the UDR fails, the
                // exception is printed and the Rezerwa1 value already on the object stays.
                kontrahent.setRezerwa1( TPcmKontrahent.codeRezerwa1( dv ) );
                
            } catch( UdrException ex ) {
                ex.printStackTrace();
            }
        }
        return kontrahent;
    }
    
    /**
     * Adds the plate as entered to a card link, so the insert step can create the matching
     * customer-level plate row with the same entered text.
     */
    private class Pcm72NrRejKartaExt extends Pcm72NrRejKarta {

        private String nrWpisany = null;

        public void setNumerWpisany( String nrWpisany ) {
            this.nrWpisany = nrWpisany;
        }
    }
}
