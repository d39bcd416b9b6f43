/*
 * Holds the virtual keys and icons used by document list buttons, such as day and week navigation,
 * confirm and cancel, printing, searching and list insert or delete. All values come in through
 * the single constructor and are read back through getters; no method of the class changes them
 * afterwards, and none of them is checked for null.
 */
package pl.com.galnolix.appbasegui.config;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

public class TDocumentListButton {
  /**
   * The null initializers never survive construction, since the constructor assigns every field
   * from its arguments; a field stays null only when null is passed.
   */
  private IVirtualKey nextWeekKey = null;
  private IVirtualKey prevWeekKey = null;
  private IVirtualKey nextDayKey = null;
  private IVirtualKey prevDayKey = null;
  private IVirtualKey cancelKey = null;
  private IVirtualKey okKey = null;
  private IVirtualKey customerKey = null;
  private IVirtualKey configKey = null;
  private IVirtualKey saveAsDefaultKey = null;
  private IVirtualKey printKey = null;
  private IVirtualKey findKey = null;
  private IVirtualKey listDeleteKey = null;
  private IVirtualKey listInsertKey = null;
  private IVirtualKey additionalKey = null; 

  /**
   * Icons are kept apart from keys; the constructor takes all fourteen keys first and then the
   * fifteen icons.
   */
  private IVirtualIcon cancelIcon = null;
  private IVirtualIcon yesIcon = null;
  private IVirtualIcon upIcon = null;
  private IVirtualIcon downIcon = null;
  private IVirtualIcon customerIcon = null;
  private IVirtualIcon configIcon = null;
  private IVirtualIcon printIcon = null;
  private IVirtualIcon cashierIcon = null;
  
  private IVirtualIcon findDateRangeIcon = null;
  private IVirtualIcon customerFitrIcon = null;
  private IVirtualIcon barcodeSearchIcon = null;
  private IVirtualIcon searchIcon = null;
  private IVirtualIcon addIcon = null;
  private IVirtualIcon clearIcon = null;
  
  private IVirtualIcon documentTypesIcon = null;

  /**
   * Argument order differs from field order: additionalKey follows printKey and comes before
   * findKey, customerFitrIcon follows customerIcon, and findDateRangeIcon sits between configIcon
   * and printIcon. Callers must match this parameter list, because all key arguments share one
   * type and all icon arguments share another, so a swapped pair still compiles and binds the
   * wrong key or icon.
   */
  public TDocumentListButton(
    IVirtualKey nextWeekKey,
    IVirtualKey prevWeekKey,
    IVirtualKey nextDayKey,
    IVirtualKey prevDayKey,
    IVirtualKey cancelKey,
    IVirtualKey okKey,
    IVirtualKey customerKey,
    IVirtualKey configKey,
    IVirtualKey saveAsDefaultKey,
    IVirtualKey printKey,
    IVirtualKey additionalKey,
    IVirtualKey findKey,
    IVirtualKey listDeleteKey,
    IVirtualKey listInsertKey,
    IVirtualIcon cancelIcon,
    IVirtualIcon yesIcon,
    IVirtualIcon upIcon,
    IVirtualIcon downIcon,
    IVirtualIcon customerIcon,
    IVirtualIcon customerFitrIcon,
    IVirtualIcon configIcon,
    IVirtualIcon findDateRangeIcon,
    IVirtualIcon printIcon,
    IVirtualIcon cashierIcon,
    IVirtualIcon barcodeSearchIcon,
    IVirtualIcon searchIcon,
    IVirtualIcon addIcon,
    IVirtualIcon clearIcon,
    IVirtualIcon documentTypesIcon
  ) {
    this.nextWeekKey = nextWeekKey;
    this.prevWeekKey = prevWeekKey;
    this.nextDayKey = nextDayKey;
    this.prevDayKey = prevDayKey;
    this.cancelKey = cancelKey;
    this.okKey = okKey;
    this.customerKey = customerKey;
    this.configKey = configKey;
    this.saveAsDefaultKey = saveAsDefaultKey;
    this.printKey = printKey;

    this.findKey = findKey;
    this.listDeleteKey = listDeleteKey;
    this.listInsertKey = listInsertKey;
    
    this.additionalKey = additionalKey;
    
    this.cancelIcon = cancelIcon;
    this.yesIcon = yesIcon;
    this.upIcon = upIcon;
    this.downIcon = downIcon;
    
    this.customerIcon = customerIcon;
    this.customerFitrIcon = customerFitrIcon;
    this.configIcon = configIcon;
    this.printIcon = printIcon;
    this.findDateRangeIcon = findDateRangeIcon;
    this.cashierIcon = cashierIcon;
    
    this.barcodeSearchIcon = barcodeSearchIcon;    
    this.searchIcon = searchIcon;
    this.addIcon = addIcon;
    this.clearIcon = clearIcon;
    
    this.documentTypesIcon = documentTypesIcon;
  }

  /**
   * Each getter returns the stored reference unchanged, so a caller receives the same key or icon
   * object that was passed to the constructor, or null.
   */
  public IVirtualKey getNextWeekKey() {
    return nextWeekKey;
  }

  public IVirtualKey getPrevWeekKey() {
    return prevWeekKey;
  }

  public IVirtualKey getNextDayKey() {
    return nextDayKey;
  }

  public IVirtualKey getPrevDayKey() {
    return prevDayKey;
  }

  public IVirtualKey getCancelKey() {
    return cancelKey;
  }

  public IVirtualKey getOkKey() {
    return okKey;
  }

  public IVirtualKey getCustomerKey() {
    return customerKey;
  }

  public IVirtualKey getConfigKey() {
    return configKey;
  }

  public IVirtualKey getSaveAsDefaultKey() {
    return saveAsDefaultKey;
  }

  public IVirtualKey getPrintKey() {
    return printKey;
  }

  public IVirtualKey getFindKey() {
    return findKey;
  }

  public IVirtualKey getListDeleteKey() {
    return listDeleteKey;
  }

  public IVirtualKey getListInsertKey() {
    return listInsertKey;
  }

  /**
   * Returns the argument passed between printKey and findKey in the constructor, not the last key
   * argument.
   */
  public IVirtualKey getAdditionalKey() {
    return additionalKey;
  }

  public IVirtualIcon getCancelIcon() {
    return cancelIcon;
  }

  public IVirtualIcon getYesIcon() {
    return yesIcon;
  }

  public IVirtualIcon getUpIcon() {
    return upIcon;
  }

  public IVirtualIcon getDownIcon() {
    return downIcon;
  }

  public IVirtualIcon getCustomerIcon() {
    return customerIcon;
  }

  public IVirtualIcon getConfigIcon() {
    return configIcon;
  }

  public IVirtualIcon getPrintIcon() {
    return printIcon;
  }

  public IVirtualIcon getCashierIcon() {
    return cashierIcon;
  }
  
  /**
   * Returns the icon passed right after customerIcon in the constructor.
   */
  public IVirtualIcon getCustomerFitrIcon() {
    return customerFitrIcon;
  }

  /**
   * Returns the icon passed between configIcon and printIcon in the constructor.
   */
  public IVirtualIcon getFindDateRangeIcon() {
    return findDateRangeIcon;
  }

  public IVirtualIcon getBarcodeSearchIcon() {
    return barcodeSearchIcon;
  }

  public IVirtualIcon getSearchIcon() {
    return searchIcon;
  }
  
  public IVirtualIcon getAddIcon() {
    return addIcon;
  }
  
  public IVirtualIcon getClearIcon() {
    return clearIcon;
  }
  
  /**
   * Returns the last constructor argument.
   */
  public IVirtualIcon getDocumentTypesIcon() {
    return documentTypesIcon;
  }
}
