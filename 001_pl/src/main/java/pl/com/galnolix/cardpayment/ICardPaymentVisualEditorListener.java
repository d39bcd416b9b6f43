/*
 * Callbacks through which a payment run talks to the user interface. The run locks and unlocks the
 * editor, shows messages and errors, asks yes/no questions, reads card track 2 data and opens
 * general dialogs through getExtInfo. Each dialog is shaped by its type, input mode, length bounds
 * and authority level.
 */
package pl.com.galnolix.cardpayment;

public interface ICardPaymentVisualEditorListener
{
  /*ENUMERATORS.
   * 
   */
  public enum EVEDialogType {Ok, OkCancel, YesNo, NoYes, YesNoCancel, Menu, CardData};
  public enum EVEInputMode {None, Alpha, Num, AlphaNum, Password, CardData, Amount, Capital};
  public enum EVEDialogResult {Ok, Cancel, No, Yes, Reverse, NotImplemented, Error};
  public enum EVEAuthorityLevel {CUSTOMER, OPERATOR, MANAGER};
  
  /*MULTY THREAD HELPER.
   * 
   */
  public interface IVEShouldBreakListener
  {
    /**
     * An implementation is handed to getExtInfo, which can call shouldBreak to learn whether the
     * open dialog should end.
     */
    public boolean      shouldBreak         ();
  }
  
  /*ENVOPENT REFERENCES.
   * 
   */
  public interface IVEExtInfo
  {
    public EVEDialogResult    getDialogResult       ();
    public String             getResultText         ();
  }

  public interface IVEAdvInfo
  {
    public String         getInfo           ();
    public boolean        isAccepted        ();
  }
  
  /*METHODS.
   *
   */
  public void             lockEditor               ();
  public void             unlockEditor             ();


  public void             setMessage               (String message);
  public void             closeEditor              ();

  public boolean          getYesNo                 (String headerMessage);
  
  public void             showErrorMessage         (String message);
  public void             showErrorMessage         (String message, Exception ex);

  /**
   * The only method here declared to throw ECardPaymentException.
   */
  public String           getMSRTrack2             (String promptMessage) throws ECardPaymentException;

  public IVEAdvInfo       getInfo                  (String info);

  /**
   * minLen and maxLen bound the entered text for the chosen input mode; the result returns both
   * the EVEDialogResult and the entered text.
   */
  public IVEExtInfo       getExtInfo               (EVEDialogType dialogType, String caption, String message, EVEInputMode editMode, int minLen, int maxLen, EVEAuthorityLevel authorityLevel, IVEShouldBreakListener shouldBreakListener);
}
