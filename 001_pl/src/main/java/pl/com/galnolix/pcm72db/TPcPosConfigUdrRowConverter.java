package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Turns pipe-separated config parameter rows into five columns: POS name, section, parameter,
 * value and last-update time.
 */
class TPcPosConfigUdrRowConverter implements UdrVerticalConverter {
	class locStruct
	{		
		int nr=0;
		String val="";
	}
	
	private boolean locForExchange=false;
	
	TPcPosConfigUdrRowConverter(boolean _forExchange)
	{
		locForExchange=_forExchange;
	}



	public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap,Object[] row)
	{
		// ParGrupa needs at least two '|' parts, and its second part is the POS name. ParNazwa
		// needs at least section|name. Fewer parts throw ArrayIndexOutOfBoundsException.
		Object[] retRow=new Object[5];
		retRow[0]=((String)row[ columnMap.get("ParGrupa").getColumnNumber() ]).split("\\|")[1];
		String[] parNaz=((String)row[ columnMap.get("ParNazwa").getColumnNumber() ]).split("\\|");
		retRow[1]=parNaz[0];
		retRow[2]=parNaz[1];
		retRow[3]=row[ columnMap.get("ParWartosc").getColumnNumber() ];
		// LastUpdate is the time of conversion, not a value read from the row.
		retRow[4]=TDateTimeFactory.createDateTime().getTime();
		return retRow;
	}
	

	@Override
	public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap)
	{
		UdrRowConverter.UdrColumnMap retMap=UdrFactory.createColumnMap();
		// Only the parameter and value column names depend on the flag. Positions and types are
		// the same in both modes.
		if(locForExchange){
			retMap.put("PosName",new TUdrColumnMapItem(0,UdrStruct.FieldType.STRING));
			retMap.put("Section",new TUdrColumnMapItem(1,UdrStruct.FieldType.STRING));
			retMap.put("ParamName",new TUdrColumnMapItem(2,UdrStruct.FieldType.STRING));
			retMap.put("ParamValue",new TUdrColumnMapItem(3,UdrStruct.FieldType.STRING));
			retMap.put("LastUpdate",new TUdrColumnMapItem(4,UdrStruct.FieldType.DATE));			
		}
		else{
			retMap.put("PosName",new TUdrColumnMapItem(0,UdrStruct.FieldType.STRING));
			retMap.put("Section",new TUdrColumnMapItem(1,UdrStruct.FieldType.STRING));
			retMap.put("Param",new TUdrColumnMapItem(2,UdrStruct.FieldType.STRING));
			retMap.put("Value",new TUdrColumnMapItem(3,UdrStruct.FieldType.STRING));
			retMap.put("LastUpdate",new TUdrColumnMapItem(4,UdrStruct.FieldType.DATE));						
		}
		return retMap;
	}

	@Override
	public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row1,Object[] row2) 
	{
		// Only the first two ParNazwa parts are compared, ignoring case, so the pieces of one
		// split value never start a new row.
		UdrRowConverter.UdrColumnMapItem col=columnMap.get("ParNazwa");
		if(getParNazwa((String)row1[col.getColumnNumber()]).compareToIgnoreCase(getParNazwa((String)row2[col.getColumnNumber()]))!=0) 
			return true;
		return false;	
	}	
	
	private String getParNazwa(String parName)
	{
		String parNazwa="";
		String[] pPar=parName.split("\\|");
		parNazwa=new String(pPar[0]+"|"+pPar[1]);
		return parNazwa;
	}	

	
	@Override
	public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap,
			ArrayList<Object[]> rowlist) throws UdrException 
	{
		Object[] retRow=new Object[5];
		retRow[0]=((String)rowlist.get(0)[ columnMap.get("ParGrupa").getColumnNumber() ]).split("\\|")[1];
		String[] parNaz=((String)rowlist.get(0)[ columnMap.get("ParNazwa").getColumnNumber() ]).split("\\|");
		retRow[1]=parNaz[0];
		retRow[2]=parNaz[1];
		// In exchange mode a group with an old section code is dropped by returning null. Other
		// section codes are translated.
		if(locForExchange){
			if(TPcmDbLibKonfig.czyStaryKodSekcji(parNaz[0]))
				return null;
			retRow[1]=TPcmDbLibKonfig.kodToSekcja(parNaz[0]);					
		}
		// a value may be split over several rows; the third name part is the piece index
		ArrayList<locStruct> structList=new ArrayList<locStruct>();		
		for(int i=0;i<rowlist.size();i++){
			locStruct struct=new locStruct();
			String[] parts=((String)rowlist.get(i)[ columnMap.get("ParNazwa").getColumnNumber() ]).split("\\|");
			// A name with no third part counts as piece 0.
			if(parts.length>2)
				struct.nr=new Integer(parts[2]);
			struct.val=(String)rowlist.get(i)[ columnMap.get("ParWartosc").getColumnNumber() ];
			structList.add(struct);
		}
		String val="";
		// Piece indexes must be distinct and lie in 0..n-1 for n rows; an index of n or more
		// throws. For example, pieces 1:"cd" and 0:"ab" join to "abcd" whatever their row order.
		String[] valtab=new String[structList.size()];
		for(int i=0;i<structList.size();i++){
			valtab[ structList.get(i).nr ]=structList.get(i).val;
		}		
		for(int i=0;i<valtab.length;i++)
			val+=valtab[i];
		retRow[3]=val;
		retRow[4]=TDateTimeFactory.createDateTime().getTime();
		return retRow;
	}
}
