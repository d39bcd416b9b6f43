package pl.com.galnolix.pos72db;
import java.sql.SQLException;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibCustomer {
    
    
    /**
     * Funkcja w przypadku importu kontrahentów i zmiany nazwy odczytuje
     * kartę podpiętą do obecnie podpiętego konta i zwraca jej nr
     * @param aCustomerLists - Lista kont
     * @return {@link String} - otruszana nazwa
     * 
     * */
    private static String prepareNameChanged(ArrayList<UdrStruct> aCustomerLists){
        
    	
    	String result = "";
        try {
        	ArrayList<UdrStruct> lWrapPayloadToCrdModel = aCustomerLists;
        	        	        	
            for (UdrStruct lAddedCustomer : lWrapPayloadToCrdModel){
            
                // First choice is a card that is active on an active account; if none is found,
                // the first card in the list is used, whatever its state.
                if(lAddedCustomer.getFieldBooleanValue("isactivecustomercard") && lAddedCustomer.getFieldBooleanValue("isactivecustomeraccount")){
                    result = "Karta_" +  lAddedCustomer.getFieldStringValue("cardcode");
                    break;
                }
                
            }
            
            // On an empty list both loops are skipped and an empty string is returned; any
            // exception is printed and the value reached so far is returned.
            if(result.equals("")){
                 for (UdrStruct lAddedCustomer : lWrapPayloadToCrdModel){

                    result = "Karta_" +  lAddedCustomer.getFieldStringValue("cardcode");   
                    break;
                 }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
        
    /**
     * W trakcie importu danych aktualizuje imiona kierowców.
     * 
     * @param aCustomerId
     * @param aCustomerStruct
     * @param aImportCustomer
     * @param aResource
     * @throws ESqlDbException 
     */
    private static void dataExchangeUpdatePetrolInfo( final int aCustomerId, final UdrStruct aCustomerStruct, 
        final UdrStruct aImportCustomer, final ISqlDbResource aResource ) 
        throws ESqlDbException{
    
        // 2 - typ opisu kontrahenta z imionami kierowców
        final String lPetrolCars = "CarDriverNames";
        // The description is touched only when the import carries the field at all; a missing
        // field leaves the stored names as they are.
        if(aImportCustomer.hasField(lPetrolCars)){           
            final UdrTable lActCars = UdrGetter.getFieldAsTab(aCustomerStruct, lPetrolCars);
            final String lImpCars = UdrGetter.getFieldAsString(aImportCustomer, lPetrolCars);    
            // Same rule as for plates: an empty value is written only if something is already
            // stored, so a clear in the source is carried over while empty on both sides causes no
            // write.
            if(lImpCars.length() > 0 || (lImpCars.length() == 0 && lActCars.getCount() > 0)){
                TDbLibCustomerDescription.write( aResource, aCustomerId, 2, 
                    lImpCars, true, false ); 
            }
        }
    }
    
    /**
     * W trakcie importu danych aktualizuje numery rejestracyjne kontrahenta.
     * 
     * Ewentualne komunikaty dodaje do {@code warningListener}
     * 
     * @param aCustomerId
     * @param aCustomerStruct
     * @param aImportCustomer
     * @param aResource
     * @throws ESqlDbException 
     */
    private static void dataExchangeUpdatePetrolLicensePlate( final int aCustomerId, final UdrStruct aCustomerStruct, 
        final UdrStruct aImportCustomer, final boolean aFullyImport, final ISqlDbResource aResource,
        final TDbLib.IWarningInfoListener warningListener ) 
        throws ESqlDbException{
    
        //Obsługa danych samochodu
        final String lPetrolLicensePlates = "LicensePlates";
        if(aImportCustomer.hasField(lPetrolLicensePlates)){    
            final UdrTable lActLicensePlates = UdrGetter.getFieldAsTab(aCustomerStruct, lPetrolLicensePlates);
            final UdrTable lImpLicensePlates = UdrGetter.getFieldAsTab(aImportCustomer, lPetrolLicensePlates);
        
            if (aFullyImport == true) {
                //Konwertuje UDRTab  na listę
                ArrayList<Pos72LicensePlate> lImpPlates = new ArrayList<>();                
                for (int i = 0; i < lImpLicensePlates.getCount(); i++) {
                    final Pos72LicensePlate lPlate = new Pos72LicensePlate();
                    try {
                        final UdrStruct lImpPlate = (UdrStruct)lImpLicensePlates.getValue(i);
                        
                        lPlate.setCustomerId(aCustomerId);
                        lPlate.setNumberFormat(lImpPlate.getFieldStringValue("NrFormat"));
                        lPlate.setNumberOrg(lImpPlate.getFieldStringValue("NrWpisany"));
                        lPlate.setPlateType(lImpPlate.getFieldIntegerValue("WyborKart"));
                        lImpPlates.add(lPlate);
                    }     
                    catch(UdrException e){
                        e.printStackTrace(); 
                    }
                }
                
                //Przygotowuje listę aktualnych rejestracji (typ 0 - sama rejestracja, typ 1 - rejestracja karty)
                ArrayList<Pos72LicensePlate> lActPlates = new ArrayList<>();
                ArrayList<Pos72LicensePlateCard> lActActualCardPlate = new ArrayList<>();
                for (int i = 0; i < lActLicensePlates.getCount(); i++) { 
                    final UdrStruct lActPlate = (UdrStruct)lActLicensePlates.getValue(i);
                    try {
                        int plateType = lActPlate.getFieldIntegerValue("PlateType");
                        String numberOrg = lActPlate.getFieldStringValue("NumberOrg");
                        String numberFormat = lActPlate.getFieldStringValue("NumberFormat");
                        
                        if (plateType == 0) {
                            final Pos72LicensePlate lPlate = new Pos72LicensePlate();
                            lPlate.setCustomerId(aCustomerId);
                            lPlate.setNumberFormat(numberFormat);
                            lPlate.setNumberOrg(numberOrg);
                            lPlate.setPlateType(plateType);
                            lActPlates.add(lPlate);
                        } else if (plateType == 1) {
                            final Pos72LicensePlateCard lPlate = new Pos72LicensePlateCard();
                            lPlate.setCustomerCardId(lActPlate.getFieldIntegerValue("CustomerCardId"));
                            lPlate.setCustomerId(aCustomerId);
                            lPlate.setNumberFormat(numberFormat);
                            lActActualCardPlate.add(lPlate);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                
                //Szuka identycznych wartości i na ich podstawie dzieli tablice.
                ArrayList<Pos72LicensePlate> lCollInsert = new ArrayList<>();
                ArrayList<Pos72LicensePlate> lCollUpdate = new ArrayList<>();
                ArrayList<Pos72LicensePlate> lCollTheSame = new ArrayList<>();
                for (Pos72LicensePlate lImpPlate: lImpPlates) {
                    boolean lFindInActual = false;
                    for (Pos72LicensePlate lActPlate: lActPlates) {
                        // Imported plates are matched against type 0 registrations only; card
                        // registrations (type 1) are handled separately below.
                        if (Pos72LicensePlate.equalsPrimaryKey(lImpPlate, lActPlate)) {
                            lFindInActual = true;
                            if (Pos72LicensePlate.equalsOthersField(lImpPlate, lActPlate)) {
                                lCollTheSame.add(lActPlate);
                            } else {
                                // When the key matches but other fields differ, the imported
                                // object is kept, not the current one, so the update writes the
                                // incoming values.
                                lCollUpdate.add(lImpPlate);
                            }
                            // The matched current entry is dropped so that whatever stays in
                            // lActPlates after the loop is exactly the set of registrations
                            // missing from the import; removing during a for-each is only
                            // tolerated here because of the break that follows.
                            lActPlates.remove(lActPlate);
                            break;
                        }
                    }
                    if (lFindInActual == false) {
                        lCollInsert.add(lImpPlate);
                    }
                }
                
                //Aktualna -> usuwa wszystkie rejestracje których nie ma w pozostałych
                for (Pos72LicensePlate lActPlate: lActPlates) {
                    Pos72LicensePlate.deleteLicensePlate(aResource, lActPlate.getCustomerId(), lActPlate.getNumberFormat(), false);
                    warningListener.putInfoMsg("Kontrahent o identyfikatorze wewnętrznym ["+lActPlate.getCustomerId()+ "], w bazie zdalnej nie posiada numeru rejestracyjnego '"+lActPlate.getNumberOrg()+"'. Numer rejestracyjny przypisany do kontrahenta został skasowany. ");
                }   
                
                //Czyści powiązania rejestracji z kartami dla numerów, które przychodzą w imporcie jako rejestracje samochodów
                for (Pos72LicensePlateCard lActPlate: lActActualCardPlate) {
                    Pos72LicensePlate lCollOnePlate = new Pos72LicensePlate();
                    lCollOnePlate.setCustomerId(lActPlate.getCustomerId());
                    lCollOnePlate.setNumberFormat(lActPlate.getNumberFormat());
                    boolean lNextAction = false;
                    
                    for (Pos72LicensePlate lPlate: lCollInsert) {
                        if (Pos72LicensePlate.equalsPrimaryKey(lCollOnePlate, lPlate)) {
                            lNextAction = true;
                            lCollOnePlate.setNumberOrg(lPlate.getNumberOrg());
                            break;
                        }
                    }
                    
                    if (lNextAction == false) {
                        for (Pos72LicensePlate lPlate: lCollUpdate) {
                            if (Pos72LicensePlate.equalsPrimaryKey(lCollOnePlate, lPlate)) {
                                lNextAction = true;
                                lCollOnePlate.setNumberOrg(lPlate.getNumberOrg());
                                // Moving the plate from update to insert is needed because the
                                // card-linked row and the registration are deleted just below, so
                                // a plain update would find no row to change.
                                lCollUpdate.remove(lPlate);
                                // The break right after the remove keeps the for-each over
                                // lCollUpdate from going on after the list was changed.
                                lCollInsert.add(lPlate);
                                break;
                            }
                        }
                    }
                                        
                    // A card-linked registration is removed only when the same number arrives in
                    // the import; otherwise the link to the card is left untouched.
                    if (lNextAction == true) {
                        // The card link is deleted before the registration itself, so the
                        // registration no longer has a dependent card row when it is removed.
                        Pos72LicensePlateCard.deleteLicensePlateCard(aResource, lActPlate.getCustomerId(), lActPlate.getNumberFormat(), lActPlate.getCustomerCardId(), false);                        
                        try {
                            Pos72LicensePlate.deleteLicensePlate(aResource, lActPlate.getCustomerId(), lActPlate.getNumberFormat(), false);
                            warningListener.putInfoMsg("Kontrahent o identyfikatorze wewnętrznym: ["+lActPlate.getCustomerId()+ "], w bazie zdalnej posiada numer rejestracyjny '"+lCollOnePlate.getNumberOrg()+"', który nie jest już powiązany z kartą klienta. Numer rejestracyjny i powiązanie z kartą: ["+lActPlate.getCustomerCardId()+"]kontrahenta zostały skasowane. Numer zostanie zaimportowany.");                                
                        } catch (ESqlDbException ex) {
                            warningListener.putInfoMsg("Kontrahent o identyfikatorze wewnętrznym: ["+lActPlate.getCustomerId()+ "], w bazie zdalnej posiada numer rejestracyjny '"+lCollOnePlate.getNumberOrg()+"', który nie jest już powiązany z kartą klienta. Numer rejestracyjny powiązany z kartą kontrahenta["+lActPlate.getCustomerCardId()+"] został skasowany.  UWAGA !! Numer rejestracyjny nie został skasowany !!.");                                
                        }
                    }
                }
                
                //Insert nowych rekordów.
                for (Pos72LicensePlate lPlate: lCollInsert) {
                    warningListener.putInfoMsg("Zapis nowego numeru rejestracyjnego '"+lPlate.getNumberOrg()+"' dla kontrahenta o identyfikatorze wewnętrznym:["+lPlate.getCustomerId()+"].");
                    lPlate.store(false, aResource, false);                    
                }
                //Update zmienionych rekordów.
                for (Pos72LicensePlate lPlate: lCollUpdate) {
                    warningListener.putInfoMsg("Aktualizacja numeru rejestracyjnego '"+lPlate.getNumberOrg()+"' dla kontrahenta o identyfikatorze wewnętrznym:["+lPlate.getCustomerId()+"].");
                    lPlate.update(aResource, false);                    
                }                                
                // A full import ends here; the single-description path below applies only when
                // aFullyImport is false.
                return;
            }
        
            try {                
                String lImpLicensePlate = "";
                // Without full import only the first imported plate is taken; any further rows in
                // the table are ignored.
                if(lImpLicensePlates.getCount() > 0) {
                    final UdrStruct lImpPlate = (UdrStruct)lImpLicensePlates.getValue(0); 
                    lImpLicensePlate = lImpPlate.getFieldStringValue("LicensePlate");
                }
                // An empty imported value is still written when the customer already has
                // registrations, so clearing the field in the source clears it here too; empty on
                // both sides writes nothing.
                if(lImpLicensePlate.length() > 0 || (lImpLicensePlate.length() == 0 && lActLicensePlates.getCount() > 0)){
                    TDbLibCustomerDescription.write( aResource, aCustomerId, 1, 
                        lImpLicensePlate, true, false );
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    
    
     /**
     * Usuwa kontrachenta na podstawie identyfikatora zewnętrznego
     * @param aExtId  - {@link String}, zewnetrzny identyfikator kontrachenta który ma zostać usunięty
     * @param aResource - {@link ISqlDbResource} Obiekt połączenia
     * @throws pl.com.galnolix.sqldb.ESqlDbException  
     */  
    public static void dataExchangeCustomerDelete(final String aExtId, final ISqlDbResource aResource,
        final boolean aIsRealsed, final IUdrIdFactory aFactory ) throws ESqlDbException{
        try{
            // Card rows are deleted before the customer row inside one transaction, so both
            // deletes are committed or rolled back together.
            locStartTransaction(aResource);
            boolean withHistory = true;
                try{
                    UdrStruct customer = null;
                    // Any failure while reading the customer is swallowed and treated as "not
                    // found", so an unknown extid commits an empty transaction without error.
                    try{
                        customer = customerReadByExtId(aExtId, aResource, aFactory);
                    }
                    catch(Throwable t){}

                    if(customer != null){
                        TSqlDbFactory.write( aResource, deleteCardQuery(), TSqlDbFactory.createOneIntIdParamList(customer.getFieldIdentifierValue("CustomerId"), aFactory), "", false);

                        TSqlDbFactory.write(  aResource, deleteQuery(withHistory), TSqlDbFactory.createOneIntIdParamList( customer.getFieldIdentifierValue("CustomerId"), aFactory), "", false);
                    }                
                }            
                catch(UdrException e){
                    locRollbackTransaction(aResource);
                    throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + aExtId + e.getMessage(), e);
                }
                catch(ESqlDbException e){
                    locRollbackTransaction(aResource);
                    throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + aExtId+ e.getMessage(), e);
                }
            locCommitTransaction(aResource);    
        }
        catch(SqlDbNoneTransactionException e) {
           throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + aExtId, e); 
        } finally{
            
            // The resource is released only when the caller passes aIsRealsed; otherwise the
            // caller keeps ownership of the connection.
            if(aIsRealsed){
                aResource.release();
            } 
        } 
    }  
    
    /**
     * Usuwa wszystkich aktywnych kontrachentów oprócz tych, których
     * zewnetrzny identyfikator będą wśród wartości podanej listy.
     * @param aExtIdNotToDelete lista {@link ArrayList}<{@link String}> zawierająca
     *  Zewnetrzne identyfikatory, które nie zostaną skasowane. 
     * @throws ESqlDbException 
     */
     public static void dataExchangeCustomerDeleteAllWithoutSelected( final ArrayList<String> aExtIdNotToDelete, final ISqlDbResource aResource, final boolean aIsRealsed ) throws ESqlDbException{
        boolean withHistory = true;
        
         try{             
            // The list is read without releasing the resource, because the same connection is used
            // for the deletes that follow.
            ArrayList<String> list = getActiveCustomerWithExternalId(aResource, false);
            // removeAll drops every occurrence of each kept extid, including duplicates returned
            // by the query.
            list.removeAll(aExtIdNotToDelete);
            
            // With nothing left to delete no transaction is started at all.
            if(list.size() > 0){
                aResource.startTransaction();
                for(int i = 0; i < list.size(); i++) {
                    try {                    
                        ArrayList params = TSqlDbFactory.createEmptyParamList();
                        // Parameter 1 is set to 0 and parameter 2 to the extid; their meaning is
                        // given by the query from deleteWithExtIdQuery.
                        params.add(TSqlDbFactory.createParam(1, 0));
                        params.add(TSqlDbFactory.createParam(2, list.get(i)));
                        TSqlDbFactory.write(  aResource, deleteWithExtIdQuery(withHistory), params, "", false );
                    } catch ( ESqlDbException e ) {
                        // The first failing delete rolls back all deletes done so far in this
                        // call, so the operation is all or nothing.
                        aResource.rollbackTransaction();
                        throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można usunąć klienta" + e.getMessage(), e);
                    }
                }   
                aResource.commitTransaction();
            }
        }  catch(SqlDbOutOfResourcesException e) {
            throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + e.getMessage(), e);
        }  catch(SqlDbNoneTransactionException e) {
            throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + e.getMessage(), e);
        }  catch(SQLException e) {
            throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można zatwierdzić tranzakcji" + e.getMessage(), e);
        }        
        finally{
            if(aIsRealsed){
                aResource.release();
            } 
        }          
     }
    
    /**
     * Przywraca skasowanego kontrahenta na podstawie id kontrahenta
     * @param aIdCustomer {@link UdrIdentifier} - identyfikator kontrahenta
     * @return {@link UdrStruct} - struktura klienta
     * @throws ESqlDbException 
     */
    public static UdrStruct restoreCustomer(final UdrIdentifier aIdCustomer, final ISqlDbResource aResource, final IUdrIdFactory aFactory) 
        throws ESqlDbException{
        try{
            locStartTransaction(aResource);
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("customerId", aFactory.getIntFromId(aIdCustomer)));

            // The customer is read back inside the same transaction, so the returned struct
            // reflects the restored row before commit.
            TSqlDbNamedFactory.write(aResource, restoreCustomerQuery(), params, "", false);

            final UdrStruct lCustomer = customerReadById(aIdCustomer, aResource, aFactory, false, false);
            locCommitTransaction(aResource);
            return lCustomer;
        }  catch(SqlDbNoneTransactionException e) {
            //UWAGA ROLLBACK !!!
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd transakcji podczas przywracania kontrahenta: " + e.getMessage(), e);
        }    
        catch(ESqlDbException e){
            //UWAGA ROLLBACK !!!
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd podczas przywracania kontrahenta: " + e.getMessage(), e);
        }
        catch(UdrException e){
            //UWAGA ROLLBACK !!!
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd podczas przywracania kontrahenta: " + e.getMessage(), e);
        }  
        
    }  
    
    /**
     * Zwraca identyfikatory zewnetrzne aktywnych kontrahentów pos72
     * @param aResource
     * @return lista {@link ArrayList}<{@link String}> 
     * @throws ESqlDbException
     */
    public static ArrayList<String> getActiveCustomerWithExternalId(ISqlDbResource aResource, boolean aIsRealsed) throws ESqlDbException{
        try{
            String query = " select externalid from customer where isactive=? ";
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, 1));
            UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(aResource, query, params , null, false );
            ArrayList<String> extidList = new ArrayList<String>();
            while(iter.next()) {
                final String extid = iter.getCurrentValue().getFieldStringValue("externalid");
                // Customers with a null or empty external id are left out of the list, so they are
                // never candidates for deletion by extid.
                if(extid != null && extid.length() > 0){
                    extidList.add(extid);
                }
            }
            // The iterator is closed only on the normal path; on an exception it is left open.
            iter.close();
            return extidList;
        }
        catch(ESqlDbException e){
            throw new ESqlDbException("Błąd w funkcji getActiveCustomerWithExternalId " + e.getMessage(), e);
        }
        catch(UdrException e){
            throw new ESqlDbException("Błąd w funkcji getActiveCustomerWithExternalId " + e.getMessage(), e);
        } 
        finally{
            if(aIsRealsed){
                aResource.release();
            } 
        }         
    }
    
    
    /**
     * Dodanie nowemu klientowi zewnętrznego identyfikatora.
     * @param aCustomerStruct {@link UdrStruct} obiekt klienta.
     * @param aResource {@link ISqlDbResource} Obiekt połączenia
     * @throws ESqlDbException
     */
    public static void dataExchangeCustomerAddExternalId(final UdrStruct aCustomerStruct, final ISqlDbResource aResource, boolean aIsRealsed) 
        throws ESqlDbException {
        try{
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, aCustomerStruct.getFieldStringValue("CustomerExtId")));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(aCustomerStruct.getFieldIdentifierValue("CustomerId"))));

            // The format call only inserts the fixed SyncLastUpdate assignment, so both timestamps
            // are set to the database time in the same statement.
            String query = String.format("UPDATE Customer SET  Externalid = ? ,LastUpdate = GETDATE() %s WHERE CustomerId = ?", ",SyncLastUpdate = GETDATE()" );

            TSqlDbFactory.write( aResource, query, params, "", false );
        }
        catch(ESqlDbException e){
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId   - dodanie klientowi zewnetrzego identyfikatora " + e.getMessage(), e);
        }
        catch(UdrException e){
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId  - dodanie klientowi zewnetrzego identyfikatora " + e.getMessage(), e);
             
        } finally{
              if(aIsRealsed)
            {
                aResource.release();
            }  
          }        

    }
    
    public static UdrClosableIterator getCustomerByCardNo(final String aCardNo, final IUdrIdFactory aFactory, final ISqlDbResource aResource, boolean aIsRealsed)
        throws ESqlDbException{
        
        try{
            String query = "SELECT C.customerid "+
            "FROM customercard CC JOIN customer C ON (CC.customerid = C.customerid) "+
            "WHERE CC.isactive = :cardactive AND C.isactive = :customeractive AND CC.cardcode = :cardcode AND CC.issuspended = 0  "+
            "AND CC.validFrom <= :validfrom and CC.validuntil>= :validuntil";

            // One current timestamp is bound to both bounds, so only cards whose validity range
            // contains the present moment match; suspended and inactive cards or customers are
            // excluded.
            IDateTime lDate = TDateTimeFactory.createDateTime();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("cardcode", aCardNo));
            params.add(TSqlDbNamedFactory.createParam("validfrom", lDate));
            params.add(TSqlDbNamedFactory.createParam("validuntil", lDate));
            params.add(TSqlDbNamedFactory.createParam("cardactive", 1));            
            params.add(TSqlDbNamedFactory.createParam("customeractive", 1));
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(aResource, query, params, 
                new UdrRowConverter() {
                    @Override
                    public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                        UdrColumnMap cmap = UdrFactory.createColumnMap();
                        cmap.put("customerid", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                        return cmap;
                    }

                    @Override
                    public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                       Object[] newrow = new Object[1];
                       // The integer id from the row is turned into an identifier through the
                       // given factory, so callers get identifiers rather than raw ints.
                       newrow[0] = aFactory.createFromInt(UdrFactory.getValueAsInteger(row[columnMap.get("customerid").getColumnNumber()]));
                       return newrow;
                    }
            }, false);            
        }
        finally{
            
            // The iterator is returned unread, so releasing the resource here can leave the caller
            // with an iterator on a released connection; pass false if the results will be read.
            if(aIsRealsed){
                aResource.release();
            }
        }
    }
    
   
}
