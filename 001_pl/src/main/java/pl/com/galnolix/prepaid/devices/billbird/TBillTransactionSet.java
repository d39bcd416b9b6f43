package pl.com.galnolix.prepaid.devices.billbird;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Kolekcja pozycji rachunkowch pogrupowanych według identyfikatora
// transakcji
class TBillTransactionSet implements Iterable<TBillItem> {

   // Identyfikator bie¿¹cego zbioru pozycji
   int transactionSetId;

   // Pozycje na bie¿¹cym rachunku, bêdzie to tylko lista lokalna
   private ArrayList<TBillItem> positions;
   
   // Pozycje dodane w bie¿¹cej sesji
   private ArrayList<TBillItem> currSessionPositions; 

   // -------------------------------------------------------------------------
   // Konstruktor klasy
   TBillTransactionSet() {
      // Ju¿ to wiemy, ¿e sesja operacji nie istnieje
      this.transactionSetId = 0;
      
      // Przygotuj pust¹ listê
      this.positions = new ArrayList<TBillItem>();
      // The session list is a subset of the full list and the two must be updated together.
      this.currSessionPositions = new ArrayList<TBillItem>();
   }

   // -------------------------------------------------------------------------
   // Metoda czyszcz¹ca list¹ i inicjolizuj¹ca identyfikator zbioru operacji
   void clear() {
      // Czyœæ miejsce identyfikatora                
      this.transactionSetId = 0;
      // Przygotuj pust¹ listê
      this.positions.clear();
      // Resets the set identifier to 0, the same state as a newly constructed set.
      this.currSessionPositions.clear();
   }
   
   // -------------------------------------------------------------------------
   // Metoda czyszcz¹ca list¹ pozycji zaliczonych w tej samej sesji
   void clearItemsAddedInThisNewBillSession() {
      // Clears only the session list; the items stay in the full list and still count toward the
      // totals.
      this.currSessionPositions.clear();
   }

   // -------------------------------------------------------------------------
   // Metoda zwracaj¹ca list¹ pozycji zaliczonych w tej samej sesji
   TBillItem[] getItemsAddedInThisNewBillSession() {
      // Returns a separate array snapshot, so later adds or removes do not change it.
      TBillItem[] liSessionItems = new TBillItem[currSessionPositions.size()];
      for(int i=0; i < liSessionItems.length; i++) {
         liSessionItems[i] = currSessionPositions.get(i);
      }
      return liSessionItems;
   }
   
   // -------------------------------------------------------------------------
   // Metoda dodająca pozycję rachunkową
   void addBillPosition( TEposSession  session
                        ,TBillBirdUpperCommunication.ITransactionOpen transactionSet
                        ,TBillBirdUpperCommunication.IAssignProductAnswer answer
                        ,int transactionId
                        ,INumber amount2Pay
                        ,INumber interest
                        ,INumber comission
                        ,INumber totalValue) {
      // utwórzmy nowj¹ pozycjê rachunkow¹
      TBillItem newBill = new TBillItem( transactionSet
                                        ,answer
                                        ,transactionId
                                        ,transactionSetId
                                        ,session
                                        ,amount2Pay
                                        ,interest
                                        ,comission
                                        ,totalValue);
      // The same object goes into both lists, so removeBillPosition can find it in each.
      this.positions.add(newBill);
      this.currSessionPositions.add(newBill);
   }

   // -------------------------------------------------------------------------
   // Metoda dodaj¹ca pozycjê dla przedp³aty
   void addBillPosition( TEposSession  session
                        ,TBillBirdUpperCommunication.IProductAuthorizationAnswer answer
                        ,INumber amount2Pay
                        ,INumber interest
                        ,INumber comission
                        ,INumber totalValue) {
      // utwórzmy nowj¹ pozycjê rachunkow¹
      TBillItem newBill = new TBillItem( 
                                         answer
                                        ,session
                                        ,amount2Pay
                                        ,interest
                                        ,comission
                                        ,totalValue);
      this.positions.add(newBill);
      this.currSessionPositions.add(newBill);

   }

   // -------------------------------------------------------------------------
   // Metoda usuwaj¹ca pozycjê rachunkow¹
   void removeBillPosition(TBillItem item) {
      // Removing from both lists is harmless when the item is missing from one of them.
      this.positions.remove(item);
      this.currSessionPositions.remove(item);
   }
   
   // -------------------------------------------------------------------------
   // Metoda zwracaj¹ca wartoœæ naliczonych rachunków
   INumber getTotalValue() {
      // Sums the items' total values; an empty set gives zero.
      INumber total = TNumbersFactory.ZERO;
      for(TBillItem item : positions) {
         total = total.add(item.getValue());
      }
      return total;      
   }
   
   // -------------------------------------------------------------------------
   // Metoda zwracaj¹ca liczbê rachunków nalczonych
   int getBillCount() {
      return this.positions.size(); 
   }
   
   // -------------------------------------------------------------------------
   // Metody wymaganego interfejsu Iterable<TBillItem>
   @Override
   public Iterator<TBillItem> iterator() {
      return this.positions.iterator();
   }
}
