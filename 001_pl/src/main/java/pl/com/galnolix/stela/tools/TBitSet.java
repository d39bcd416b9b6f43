/*
 * BitSet that converts to and from a 32-bit int or a binary-digit string. It can also attach a
 * display name to each bit position. intValue packs the first positions back into an int, at most
 * 32 of them. toString prints the binary form, followed by the names of the set bits that have
 * one.
 */
package pl.com.galnolix.stela.tools;

import java.text.ParseException;
import java.util.BitSet;
import java.util.HashMap;

public class TBitSet extends BitSet {
  private static final long serialVersionUID = 1L;
  private HashMap<Integer, String> names = new HashMap<Integer,String>();

  public static boolean getBitFrom(int aValue, int aIndex) {
    // Example: getBitFrom(6, 1) reads bit 1 of binary 110 and returns true.
    return (new TBitSet(aValue)).get(aIndex);
  }
  
  public TBitSet(String[] aValue, int aBitSet) {
    super();
    for(int i=0; i<aValue.length; i++)
      names.put(new Integer(i), aValue[i]);
    fromInt(aBitSet);
  }
  
  public TBitSet(int aValue) {
    super();
    fromInt(aValue);
  }
  
  public TBitSet(String aValue) throws ParseException {
    super();
    fromString(aValue);
  }
  
  public int intValue() {
    int ret=0;
    int mask;
    // size() is the bit capacity, so it is capped at 32 to fit an int.
    int bitLen = size()>32 ? 32 : size();
    for (int i = 0; i < bitLen; i++)
    {
        mask = 1 << i;
        if(get(i))
            ret = ret | mask;
    }
    return ret;
  }
  
  @Override
  public String toString() {
    String ret="";
    // Names appear only for bits that are set, and bits without a name are skipped.
    if(!names.isEmpty()) {
      ret=" { ";
      for(int i = 0; i < size(); i++)
        if(get(i) && getName(i).length() != 0)
          ret += getName(i) + " ";
      ret += "}";
    }
    return Integer.toBinaryString(intValue()) + ret;
  }
  
  // operations
  public void fromInt(int aValue) {
    // Clearing first keeps earlier bits from surviving, and all 32 positions are written, so a
    // negative int keeps bit 31.
    clear();
    for(int i = 0; i < 32; i++)
      set(i, (aValue & 1<<i) != 0);
  }
  
  public void fromString(String aValue) throws ParseException {
    try {
      // Example: "101" gives 5; a malformed string is rethrown as a ParseException at offset 0.
      fromInt(Integer.parseInt(aValue, 2));
    } catch (NumberFormatException e) {
      throw new ParseException(e.getMessage(), 0);
    }
  }
  
  public String getName(int aIndex) {
    String value = names.get(new Integer(aIndex));
    return value==null ? "" : value;
  }
  
  public void setName(int aIndex, String aValue) {
    names.put(new Integer(aIndex), aValue);
  }
}
