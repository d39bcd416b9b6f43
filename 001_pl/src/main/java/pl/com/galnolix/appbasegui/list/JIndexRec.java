/*
 * Mutable record pairing a row number with a checked flag; ListNotifyThread and TViewTabUpdate
 * create these unchecked for the rows they insert.
 */
package pl.com.galnolix.appbasegui.list;

public class JIndexRec implements IIndexRec {

private int rowNo;
private boolean check=false;	

public JIndexRec(int row, boolean check){
	rowNo=row;
	this.check=check;
}

public void setRowNo(int row){
	rowNo=row;
}

public int getRowNo(){
	return rowNo;
}

public boolean isChecked(){
	return this.check;
}
public void setCheck(boolean check){
	this.check=check;
}

}
