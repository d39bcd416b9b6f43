package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Formy płatności na paragonie.
 */
public class Pos72ReceiptBill extends SqlDbTable implements Cloneable
{
    //***************************************************************************
    //STAŁE
    public static final int znTypeBill           = 0;   //zwykły
    /**
     * Values 0 to 3 are the bill types known to getTypeNamePL; any other value gets an empty name.
     */
    public static final int znTypeBankAccountNumber = 1;
    public static final int znTypeEnergy         = 2;
    public static final int znTypePaySafeCard    = 3;
    
    /**
    * metoda zwraca nazwę dla podanego typu płatności
    * @param billType
    * @return 
    */
    public static String getTypeNamePL(int billType) {
        // An unknown type falls through the switch and returns the empty string, never null.
        String billTypeName = ""; 
        switch(billType) {
            // Each name starts with a space so callers can append it directly after other text.
            case znTypeBill      : billTypeName = " zwykły"; break;
            case znTypeBankAccountNumber  : billTypeName = " NRB"; break;
            case znTypeEnergy    : billTypeName = " energetyczny"; break;  
            case znTypePaySafeCard    : billTypeName = " PaySafeCard"; break;
        }
        return billTypeName;
    }
    
    
    /**
     * Konstruktor.
     */
    public Pos72ReceiptBill() {
        // Builds an empty field map; the UDR struct is empty, so the fields start with no values.
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor.
     * @param pBufor 
     */
    public Pos72ReceiptBill(UdrStruct pBufor) {
       updateStructure(pBufor);
    }

    /**
     * Ustawienie rodzaju płatności.
     * @param pValue 
     */
    public void setBillId(Integer pValue) {
        setInteger("BillId", pValue);
    }

    /**
     * Zwracanie rodzaju płatności.
     * @return 
     */
    public int getBillId() {
        // Unboxes to int, so a null BillId in the field map would throw here rather than return
        // null.
        return getInteger("BillId");
    }

    /**
     * Ustawienie dokumentu.
     * @param pValue 
     */
    public void setReceiptId(Integer pValue) {
        setInteger("ReceiptId", pValue);
    }

    /**
     * Zwracanie dokumentu.
     * @return 
     */
    public int getReceiptId() {
        return getInteger("ReceiptId");
    }

    /**
     * Numer kasy na, której wystąpiło zdarzenie.
     * @param pValue 
     */
    public void setPosId(Integer pValue) {
        setInteger("PosId", pValue);
    }

    /**
     * Zwrócenie numeru kasy.
     * @return 
     */
    public int getPosId() {
        return getInteger("PosId");
    }

    /**
     * Zaktualizowanie wartości danej płatności.
     * @param pValue 
     */
    public void setValue(INumber pValue) {
        setDecimal("Value", pValue);
    }

    /**
     * Zwrócenie wartości danej płatności.
     * @return 
     */
    public INumber getValue() {
        return getDecimal("Value");
    }

    /**
     * Aktualizacja procentu dla danej płatności.
     * @param pValue 
     */
    public void setInterest(INumber pValue) {
        setDecimal("Interest", pValue);
    }

    /**
     * Zwracanie procentu.
     * @return 
     */
    public INumber getInterest() {
        return getDecimal("Interest");
    }

    /**
     * Aktualizacja opłaty.
     * @param fee 
     */
    public void setFee(INumber fee) {
        setDecimal("Fee", fee);
    }

    /**
     * Zwrócenie opłaty.
     * @return 
     */
    public INumber getFee() {
        return getDecimal("Fee");
    }

    /**
     * Ustawienie wartości wystawiającego.
     * @param pValue 
     */
    public void setIssuer(String pValue) {
        setString("Issuer", pValue);
    }

    /**
     * Zwracanie wystawiającego.
     * @return 
     */
    public String getIssuer() {
        return getString("Issuer");
    }

    /**
     * Ustawienie powodu.
     * @param pValue 
     */
    public void setReason(String pValue) {
        setString("Reason", pValue);
    }

    /**
     * Zwracanie powodu.
     * @return 
     */
    public String getReason() {
        return getString("Reason");
    }

    /**
     * Ustawienie kodu kreskowego.
     * @param pValue 
     */
    public void setBarcode(String pValue) {
        setString("Barcode", pValue);
    }

    /**
     * Zwracanie kodu kreskowego.
     * @return 
     */
    public String getBarcode() {
        return getString("Barcode");
    }
    
    /**
     * zwraca typ rachunku
     * @return typ rachunku
     */
    public Integer getType() {
        return getInteger("Type");
    }
    /**
     * ustawia typ rachunku
     * @param type 
     */
    public void setType( Integer type){
        setInteger("Type", type);
    }

    /**
     * Uaktualnienie struktury danych.
     * @param pBufor 
     */
    private void updateStructure(UdrStruct pBufor) {
        // Replaces the whole field map, so any value set earlier on this object is discarded.
        elements = new HashMap();

        // BillId uses the short put form, with no flag, unlike every other field here.
        putInteger("BillId", pBufor);
        putInteger("ReceiptId", pBufor, false);
        putInteger("PosId", pBufor, false);
        putDecimal("Value", pBufor, true);
        putDecimal("Interest", pBufor, true);
        putDecimal("Fee", pBufor, true);
        putString("Issuer", pBufor, true);
        putString("Reason", pBufor, true);
        putString("Barcode", pBufor, true);
        putInteger("Type", pBufor, true);
        
        // Marks the object as changed, so a freshly read row also counts as modified.
        super.setChangeFlag();
    }

    /**
     * Przekonwertowanie wszystkich danych na strukturę UDR.
     * @return 
     */
    public UdrStruct asUdr() {
        // Passes false to toUdr for every field in the map.
        return super.toUdr(false);
    }

    /**
     * Odczytanie wszystkich płatności dla podanej kasy i dokumentu.
     * @param pBagDb
     * @param pReceiptId
     * @param pPosId
     * @return
     * @throws UdrException 
     */
    static public ArrayList<Pos72ReceiptBill> read(ISqlDbResource pBagDb, int pReceiptId, int pPosId) throws UdrException { 
        // A receipt is identified by both ReceiptId and PosId; either one alone can match rows
        // from other tills.
        String lvSql = "SELECT * FROM ReceiptBill WHERE ReceiptId =:dReceiptId AND PosId =:dPosId ";
        ArrayList lvParams = TSqlDbNamedFactory.createEmptyParamList();
        
        lvParams.add(TSqlDbNamedFactory.createParam("dReceiptId", pReceiptId));
        lvParams.add(TSqlDbNamedFactory.createParam("dPosId", pPosId));

        UdrClosableIterator lvRs = null;
        
        try {
            ArrayList<Pos72ReceiptBill> lvResult = new ArrayList();
        
            lvRs = TSqlDbNamedFactory.readIteratorWithRowConv(pBagDb, lvSql, lvParams, null, false);
            
            // No matching rows gives an empty list, never null.
            while(lvRs.next()) {
                UdrStruct lvBufor = lvRs.getCurrentValue();
            
                lvResult.add(new Pos72ReceiptBill(lvBufor));
            }
            
            return lvResult;
        } catch (ESqlDbException e) {
            // Database errors are rethrown as UdrException carrying only the message, so the
            // original stack trace is lost.
            throw new UdrException(e.getMessage());
        } finally {
            // Closes the iterator on success and on error; it stays null if opening it failed.
            if(lvRs != null) 
                lvRs.close();
        }
    }

    /**
     * Klonowanie danych.
     * @return 
     */
    @Override
    public Object clone() {
        Pos72ReceiptBill obj = new Pos72ReceiptBill();
        // Copies the field values into the new object's map, which the no-arg constructor has
        // already filled.
        super.copyTo(obj.elements);
        return obj;
    }
}
