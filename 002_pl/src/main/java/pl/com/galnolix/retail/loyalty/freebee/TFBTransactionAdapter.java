/*
 * Converts a sale transaction into the values sent to FreeBee: transaction id, empty receipt id,
 * cashier, total sum and product list. Everything is read once in the constructor, and all fields
 * are final.
 */
package pl.com.galnolix.retail.loyalty.freebee;

import java.util.ArrayList;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.freebee.comm.TFBProduct;
import pl.com.galnolix.utilities.numbers.INumber;

class TFBTransactionAdapter {

	final String transactionId;
	final String receiptId;
	final String sellerId;
	final double sum;
	final TFBProduct products[];
	
	TFBTransactionAdapter(ISaleTransactionInfo saleTransactionInfo) {
		
		this.transactionId=saleTransactionInfo.getSystemNumber();
		this.receiptId="";
		String cashier="";
		// If the cashier number cannot be read, sellerId stays an empty string.
		try{
			cashier=saleTransactionInfo.getCashierNumber();
		}catch(ELoyaltyException e){
		}
		this.sellerId=cashier;
		// Must run before the item loop, because cnvProduct reads this.sum; for example, value 90
		// plus discount 10 gives 100.0.
		this.sum=saleTransactionInfo.getTransactionValue().add(saleTransactionInfo.getValueDiscount()).asDouble();
		
		ArrayList<TFBProduct> alProd=new ArrayList<TFBProduct>();
		for(int i=0;i<saleTransactionInfo.getItemsCount();i++){
			try{
				// Storno items are skipped, and an item whose conversion throws is logged and
				// dropped, so products can be shorter than getItemsCount.
				if(saleTransactionInfo.isItemStorno(i)) continue;
				alProd.add(cnvProduct(i,saleTransactionInfo));
			}catch(ELoyaltyException e){
				e.printStackTrace();
			}
		}
		this.products=new TFBProduct[alProd.size()];
		alProd.toArray(products);
	}

	private TFBProduct cnvProduct(int i, ISaleTransactionInfo saleTransactionInfo) throws ELoyaltyException {
		String barCode=saleTransactionInfo.getItemProductDefaultBarcode(i);
		String name=saleTransactionInfo.getItemProductName(i);
		INumber quantity=saleTransactionInfo.getItemQuantity(i);
		// Returned items get a negated quantity, for example 2 becomes -2.0.
		if(saleTransactionInfo.isItemReturn(i))
			quantity=quantity.negate();
		double amount=quantity.asDouble();
	
		// The category is built as an excise prefix, a slash and a type code, for example an
		// excisable FUEL item gives "EXC/FUE" and an unlisted type gives "NOR/---".
		String category=(saleTransactionInfo.getItemIsExcisable(i) ? "EXC" : "NOR")+"/";
		
		switch(saleTransactionInfo.getItemProductType(i)){
		case PACKAGE: category+="PCK";   break;
		case ARTICLE: category+="ART"; break;
		case VIGNETTE: category+="VIN";  break;
		case SERVICE: category+="SRV";   break;
		case PREPAID: category+="PRP";   break;
		case FUEL: category+="FUE";    break;
		case GASTROSET: category+="GST"; break;
		default: category+="---";        break;
		}
		
		// Each product receives the whole transaction sum, not its own line value.
		return new TFBProduct(barCode, name, amount, this.sum, category);
	}

}
