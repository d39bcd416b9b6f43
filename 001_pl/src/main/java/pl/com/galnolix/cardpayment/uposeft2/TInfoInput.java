/*
 * Request data for one info dialog: card acceptor details, card details, and the dialog's type,
 * caption, text, input mode, expected result length and timeout. Dialog type and input mode arrive
 * as int codes and are converted to TUposEft2Enums values when set, so their getters return enums.
 * eftCallbackInfo reads the dialog fields and converts type and mode again into the editor's
 * enums, answering NotImplemented when either conversion yields null. Every other member simply
 * stores or returns its field.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.*;

class TInfoInput
{
      /**
       * Card acceptor identifiers, address and terminal fields, stored as given with no checks;
       * null until set.
       */
      private String cardAcceptorIdentificationCodeUID;
      private String cardAcceptorIdentificationCodeMID;
      private String cardAcceptorBusinessCode;
      private String cardAcceptorName;
      private String cardAcceptorStreet;
      private String cardAcceptorCity;
      private String cardAcceptorPostalCode;
      private String cardAcceptorCountryCode;
      private String cardAcceptorStoreNumber;
      private String cardAcceptorTerminalIdentification;
      private String cardAcceptorTerminalNumber;

      /**
       * Card data kept as strings, dates included; nothing here parses or validates them.
       */
      private String cardName;
      private String primaryAccountNumber;
      private String dateExpiration;
      private String dateEffective;

      /**
       * Already-converted dialog type; eftCallbackInfo maps it on to the editor's dialog type.
       */
      private EEftClientDialogType dialogType;
      /**
       * Caption and text reach the editor's dialog unchanged.
       */
      private String caption;
      private String text;

      /**
       * Already-converted input mode; eftCallbackInfo maps it on to the editor's input mode.
       */
      private EEftClientInputMode inputMode;
      /**
       * Passed unchanged as the dialog's result text length; 0 until set.
       */
      private int resultTextLength;

      /**
       * Passed unchanged as the dialog's timeout argument; no unit conversion happens here.
       */
      private int timeout;

    void setCardAcceptorIdentificationCodeUID(String cardAcceptorIdentificationCodeUID)
    {
        this.cardAcceptorIdentificationCodeUID = cardAcceptorIdentificationCodeUID;
    }
    
    String getCardAcceptorIdentificationCodeUID()
    {
        return this.cardAcceptorIdentificationCodeUID;
    }
    
    void setCardAcceptorIdentificationCodeMID(String cardAcceptorIdentificationCodeMID)
    {
        this.cardAcceptorIdentificationCodeMID = cardAcceptorIdentificationCodeMID;
    }
    
    String getCardAcceptorIdentificationCodeMID()
    {
        return this.cardAcceptorIdentificationCodeMID;
    }
    
    void setCardAcceptorBusinessCode(String cardAcceptorBusinessCode)
    {
        this.cardAcceptorBusinessCode = cardAcceptorBusinessCode;
    }
    
    String getCardAcceptorBusinessCode()
    {
        return this.cardAcceptorBusinessCode;
    }
    
    void setCardAcceptorName(String cardAcceptorName)
    {
        this.cardAcceptorName = cardAcceptorName;
    }
    
    String getCardAcceptorName()
    {
        return this.cardAcceptorName;
    }
    
    void setCardAcceptorStreet(String cardAcceptorStreet)
    {
        this.cardAcceptorStreet = cardAcceptorStreet;
    }
    
    String getCardAcceptorStreet()
    {
        return this.cardAcceptorStreet;
    }

    void setCardAcceptorCity(String cardAcceptorCity)
    {
        this.cardAcceptorCity = cardAcceptorCity;
    }
    
    String getCardAcceptorCity()
    {
        return this.cardAcceptorCity;
    }

    void setCardAcceptorPostalCode(String cardAcceptorPostalCode)
    {
        this.cardAcceptorPostalCode = cardAcceptorPostalCode;
    }
    
    String getCardAcceptorPostalCode()
    {
        return this.cardAcceptorPostalCode;
    }
    
    void setCardAcceptorCountryCode(String cardAcceptorCountryCode)
    {
        this.cardAcceptorCountryCode = cardAcceptorCountryCode;
    }
    
    String getCardAcceptorCountryCode()
    {
        return this.cardAcceptorCountryCode;
    }    
    
    void setCardAcceptorStoreNumber(String cardAcceptorStoreNumber)
    {
        this.cardAcceptorStoreNumber = cardAcceptorStoreNumber;
    }
    
    String getCardAcceptorStoreNumber()
    {
        return this.cardAcceptorStoreNumber;
    }
    
    void setCardAcceptorTerminalIdentification(String cardAcceptorTerminalIdentification)
    {
        this.cardAcceptorTerminalIdentification = cardAcceptorTerminalIdentification;
    }
    
    String getCardAcceptorTerminalIdentification()
    {
        return this.cardAcceptorTerminalIdentification;
    }
    
    void setCardAcceptorTerminalNumber(String cardAcceptorTerminalNumber)
    {
        this.cardAcceptorTerminalNumber = cardAcceptorTerminalNumber;
    }
    
    String getCardAcceptorTerminalNumber()
    {
        return this.cardAcceptorTerminalNumber;
    }
    
    void setCardName(String cardName)
    {
        this.cardName = cardName;
    }
    
    String getCardName()
    {
        return this.cardName;
    }
    
    void setPrimaryAccountNumber(String primaryAccountNumber)
    {
        this.primaryAccountNumber = primaryAccountNumber;
    }
    
    String getPrimaryAccountNumber()
    {
        return this.primaryAccountNumber;
    }
    
    void setDateExpiration(String dateExpiration)
    {
        this.dateExpiration = dateExpiration;
    }
    
    String getDateExpiration()
    {
        return this.dateExpiration;
    }
    
    void setDateEffective(String dateEffective)
    {
        this.dateEffective = dateEffective;
    }

    String getDateEffective()
    {
        return this.dateEffective;
    }    
    
    /**
     * Takes the raw int code and stores what cnvDialogType makes of it, so getDialogType returns
     * that conversion's result rather than the code.
     */
    void setDialogType(int dialogType)
    {
        this.dialogType = cnvDialogType(dialogType);
    }
    
    EEftClientDialogType getDialogType()
    {
        return this.dialogType;
    }
    
    void setCaption(String caption)
    {
        this.caption = caption;
    }
    
    String getCaption()
    {
        return this.caption;
    }
    
    void setText(String text)
    {
        this.text = text;
    }
    
    String getText()
    {
        return this.text;
    }
    
    void setInputMode(int inputMode)
    {
        // Same pattern as setDialogType, using cnvInputMode.
        this.inputMode = cnvInputMode(inputMode);
    }
    
    EEftClientInputMode getInputMode()
    {
        return this.inputMode;
    }
    
    void setResultTextLength(int resultTextLength)
    {        
        // Stored without a range check, so any int, negative included, reaches the dialog as
        // given.
        this.resultTextLength = resultTextLength;
    }
    
    int getResultTextLength()
    {
        return this.resultTextLength;
    }
    
    void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }
    
    int getTimeout()
    {
        return this.timeout;
    }
}
