package pl.com.galnolix.appbasegui.list;

import java.util.Comparator;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Komparator dla pol typu UdrIdentifier. Gdy wlaczona jest opcja withNullIdsEqual,
 * dwa identyfikatory NULL sa traktowane jako rowne, a identyfikator NULL jest
 * mniejszy od kazdego innego.
 *
 * 
 */
public class UdrIdentifierComparator implements Comparator<UdrIdentifier>{
  private boolean withNullIdsEqual=false;
  
  public UdrIdentifierComparator() {
    withNullIdsEqual=false;
  }
  
  public UdrIdentifierComparator( boolean withNullIdsEqual) {
    this.withNullIdsEqual=withNullIdsEqual;
  }



  /** Porownuje dwie wartosci
   * @param o1 
   * @param o2 
   * 
   * @return 0, jesli porownywane wartosci sa rowne
   */
  public int compare(UdrIdentifier o1, UdrIdentifier o2) {
    // Without the option, null identifiers go straight to compareUdr.
    try {
      if (!withNullIdsEqual)
        return o1.compareUdr(o2);
      
      // A null Java reference, as opposed to a NULL identifier, causes a NullPointerException
      // here.
      if( o1.isNull()&& o2.isNull())
        return 0;  // oba nule sa rowne
      if( o1.isNull()&& !o2.isNull())
        return -1; // NULL jest mniejszy
      if( !o1.isNull()&& o2.isNull())
        return 1;  // niepusty identyfikator jest wiekszy od NULL
      return o1.compareUdr(o2);
      
    } catch (UdrException e) {
      // A comparison error is printed and counted as equality, which can leave a sort order
      // inconsistent.
      e.printStackTrace();
      return 0;
    }
  }
  
}
