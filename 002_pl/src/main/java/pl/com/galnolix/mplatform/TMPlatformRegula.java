/*
 * Bundles one promotion rule with its parameter and code lists so two rules can be compared as a
 * whole. compareTo checks the rule row first, then the codes, then the parameters, and returns
 * false at the first difference. getPromotionId exposes the rule's str2 value.
 */
package pl.com.galnolix.mplatform;

import java.util.List;

import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;

/**
 * Reguła promocyjna wraz z jej parametrami i kodami.
 */
class TMPlatformRegula {

  private Pcm72Regula pcm72Regula = null;
  private List<Pcm72RegulaParam> regulaParamList = null;
  private List<Pcm72RegulaKod> regulaKodList = null;

  public TMPlatformRegula(Pcm72Regula pcm72Regula, List<Pcm72RegulaParam> regulaParamList, List<Pcm72RegulaKod> regulaKodList) {
    this.pcm72Regula = pcm72Regula;
    this.regulaParamList = regulaParamList;
    this.regulaKodList = regulaKodList;
  }

  public Pcm72Regula getPcm72Regula() {
    return pcm72Regula;
  }

  public List<Pcm72RegulaKod> getRegulaKodList() {
    return regulaKodList;
  }

  public List<Pcm72RegulaParam> getRegulaParamList() {
    return regulaParamList;
  }

  /**
   * Throws NullPointerException when the instance was built with a null rule.
   */
  public String getPromotionId() {
    return pcm72Regula.getStr2();
  }

  /**
   * Returns equality, not an ordering. It reads regulaProm's fields directly, so a null argument
   * throws NullPointerException.
   */
  public boolean compareTo(TMPlatformRegula regulaProm) {
    if (!Pcm72Regula.equalsRegula(pcm72Regula, regulaProm.pcm72Regula))
      return false;

    if (!compareRegulaKod(regulaProm))
      return false;

    if (!compareRegulaParam(regulaProm))
      return false;

    return true;
  }

  public boolean compareRegulaParam(TMPlatformRegula regulaProm) {
    // Passes both lists as stored; how nulls or order are treated is left to equalsRegulaParam.
    return Pcm72RegulaParam.equalsRegulaParam(regulaParamList, regulaProm.regulaParamList);
  }

  public boolean compareRegulaKod(TMPlatformRegula regulaProm) {
    return Pcm72RegulaKod.equalsRegulaKod(regulaKodList, regulaProm.regulaKodList);
  }
}
