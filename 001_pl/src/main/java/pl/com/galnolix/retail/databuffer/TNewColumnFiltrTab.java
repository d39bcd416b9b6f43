/*
 * Collects filter conditions grouped by column. The outer list holds one TColumnFiltrRec per
 * column, matched case-insensitively by name, and each record holds that column's condition type
 * and value pairs as TFiltrRec entries. add finds or creates the column record and delegates to
 * it; removeColumn and clear drop whole columns; callers read entries back by index using the
 * count methods. The inner classes are non-static, so every record is bound to a table instance.
 */
package pl.com.galnolix.retail.databuffer;

import java.util.ArrayList;

public class TNewColumnFiltrTab
{
  private ArrayList<TColumnFiltrRec> lista_kolumn = null;

public TNewColumnFiltrTab()
  {
  	lista_kolumn = new ArrayList<TColumnFiltrRec>();
  }
  
  /**
   * For an existing column this returns the column record's own result, which is false for a
   * repeated pair. A new column always gets a fresh record holding its first condition, and the
   * call returns true.
   */
  public boolean add(String argColumn,	ITableColumnFilter.ColumnFilterConditionType argFiltrType, String argFiltrValue)
  {
	int size = lista_kolumn.size();
	for(int i=0; i<size; i++)
	{
	  TColumnFiltrRec cfrr = lista_kolumn.get(i);
	  if(cfrr.getColumn().compareToIgnoreCase(argColumn)==0)
	    return cfrr.add(argFiltrType, argFiltrValue);
	}
	lista_kolumn.add(new TColumnFiltrRec(argColumn,argFiltrType, argFiltrValue));
	return true;
  }

  public TColumnFiltrRec getColumnFiltrByIndex(int index)
  {
  	return lista_kolumn.get(index);
  }
  
  public int getCount()
  {
  	return lista_kolumn.size();
  }  
  
  public boolean removeColumn(String argColumn)
  {
  	boolean result = false;
  	int size = lista_kolumn.size();
  	for(int i=0; i<size; i++)
  	{
  	  TColumnFiltrRec cfrr = lista_kolumn.get(i);
  	  if(cfrr.getColumn().compareToIgnoreCase(argColumn)==0)
  	  {
  		result = lista_kolumn.remove(cfrr);
  	    break;
  	  }
  	}
  	return result;
  } 
	
  public void clear()
  {
	lista_kolumn.clear();
  }
  public class TFiltrRec
  {
    private ITableColumnFilter.ColumnFilterConditionType typ;
  	private String wartosc;
	    
    public TFiltrRec(ITableColumnFilter.ColumnFilterConditionType argType,String argValue)
    {
      typ    = argType;
      wartosc = argValue;
    }
  
    
	/**
	 * @return the typ
	 */
	public ITableColumnFilter.ColumnFilterConditionType getType() {
		return typ;
	}


	/**
	 * @param typ the typ to set
	 */
	public void setType(ITableColumnFilter.ColumnFilterConditionType typ) {
		this.typ = typ;
	}


	/**
	 * @return the wartosc
	 */
	public String getValue() {
		return wartosc;
	}


	/**
	 * @param wartosc the wartosc to set
	 */
	public void setValue(String wartosc) {
		this.wartosc = wartosc;
	}

  }
  
  public class TColumnFiltrRec
  {
    private String locCol;
    private ArrayList<TFiltrRec> lista_typow = new ArrayList<TFiltrRec>();

    public TColumnFiltrRec(String argCol,
    		ITableColumnFilter.ColumnFilterConditionType a_filtr_type, String a_filtr_value)
    {
      locCol = argCol;
      lista_typow.add(new TFiltrRec(a_filtr_type,a_filtr_value));
    }

    public TColumnFiltrRec(String argCol)
    {
      locCol = argCol;
    }

    /**
     * Only the first entry of the same type is compared. If its value matches the new one ignoring
     * case, the call returns false; otherwise the new pair is appended, so one type can hold
     * several values. Example: add EQ "a", then EQ "b", giving two EQ entries. A later EQ "b" is
     * compared only with "a" and is appended again.
     */
    public boolean add(ITableColumnFilter.ColumnFilterConditionType a_filtr_type,String a_filtr_value)
    {
      int size = lista_typow.size();
      for(int i=0; i<size; i++)
      {
        TFiltrRec fr = lista_typow.get(i);
        if(fr.getType() == a_filtr_type)
        {
          if(fr.getValue().compareToIgnoreCase(a_filtr_value)==0)
            return false;
          lista_typow.add(new TFiltrRec(a_filtr_type,a_filtr_value));
          return true;
        }
      }
      lista_typow.add(new TFiltrRec(a_filtr_type,a_filtr_value));
      return true;
    }

    public int getCount()
    {
      return lista_typow.size();
    } 

    public TFiltrRec getFiltrRecByIndex(int index)
    {
      return lista_typow.get(index);
    }

    public String getColumn()
    {
      return locCol;
    }

  }

}
