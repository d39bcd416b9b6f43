package pl.com.galnolix.udr;

public interface UdrIdentifier {

  public boolean isNull();
  
  // tworzy kopię siebie i zwraca kopię
  public UdrIdentifier duplicateUdr();
  
  public int compareUdr( UdrIdentifier other ) throws UdrException;
  
  public String getHashCode();

}
