package pl.com.galnolix.udr;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    UdrClosableIterator.java
//
//  Description:
//    Zamykalny iterator dla danych UDR
//
//
////////////////////////////////////////////////////////////////////////////////
public interface UdrClosableIterator
{

  /**
   * Zamyka iterator, zwalniając wszystkie wykorzystywane przez niego zasoby
   * (zarówno na serwerze, jak i w kliencie).
   */
  public void close();

  /**
   * Ustawia iterator na kolejnej pozycji. Przy pierwszym wywołaniu ustawia na
   * pierwszej. Zwraca true, jeśli była kolejna pozycja, a false, jeśli już była
   * ostatnia.
   *
   * @return true, jeśli jest kolejna pozycja
   * @throws UdrException Jeśli nie można pobrać
   *       wartości.
   */
  public boolean next() throws UdrException;

  /**
   * Zwraca wartość, na której ustawiony jest iterator.
   *
   * @return wybrana wartość
   * @throws UdrException Rzucane, gdy
   *       nie można pobrać wartości.
   */
  public UdrStruct getCurrentValue() throws UdrException;

  /**
   * @return Zapytanie SQL, z którego zwracane są dane
   */
  public String getSql();
}
