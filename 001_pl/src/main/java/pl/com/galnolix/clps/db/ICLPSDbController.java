package pl.com.galnolix.clps.db;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 *
 * Interfejs dostępu do bazy danych systemu CLPS
 *
 */

public interface ICLPSDbController {

  /**
   * Zamknięcie bazy danych systemu CLPS
   */
  void close();

  /**
   * zapis paramtrów
   */
  void parametersWrite(UdrStruct parameters)
          throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

  /**
   * Pobranie paramtra o zadanej nazwie
   */
  String parametersReadByName(String parameterName)
          throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;

  /**
   * zapis przelicnikow
   */
  void discountsWrite(UdrStruct discounts)
          throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

  /**
   * zapis rabatow kart
   */
  void discountsCardWrite(UdrStruct discountsCard)
          throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

  /**
   * Reads the discounts; no stored discounts are reported as EDbCLPSObjectNotFoundException.
   */
  UdrStruct discountsRead()
          throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;


  /**
   * zapis wiadomosci
   */
  void messagesWrite(UdrStruct messages)
          throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

  /**
   * odczyt wiadomosci
   */
  UdrStruct messagesRead()
          throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;


  /**
   * identyfikator towaru wskazywanego przez 'Barcode'
   */
  UdrIdentifier readProductIdByBarcode(String barcode)
          throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;


  /**
   * usuniecie rabatow
   */

  void discountsDelete()
          throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;


  /**
   * zapis salda
   */
  void balanceWrite(UdrStruct balance)
          throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;


  /**
   * pobranie identyfikatora louyalnego do wysyłki na serwer
   */
  UdrIdentifier documentIdNotSendToLoyaltyServer(int ret, IDateTime date)
          throws EDbCLPSControllerException,EDbCLPSObjectNotFoundException;

  /**
   * pobranie dokumentu z bazy danych
   */
  UdrStruct documentReadForLoyaltyServerById(UdrIdentifier pos_doc_id, String url)
          throws EDbCLPSControllerException;



  /**
   * sprawdzenie, czy dokument moze zostac wyslany na serwer
   */
  boolean documentCanBeSendToLoyaltyServer(UdrIdentifier pos_doc_id)
          throws EDbCLPSControllerException;



  /**
   * Wraps a numeric id in a UdrIdentifier; createNullIdentifier gives the identifier that stands
   * for no value.
   */
  UdrIdentifier createIdentifier(Long value);
  UdrIdentifier createNullIdentifier();
  /**
   * Nazwy tabel bazy danych
   */
  public enum TableName {
    ALL,
    ASORTYMENT,
    JEDNOSTKA_MIARY,
    KASA,
    KODWAZONY,
    KONTRAHENT,
    TOWAR,
    SESJA,
    UZYTKOWNIK,
    WALUTA,
    KATEGORIA,
    STOCK
  }
}
