/*
 * Orders Integer values ascending by natural order. A null argument throws NullPointerException.
 */
package test;

import java.util.Comparator;

class TIntComp implements Comparator<Integer> {
  @Override
  public int compare(Integer o1, Integer o2) {
    return o1.compareTo(o2);
  }
}
