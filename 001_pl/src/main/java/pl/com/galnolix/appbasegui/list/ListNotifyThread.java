/*
 * Runnable that merges a batch of changed row numbers into the visible index table, then notifies
 * listeners. For each row it scans ViewTab. A row that is present and no longer passes
 * CheckByFiltr is removed. A row that is absent and passes is inserted at its sorted position,
 * found by binary search with the list's comparator. After the merge it queues updateData on the
 * Swing event thread, then runs fireTableDataChanged on that thread and waits for it to finish.
 */
package pl.com.galnolix.appbasegui.list;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;

public class ListNotifyThread implements Runnable {
  
  protected ITableDataChangeListener locTableChangeListener=null; // listener zdazen listy      
  private long[] updatedNumTab=null;                              // tablica numerow zmienionych rekordow

  protected List<IIndexRec> ViewTab=null;                                   // tablica widoczna
  private AList locList=null;
  private String locSortColumn="";
  private boolean locAscending=false;
  
  public ListNotifyThread(ITableDataChangeListener locTableChangeListener,
      long[] updatedNumTab, List<IIndexRec> ViewTab, AList locList, boolean locAscending) {
    this.locTableChangeListener = locTableChangeListener;
    this.updatedNumTab = updatedNumTab;
    this.ViewTab = ViewTab;
    this.locList = locList;
    this.locAscending = locAscending;
    // The sort column is read when the task is built, not when it runs, so a later change of sort
    // column is not seen here.
    locSortColumn=locList.getSortedColumn();
  }

  public void run() {
    // Holding ViewTab's lock keeps other code that synchronizes on the same list from seeing a
    // half-merged table.
    synchronized(ViewTab){

      int possition=-1;
      int numer=0;
      for(int i=0;i<updatedNumTab.length;i++){
        possition=-1;
        numer++;
        
        int rowNo=(int)updatedNumTab[i];
        
        // szukamy w ViewTab
        for(int j=0;j<ViewTab.size();j++){
          // Linear scan, so each updated row costs time proportional to the size of ViewTab.
          if(ViewTab.get(j).getRowNo()==rowNo){
            possition=j;
            break;
          }
        }
        // A row that is present and still passes the filter stays at its old index, even if its
        // sort key has changed.
        if(possition>=0){
          // usuwam
          if(!locList.CheckByFiltr(rowNo))
            ViewTab.remove(possition);
        }else{
          // dodaje
          if(locList.CheckByFiltr(rowNo)){
            // szukam binarnym, jezeli nie znalazlem to na pozycje -(wynik+1), wstawiam
            int poz=Collections.binarySearch(ViewTab, new JIndexRec(rowNo, false), locList.getComparator(locSortColumn, locAscending));
            // binarySearch needs ViewTab already sorted by the same comparator; a miss returns
            // minus the insertion point minus one, so -3 means insert at index 2.
            if(poz<0)
              ViewTab.add(-poz-1, new JIndexRec(rowNo, false));
            else
              ViewTab.add(poz, new JIndexRec(rowNo, false));
          }
        }
          
      }
    }
    // listener zmian listy
    synchronized(this){
      if(locTableChangeListener!=null){
        EventQueue.invokeLater(new Runnable(){
          // Copies the listener reference so the deferred call uses the value current at queuing
          // time.
          ITableDataChangeListener tmpList=locTableChangeListener;
          public void run(){
                         
            try{
              tmpList.updateData();
            }
            catch( Throwable e){
              e.printStackTrace();
            }
          }
        });
      }
    }
    synchronized(locList){
      // invokeAndWait throws when called from the event thread, so the current thread is checked
      // first.
      if(EventQueue.isDispatchThread()){
        locList.fireTableDataChanged();
      }else{
        try {
          EventQueue.invokeAndWait(new Runnable(){
            public void run(){
              locList.fireTableDataChanged();
            }
          });
        } catch (Exception e) {
        }
      }
    }
  }
}
