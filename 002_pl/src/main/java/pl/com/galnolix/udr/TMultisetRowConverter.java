/*
 * Extends each row of a main result set with one TABLE column per registered secondary iterator,
 * holding that iterator's records whose key fields equal the row's key values. It works as a merge
 * join: rows and every iterator must be sorted ascending in the same key order, because an
 * iterator only moves forward, skipping records with smaller keys and stopping at the first larger
 * one without advancing past it. convertColumnMap appends the extra columns after the highest
 * existing column number in registration order, matching the positions convertRow fills. Key
 * fields and iterators must be set before converting.
 */
package pl.com.galnolix.udr;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TMultisetRowConverter implements UdrRowConverterExt{

	@Override
	public void notifyMainResultSetClosed(){
		// Each registered iterator is closed when the main result set closes.
		for(int i=0;i<locIterTab.size(); i++){
			locIterTab.get(i).iter.close();
		}
	}
	
	@Override
	public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
		UdrColumnMap res=UdrFactory.createColumnMap();
		int maxColNum=-1;
		UdrColumnMapItem item=null;
		for(String key:inputColumnMap){
			item=inputColumnMap.get(key);
			if(item.getColumnNumber()>maxColNum){
				maxColNum=item.getColumnNumber();
			}
			res.put(key, item);
		}
		// E.g. input columns 0 to 4 and iterators "A" then "B" give A column 5 and B column 6, the
		// same slots convertRow writes after the input values.
		for(int i=0;i<locIterTab.size(); i++){
			maxColNum++;
			res.put(locIterTab.get(i).name, new TUdrColumnMapItem(maxColNum, UdrStruct.FieldType.TABLE));
		}
		return res;
	}

	@Override
	public Object[] convertRow(UdrColumnMap inputColumnMap, Object[] inRow) throws UdrException{
		Object[] keyTab=new Object[this.locKeyFieldsTab.length];
		for(int i=0;i<this.locKeyFieldsTab.length; i++){
			// Row key values are read by column number and normalized through UdrFactory before
			// comparison.
			Object keyVal=inRow[inputColumnMap.get(locKeyFieldsTab[i]).getColumnNumber()];
			if(UdrFactory.isKeyIdAsInt(keyVal)){
				keyTab[i]=UdrFactory.getKeyIdAsInt(keyVal);
			}
			else keyTab[i]=keyVal;
		}
		int i=0;
		Object[] res=new Object[inRow.length+this.locIterTab.size()];
		for(i=0;i<inRow.length; i++)
			res[i]=inRow[i];
		for(i=0;i<locIterTab.size(); i++){
			UdrClosableIterator iter=locIterTab.get(i).iter;
			boolean nextRequired=true;
			String iterName=this.locIterTab.get(i).name;
			TBaseUdrTable tmpTab=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while(nextRequired){
				nextRequired=false;
				UdrStruct iterCurrRec=null;
				// A failing getCurrentValue is taken as "no current record yet": next() is called
				// and the read retried once, and if no record remains the table stays empty.
				try{
					iterCurrRec=iter.getCurrentValue();
				}
				catch(UdrException e){
					if(iter.next()){
						iterCurrRec=iter.getCurrentValue();
					}
					else break;
				}
				// Zero means a match, which is collected and the iterator advanced; positive means
				// the record is behind the row, so it is skipped; negative stops the loop and
				// leaves the record for a later row.
				int cmp=compareKeys(keyTab, iterCurrRec);
				if(cmp==0){
					try{
						if(this.isAccepted(iterName, iterCurrRec))
							tmpTab.addElement(iterCurrRec);
						nextRequired=iter.next();
					}
					catch(Throwable e){
						System.out.println("KeyTab: ["+keyTab[0]+","+keyTab[1]+"] Iterator: "+this.locIterTab.get(i).name+", rozmiar: "+tmpTab.getCount());
						throw new UdrException(e.getMessage());
					}
				}
				else if(cmp>0) nextRequired=iter.next();
			}
			res[inRow.length+i]=tmpTab;
		}
		return res;
	}

	public void addExtIterator(String iterName, UdrClosableIterator iter){
		TIteratorRec tmp=new TIteratorRec();
		tmp.name=iterName;
		tmp.iter=iter;
		locIterTab.add(tmp);
	}

	public void setKeyFields(String[] keyFieldsTab){
		locKeyFieldsTab=keyFieldsTab;
	}
	
	private class TIteratorRec{
		String name;
		UdrClosableIterator iter;
	}
	
	private ArrayList<TIteratorRec> locIterTab = new ArrayList<TIteratorRec>();
	private String[] locKeyFieldsTab = new String[0];

	/**
	 * Returns the first non-zero comparison over the key fields; the row's value picks the kind:
	 * Dates through TDateTimeFactory, Strings case-insensitively (row "abc" vs record "ABD" gives
	 * -1), everything else as Integer. With no key fields it always returns 0, so every record
	 * matches.
	 */
	private int compareKeys(Object[] keyTab, UdrStruct record) throws UdrException{
		for(int i=0;i<this.locKeyFieldsTab.length;i++){
			Object infoKeyTab=keyTab[i];
			if(infoKeyTab instanceof Date){
				int dteCmp=TDateTimeFactory.createDateTime((Date)infoKeyTab).compareTo(TDateTimeFactory.createDateTime(record.getFieldDateValue(locKeyFieldsTab[i])));
				if(dteCmp!=0) return dteCmp;
			}
			else if(infoKeyTab instanceof String){
				int strCmp=((String)infoKeyTab).compareToIgnoreCase(record.getFieldStringValue(locKeyFieldsTab[i]));
				if(strCmp==0)
					continue;
				else if(strCmp>0)
					return 1;
				else 
					return -1;
			}
			else{
				if(((Integer)infoKeyTab).intValue()>record.getFieldIntegerValue(locKeyFieldsTab[i]).intValue())
					return 1;
				else if(((Integer)infoKeyTab).intValue()<record.getFieldIntegerValue(locKeyFieldsTab[i]).intValue())
					return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Hook for subclasses to drop matched records; a rejected record still advances the iterator.
	 */
	protected boolean isAccepted(String iterName, UdrStruct record) {
		return true;
	}
	
	/**
	 * Returns the highest column number in the map, or -1 for an empty map.
	 */
	protected int getMaxColNum(UdrColumnMap columnMap){
		int maxColNum=-1;
		for(String key:columnMap){
			if(columnMap.get(key).getColumnNumber()>maxColNum){
				maxColNum=columnMap.get(key).getColumnNumber();
			}
		}
		return maxColNum;
	}
	
}
