/*
 * Checked exception for store-chain status errors that carries a type tag; the service raises
 * NO_CONNECTION when connecting or reading the server config fails.
 */
package pl.com.galnolix.retail.storechainstatus;

class TStoreChainStatusException extends Exception {
  private static final long serialVersionUID = 1L;
  enum ChainStatusExceptionType {
    NO_CONNECTION,
    NONE
  }
  
  ChainStatusExceptionType type = ChainStatusExceptionType.NONE;
  
  TStoreChainStatusException(String aMsg, ChainStatusExceptionType aType){
    super(aMsg);
    type = aType;
  }
  public ChainStatusExceptionType getType(){
    return type;
  }
}
