/*
 * Iterator over exactly one UdrStruct: next() returns true on its first call only, and
 * getCurrentValue() always returns that struct.
 */
package pl.com.galnolix.udr;

class TSingleUdrClosableIterator implements UdrClosableIterator
{
  UdrStruct struct;
  int index = 0;

  TSingleUdrClosableIterator(UdrStruct qrs)
  {
    struct = qrs;
  }
  @Override
  public void close()
  {
  }

  @Override
  public boolean next() throws UdrException
  {
    return index++ == 0;
  }

  @Override
  public UdrStruct getCurrentValue() throws UdrException
  {
    return struct;
  }

  @Override
  public String getSql()
  {
    return "";
  }

}
