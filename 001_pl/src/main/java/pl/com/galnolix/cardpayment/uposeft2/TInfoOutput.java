/*
 * Answer to an info dialog: a dialog result stored as an EEftClientDialogResult plus result text.
 * It is built from explicit values, from another TInfoOutput by converting that one's int code
 * back, or from the editor's IVEExtInfo.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.*;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

class TInfoOutput
{
      private final EEftClientDialogResult dialogResult;
      private final String resultText;

      TInfoOutput(EEftClientDialogResult dialogResult, String resultText)
      {
        this.dialogResult = dialogResult;
        this.resultText = resultText;
      }
      
      TInfoOutput(TInfoOutput output)
      {
        this.dialogResult = cnvDialogResult(output.getDialogResult());
        this.resultText = output.getResultText();
      }
      
      TInfoOutput(ICardPaymentVisualEditorListener.IVEExtInfo info)
      {
        this.dialogResult = cnvDialogResult(info.getDialogResult());
        this.resultText = info.getResultText();
      }
      
      /**
       * Converts the stored result back to its int code on each call.
       */
      int getDialogResult()
      {
          return cnvDialogResult(this.dialogResult);
      }

      String getResultText()
      {
        return resultText;
      }
}
