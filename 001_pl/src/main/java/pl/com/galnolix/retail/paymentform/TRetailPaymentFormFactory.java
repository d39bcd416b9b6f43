/*
 * Static helpers that create payment form objects, editors and the list table model, each by
 * passing its arguments unchanged to a constructor and returning an interface type. The file also
 * converts a payment type to and from an integer index, using the fixed order cash, credit, card,
 * check, coupon, money transfer, other.
 */
package pl.com.galnolix.retail.paymentform;

import javax.swing.table.TableModel;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.coupons.IServiceInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class TRetailPaymentFormFactory {
    public static IPaymentForm createPaymentForm(){
        return new TPaymentForm();
    }
    public static IPaymentForm createPaymentForm(UdrStruct udrVision){
        return new TPaymentForm(udrVision);
    }

    public static IPaymentFormEditor createPaymentFormEditor(IPaymentForm pf
            ,boolean isCouponNumberRequired
            ,boolean isCardNumberRequired
            ,ICardPaymentServiceInfo[] cardServices
            ,IServiceInfo[] couponServices){
        return new TPaymentFormEditor(pf,isCouponNumberRequired,isCardNumberRequired,cardServices,couponServices);
    }

    /**
     * The list editor's constructor may throw PaymentFormInvalidParameterException, and it passes
     * on to the caller unchanged.
     */
    public static IPaymentFormListEditor createPaymentFormListEditor(UdrClosableIterator iterPfUdr
            ,IPaymentFormListEditor.PaymentFormListActions pfla
            ,boolean isPaymentFormListEditable
            ,boolean isCouponNumberRequired
            ,boolean isCardNumberRequired
            ,ICardPaymentServiceInfo[] cardServices
            ,IServiceInfo[] couponServices) throws PaymentFormInvalidParameterException{
        return new TPaymentFormListEditor(iterPfUdr
                                        ,pfla
                                        ,isPaymentFormListEditable
                                        ,isCouponNumberRequired
                                        ,isCardNumberRequired
                                        ,cardServices
                                        ,couponServices);
    }

   /**
    * The model class is package-private, so callers outside the package get it only through this
    * method, as a plain TableModel. A blank header name hides that column.
    */
   public static TableModel createPaymentFormListTableModel(IPaymentFormListEditor pfle
                                                            ,String nameColumnName
                                                            ,String typeColumnName
                                                            ,String changeColumnName){  
       return new TPaymentFormListTableModel(pfle,nameColumnName,typeColumnName,changeColumnName);
   }  

    //=================================================================
    //         METODY PRZEKSZTALCAJANE WARTOSCI TYPOW PLATNOSCI 
    //=================================================================
    public static IPaymentForm.PaymentType convertPaymentType(int typeIdx){
        // 0 to 6 map in order to CASH, CREDIT, CARD, CHECK, COUPON, MONEY_TRANSFER and OTHER.
        switch(typeIdx){
            case 0:
                return IPaymentForm.PaymentType.CASH;
            case 1:
                return IPaymentForm.PaymentType.CREDIT;
            case 2:
                return IPaymentForm.PaymentType.CARD;
            case 3:
                return IPaymentForm.PaymentType.CHECK;
            case 4:
                return IPaymentForm.PaymentType.COUPON;
            case 5:
                return IPaymentForm.PaymentType.MONEY_TRANSFER;
            case 6:
                return IPaymentForm.PaymentType.OTHER;
        }
        // Any index outside 0 to 6 becomes CASH, so 7 or -1 both give CASH.
        return IPaymentForm.PaymentType.CASH;
    }

    public static int convertPaymentType(IPaymentForm.PaymentType type){
        // The inverse of the method above, so converting 3 to CHECK and back gives 3 again. An
        // out-of-range index such as 9 becomes CASH and then 0, so it does not come back as 9. A
        // null type throws NullPointerException at the switch.
        switch( type ){
            case CASH:
                return 0;
            case CREDIT:
                return 1;
            case CARD:
                return 2;
            case CHECK:
                return 3;
            case COUPON:
                return 4;
            case MONEY_TRANSFER:
                return 5;
            case OTHER:
                return 6;
        } //switch
        // Reached only for a constant not listed above, and it maps that constant to the cash
        // index.
        return 0;
    }
}
