/*
 * Mutable record pairing a row number with an integer mask; both values can be replaced after
 * construction.
 */
package pl.com.galnolix.appbasegui.list;

public class JIndexMaskRec implements IIndexMaskRec {

private int rowNo;
private int mask;	

public JIndexMaskRec(int row, int mask){
	rowNo=row;
	this.mask=mask;
}

public void setRowNo(int row){
	rowNo=row;
}

public int getRowNo(){
	return rowNo;
}

public int getMaske(){
	return this.mask;
}
public void setMask(int mask){
	this.mask=mask;
}

}
