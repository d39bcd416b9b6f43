/*
 * Holds one entry's MCU id and default till number as editable values, each alongside an original
 * copy captured once in the constructor. The setters change only the editable copies, so
 * isChangedMCUid and isChangedDomyslnyNumerKasy report whether an edit differs from what was
 * loaded, after padding both sides to a fixed width. The name, shop number, warehouse id and
 * identifier are read-only. The unsaved-number flag is passed in and returned unchanged.
 */
package pl.com.galnolix.mplatform;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;

public class TMPlatformMCUIDEditor {

  private UdrIdentifier kontrId = null;
  private String nazwa = null;
  private Integer nrSklepu = null;

  /**
   * The original and editable MCU id both start as "" and stay "" when the constructor gets null,
   * so a null id compares equal to an id later set to "".
   */
  private String orgMcuId = "";
  private String mcuId = "";

  private String orgDomyslnyNumerKasy = "";
  private String domyslnyNumerKasy = "";
  /**
   * Taken from the constructor argument as is; nothing in this class sets or recalculates it.
   */
  private boolean isDomyslnyNumerKasyNieZapisany = false;

  private int magId;

  public TMPlatformMCUIDEditor(UdrIdentifier kontrId, String mcuId, String nazwa, Integer nrSklepu, int magId,
      String domDefNumerKasy, boolean isDefDomNumerKasyNotAssigned) {
    this.kontrId = kontrId;
    this.nazwa = nazwa;
    this.nrSklepu = nrSklepu;

    // Only the MCU id is null-guarded here; the till number below is copied even when null.
    if (mcuId != null) {
      this.mcuId = mcuId;
      orgMcuId = new String(mcuId);
    }

    this.magId = magId;

    // Both copies get the same argument, so a fresh editor reports no change for the till number.
    this.domyslnyNumerKasy = domDefNumerKasy;
    this.orgDomyslnyNumerKasy = domDefNumerKasy;
    this.isDomyslnyNumerKasyNieZapisany = isDefDomNumerKasyNotAssigned;
  }

  public String getNazwa() {
    return nazwa;
  }

  public String getMcuId() {
    return mcuId;
  }

  public String getMcuIdOrg() {
    return orgMcuId;
  }

  public UdrIdentifier getKontrId() {
    return kontrId;
  }

  /**
   * Leaves orgMcuId untouched; a null here turns the padded value into text built from "null",
   * which differs from any digit-only original.
   */
  public void setMcuId(String mcuId) {
    this.mcuId = mcuId;
  }

  public Integer getNrSklepu() {
    return nrSklepu;
  }

  public int getMagId() {
    return magId;
  }

  /**
   * @return the domyslnyNumerKasy
   */
  public String getDomyslnyNumerKasy() {
    return domyslnyNumerKasy;
  }

  /**
   * @param domDefNumerKasy the domDefNumerKasy to set
   */
  public void setDomyslnyNumerKasy(String domDefNumerKasy) {
    this.domyslnyNumerKasy = domDefNumerKasy;
  }

  public String getOrgDomyslnyNumerKasy() {
    return this.orgDomyslnyNumerKasy;
  }

  public boolean isChangedMCUid() {
    String val;
    String orgVal;

    val = mcuId;
    orgVal = orgMcuId;

    // Both sides are padded in front with '0' to 8 characters before comparing, so "12" and
    // "00000012" count as unchanged, and "" equals "00000000".
    val = TTools.strPadRight(String.valueOf(val), 8, '0');
    orgVal = TTools.strPadRight(String.valueOf(orgVal), 8, '0');
    if (!val.equals(orgVal))
      return true;

    return false;
  }

  public boolean isChangedDomyslnyNumerKasy() {
    String val;
    String orgVal;

    val = domyslnyNumerKasy;
    orgVal = orgDomyslnyNumerKasy;

    // Same padded comparison at width 4: "7" and "0007" are equal; a null on one side becomes
    // "null" and differs from any digits.
    val = TTools.strPadRight(String.valueOf(val), 4, '0');
    orgVal = TTools.strPadRight(String.valueOf(orgVal), 4, '0');
    if (!val.equals(orgVal))
      return true;

    return false;
  }

  public boolean isDomyslnyNumerKasyNieZapisany() {
    return this.isDomyslnyNumerKasyNieZapisany;
  }

}
