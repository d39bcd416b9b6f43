/*
 * Presents a filtered, sorted view over the products of an IProductTab by keeping only index
 * records. ViewTab holds one entry per shown product and ViewKodTab one entry per shown barcode,
 * and each entry points back to a product row. The current sort column sets the mode: when it is
 * Barcode, every row-indexed getter reads ViewKodTab, and otherwise ViewTab. Filtr rebuilds or
 * narrows both views by passing them through the type, group, category, excluded-id and column
 * filters in turn, and CheckByFiltr applies the same tests to a single product. Change
 * notifications are queued on one background thread and applied on the AWT event thread, which
 * moves, inserts or removes only the affected entries and then asks the listener to refresh.
 */
package pl.com.galnolix.retail.product;

import java.awt.EventQueue;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.regex.Pattern;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TNewColumnFiltrTab;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TProductTable implements IProductTableView
{
 /**
  * Single worker thread that runs change-notification batches one after another in submission
  * order; dispose stops it with shutdownNow.
  */
 ExecutorService locSingleThreadExecutor = Executors.newSingleThreadExecutor(); 
 private static final long serialVersionUID = 1L;
 
 private ArrayList<TInxRec> ViewTab = new ArrayList<TInxRec>(); // widok produktow - jeden rekord na produkt
 private ArrayList<TInxRec> ViewKodTab = new ArrayList<TInxRec>(); // widok kodow kreskowych - jeden rekord na kod
 /**
  * Product source shared with the notification task; every view entry's rowNo is an index into it,
  * not a view position.
  */
 private IProductTab LocalTab = null;
 /**
  * Sort direction used by every sort of the views and reported to the listener through setSort; it
  * starts ascending.
  */
 private boolean Ascending = true;//ASC
 /**
  * When this equals BARCODE_COL, ignoring case, the table is in barcode mode: getCount and all row
  * getters use ViewKodTab instead of ViewTab.
  */
 private String locCurrSortColumn = "";//kolumna po ktorej sortowane sa dane
 private final String BARCODE_COL = "Barcode";//kolumna ze zbiorczymi kodami
 // Default filters
 private IProductGroupFilter AsortymentFiltr=null;
 /**
  * These three filter objects are created lazily by their getters and stay null until then; while
  * one is null, its filter step is skipped.
  */
 private ICategoryGroupFilter KategoriaFiltr=null;
 private IProductTypeFilter TowarFiltr=null;
 /**
  * Read only after getCategoryFilter has run, which creates it; CheckByFiltr and Filtr call that
  * getter first, so their later direct reads of catFiltr are not null.
  */
 private ICategoryFilterList catFiltr=null;
 private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();//Lista filtrów kolumnowych ustawianych od listy
 /**
  * Containers of product ids to hide; a product whose id is in any one of them is dropped from the
  * view. dispose sets this to null.
  */
 private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();

 private IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupDs = null;
 private IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locCatGroupDs = null;
 private ICategoryTable locCatTable = null;
 private ICategoryListEditor.ICategoryListEditorActions locCatListA = null;
 private IEventJournal locLog=null;
 /**
  * Product group list editor created in the constructor; it stays null if its creation failed, and
  * dispose releases it.
  */
 private IProductGroupListEditor PGlistE = null;
 private ICategoryListEditor catE = null;
 /**
  * When false, products flagged as hidden on POS are left out of the views; when true, they are
  * shown.
  */
 private boolean showHideOnPos = false;
 /**
  * When true, only products with a positive quantity are shown, so zero and negative stock are
  * left out.
  */
 private boolean locShowOnlyPositiveQuantity = false;
 /**
  * Receives refresh, sort and filter events; null means no one is told. Set and cleared by the
  * synchronized setter and remover.
  */
 private ITableDataChangeListener locTableChangeListener = null;
 
 @Override
 public ITableDataChangeListener getTableChangeListener()
 {
 	return locTableChangeListener;
 } 
 
 /**
  * Tests one product row against every active filter and returns false at the first test it fails;
  * for the Barcode column it tests the single barcode pForKodNo. Deleted products are not checked
  * here, so the notification task checks that itself before keeping a product.
  */
 @Override
 public boolean CheckByFiltr(int pForRow, int pForKodNo)
 {
  // Number of stored column filters; each one may hold several condition records.
  int vCount = ColumnFiltrTab.getCount();

  //Test na typ
  if(TowarFiltr != null && TowarFiltr.getProductType()!=null)
  {
   if(LocalTab.getProductTyp(pForRow) != TowarFiltr.getProductType())
    return false;
  }
  // Hidden-on-POS and non-positive-quantity rows fail here, by the same rules the constructor and
  // Filtr use when building the view.
  if(!showHideOnPos && LocalTab.isProductHideOnPos(pForRow))
   return false;
  
  if(locShowOnlyPositiveQuantity && !LocalTab.getProductQuantityAsNumber(pForRow).isPositive())
  {
   return false;
  }
    //Test na grupe towarowa
  if(AsortymentFiltr != null && AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup() != null)
  {
   // The product passes if its group name equals the name of any selected group, compared exactly
   // and case-sensitively; an empty array rejects every product.
   IProductGroup[] tabPG = AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup();
   boolean inGroup = false;
   
   for (int x=0; x<tabPG.length; x++)
   {
    if(LocalTab.getProductPGName(pForRow).compareTo(tabPG[x].getName())==0)
    {
     inGroup = true;
     break;
    }
   }   
   if(!inGroup)
     return false;
  }
  //Test na grupe kategorii
  if(KategoriaFiltr != null && KategoriaFiltr.getCategoryGroupFilter().getValueAsCategoryGroup() != null)
  {
   // Compares the group ids; a product with no category group, or an id comparison that throws,
   // fails the test, and the throw is logged.
   ICategoryGroup cg = KategoriaFiltr.getCategoryGroupFilter().getValueAsCategoryGroup();
   ICategoryGroup pg = LocalTab.getProductCGObject(pForRow);
   try
   {
    if(pg == null || pg.getId().compareUdr(cg.getId()) != 0)
     return false;
   }
   catch (Throwable e)
   {
    locLog.logEvent(Level.INFO, "Błąd przy porównywaniu wartości CategoryGroup", e);
    return false;
   }
  }
  //Test na kategorie
  if(getCategoryFilter().getCount() >0)
  {
   // Every category in the filter must be matched by some category value of the product, and a
   // comparison that throws is logged and counts as no match. Example: filter {A, B} against
   // product values {A} fails at B.
   boolean inCat = false;
   
   for (int x=0; x < catFiltr.getCount(); x++)
   {
    inCat = false;
    for (int y=0; y < LocalTab.getProductCategoryValueCount(pForRow) ; y++)
    {
     try
     {
      if(LocalTab.getProductCategoryValueDbId(pForRow, y).compareUdr(catFiltr.getFilterItemId(x))==0)
      {
       inCat = true;
       break;
      }
     }
     catch (UdrException e)
     {
      locLog.logEvent(Level.INFO, "Błąd przy porównywaniu wartości kategorii", e);
     }
    }
    if(!inCat)
     return false;
   }
   if(!inCat)
    return false;
  }
  // test na filtr po id
  if(locDbIdFilterTab.size() > 0)
  {
	// Unlike the other tests, this one fails when the id is found, because the containers list
	// excluded products.
	boolean inIdFilter = false;
	for(int i=0;i<locDbIdFilterTab.size();i++)
	{
		if(locDbIdFilterTab.get(i).containsId(LocalTab.getProductDbId(pForRow)))
		{
			inIdFilter=true;
			break;
		}
	}
	if(inIdFilter)
		return false;
  }

  //Filtry kolumnowe
  for (int x = 0; x < vCount; x++)
  {
   // All records of all column filters must pass, so several records on one column combine with
   // AND; for example, GTE 10 and LTE 20 on Price1 keep only prices from 10 to 20.
   int sCount = ColumnFiltrTab.getColumnFiltrByIndex(x).getCount();

   for (int i = 0; i < sCount; i++)
   {
    String column = ColumnFiltrTab.getColumnFiltrByIndex(x).getColumn();
    String value = ColumnFiltrTab.getColumnFiltrByIndex(x).getFiltrRecByIndex(i).getValue();
    ITableColumnFilter.ColumnFilterConditionType condition = ColumnFiltrTab.getColumnFiltrByIndex(x).getFiltrRecByIndex(i).getType();

    // Ordinary columns are read from the product row through GetColumnStringByCol; the Barcode
    // column is tested on the single barcode pForKodNo, since a product may have several.
    if (column.compareToIgnoreCase(BARCODE_COL) != 0)
    {
     switch (condition)
     {
      case EQ:
       {
        String colStr = "";
        boolean passed = false;
        
        colStr = GetColumnStringByCol(column, pForRow);
        if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
           column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
           column.equalsIgnoreCase("Stock"))
        {
         // Price and Stock columns are compared numerically, so a filter value of "5" matches
         // "5.00", as in Filtr.
         if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))==0)
          passed =  true;
        }
        else
        {
         if(colStr.equalsIgnoreCase(value))
          passed = true;
        }
        // A failing record returns false at once; a passing one breaks out of the switch so the
        // next record is tested.
        if(!passed)
         return false;         
        break;
       }
      case NOTEQ:
       {
        String colStr = "";
        boolean passed = false;
        
        colStr = GetColumnStringByCol(column, pForRow);
        if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
           column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
           column.equalsIgnoreCase("Stock"))
        {
         if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))!=0)
          passed =  true;
        }
        else
        {
         if(!colStr.equalsIgnoreCase(value))
          passed = true;
        }
        if(!passed)
         return false;         
        break;
       }
      case GT:
       {
        String colStr = "";
        boolean passed = false;
        
        colStr = GetColumnStringByCol(column, pForRow);
        if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
           column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
           column.equalsIgnoreCase("Stock"))
        {
         if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))==1)
          passed =  true;
        }
        else
        {
         if(colStr.compareToIgnoreCase(value)>0)
          passed = true;
        }
        if(!passed)
         return false;         
        break;      	  
       }
      case GTE:
       {
        String colStr = "";
        boolean passed = false;
        
        colStr = GetColumnStringByCol(column, pForRow);
        if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
           column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
           column.equalsIgnoreCase("Stock"))
        {
         if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))>=0)
          passed =  true;
        }
        else
        {
         if(colStr.compareToIgnoreCase(value)>=0)
          passed = true;
        }
        if(!passed)
         return false;         

        break;      	  
       }
      case LT:
       {
        String colStr = "";
        boolean passed = false;
        
        colStr = GetColumnStringByCol(column, pForRow);
        if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
           column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
           column.equalsIgnoreCase("Stock"))
        {
         if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))==-1)
          passed =  true;
        }
        else
        {
         if(colStr.compareToIgnoreCase(value)<0)
          passed = true;
        }
        if(!passed)
         return false;         

        break;      	  
       }
      case LTE:
       {
        String colStr = "";
        boolean passed = false;
        
        colStr = GetColumnStringByCol(column, pForRow);
        if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
           column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
           column.equalsIgnoreCase("Stock"))
        {
         if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))<=0)
         {
          passed =  true;
         }
        }
        else
        {
         if(colStr.compareToIgnoreCase(value)<=0)
         {
          passed = true;
         }
         else
         {
          // A text that sorts after the filter value but starts with it still passes, so with
          // value "AB" the text "ABC" is kept; this startsWith is case-sensitive, while the
          // comparison above ignores case.
          if(colStr.startsWith(value))
           passed = true;
         }
        }
        if(!passed)
         return false;
        break;      	  
       }
      case CONTAINS:
       {
        // Here CONTAINS is a plain case-insensitive substring test, whereas Filtr reads the same
        // value as a wildcard pattern through przygotujDlaPattern.
        if (!GetColumnStringByCol(column, pForRow).toUpperCase().contains(value.toUpperCase()))
          return false;
        break;
       }
      // Condition types not listed above pass without a test.
      default:
       break;
     }
    }
    else
    {
     switch (condition)
     {
      case EQ:
       // Barcodes are always compared as text, ignoring case, never as numbers, so for GT "9"
       // sorts after "10".
       if (!LocalTab.getProductBarCode(pForRow, pForKodNo).equalsIgnoreCase(value))
        return false;
       break;
      case NOTEQ:
       if (LocalTab.getProductBarCode(pForRow, pForKodNo).equalsIgnoreCase(value))
        return false;
       break;
      case GT:
       if (LocalTab.getProductBarCode(pForRow, pForKodNo).compareToIgnoreCase(value)<=0)
        return false;
       break;
      case GTE:
       if (LocalTab.getProductBarCode(pForRow, pForKodNo).compareToIgnoreCase(value)<0)
        return false;
       break;
      case LT:
       if (LocalTab.getProductBarCode(pForRow, pForKodNo).compareToIgnoreCase(value)>=0)
        return false;
       break;
      case LTE:
       if (LocalTab.getProductBarCode(pForRow, pForKodNo).compareToIgnoreCase(value)>0)
        return false;
       break;
      case CONTAINS:
       if (!LocalTab.getProductBarCode(pForRow, pForKodNo).toUpperCase().contains(value.toUpperCase()))
        return false;
       break;
      default:
       break;
     }

    }
   }
  }
  return true;
 }
 
 /**
  * Returns the single character prefixed with a backslash when it is an ASCII character other than
  * a letter or digit, so regex symbols such as '.' or '+' match literally; letters, digits and
  * non-ASCII characters pass unchanged. Callers always pass one character, since charAt(0) on an
  * empty string would throw.
  */
 private String quoteChar(String pForChar)
 {
  char c = pForChar.charAt(0);
  if (c < 128 && !Character.isLetterOrDigit(c))
   return "\\" + pForChar;
  return pForChar;
 }

 /**
  * Turns a wildcard string into a regular expression for Pattern.matches. '*' becomes '.*', '?'
  * becomes '.', '|' stays an alternation, a backslash makes the next character literal, and every
  * other ASCII symbol is escaped. Unless a '$' anchors that end, '.*' is added at the start and
  * the end so the value may appear anywhere. Example: "ab*c" gives ".*ab.*c.*", while "$ab" gives
  * "ab.*" and matches only text starting with ab.
  */
 private String przygotujDlaPattern(String pForStr)
 {
  int x;
  boolean prevMetaChar = false;
  boolean closeAnchorBeg = false;
  boolean closeAnchorEnd = false;
  String wynik = "";
  String tmp = "";
  
  for (x = 0; x < pForStr.length(); x++)
  {
   tmp = pForStr.substring(x, x + 1);
   if (prevMetaChar)
   {
    // The escaped character is copied as a literal, so "\." matches only a dot.
    wynik += quoteChar(tmp);
    prevMetaChar = false;
   }
   else
   {
    if (tmp.equalsIgnoreCase("\\"))
    {
     prevMetaChar = true;
    }
    else if (tmp.equalsIgnoreCase("*"))
    {
     wynik += ".*";
    }
    else if (tmp.equalsIgnoreCase("?"))
    {
     wynik += ".";
    }
    else if (tmp.equalsIgnoreCase("|"))
    {
     wynik += "|";
    }
    else if (tmp.equalsIgnoreCase("$"))
    {
     // A '$' anywhere other than the first or last position is dropped with no effect.
     if (x == 0)
      closeAnchorBeg = true;
     else if (x == (pForStr.length() - 1))
      closeAnchorEnd = true;
    }
    else
     wynik += quoteChar(tmp);
   }
  }
  // Example: "?ab" builds ".ab", which already starts with a dot, so no '.*' is added and the
  // pattern demands exactly one character before ab; it ends as ".ab.*".
  if (!closeAnchorBeg)
  {
   if (!wynik.startsWith("."))
    wynik = ".*"+wynik;
  }
  if (!closeAnchorEnd)
  {
   // No '.*' is added after a trailing '.*' or a bare '.' from '?', but an escaped literal dot
   // still gets one. Example: "ab?" gives ".*ab.", which must end exactly one character after ab.
   if (!wynik.endsWith(".*") && (!wynik.endsWith(".") || wynik.endsWith("\\.")))
      wynik += ".*";
  }

  return wynik;
 }
 
 /**
  * Rebuilds or narrows ViewTab and ViewKodTab. With clear true it starts from every non-deleted
  * product allowed by the hide-on-POS and positive-quantity flags, then reapplies every stored
  * filter and every column filter record. With clear false it keeps the current view, and the
  * column step runs once with the condition passed in; the other steps run only when pTypeFilter
  * is ALL or names them. Each step moves the views into copies and adds back only what passes, so
  * the steps combine with AND.
  */
 @Override
 public void Filtr(boolean clear, String pColumnName, ITableColumnFilter.ColumnFilterConditionType pConditionType, String pFilterValue,
   ProductListFilterType pTypeFilter)
 {
  int sCount = 1;
  ArrayList<TInxRec> ViewTabCopy = new ArrayList<TInxRec>();// tablica rekordow
  ArrayList<TInxRec> ViewKodTabCopy = new ArrayList<TInxRec>();// tablica rekordow

  // vCount is the number of column-filter passes: one for the single passed-in condition, or one
  // per stored column filter when rebuilding.
  int vCount = 1;
  // Buduje widok
  if (!clear)
   vCount = 1;
  else
   vCount = ColumnFiltrTab.getCount();

  // Forcing ALL means a rebuild always reapplies every kind of filter, whatever type the caller
  // named; excludeIds therefore reruns all filters too.
  if (clear)
   pTypeFilter = ProductListFilterType.ALL;

  // Odbudowuje widok ze wszystkich produktow
  if (clear)
  {
   ViewTab.clear();
   ViewKodTab.clear();
   for (int i = 0; i < LocalTab.getProductCount(); i++)
   {
    // Nie umieszczaj na liscie rekordów kasowanych
    if (!LocalTab.getProductIsDeleted(i) && (showHideOnPos || !LocalTab.isProductHideOnPos(i)) && (!locShowOnlyPositiveQuantity || LocalTab.getProductQuantityAsNumber(i).isPositive()))
    {
     ViewTab.add(new TInxRec(i, 0));
     for (int y = 0; y < LocalTab.getProductBarCodeCount(i); y++)
      ViewKodTab.add(new TInxRec(i, y));
    }
   }
  }
  // Usuwa z widoku towary nie z wybranego typu
  if (TowarFiltr != null && TowarFiltr.getProductType() != null
    && (pTypeFilter == ProductListFilterType.ALL || pTypeFilter == ProductListFilterType.PRODUCT_TYPE))
  {
   // The barcode copy is sorted by row number so that updateViewKodTab can binary-search it and
   // copy back every barcode entry of each product kept.
   copyViewTabAndViewKodTab(ViewTabCopy,ViewKodTabCopy);
   Collections.sort(ViewKodTabCopy,new TViewKodTabComparator());
   for (int x =0;x<ViewTabCopy.size(); x++)
   {
    if (LocalTab.getProductTyp(ViewTabCopy.get(x).rowNo) == TowarFiltr.getProductType())
    {
     ViewTab.add(new TInxRec(ViewTabCopy.get(x).rowNo,0));
     updateViewKodTab(ViewTabCopy.get(x).rowNo,ViewKodTabCopy);
    }
   }
  }
  // Usuwa z widoku towary nie z wybranej grupy asortymentu
  if (AsortymentFiltr != null && AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup() != null
   && (pTypeFilter == ProductListFilterType.ALL || pTypeFilter == ProductListFilterType.PRODUCT_GROUP))
  {
   IProductGroup[] tabPG = AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup();
   copyViewTabAndViewKodTab(ViewTabCopy,ViewKodTabCopy);
   Collections.sort(ViewKodTabCopy,new TViewKodTabComparator());
   for (int x = 0; x < ViewTabCopy.size(); x++)
   {
	for (int y = 0; y<tabPG.length;y++)
	{
	 try
	 {
	  if(LocalTab.getProductPGName(ViewTabCopy.get(x).rowNo).compareTo(tabPG[y].getName())==0)
	  {
	   ViewTab.add(new TInxRec(ViewTabCopy.get(x).rowNo,0));
	   updateViewKodTab(ViewTabCopy.get(x).rowNo,ViewKodTabCopy);
	  }
	 }
	 catch (Throwable e)
	 {
	  // A comparison that throws is logged with the product id, and the product is not added back
	  // for that group.
	  locLog.logEvent(Level.INFO, "[TProductTable.Filtr] Błąd przy porównywaniu wartości ProductGroup dla ProductId=" + LocalTab.getProductDbId(ViewTabCopy.get(x).rowNo).toString(), e);
	 }
	}
   }
  }
  // Usuwa z widoku towary nie z wybranej grupy kategorii
  if (KategoriaFiltr != null && KategoriaFiltr.getCategoryGroupFilter().getValueAsCategoryGroup() != null
   && (pTypeFilter == ProductListFilterType.ALL || pTypeFilter == ProductListFilterType.CATEGORY_GROUP))
  {
   ICategoryGroup cg = KategoriaFiltr.getCategoryGroupFilter().getValueAsCategoryGroup();
   copyViewTabAndViewKodTab(ViewTabCopy,ViewKodTabCopy);
   Collections.sort(ViewKodTabCopy,new TViewKodTabComparator());
   for (int x = 0; x < ViewTabCopy.size(); x++)
   {
    ICategoryGroup pg = LocalTab.getProductCGObject(ViewTabCopy.get(x).rowNo);
    try
    {
     // Only a product whose category group id equals the selected one is added back; a null group
     // or a comparison that throws drops it.
     if (pg != null && pg.getId().compareUdr(cg.getId()) == 0)
     {
      ViewTab.add(new TInxRec(ViewTabCopy.get(x).rowNo,0));
      updateViewKodTab(ViewTabCopy.get(x).rowNo,ViewKodTabCopy);
     }
    }
    catch (Throwable e)
    {
     locLog.logEvent(Level.INFO, "[TProductTable.Filtr] Błąd przy porównywaniu wartości CategoryGroup", e);
    }
   }
  }
  // Stosuje filtry kategoryjne
  if (getCategoryFilter().getCount() > 0 
    && (pTypeFilter == ProductListFilterType.ALL || pTypeFilter == ProductListFilterType.CATEGORY))
  {
   // Each category filter narrows the view again, so a product must carry a value from every
   // listed category filter, as CheckByFiltr also requires.
   for (int x = 0; x < catFiltr.getCount(); x++) // Po filtrach
   {
    copyViewTabAndViewKodTab(ViewTabCopy,ViewKodTabCopy);// Usuwanie tylko z widoku
    Collections.sort(ViewKodTabCopy,new TViewKodTabComparator());
    for (int productIdx = 0; productIdx < ViewTabCopy.size(); productIdx++) // Po produktach
    {
     for (int y = 0; y < LocalTab.getProductCategoryValueCount(ViewTabCopy.get(productIdx).rowNo); y++) // Po wartościach kategorii
     {
      try
      {
       if (LocalTab.getProductCategoryValueDbId(ViewTabCopy.get(productIdx).rowNo, y).compareUdr(catFiltr.getFilterItemId(x)) == 0)
       {
        ViewTab.add(new TInxRec(ViewTabCopy.get(productIdx).rowNo,0));
        updateViewKodTab(ViewTabCopy.get(productIdx).rowNo,ViewKodTabCopy);
        // Stopping at the first matching value adds the product back at most once per category
        // filter.
        break;
       }
      }
      catch (UdrException e)
      {
       locLog.logEvent(Level.INFO, "Błąd przy porównywaniu wartości kategorii", e);
      }
     }
    }
   }
  }
  // Filtry exId - usuwa z widoku wykluczone produkty
  if (locDbIdFilterTab != null && locDbIdFilterTab.size() > 0 && (pTypeFilter == ProductListFilterType.ALL || pTypeFilter == ProductListFilterType.EX_ID))
  {
   // Products are added back only when no container holds their id, so the ids in every container
   // are hidden.
   copyViewTabAndViewKodTab(ViewTabCopy,ViewKodTabCopy);
   Collections.sort(ViewKodTabCopy,new TViewKodTabComparator());
   for (int productIdx = 0; productIdx < ViewTabCopy.size(); productIdx++) // Po produktach
   {
	   boolean inIdFilter = false;
	   for(int filterIdx=0;filterIdx<locDbIdFilterTab.size();filterIdx++)
	   {
		   if(locDbIdFilterTab.get(filterIdx).containsId(LocalTab.getProductDbId(ViewTabCopy.get(productIdx).rowNo)))
		   {
			   inIdFilter=true;
			   break;
		   }		   
	   }
       if(!inIdFilter)
       {
        ViewTab.add(new TInxRec(ViewTabCopy.get(productIdx).rowNo,0));
        updateViewKodTab(ViewTabCopy.get(productIdx).rowNo,ViewKodTabCopy);
       }
   }
  }
  // Stosuje filtr kolumnowy
  for (int columnFilterIdx = 0; columnFilterIdx < vCount; columnFilterIdx++)
  {
   // When narrowing, the pass handles the one passed-in condition; when rebuilding, every record
   // of the stored column filter is applied in turn, each on the result of the previous one.
   if (!clear)
    sCount = 1;
   else
    sCount = ColumnFiltrTab.getColumnFiltrByIndex(columnFilterIdx).getCount();

   for (int i = 0; i < sCount; i++)
   {
    String column;
	String value;
	ITableColumnFilter.ColumnFilterConditionType condition;
    if(!clear)
    {
     column = pColumnName;
     condition = pConditionType;
     value = pFilterValue;
    }
    else
    {
     column = ColumnFiltrTab.getColumnFiltrByIndex(columnFilterIdx).getColumn();
     value = ColumnFiltrTab.getColumnFiltrByIndex(columnFilterIdx).getFiltrRecByIndex(i).getValue();
     condition = ColumnFiltrTab.getColumnFiltrByIndex(columnFilterIdx).getFiltrRecByIndex(i).getType();
    }
    
    // Each condition starts from a fresh copy of the current view, so records of one column and of
    // different columns narrow it one after another.
    copyViewTabAndViewKodTab(ViewTabCopy,ViewKodTabCopy);
    // For ordinary columns whole products are filtered and their barcode entries follow them; for
    // the Barcode column single barcode entries are filtered and their products follow.
    if (column.equalsIgnoreCase(BARCODE_COL)==false)
    {
     Collections.sort(ViewKodTabCopy,new TViewKodTabComparator());
     switch (condition)
     {
      case EQ:
       {
        String colStr = "";
        
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         boolean passed = false;
         colStr = GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo);
         // Stock is compared numerically here, as in CheckByFiltr.
         if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
            column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
            column.equalsIgnoreCase("Stock"))
         {
          if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))==0)
           passed =  true;
         }
         else
         {
          if(colStr.equalsIgnoreCase(value))
           passed = true;
         }
         if(passed)
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
        break;
       }
      case NOTEQ:
       {
        String colStr = "";
        
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         boolean passed = false;
         colStr = GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo);
         if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
            column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
            column.equalsIgnoreCase("Stock"))
         {
          if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))!=0)
           passed =  true;
         }
         else
         {
          if(!colStr.equalsIgnoreCase(value))
           passed = true;
         }
         if(passed)
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
        break;
       }
      case GT:
       {
        String colStr = "";
        
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         boolean passed = false;
         colStr = GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo);
         if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
            column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
            column.equalsIgnoreCase("Stock"))
         {
          if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))==1)
           passed =  true;
         }
         else
         {
          if(colStr.compareToIgnoreCase(value)>0)
           passed = true;
         }
         if(passed)
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
         
        break;      	  
       }
      case GTE:
       {
        String colStr = "";
        
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         boolean passed = false;
         colStr = GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo);
         if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
            column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
            column.equalsIgnoreCase("Stock"))
         {
          if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))>=0)
           passed =  true;
         }
         else
         {
          if(colStr.compareToIgnoreCase(value)>=0)
           passed = true;
         }
         if(passed)
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
         
        break;      	  
       }
      case LT:
       {
        String colStr = "";
        
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         boolean passed = false;
         colStr = GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo);
         if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
            column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
            column.equalsIgnoreCase("Stock"))
         {
          if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))==-1)
           passed =  true;
         }
         else
         {
          if(colStr.compareToIgnoreCase(value)<0)
           passed = true;
         }
         if(passed)
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
         
        break;      	  
       }
      case LTE:
       {
        String colStr = "";
        
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         boolean passed = false;
         colStr = GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo);
         if(column.equalsIgnoreCase("Price1") || column.equalsIgnoreCase("Price2") || 
            column.equalsIgnoreCase("Price3") || column.equalsIgnoreCase("Price4") ||
            column.equalsIgnoreCase("Stock"))
         {
          if (TNumbersFactory.createNumber(colStr).compareTo(TNumbersFactory.createNumber(value))<=0)
           passed =  true;
         }
         else
         {
          if(colStr.compareToIgnoreCase(value)<=0)
          {
           passed = true;
          }
          else
          {
           // The same prefix rule as in CheckByFiltr: a text that starts with the value passes LTE
           // even when it sorts after it.
           if(colStr.startsWith(value))
            passed = true;
          }
         }
         if(passed)
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
         
        
        break;      	  
       }
      case CONTAINS:
       {
        // The value becomes a wildcard pattern, and both the pattern and the cell text are
        // lowercased, so the match ignores case and must cover the whole text. Example: value
        // "mi*k" becomes ".*mi.*k.*" and keeps "Milk 2%".
        Pattern p = Pattern.compile(przygotujDlaPattern(value).toLowerCase());
        for (int y =0;y<ViewTabCopy.size();y++)
        {
         if (p.matcher(GetColumnStringByCol(column, ViewTabCopy.get(y).rowNo).
           toLowerCase()).matches())
         {
          ViewTab.add(new TInxRec(ViewTabCopy.get(y).rowNo,0));
          updateViewKodTab(ViewTabCopy.get(y).rowNo,ViewKodTabCopy);
         }
        }
        break;
       }
      default:
       break;
     }
    }
    else
    {
     // The product copy is sorted by row number so that updateViewTab can binary-search it when a
     // matching barcode brings its product back.
     Collections.sort(ViewTabCopy,new TViewKodTabComparator());
     switch (condition)
     {
      case EQ:
       {
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).equalsIgnoreCase(value))
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          // A product with several matching barcodes is added to ViewTab only once, because
          // updateViewTab scans ViewTab first.
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;
       }
      case NOTEQ:
       {
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (!LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).equalsIgnoreCase(value))
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;
       }
      case GT:
       {
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).compareToIgnoreCase(value) > 0)
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;      	  
       }
      case GTE:
       {
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).compareToIgnoreCase(value) >= 0)
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;      	  
       }
      case LT:
       {
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).compareToIgnoreCase(value) < 0)
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;      	  
       }
      case LTE:
       {
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).compareToIgnoreCase(value) <= 0)
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;      	  
       }
      case CONTAINS:
       {
        Pattern p = Pattern.compile(przygotujDlaPattern(value).toLowerCase());
        for (int y =0;y<ViewKodTabCopy.size();y++)
        {
         if (p.matcher(LocalTab.getProductBarCode(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo).toLowerCase()).matches())
         {
          ViewKodTab.add(new TInxRec(ViewKodTabCopy.get(y).rowNo,ViewKodTabCopy.get(y).kodNo));
          updateViewTab(ViewTabCopy,ViewKodTabCopy.get(y).rowNo);
         }
        }
        break;
       }
      default:
       break;
     }
    }
   }
  }
  // Only the view of the current mode is sorted; the other view keeps the order in which its
  // entries were added back.
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   Collections.sort(ViewTab, new TProductComparator(Ascending, locCurrSortColumn));
  else
   Collections.sort(ViewKodTab, new TProductComparator(Ascending,locCurrSortColumn));
  return;
 }
 
 /**
  * Moves the live views into the given lists and empties ViewTab and ViewKodTab, so the caller
  * rebuilds them from the copies. Copies of ViewTab get kodNo 0, since product entries carry no
  * barcode index. Each filter step calls this before it reads the copies.
  */
 private void copyViewTabAndViewKodTab(ArrayList<TInxRec> pForViewTabCopy, ArrayList<TInxRec> pForViewTabKodCopy)
 {
  pForViewTabCopy.clear();
  pForViewTabKodCopy.clear();
  
  for(int x=0;x<ViewTab.size();x++)
  {
   pForViewTabCopy.add(new TInxRec(ViewTab.get(x).rowNo,0));
  }
  for(int x=0;x<ViewKodTab.size();x++)
  {
   pForViewTabKodCopy.add(new TInxRec(ViewKodTab.get(x).rowNo,ViewKodTab.get(x).kodNo));
  }
  
  ViewTab.clear();
  ViewKodTab.clear();
 }
 
 /**
  * Adds product pForRow to ViewTab when it is present in the given copy and not yet in ViewTab.
  * The copy must be sorted by row number for the binary search, and the duplicate check is a
  * linear scan of ViewTab.
  */
 private void updateViewTab(ArrayList<TInxRec>pForViewTabCopy, int pForRow)
 {
  int index=-1;
  boolean add = true;
  
  index = Collections.binarySearch(pForViewTabCopy, new TInxRec(pForRow,0), new TViewKodTabComparator());
  if(index>=0)
  {
   // Sprawdz czy w ViewTab jest index , bo moze juz byc:)
   for(int x=0;x<ViewTab.size();x++)
   {
    if(ViewTab.get(x).rowNo==pForRow)
    {
     add = false;
     break;
    }
   }
   if(add)
    ViewTab.add(new TInxRec(pForRow,0));
  }
  return;  	  
 }

 /**
  * Copies every barcode entry of product pForRow from the given copy, which must be sorted by row
  * number, back into ViewKodTab; a product absent from the copy adds nothing. Example: with copy
  * rows 3,5,5,5,8 and pForRow 5, all three row-5 entries are added, whichever one binarySearch
  * hits.
  */
 private void updateViewKodTab(int pForRow, ArrayList<TInxRec>pForViewTabCopy)
 {
  int index=-1;
  
  index = Collections.binarySearch(pForViewTabCopy, new TInxRec(pForRow,0), new TViewKodTabComparator());
  if(index>=0)
  {
   // binarySearch may land on any entry of a run of equal rowNo values, so the index is first
   // moved back to the start of the run; the stable sort on row number keeps them together.
   while(index>0 && pForRow == pForViewTabCopy.get(index-1).rowNo)
    index--;
   for(int x=index;x<pForViewTabCopy.size() && pForRow == pForViewTabCopy.get(x).rowNo;x++)
   {
    ViewKodTab.add(new TInxRec(pForViewTabCopy.get(x).rowNo,pForViewTabCopy.get(x).kodNo));
   }
  }
  return;  	  
 }
 
 /**
  * Text of a column at a view position, read through ViewKodTab in barcode mode and through
  * ViewTab otherwise. Barcode gives that entry's own barcode in barcode mode and the product's
  * default barcode in product mode; unknown columns give "?". searchInColumn uses it.
  */
 private String getCellAsStringAt(int pForRow, String pForColumn)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
  {
   if(pForColumn.compareToIgnoreCase("Name")==0)
    return LocalTab.getProductName(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("AbbrevName")==0)
    return LocalTab.getProductAbbrevName(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Price1")==0)
    return LocalTab.getProductPrice1AsString(ViewTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("VatRateName")==0)
    return LocalTab.getProductVatRate(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("UnitName")==0)
    return LocalTab.getProductUnitName(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("ProductGroup")==0)
    return LocalTab.getProductPGName(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Barcode")==0)
    return LocalTab.getProductDefaultBarCode(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Price2")==0)
    return LocalTab.getProductPrice2AsString(ViewTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("Price3")==0)
    return LocalTab.getProductPrice3AsString(ViewTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("Price4")==0)
    return LocalTab.getProductPrice4AsString(ViewTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("Stock")==0)
    return LocalTab.getProductQuantity(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("StockCentral")==0)
    return LocalTab.getProductQuantityCentral(ViewTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Indeks")==0)
    return LocalTab.getProductIndeks(ViewTab.get(pForRow).rowNo);
  }
  else
  {
   if(pForColumn.compareToIgnoreCase("Name")==0)
    return LocalTab.getProductName(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("AbbrevName")==0)
    return LocalTab.getProductAbbrevName(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Price1")==0)
    return LocalTab.getProductPrice1AsString(ViewKodTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("VatRateName")==0)
    return LocalTab.getProductVatRate(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("UnitName")==0)
    return LocalTab.getProductUnitName(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("ProductGroup")==0)
    return LocalTab.getProductPGName(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Barcode")==0)
    return LocalTab.getProductBarCode(ViewKodTab.get(pForRow).rowNo, ViewKodTab.get(pForRow).kodNo);
   if(pForColumn.compareToIgnoreCase("Price2")==0)
    return LocalTab.getProductPrice2AsString(ViewKodTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("Price3")==0)
    return LocalTab.getProductPrice3AsString(ViewKodTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("Price4")==0)
    return LocalTab.getProductPrice4AsString(ViewKodTab.get(pForRow).rowNo, true);
   if(pForColumn.compareToIgnoreCase("Stock")==0)
    return LocalTab.getProductQuantity(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("StockCentral")==0)
    return LocalTab.getProductQuantityCentral(ViewKodTab.get(pForRow).rowNo);
   if(pForColumn.compareToIgnoreCase("Indeks")==0)
    return LocalTab.getProductIndeks(ViewKodTab.get(pForRow).rowNo);
  }
  return new String("?");
 }
 
 /**
  * Text of a column for a LocalTab row index rather than a view position, used by the filters.
  * Barcode gives the product's default barcode, and unknown columns give an empty string.
  */
 private String GetColumnStringByCol(String pForColumn, int pForRow)
 {
  if(pForColumn.compareToIgnoreCase("Name")==0)
   return LocalTab.getProductName(pForRow);
  if(pForColumn.compareToIgnoreCase("AbbrevName")==0)
   return LocalTab.getProductAbbrevName(pForRow);
  if(pForColumn.compareToIgnoreCase("Price1")==0)
   return LocalTab.getProductPrice1AsString(pForRow, true);
  if(pForColumn.compareToIgnoreCase("VatRateName")==0)
   return LocalTab.getProductVatRate(pForRow);
  if(pForColumn.compareToIgnoreCase("UnitName")==0)
   return LocalTab.getProductUnitName(pForRow);
  if(pForColumn.compareToIgnoreCase("ProductGroup")==0)
   return LocalTab.getProductPGName(pForRow);
  if(pForColumn.compareToIgnoreCase("Barcode")==0)
   return LocalTab.getProductDefaultBarCode(pForRow);
  if(pForColumn.compareToIgnoreCase("Price2")==0)
   return LocalTab.getProductPrice2AsString(pForRow, true);
  if(pForColumn.compareToIgnoreCase("Price3")==0)
   return LocalTab.getProductPrice3AsString(pForRow, true);
  if(pForColumn.compareToIgnoreCase("Price4")==0)
   return LocalTab.getProductPrice4AsString(pForRow, true);
  if(pForColumn.compareToIgnoreCase("Stock")==0)
   return LocalTab.getProductQuantity(pForRow);
  if(pForColumn.compareToIgnoreCase("StockCentral")==0)
   return LocalTab.getProductQuantityCentral(pForRow);
  if(pForColumn.compareToIgnoreCase("Indeks")==0)
   return LocalTab.getProductIndeks(pForRow);
  return "";
 }
 
 /**
  * Builds both views from every non-deleted product allowed by the hide-on-POS and
  * positive-quantity flags, sorts ViewTab by Name ascending and prints the time taken. It then
  * registers for product change notifications, stores the collaborators and creates the product
  * group list editor; a failure there is only logged and leaves PGlistE null.
  */
 public TProductTable(
		 final IProductTab EProductTab, 
		 IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locCatGroupDs,
		 IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupDs,
		 ICategoryTable locCatTable,
		 ICategoryListEditor.ICategoryListEditorActions locCatListA,
		 IEventJournal locLog, 
		 boolean showHideOnPos,
		 boolean locShowOnlyPositiveQuantity
		)
 {
	 
	 	this.showHideOnPos = showHideOnPos;
	 	this.locShowOnlyPositiveQuantity = locShowOnlyPositiveQuantity;
	 	LocalTab = EProductTab;     
	 	ViewTab.clear();
       	ViewKodTab.clear();
    
        // tmStart times the view build and tmEnd the sort, but only tmEnd is printed.
        ITimeMeasure tmStart = TDateTimeFactory.createTimeMeasure();
        ITimeMeasure tmEnd = TDateTimeFactory.createTimeMeasure();
        tmStart.start(); 
        int pCount = LocalTab.getProductCount();
        for(int i =0; i<pCount;i++)
        {
            if(LocalTab.getProductIsDeleted(i) || (!this.showHideOnPos && LocalTab.isProductHideOnPos(i)) || (locShowOnlyPositiveQuantity && !LocalTab.getProductQuantityAsNumber(i).isPositive()))
                continue;
            
            ViewTab.add(new TInxRec(i, 0));
            int productBarCodeCount = LocalTab.getProductBarCodeCount(i);
			for(int y=0; y<productBarCodeCount; y++)
				ViewKodTab.add(new TInxRec(i, y));
        }       
       	tmStart.stop();
       	tmEnd.start();
       	// Name becomes the first sort column, so the table starts in product mode, and ViewKodTab
       	// stays in row order.
       	locCurrSortColumn = "Name";
        Collections.sort(ViewTab, new TProductComparator(true,locCurrSortColumn));
       	tmEnd.stop();
       	System.out.println("ProductTableModel sort [" + pCount + "]: " + tmEnd.getMinutesCount() + " min. " + tmEnd.getSecondsCount() + " sec. " + tmEnd.getMilisecCount() + " ms.");
  
       	// Registration comes after both views are complete, so notifications handled from here on
       	// work on built views.
       	LocalTab.addProductChangeListener(this);
       	this.locLog=locLog;
       	this.locCatListA=locCatListA;
       	this.locProdGroupDs = locProdGroupDs;
       	this.locCatGroupDs = locCatGroupDs;
       	this.locCatTable = locCatTable;
       	try
		{
			PGlistE = TRetailProductFactory.createProductGroupListEditor(this.locProdGroupDs,this.locLog);
		}
		catch (ProductEditingException e)
		{
			this.locLog.logEvent(Level.INFO, "",e);
		}
 }
 
 /**
  * Number of rows shown: barcode entries in barcode mode, products otherwise.
  */
 @Override
 public int getCount()
 {
  if(locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return ViewKodTab.size();
  else
   return ViewTab.size();
 }

 /**
  * Product id at a view position in the current mode; a position at or beyond the row count throws
  * ProductInvalidParameterException.
  */
 private UdrIdentifier getIdAt(int pForPos) throws ProductInvalidParameterException
 {
  int vCount;
  if(locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   vCount = ViewKodTab.size();
  else
   vCount = ViewTab.size();
  if(pForPos<vCount)
  {
   if(locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
    return LocalTab.getProductDbId(ViewKodTab.get(pForPos).rowNo);
   else
    return LocalTab.getProductDbId(ViewTab.get(pForPos).rowNo);
  }
  
  throw new ProductInvalidParameterException("Brak produktu w buforze pod numerem: "+ pForPos);
 }


 /**
  * Scans the view in order for the first position whose product id equals pForId; in barcode mode
  * that is the product's first barcode entry. It throws when the id is absent or when a comparison
  * fails.
  */
 @Override
 public int getIndexById(UdrIdentifier pForId) throws ProductInvalidParameterException
 {
  for (int i = 0; i < getCount(); i++)
  {
   try
   {
    if (getIdAt(i).compareUdr(pForId) == 0)
     return i;
   }
   catch (UdrException e)
   {
    throw new ProductInvalidParameterException("Błąd podczas szukania identyfikatora", e);
   }
   catch (ProductInvalidParameterException e)
   {
    throw new ProductInvalidParameterException("Błąd podczas szukania identyfikatora", e);
   }
 }
  throw new ProductInvalidParameterException("Identyfikator nie został znaleziony");
 }
 
 @Override
 public void notifyChange(long[] pForProduct)
 {
	if(locSingleThreadExecutor != null)
	{	
		// Notifications are processed one at a time, in arrival order: a single background
		// thread hands each to the AWT event thread, where ViewTab and ViewKodTab are modified and
		// read.
		locSingleThreadExecutor.submit(new TProductWithStockNotifyThread(pForProduct));
	}
 }
 
 /**
  * Does nothing when no column filter is set; otherwise it drops them all, rebuilds the view under
  * the remaining filters and tells the listener.
  */
 @Override
 public void clearAllColumnFilters()
 {
  if (ColumnFiltrTab.getCount() == 0)
   return;
  ColumnFiltrTab.clear();
  Filtr(true, "", null, "", ProductListFilterType.ALL);
  if(locTableChangeListener!=null)
   locTableChangeListener.clearAllFilters();
 }

 
 /**
  * Stops the notification thread, interrupting a batch in progress, unregisters from the product
  * table and disposes the editors, data sources, category table and category list actions this
  * table holds.
  */
 @Override
 public void dispose()
 {
  if(locSingleThreadExecutor != null)
	  locSingleThreadExecutor.shutdownNow();
  locTableChangeListener=null;
  if(locDbIdFilterTab!=null)
  {
	  locDbIdFilterTab.clear();
	  locDbIdFilterTab=null;
  }
  if (LocalTab!=null)
   LocalTab.removeProductChangeListener(this);
  if(PGlistE!=null)
  {
   PGlistE.dispose();
   PGlistE=null;
  }
  if(catE!=null)
  {
   catE.dispose();
   catE=null;
  }
  if(locProdGroupDs!=null)
  {
   locProdGroupDs.dispose();
   locProdGroupDs=null;
  }
  if(locCatGroupDs!=null)
  {
   locCatGroupDs.dispose();
   locCatGroupDs=null;
  }
  if(locCatTable!=null)
  {
   locCatTable.dispose();
  }
  if(locCatListA!=null)
  {
   locCatListA.dispose();
  }
 }

 /**
  * Each filter getter creates its filter on the first call, passing this table, and returns the
  * same object afterwards.
  */
 @Override
 public IProductTypeFilter getProductTypeFilter()
 {
  if(TowarFiltr==null)
   TowarFiltr = new TProductTableProductTypeFilter(this);
  return TowarFiltr;
 }

 @Override
 public IProductGroupFilter getProductGroupFilter()
 {
  if(AsortymentFiltr==null)
   AsortymentFiltr = new TProductTableProductGroupFilter(this, locProdGroupDs, locLog);
  return AsortymentFiltr;
 }

 @Override
 public ICategoryGroupFilter getCategoryGroupFilter()
 {
  if(KategoriaFiltr==null)
   KategoriaFiltr = new TProductTableCategoryGroupFilter(this, locCatGroupDs, locLog);
  return KategoriaFiltr;
 }

 @Override
 public ICategoryFilterList getCategoryFilter()
 {
  if(catFiltr==null)
   catFiltr = new TProductTableCategoryFilterList(this, locCatTable, locCatListA, locLog);
  return catFiltr;
 }

 @Override
 public boolean isObjectReadOnly(int pForRow)
 {
  return false;
 }

 /**
  * Adds a container of ids to hide and rebuilds the view; because a rebuild forces ALL, every
  * other filter is reapplied as well before the listener refreshes.
  */
 @Override
 public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer pForContainer)
 {
  locDbIdFilterTab.add(pForContainer);
  Filtr(true, "", null, "", ProductListFilterType.EX_ID);
  if(locTableChangeListener!=null)
   locTableChangeListener.updateData();
 }

 /**
  * Drops every id exclusion and rebuilds the view from all products under the remaining filters.
  */
 @Override
 public void clearDbIdFilter()
 {
  locDbIdFilterTab.clear();
  Filtr(true, "", null, "", ProductListFilterType.ALL);
  if(locTableChangeListener!=null)
   locTableChangeListener.updateData();
 }

 // private class
 private class TInxRec // klasa pomocnicza
 {
  /**
   * Index of the product in LocalTab, not a view position.
   */
  public int rowNo;
  /**
   * Index of the barcode within that product; it is 0 in ViewTab entries.
   */
  public int kodNo;

  public TInxRec(int pFor, int pForKodNo)
  {
   rowNo = pFor;
   kodNo = pForKodNo;
  }
 }

 /**
  * Orders entries by product row only and ignores kodNo; it sorts the filter copies so that
  * binarySearch can find a product's entries.
  */
 private class TViewKodTabComparator implements Comparator<TInxRec>
 {
  public TViewKodTabComparator()
  {
  }
  
  @Override
  public int compare(TInxRec pForO1, TInxRec pForO2)
  {
   if(pForO1.rowNo > pForO2.rowNo)
    return 1;
   else if(pForO1.rowNo < pForO2.rowNo)
    return -1;
   return 0;
  }
 }
 
 /**
  * Orders entries by a column's values as LocalTab compares them; for Barcode it compares the two
  * entries' own barcodes, and for other columns the products. Unknown columns, such as
  * StockCentral, compare equal, and since Collections.sort is stable, sorting on them keeps the
  * current order.
  */
 private class TProductComparator implements Comparator<TInxRec>
 {
  private boolean Ascending = false;
  private String Column = "";

  public TProductComparator(boolean pForAscending, String pForColumn)
  {
   Ascending = pForAscending;
   Column = pForColumn;
  }

  @Override
  public int compare(TInxRec pForO1, TInxRec pForO2)
  {
   int tmp = 0;
   if(Column.compareToIgnoreCase("Name")==0)
    tmp = LocalTab.compareProductName(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("AbbrevName")==0)
    tmp = LocalTab.compareProductAbbrevName(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("Price1")==0)
    tmp = LocalTab.compareProductPrice1(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("VatRateName")==0)
    tmp = LocalTab.compareProductVatRate(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("UnitName")==0)
    tmp = LocalTab.compareProductUnitName(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("ProductGroup")==0)
    tmp = LocalTab.compareProductPG(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("Barcode")==0)
    tmp = LocalTab.compareProductBarCode(pForO1.rowNo, pForO1.kodNo,pForO2.rowNo,pForO2.kodNo);
   else if(Column.compareToIgnoreCase("Price2")==0)
    tmp =  LocalTab.compareProductPrice2(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("Price3")==0)
    tmp =  LocalTab.compareProductPrice3(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("Price4")==0)
    tmp =  LocalTab.compareProductPrice4(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("Stock")==0)
    tmp =  LocalTab.compareProductQuantity(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("Indeks")==0)
    tmp =  LocalTab.compareProductIndeks(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("ProductDescription1")==0)
    tmp =  LocalTab.compareProductDescription1(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("ProductDescription2")==0)
    tmp =  LocalTab.compareProductDescription2(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("ProductDescription3")==0)
    tmp =  LocalTab.compareProductDescription3(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("ProductDescription4")==0)
    tmp =  LocalTab.compareProductDescription4(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("StatusOrd")==0)
    tmp =  LocalTab.compareProductStatusOrdToString(pForO1.rowNo, pForO2.rowNo);
   else if(Column.compareToIgnoreCase("LotStoreCount")==0)
    tmp =  LocalTab.compareLotStoreCount(pForO1.rowNo, pForO2.rowNo);
   else
    tmp = 0;
   
   // Descending order is the ascending result with its sign flipped.
   if(!Ascending)
    tmp *= -1;
   return tmp;
  }
 }
 
 /**
  * In product mode returns the product's default barcode; in barcode mode, the barcode of that
  * entry.
  */
 @Override
 public String getProductBarCode(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductDefaultBarCode(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductBarCode(ViewKodTab.get(pForRow).rowNo,ViewKodTab.get(pForRow).kodNo);
 }
 
 /**
  * All barcodes of the product at the given position, in LocalTab order, whatever the mode.
  */
 @Override
 public String[] getProductBarCodeTab(int pForRow)
 {
  int productNo=-1;
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   productNo=ViewTab.get(pForRow).rowNo;
  else
   productNo=ViewKodTab.get(pForRow).rowNo;
  String[] wynik = new String[LocalTab.getProductBarCodeCount(productNo)];
  
  for (int x=0; x < LocalTab.getProductBarCodeCount(productNo); x++)
  {
   wynik[x]=LocalTab.getProductBarCode(productNo,x);
  }
  return wynik;
 }

 @Override
 public String getProductGroupName(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductPGName(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductPGName(ViewKodTab.get(pForRow).rowNo);
 }

 /**
  * Like the other row getters, maps the view position to a product row through the view of the
  * current mode; a position outside the view fails in ArrayList.get.
  */
 @Override
 public UdrIdentifier getProductId(int pForRow) throws ProductInvalidParameterException
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductDbId(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductDbId(ViewKodTab.get(pForRow).rowNo);
 }


 @Override
 public IProduct.ProductType getProductType(int pForRow) throws ProductInvalidParameterException
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductTyp(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductTyp(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductName(int pForRow) throws ProductInvalidParameterException
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductName(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductName(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductIndeks(int pForRow) throws ProductInvalidParameterException
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductIndeks(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductIndeks(ViewKodTab.get(pForRow).rowNo);
 }


 @Override
 public String getProductAbbrevName(int pForRow) throws ProductInvalidParameterException
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductAbbrevName(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductAbbrevName(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public boolean getProductIsPromotion(int pForRow) throws ProductInvalidParameterException
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductIsPromotion(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductIsPromotion(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public INumber getProductPrice1AsNumber(int pForRow, boolean pForRounded)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductPrice1AsNumber(ViewTab.get(pForRow).rowNo,pForRounded);
  else
   return LocalTab.getProductPrice1AsNumber(ViewKodTab.get(pForRow).rowNo,pForRounded);
 }

 
 @Override
 public INumber getProductPrice2AsNumber(int pForRow, boolean pForRounded)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductPrice2AsNumber(ViewTab.get(pForRow).rowNo,pForRounded);
  else
   return LocalTab.getProductPrice2AsNumber(ViewKodTab.get(pForRow).rowNo,pForRounded);
 }


 @Override
 public INumber getProductPrice3AsNumber(int pForRow, boolean pForRounded)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductPrice3AsNumber(ViewTab.get(pForRow).rowNo,pForRounded);
  else
   return LocalTab.getProductPrice3AsNumber(ViewKodTab.get(pForRow).rowNo,pForRounded);
 }


 @Override
 public INumber getProductPrice4AsNumber(int pForRow, boolean pForRounded)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductPrice4AsNumber(ViewTab.get(pForRow).rowNo,pForRounded);
  else
   return LocalTab.getProductPrice4AsNumber(ViewKodTab.get(pForRow).rowNo,pForRounded);
 }


 @Override
 public INumber getProductPricePurchaseAsNumber(int pForRow, boolean pForRounded)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductPricePurchaseAsNumber(ViewTab.get(pForRow).rowNo,pForRounded);
  else
   return LocalTab.getProductPricePurchaseAsNumber(ViewKodTab.get(pForRow).rowNo,pForRounded);
 }

 
 @Override
 public String getProductQuantity(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductQuantity(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductQuantity(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductQuantityCentral(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductQuantityCentral(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductQuantityCentral(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductUnitName(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductUnitName(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductUnitName(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductVatRate(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductVatRate(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductVatRate(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductDescription1(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductDescription1(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductDescription1(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductDescription2(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductDescription2(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductDescription2(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductDescription3(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductDescription3(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductDescription3(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductDescription4(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductDescription4(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductDescription4(ViewKodTab.get(pForRow).rowNo);
 }

 
 @Override
 public String getProductStatusOrdAsString(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductStatusOrdAsString(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductStatusOrdAsString(ViewKodTab.get(pForRow).rowNo);
 }


 
 /**
  * True only when the product's status ordinal equals 3.
  */
 @Override
 public boolean isProductToSale(int pForRow)
 {
  int status=0;
  
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   status = LocalTab.getProductStatusOrd(ViewTab.get(pForRow).rowNo);
  else
   status = LocalTab.getProductStatusOrd(ViewKodTab.get(pForRow).rowNo);
  if(status == 3)
   return true;
  return false;
 }


 
 @Override
 public int getProductLotStoreCountAvailable(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductLotStoreAvailableCount(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductLotStoreAvailableCount(ViewKodTab.get(pForRow).rowNo);
 }


 
 /**
  * Stores the listener and, when a sort column is set, tells it the current column and direction
  * so it knows how the rows are sorted.
  */
 @Override
 public synchronized void setTableDataChangeListener(
		ITableDataChangeListener tableChangeListener)
 {
	locTableChangeListener = tableChangeListener;
	if(locCurrSortColumn.length()>0 && locTableChangeListener != null)
	{
		if(Ascending)
			locTableChangeListener.setSort(locCurrSortColumn,ITableDataChangeListener.ColumnSortType.ASC);
		else
			locTableChangeListener.setSort(locCurrSortColumn,ITableDataChangeListener.ColumnSortType.DESC);
		
	}
 }
 
 @Override
 public synchronized void removeTableDataChangeListener()
 {
	locTableChangeListener = null;
 }
 
 
 /**
  * Does nothing when the column had no filter; otherwise it rebuilds the view under the remaining
  * filters. The column name passed to Filtr is ignored because clear is true.
  */
 @Override
 public void clearFiltersForColumn(String pForColumn)
 {
  if(!ColumnFiltrTab.removeColumn(pForColumn))
   return;
  
  Filtr(true, "Name", null, "", ProductListFilterType.ALL);
  if(locTableChangeListener!=null)
   locTableChangeListener.clearFilter(pForColumn);
 }

 @Override
 public boolean isColumnFilterAllowed(String pForColumn)
 {
  return true;
 }
 
 @Override
 public boolean isColumnSearchable(String pForColumn)
 {
  return true;
 }

 
 @Override
 public boolean isColumnSortable(String pForColumn)
 {
  return true;
 }

 
 /**
  * Returns the first view position whose text in the column equals pForValue (ignoring case) when
  * pForExact is set, or starts with it otherwise; -1 when none does. Searching a column other than
  * the sort column first sorts by it ascending, which can switch the mode, so positions refer to
  * the view after that sort.
  */
 @Override
 public int searchInColumn(String pForColumn, String pForValue, boolean pForExact)
 {
  if(!pForColumn.equalsIgnoreCase(locCurrSortColumn))
   sortByColumn(pForColumn, true);
  int wynik = -1;
  boolean stop = false;
  int tmpSize = 0;
  
  // The size comes from the searched column, which after the sort above also sets the current
  // mode.
  if(pForColumn.equalsIgnoreCase(BARCODE_COL))
   tmpSize = ViewKodTab.size();
  else
   tmpSize = ViewTab.size();
  for(int x=0;x<tmpSize;x++)
  {
   if(pForExact)
   {
    if(getCellAsStringAt(x, pForColumn).compareToIgnoreCase(pForValue)==0)
     return x;
   }
   else
   {
    if(getCellAsStringAt(x, pForColumn).toUpperCase().startsWith(pForValue.toUpperCase()))
     return x;
   }
  }
  return wynik;
 }


 
 /**
  * Records the condition and narrows the current view with it alone; if ColumnFiltrTab.add refuses
  * it, nothing changes. Earlier filters stay in effect because the view already reflects them.
  */
 @Override
 public void setColumnFilter(String pForColumn,
									   ITableColumnFilter.ColumnFilterConditionType pForCondition, String pForValue)
 {
  if(!ColumnFiltrTab.add(pForColumn, pForCondition, pForValue))
   return;
  Filtr(false, pForColumn, pForCondition, pForValue, ProductListFilterType.COLUMN);
  if(locTableChangeListener!=null)
   locTableChangeListener.setFilter(pForColumn);
 }


 /**
  * Sorts the view of the new mode and tells the listener. Change notifications keep only the view
  * of the current mode up to date, so when the column moves between Barcode and any other column,
  * both views are rebuilt through Filtr, which sorts again at its end.
  */
 @Override
 public void sortByColumn(String pForColumn, boolean pForAscending)
 {
  boolean modeChanged = locCurrSortColumn.equalsIgnoreCase(BARCODE_COL) != pForColumn.equalsIgnoreCase(BARCODE_COL);
  Ascending = pForAscending;
  locCurrSortColumn = pForColumn;
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   Collections.sort(ViewTab, new TProductComparator(Ascending, locCurrSortColumn));
  else
   Collections.sort(ViewKodTab, new TProductComparator(Ascending, locCurrSortColumn));
  if(modeChanged)
   Filtr(true, "", null, "", ProductListFilterType.ALL);
  if(locTableChangeListener!=null)
  {
	if(Ascending)
		locTableChangeListener.setSort(pForColumn,ITableDataChangeListener.ColumnSortType.ASC);
	else
		locTableChangeListener.setSort(pForColumn,ITableDataChangeListener.ColumnSortType.DESC);
  }
 }

 
 @Override
 public String getCurrentSortColumn()
 {
  return locCurrSortColumn;
 }
 

 /**
  * True when the change mask has the bit of the current sort column set, meaning the entry's
  * sorted position may have moved. Stock and unlisted columns return false, so changes to them
  * never move an entry.
  */
 private boolean valueChange(BigInteger pForChange)
 {
  if(locCurrSortColumn.compareToIgnoreCase("Name")==0)
   return    pForChange.testBit(IProductTab.ProductMask.NAME.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("AbbrevName")==0)
   return    pForChange.testBit(IProductTab.ProductMask.ABBREVNAME.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Price1")==0)
   return    pForChange.testBit(IProductTab.ProductMask.PRICE1.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("VatRateName")==0)
   return    pForChange.testBit(IProductTab.ProductMask.VAT.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("UnitName")==0)
   return    pForChange.testBit(IProductTab.ProductMask.UN.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("ProductGroup")==0)
   return     pForChange.testBit(IProductTab.ProductMask.PG.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Barcode")==0)
   return     pForChange.testBit(IProductTab.ProductMask.BARCODES.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Price2")==0)
   return     pForChange.testBit(IProductTab.ProductMask.PRICE2.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Price3")==0)
   return     pForChange.testBit(IProductTab.ProductMask.PRICE3.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Price4")==0)
   return     pForChange.testBit(IProductTab.ProductMask.PRICE4.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Indeks")==0)
   return     pForChange.testBit(IProductTab.ProductMask.INDEKS.ordinal());
  else if(locCurrSortColumn.compareToIgnoreCase("Stock")==0)
   return     false;
  else
   return     false;
 }

 @Override
 public INumber getProductQuantityAsNumber(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductQuantityAsNumber(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductQuantityAsNumber(ViewKodTab.get(pForRow).rowNo);
 }

 @Override
 public INumber getProductQuantityCentralAsNumber(int pForRow)
 {
  if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
   return LocalTab.getProductQuantityCentralAsNumber(ViewTab.get(pForRow).rowNo);
  else
   return LocalTab.getProductQuantityCentralAsNumber(ViewKodTab.get(pForRow).rowNo);
 }

 /**
  * Applies one batch of changed products to the view of the current mode. Each long carries a
  * product row in its low 32 bits and a change mask in its high 32 bits.
  */
 private class TProductWithStockNotifyThread implements Runnable {
	 private long[] updatedNumTab;
	 
	 public TProductWithStockNotifyThread(long[] updatedNumTab) 
	 {
		 this.updatedNumTab = updatedNumTab;
	 }
	 
	@Override
	public void run() 
	{		
		// The batch is applied on the AWT event thread, which also reads, filters and sorts
		// ViewTab and ViewKodTab; the executor thread waits until it is done.
		if(!EventQueue.isDispatchThread())
		{
			try
			{
				EventQueue.invokeAndWait(this);
			}
			catch(Exception e)
			{
				// An interrupt from dispose only ends the wait; a failed batch is not reported.
			}
			return;
		}
	     int upRow = -1;
	   	 for(int x=0;x<updatedNumTab.length;x++)
	   	 {
	   		int inTheList = -1;
			// Example: the value (5L << 32) | 12 gives row 12 and mask 5, with bits 0 and 2 set.
			int rowNo = (int)updatedNumTab[x];//mlodsze bity
			Integer change = (int)(updatedNumTab[x]>>32);//starsze bity-wykorzysujemy je jak maske bitowa zmian dokonanych w produkcie
			// The mask goes through BigInteger because valueChange tests its bits by ordinal with
			// testBit.
			BigInteger tmpChange = new BigInteger(change.toString());
			
			// Product mode: the product's entry is found by a linear scan of ViewTab.
			if(!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL))
			{
				//szukam w liscie
				for (int y = 0; y< ViewTab.size(); y++)
				{
					if(ViewTab.get(y).rowNo == rowNo)
					{
						inTheList = y;
						break;
					}
				}
				if(inTheList>=0)
				{
					if(CheckByFiltr(rowNo, 0) && !LocalTab.getProductIsDeleted(rowNo) && (showHideOnPos || !LocalTab.isProductHideOnPos(rowNo)))//wez pierwszy kod towaru by stosowac filtr
					{
	  					// While the product still passes, its entry is moved only when the changed
	  					// fields include the sort column; otherwise its position is still valid.
	  					if(valueChange(tmpChange))
	  					{
	  						ViewTab.remove(inTheList);
	  						// ViewTab must already be sorted with this comparator for
	  						// binarySearch; inserting at -resultIndex-1 keeps it sorted, and an
	  						// equal entry found places the product next to it.
	  						int resultIndex = Collections.binarySearch(ViewTab, new TInxRec(rowNo, 0), new TProductComparator(Ascending, locCurrSortColumn));
	  						if(resultIndex<0)
	  						{
	  							ViewTab.add(-resultIndex-1, new TInxRec(rowNo, 0));
	  						}
	  						else
	  						{
	  							ViewTab.add(resultIndex, new TInxRec(rowNo, 0));
	  						}
	  					}
					}
					else // jednak nie przechodzi bo zmiana wplynela na interesujace pola
					{
						// The product now fails a filter, or is deleted or hidden, so its entry
						// leaves the view.
						ViewTab.remove(inTheList);
					}
				}
				else
				{
					// A product not yet shown, such as one that now matches the filters, is
					// inserted at its sorted place.
					if(CheckByFiltr(rowNo, 0) && !LocalTab.getProductIsDeleted(rowNo) && (showHideOnPos || !LocalTab.isProductHideOnPos(rowNo)))// na to wskazuje nowy filtr
					{
						int resultIndex = Collections.binarySearch(ViewTab, new TInxRec(rowNo, 0), new TProductComparator(Ascending, locCurrSortColumn));
						if(resultIndex<0)
						{
							ViewTab.add(-resultIndex-1, new TInxRec(rowNo, 0));
						}
						else
						{
							ViewTab.add(resultIndex, new TInxRec(rowNo, 0));
						}
					}
				}
			}
			else
			{
				// Barcode mode: when the change touches the sort column, all of the product's
				// entries are removed and each current barcode that passes is reinserted in sorted
				// order.
				if(valueChange(tmpChange))
				{
					// szukam w samej liscie
					for(int y=0;y<ViewKodTab.size();y++)
					{
						if(ViewKodTab.get(y).rowNo == rowNo)
						{
							ViewKodTab.remove(y);
							// Stepping y back keeps the loop on the same index after remove shifts
							// the next entry into it.
							y--;
						}
					}
					// i ponownie ja tworze
					for (int y = 0; y < LocalTab.getProductBarCodeCount(rowNo); y++)
	                {
	                	if(CheckByFiltr(rowNo, y) && !LocalTab.getProductIsDeleted(rowNo) && (showHideOnPos || !LocalTab.isProductHideOnPos(rowNo)))
	                	{
	                		int resultIndex = Collections.binarySearch(ViewKodTab, new TInxRec(rowNo,y), new TProductComparator(Ascending, locCurrSortColumn));
	                		if(resultIndex<0)
	                		{
	                			ViewKodTab.add(-resultIndex-1, new TInxRec(rowNo,y));
	                		}
	                		else
	                		{
	                			ViewKodTab.add(resultIndex, new TInxRec(rowNo,y));
	                		}
	                	}
	                }
				}
				else// towar zostal usuniety
				{
					// Without such a change, entries are removed only when the product is now
					// deleted or hidden on POS.
					if( LocalTab.getProductIsDeleted(rowNo) || (!showHideOnPos && LocalTab.isProductHideOnPos(rowNo)))
					{
						//szukaj w liscie i go usun
						for(int y=0;y<ViewKodTab.size();y++)
						{
							if(ViewKodTab.get(y).rowNo == rowNo)
							{
								ViewKodTab.remove(y);
								y--;
							}
						}
					}
				}
			}
			
	   	 }
	   	 	synchronized(this)
	   		{
				if(locTableChangeListener!=null)
				{
					// The refresh is queued to run after this event; the listener is captured when
					// the task is created, so removing it later does not leave the task with null.
					EventQueue.invokeLater(new Runnable()
					{
						private ITableDataChangeListener tmpList = locTableChangeListener;
						@Override
						public void run()
						{
							try
							{
								tmpList.updateData();
							}
							catch(Throwable t)
							{
								t.printStackTrace();
							}
						}
					});
				}
	   		}
		}
 	}

}
