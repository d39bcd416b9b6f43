/*
 * Base class for registry records. It holds identifiers, names, contact data and two sets of
 * address fields as strings that start empty, plus an active flag that starts true, and returns
 * them through the IBIDataRecord getters. Subclasses fill these fields and set xmlRoot and
 * handler, which toString uses to write the source XML back out as text. The static parseXML turns
 * XML text into an element tree through a caller-supplied handler, which builds the tree and
 * returns its root.
 */
package pl.com.galnolix.businfo;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;

abstract public class ABIDataRecord implements IBIDataRecord {
  
  /**
   * Tree of the source document; toString writes it out through handler, and if either is left
   * null toString returns the error text.
   */
  protected IXMLElement xmlRoot;
  protected AXMLHandler handler;

  /**
   * Every text field defaults to an empty string, so getters return null only if a subclass
   * assigns null.
   */
  protected String nip = "";
  protected String regon = "";
  
  protected String nameFirst = "";
  protected String nameLast = "";
  protected String nameFirm = "";
  
  protected String email = "";
  protected String www = "";
  protected String phoneNo = "";
  protected String faxNo = "";

  protected String addrCity = "";
  protected String addrPostalCode = "";
  protected String addrPostal ="";
  protected String addrStreet = "";
  protected String addrBuildingNo = "";
  protected String addrApartmentNo = "";
  protected String addrGmina = "";
  protected String addrPowiat = "";
  protected String addrWojewodztwo = "";
  
  /**
   * Second address set, returned by the getAddrCorr getters and kept separately from the first.
   */
  protected String addrCorrCity = "";
  protected String addrCorrPostalCode = "";
  protected String addrCorrPostal ="";
  protected String addrCorrStreet = "";
  protected String addrCorrBuildingNo = "";
  protected String addrCorrApartmentNo = "";
  protected String addrCorrGmina = "";
  protected String addrCorrPowiat = "";
  protected String addrCorrWojewodztwo = "";
  
  /**
   * Starts true; TBIServicePool.getBusinessInfo stops at the first active record, so a subclass
   * that never clears this ends that search with its record.
   */
  protected boolean isActive = true;  
  
  @Override
  public String getNip() {
    return nip;
  }

  @Override
  public String getRegon() {
    return regon;
  }

  @Override
  public String getNameFirst() {
    return nameFirst;
  }

  @Override
  public String getNameLast() {
    return nameLast;
  }

  @Override
  public String getNameFirm() {
    return nameFirm;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getWww() {
    return www;
  }

  @Override
  public String getPhoneNo() {
    return phoneNo;
  }
  
  @Override
  public String getFaxNo() {
    return faxNo;
  }

  @Override
  public String getAddrCity() {
    return addrCity;
  }
  
  @Override
  public String getAddrPostalCode() {
    return addrPostalCode;
  }
  
  @Override
  public String getAddrPostal() {
    return addrPostal;
  }

  @Override
  public String getAddrStreet() {
    return addrStreet;
  }

  @Override
  public String getAddrBuildingNo() {
    return addrBuildingNo;
  }

  @Override
  public String getAddrApartmentNo() {
    return addrApartmentNo;
  }
  
  @Override
  public String getAddrGmina() {
    return addrGmina;
  }

  @Override
  public String getAddrPowiat() {
    return addrPowiat;
  }

  @Override
  public String getAddrWojewodztwo() {
    return addrWojewodztwo;
  }

  @Override
  public String getAddrCorrCity() {
    return addrCorrCity;
  }

  @Override
  public String getAddrCorrPostalCode() {
    return addrCorrPostalCode;
  }
  
  @Override
  public String getAddrCorrPostal() {
    return addrCorrPostal;
  }
  
  @Override
  public String getAddrCorrStreet() {
    return addrCorrStreet;
  }

  @Override
  public String getAddrCorrBuildingNo() {
    return addrCorrBuildingNo;
  }

  @Override
  public String getAddrCorrApartmentNo() {
    return addrCorrApartmentNo;
  }
  
  @Override
  public String getAddrCorrGmina() {
    return addrCorrGmina;
  }

  @Override
  public String getAddrCorrPowiat() {
    return addrCorrPowiat;
  }

  @Override
  public String getAddrCorrWojewodztwo() {
    return addrCorrWojewodztwo;
  }

  @Override
  public boolean isActive() {
    return isActive;
  }
  
  @Override
  public String toString() {
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      
      handler.writeXMLDocument(xmlRoot, os, "UTF-8");
      // Decoded with the same charset it was written in, so non-ASCII text survives the round
      // trip.
      String ret = os.toString("UTF-8");
      os.close();
      
      return ret;
    } catch (Exception e) {
    }
    // Any failure, including a null handler or tree, yields this fixed message instead of an
    // exception.
    return "błąd parsowania struktury XML";
  }  
  
  /**
   * Parsuje dokument XML przekazany jako tekst (usługi rejestrów zwracają dane jako tekst XML
   * w odpowiedzi SOAP).
   */
  public static IXMLElement parseXML(String xml, AXMLHandler xmlHandler) throws Exception {
    // External general and parameter entities and external DTD loading are switched off before
    // parsing, so a DOCTYPE in the input cannot make the parser fetch other resources; a reader
    // that does not recognise the last, parser-specific feature throws from setFeature and nothing
    // is parsed.
    XMLReader xr = XMLReaderFactory.createXMLReader();
    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    xr.setContentHandler(xmlHandler);
    xr.setErrorHandler(xmlHandler);
    xr.parse(new InputSource(new StringReader(xml)));
    // The handler builds the tree while parsing and is also the error handler, so whatever its
    // error callbacks throw ends the parse and reaches the caller.
    return xmlHandler.getRootElement();
  }

}
