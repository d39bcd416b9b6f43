/*
 * Contract for an EFT backend: sale and refund share input and output types, and callbacks are
 * registered separately.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ECardPaymentException;

interface IEftServer {
	
    ISaleOutput sale( ISaleInput in ) throws ECardPaymentException;
    ISaleOutput refund( ISaleInput in ) throws ECardPaymentException;
    void setCallbackListener( IUposEftCallback listener );
}
