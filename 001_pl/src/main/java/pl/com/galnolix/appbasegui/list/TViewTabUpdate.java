/*
 * Runnable that repositions changed rows in the visible index table, then fires a
 * table-data-changed event on the Swing event thread. Unlike ListNotifyThread, it checks no filter
 * and takes no lock. Each updated row is removed if present and then always reinserted at its
 * sorted place.
 */
package pl.com.galnolix.appbasegui.list;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

public class TViewTabUpdate implements Runnable {

  private long[] updatedNumTab=null;    // numery modyfikowanych obiektow

  protected List<IIndexRec> ViewTab=null; // tablica widocznych obiektow               
  private AList locList=null;
  private String locSortColumn="";
  private boolean locAscending=false;

  /**
   * Tworzy zadanie aktualizacji tablicy widocznych obiektow.
   *
   */
  public TViewTabUpdate(long[] updatedNumTab, List<IIndexRec> ViewTab, AList locList, boolean locAscending){
    this.updatedNumTab=updatedNumTab;
    this.ViewTab=ViewTab;
    this.locList=locList;
    this.locAscending=locAscending;
    locSortColumn=locList.getSortedColumn();
  }

  public void run() {
    int possition=-1;
    for(int i=0;i<updatedNumTab.length;i++){
      possition=-1;
      int rowNo=(int)updatedNumTab[i];

      // szukamy w ViewTab
      for(int j=0;j<ViewTab.size();j++){
        if(ViewTab.get(j).getRowNo()==rowNo){
          possition=j;
          break;
        }
      }

      // Removing the row first lets it move when its sort key has changed; a row that was not
      // visible yet is simply added.
      if(possition>=0){
        ViewTab.remove(possition);
      }

      // dodaje nowy
      int poz=Collections.binarySearch(ViewTab, new JIndexRec(rowNo, false), locList.getComparator(locSortColumn, locAscending));
      if(poz<0)
        ViewTab.add(-poz-1, new JIndexRec(rowNo, false));
      else
        ViewTab.add(poz, new JIndexRec(rowNo, false));
    }
    // Calling invokeAndWait from the event thread throws, hence the direct call in that case.
    if(EventQueue.isDispatchThread()){
      locList.fireTableDataChanged();
    }else{
      try {
        EventQueue.invokeAndWait(new Runnable(){
          public void run(){
            locList.fireTableDataChanged();
          }
        });
      } catch (Exception err) {
      }
    }
  }
}
