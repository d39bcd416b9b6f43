package pl.com.galnolix.appbasegui.list;

/**
 *
 *
 * Interfejs do rekordu indexu z maską
 *
 */
public interface IIndexMaskRec {


    /**
     * maska dla komórki
     * 
     * @return maska dla komórki
     */
    public int getMaske();

    /**
     * Setter for getMaske; the names differ.
     */
    public void setMask(int mask);

    /**
     * Index into the underlying data list.
     */
    public int getRowNo();

    public void setRowNo(int rowNo);

}
