package pl.com.galnolix.appbasegui.list;

/**
 *
 *
 * Interfejs do rekordu indexu
 *
 */
public interface IIndexRec {


    /**
     * czy checked check box
     */
    public boolean isChecked();

    public void setCheck(boolean b);


    /**
     * Pobieranie rzeczywistego numeru na liście danych
     */
    public int getRowNo();

    /**
     * Changing this re-points the index entry to another data row.
     */
    public void setRowNo(int rowNo);

}
