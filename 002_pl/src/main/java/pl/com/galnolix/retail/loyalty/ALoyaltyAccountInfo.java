/*
 * Default base for loyalty account info in which every fleet feature is reported as absent. Each
 * is-flag and mandatory flag is false, the text getters return empty strings, the current payment
 * limit is zero and the message list is empty. Subclasses override only the parts their account
 * type supports.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public abstract class ALoyaltyAccountInfo implements ILoyaltyAccountInfo {
  public ILoyaltyMessage[] getMessage() {
    return new ILoyaltyMessage[0];
  }

  public boolean isFleetCarDriverName() {
    return false;
  }

  public boolean isFleetCarLicencePlate() {
    return false;
  }

  public boolean isFleetCarMileage() {
    return false;
  }

  public boolean isFleetContract() {
    return false;
  }

  public boolean isFleetName() {
    return false;
  }

  public boolean isFleetPaymentCurrentLimit() {
    return false;
  }

  public String getFleetCarDriverName() {
    return "";
  }

  public String getFleetCarLicencePlate() {
    return "";
  }

  public String getFleetCarMileage() {
    return "";
  }

  public String getFleetContract() {
    return "";
  }

  public String getFleetName() {
    return "";
  }

  /**
   * Returns the factory's ZERO constant rather than null, so callers can compare or add the limit
   * without a null check.
   */
  public INumber getFleetPaymentCurrentLimit() {
    return TNumbersFactory.ZERO;
  }

  public boolean getIsFleetMandatoryCarCounterValue() {
    return false;
  }

  public boolean getIsFleetMandatoryCarDriverName() {
    return false;
  }

  public boolean getIsFleetMandatoryCarRegNo() {
    return false;
  }
  
}
