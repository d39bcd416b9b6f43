/*
 * Read-only view of one registry record: identifiers, names, contact data and two address sets,
 * the second read through the getAddrCorr methods. ABIDataRecord implements every getter from
 * protected fields.
 */
package pl.com.galnolix.businfo;

public interface IBIDataRecord {
  public String getNip();

  public String getRegon();

  public String getNameFirst();

  public String getNameLast();

  public String getNameFirm();

  public String getEmail();

  public String getWww();

  public String getPhoneNo();

  public String getFaxNo();

  public String getAddrCity();

  public String getAddrPostalCode();

  public String getAddrPostal();

  public String getAddrStreet();

  public String getAddrBuildingNo();

  public String getAddrApartmentNo();

  public String getAddrGmina();

  public String getAddrPowiat();

  public String getAddrWojewodztwo();

  public String getAddrCorrCity();

  public String getAddrCorrPostalCode();

  public String getAddrCorrPostal();

  public String getAddrCorrStreet();

  public String getAddrCorrBuildingNo();

  public String getAddrCorrApartmentNo();

  public String getAddrCorrGmina();

  public String getAddrCorrPowiat();

  public String getAddrCorrWojewodztwo();

  /**
   * TBIServicePool returns the first record for which this is true and keeps searching past
   * records for which it is false.
   */
  public boolean isActive();

}
