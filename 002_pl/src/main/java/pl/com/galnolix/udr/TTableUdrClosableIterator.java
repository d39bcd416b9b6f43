package pl.com.galnolix.udr;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    TTableUdrClosableIterator.java
//
//  Description:
//    Zamykalny iterator dla tablic UDR
//
//
////////////////////////////////////////////////////////////////////////////////
class TTableUdrClosableIterator implements UdrClosableIterator
{
  /**
   * Iterates the array as given; an empty array makes the first next return false, and a null
   * array fails in next.
   */
  UdrStruct[] locTab;
  /**
   * Starts at -1 so the first next moves to element 0 and getCurrentValue fails before any next.
   */
  int index = -1;

  /**
   * Konstruktor obiektu tworzący zamykalny iterator nad listą UDR
   *
   * @param qrs tabela, na podstawie której tworzony jest iterator
   */
  TTableUdrClosableIterator(UdrStruct[] qrs)
  {
    locTab = qrs;
  }

  @Override
  public void close()
  {
  }

  @Override
  public boolean next() throws UdrException
  {
    // Stops at the last element without moving index, so getCurrentValue keeps returning the last
    // element after next returns false.
    if (index + 1 < locTab.length)
    {
      index++;
      return true;
    }
    return false;
  }

  @Override
  public UdrStruct getCurrentValue() throws UdrException
  {
    if ((index >= 0) && (index < locTab.length))
    {
      return locTab[index];
    }
    throw new UdrException("Brak wartości");
  }

  @Override
  public String getSql()
  {
    return "";
  }
}
