/*
 * Wraps one row of the PozDok table as a map of named field values, building that map from the
 * field definition list supplied by TPcmPozDok. Rows enter through the struct constructor, either
 * one at a time or in bulk from readAllDocumentPositions, which returns a document's lines sorted
 * by Kolejnosc. They leave through store or storeStd. store appends the line after the highest
 * Kolejnosc already saved for its DokId. storeStd inserts the line, or updates it when its key
 * already exists. The field list must be loaded before updateStructure runs, since updateStructure
 * iterates it to create each element.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72PozDok extends SqlDbTable {

	/**
	 * Drives updateStructure: one element is created per definition whose UDR type the switch
	 * handles, so it must be assigned before the first updateStructure call.
	 */
	List<DbFactory.IFieldDefinition> pozDokFieldList = null;
	
	/**
	 * Key columns that storeStd passes to prepareUpdateSql, so an update matches the row by DokId
	 * and Kolejnosc together.
	 */
	private String[] idFlds = {"DokId", "Kolejnosc"};
	private String tblName = "PozDok";

	Pcm72PozDok()
	{
		elements = new HashMap<>();
		
		// Loading the definitions first matters: updateStructure on the next line iterates this
		// list and would fail on a null list.
		pozDokFieldList = getPozDokFieldDefinitions();
		
		// Seeds the element map from an empty struct so that every handled field already has an
		// entry before any getter or setter runs.
		updateStructure(new TBasicUdrStruct());
	}

	public static List<DbFactory.IFieldDefinition> getPozDokFieldDefinitions()
	{
		return TPcmPozDok.getPozDokFieldDefinitions();
	}

	Pcm72PozDok(UdrStruct udr)
	{
		this();
		// this() has already built elements from an empty struct; this call replaces the whole map
		// with elements read from udr.
		updateStructure(udr);
	}

	Pcm72PozDok duplicate()
	{
		// Copies by a round trip through toUdr(false) and the struct constructor, so the copy gets
		// its own element map built from the same values.
		return new Pcm72PozDok(this.toUdr(false));
	}
	
	/**
	 * Net quantity as IloscPlus minus IloscMinus, for example 10 in and 3 out gives 7.
	 */
	public INumber ilosc()
	{
		return ((INumber)getIloscPlus()).subtract((INumber)getIloscMinus());
	}

	/**
	 * Wraps every row returned for docId, then sorts the list ascending by Kolejnosc. The close
	 * flag is passed straight to TPcmPozDok.readPozDok. The iterator is closed in the finally
	 * block even when reading or wrapping a row throws.
	 */
	public static List<Pcm72PozDok> readAllDocumentPositions(int docId, ISqlDbResource conn, boolean close) throws ESqlDbException, UdrException
	{
		List<Pcm72PozDok> result = new ArrayList<Pcm72PozDok>();
		
		UdrClosableIterator iter = null;
		
		try
		{
			iter = TPcmPozDok.readPozDok(docId, conn, close);
			while (iter.next())
			{
				result.add(new Pcm72PozDok(iter.getCurrentValue()));
			}
			
			Collections.sort(result, new Comparator<Pcm72PozDok>() {

				@Override
				public int compare(Pcm72PozDok arg0, Pcm72PozDok arg1) {
					// Compares the two values directly instead of subtracting them, so extreme
					// Kolejnosc values cannot overflow. For example, 2 against 5 gives -1, and 5
					// against 5 gives 0.
					return arg0.getKolejnosc() < arg1.getKolejnosc() ? -1 : arg0.getKolejnosc() == arg1.getKolejnosc() ? 0 : 1; 
				}
			});
		}
		finally
		{
			if (iter != null)
			{
				iter.close();
			}
		}
		
		return result;
	}
	
    /**
     * Deletes exactly one line, matched by both DokId and Kolejnosc. Any Throwable, including an
     * Error, is rethrown as a plain Exception that keeps the message and the cause. When close is
     * true the connection is released in finally, whether or not the delete succeeded.
     */
    public static void usun(ISqlDbResource conn, int docId, int lp, boolean close) throws Exception
    {
        try
        {
	        String sql = "delete from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";
	        
	        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
	        paramList.add(TSqlDbNamedFactory.createParam("dDokId", docId));
	        paramList.add(TSqlDbNamedFactory.createParam("dKolejnosc", lp));
	
	        // Passes false for close here because the release is handled once in the finally block
	        // below.
	        TSqlDbNamedFactory.write(conn, sql, paramList, "", false);
        }
        catch (Throwable e)
        {
			throw new Exception(e.getMessage() , e);
        }
		finally
		{
			if (close)
			{
				conn.release();
			}
		}
    }

    /**
     * Numbers the line itself before writing, so any Kolejnosc set earlier is overwritten. If the
     * highest saved Kolejnosc for this DokId is 4, the line is written as 5. The connection is
     * never released here.
     */
    public void store(ISqlDbResource conn, IEventJournal eventJournal) throws UdrException, ESqlDbException
	{
    	// okresl nr kolejnosci na bazie aktualnie zapisanych pozycji
    	int latestLineNo = TPcmPozDok.readMaxPozDokKolejnosc(getDokId(), conn, false);
    	latestLineNo++;
    	setKolejnosc(latestLineNo);
		TPcmPozDok.writePozDok(toUdr(false), conn, "", false, eventJournal);
	}

	/**
	 * With insertOrUpdate set, this first looks for a row with the same DokId and Kolejnosc, then
	 * updates that row or inserts a new one. Without the flag it always inserts. Change flags are
	 * cleared only after the write returns without throwing. The connection is released in finally
	 * only when close is true.
	 */
	public void storeStd(boolean insertOrUpdate, ISqlDbResource conn, boolean close) throws ESqlDbException
	{
		try
		{
			String[] notExFields = new String[0];
			boolean exist = false;
			if (insertOrUpdate)
			{
				ArrayList notExParamList = prepareParams(true);
				
	            String sql = "select DokId from " + tblName + " where DokId = :dDokId "
	                    + "and Kolejnosc = :dKolejnosc";
	            Object dbobject = null;
	            // The key-only parameter list from prepareParams(true) is used both for this
	            // lookup and for the update, so it has to bind :dDokId and :dKolejnosc.
	            dbobject = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sql, notExParamList, null, false);
	            exist = (dbobject != null); 
				
	            if (exist)
	            {
	                TSqlDbNamedFactory.write(conn, prepareUpdateSql(true, tblName, idFlds, notExFields), notExParamList, "", false);
	            }
	            else
	            {
	                TSqlDbNamedFactory.write(conn, prepareInsertSql(tblName, notExFields), prepareParams(false), "", false);
	            }
			}
			else
			{
	            TSqlDbNamedFactory.write(conn, prepareInsertSql(tblName, notExFields), prepareParams(false), "", false);
			}

			clearChangeFlag();
		}
		finally
		{
			if (close)
			{
				conn.release();
			}
        }
	}
	/**
	 * The name is upper-cased before lookup, so "dokid" and "DokId" find the same element. A name
	 * with no element makes get return null, and the getValue call then throws
	 * NullPointerException.
	 */
	public Object getFieldValue(String fldName)
	{
		return elements.get(fldName.toUpperCase()).getValue();
	}
	public int getDokId(){
		return getInteger("DokId");
	}
	public int getTowId(){
		return getInteger("TowId");
	}
	public int getKolejnosc(){
		return getInteger("Kolejnosc");
	}
	public int getNrPozycji(){
		return getInteger("NrPozycji");
	}
	public int getTypPoz(){
		return getInteger("TypPoz");
	}
	public INumber getIloscPlus(){
		return getDecimal("IloscPlus");
	}
	public INumber getIloscMinus(){
		return getDecimal("IloscMinus");
	}
	public int getPoziomCen(){
		return getInteger("PoziomCen");
	}
	public int getMetoda(){
		return getInteger("Metoda");
	}
	public INumber getCenaDomyslna(){
		return getDecimal("CenaDomyslna");
	}
	public INumber getCenaPrzedRab(){
		return getDecimal("CenaPrzedRab");
	}
	public INumber getRabatProc(){
		return getDecimal("RabatProc");
	}
	public INumber getCenaPoRab(){
		return getDecimal("CenaPoRab");
	}
	public INumber getWartosc(){
		return getDecimal("Wartosc");
	}
	public INumber getCenaDet(){
		return getDecimal("CenaDet");
	}
	public INumber getCenaMag(){
		return getDecimal("CenaMag");
	}
	public int getStawka(){
		return getInteger("Stawka");
	}
	public int getTypTowaru(){
		return getInteger("TypTowaru");
	}
	public INumber getIleWZgrzewce(){
		return getDecimal("IleWZgrzewce");
	}
	public int getStawkaDod(){
		return getInteger("StawkaDod");
	}
	public INumber getNetto(){
		return getDecimal("Netto");
	}
	public INumber getPodatek(){
		return getDecimal("Podatek");
	}

	public void setDokId(int Value){
		setInteger("DokId", Value);
	}
	public void setTowId(int Value){
		setInteger("TowId", Value);
	}
	public void setKolejnosc(int Value){
		setInteger("Kolejnosc", Value);
	}
	public void setNrPozycji(int Value){
		setInteger("NrPozycji", Value);
	}
	public void setTypPoz(int Value){
		setInteger("TypPoz", Value);
	}
	public void setIloscPlus(INumber Value){
		setDecimal("IloscPlus", Value);
	}
	public void setIloscMinus(INumber Value){
		setDecimal("IloscMinus", Value);
	}
	public void setPoziomCen(int Value){
		setInteger("PoziomCen", Value);
	}
	public void setMetoda(int Value){
		setInteger("Metoda", Value);
	}
	public void setCenaDomyslna(INumber Value){
		setDecimal("CenaDomyslna", Value);
	}
	public void setCenaPrzedRab(INumber Value){
		setDecimal("CenaPrzedRab", Value);
	}
	public void setRabatProc(INumber Value){
		setDecimal("RabatProc", Value);
	}
	public void setCenaPoRab(INumber Value){
		setDecimal("CenaPoRab", Value);
	}
	public void setWartosc(INumber Value){
		setDecimal("Wartosc", Value);
	}
	public void setCenaDet(INumber Value){
		setDecimal("CenaDet", Value);
	}
	public void setCenaMag(INumber Value){
		setDecimal("CenaMag", Value);
	}
	public void setStawka(int Value){
		setInteger("Stawka", Value);
	}
	public void setTypTowaru(int Value){
		setInteger("TypTowaru", Value);
	}
	public void setIleWZgrzewce(INumber Value){
		setDecimal("IleWZgrzewce", Value);
	}
	public void setStawkaDod(int Value){
		setInteger("StawkaDod", Value);
	}
	public void setNetto(INumber Value){
		setDecimal("Netto", Value);
	}
	public void setPodatek(INumber Value){
		setDecimal("Podatek", Value);
	}

	// ==================================================================================================
	// Metody obsługi klasy SqlDbTable
	// ==================================================================================================

	protected void updateStructure( UdrStruct s )
	{
        // Starts from a fresh map, so an element left from an earlier structure is never carried
        // over.
        elements = new HashMap<>();
        for (int i = 0; i < pozDokFieldList.size(); i++)
        {
            DbFactory.IFieldDefinition fieldDef = pozDokFieldList.get(i);
            
            switch (fieldDef.getUdrType())
            {
            case BIGDECIMAL :
                putDecimal(fieldDef.getUdrName(), s);
                break;
            
            // BOOLEAN definitions are stored as integer elements, not as a separate type.
            case BOOLEAN :
                putInteger(fieldDef.getUdrName(), s);
                break;
            
            case DATE :
                putDate(fieldDef.getUdrName(), s);
                break;
            
            case IDENTIFIER :
                putIdentifier(fieldDef.getUdrName(), s);
            	break;

            case INTEGER :
                putInteger(fieldDef.getUdrName(), s);
                break;
            
            case STRING :
                putString(fieldDef.getUdrName(), s);
                break;

            // Definitions of any other UDR type get no element, so getters for such a field would
            // find nothing.
            default :
                break;
            }
            
        }
        // Marks the freshly loaded values as changed; storeStd clears this only after a successful
        // write.
        super.setChangeFlag();
        return;	
	}
}
