/*
 * Builds a table of the same element type as the source and fills it with copies of each element
 * in the original order, so mutable elements such as Date or nested tables are not shared with the
 * source. Struct elements are copied by UdrFactory.duplicateUdrStruct and nested tables by
 * recursing into this constructor.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

class TDuplicateUdrTable extends TBaseUdrTable {
	
	TDuplicateUdrTable(UdrTable copySource) throws UdrException{
		super(copySource.getTableType());
		for(int i=0;i<copySource.getCount(); i++){
			Object tmp=null;
			switch(copySource.getTableType()){
				case BIGDECIMAL:
					if(copySource.getValue(i)==null){
						tmp=null;
					}
					else {
						BigDecimal bd=(BigDecimal) copySource.getValue(i);
						// Rebuilding from the unscaled value and scale keeps both exactly, e.g.
						// 1.50 stays 1.50 rather than becoming 1.5.
						tmp=new BigDecimal(bd.unscaledValue(), bd.scale());
					}
					break;
				case BOOLEAN:
					if(copySource.getValue(i)==null){
						tmp=null;
					}
					else tmp=new Boolean(((Boolean)copySource.getValue(i)).booleanValue());
					break;
				case DATE:
					if(copySource.getValue(i)==null){
						tmp=null;
					}
					else {
						Date tmpDte=(Date) copySource.getValue(i);
						tmp=new Date(tmpDte.getTime());
					}
					break;
				case IDENTIFIER:
					// As in the other cases a null element is not dereferenced; addElement rejects it.
					tmp=copySource.getValue(i)==null ? null : ((UdrIdentifier)copySource.getValue(i)).duplicateUdr();
					break;
				case INTEGER:
					if(copySource.getValue(i)==null){
						tmp=null;
					}
					else tmp=new Integer(((Integer)copySource.getValue(i)).intValue());
					break;
				case STRING:
					if(copySource.getValue(i)==null) 
						tmp=null;
					else tmp=new String((String)copySource.getValue(i)); 
					break;
				case STRUCT:
					tmp=UdrFactory.duplicateUdrStruct((UdrStruct)copySource.getValue(i));
					break;
				case TABLE:
					tmp=copySource.getValue(i)==null ? null : new TDuplicateUdrTable((UdrTable)copySource.getValue(i));
					break;
				default:
					// Any element type without a case, BYTEA among them, aborts the copy with
					// UdrException.
					throw new UdrException("Nierozpoznany typ pola");
			}
			this.addElement(tmp);
		}
		
	}
	
}
