/*
 * Holds one discount applied to a transaction item: an online flag, a source, a code, a nominal
 * value and points. toXML renders it as a discount element that carries all five as attributes.
 * compareTo returns 0 only when all five match, and -1 otherwise.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLTransactionItemDiscount implements Comparable<TRPCLTransactionItemDiscount>{
	private boolean isOnline = false;
	private String code = null;
	private INumber nom = null;
	private INumber points = null;
	private DiscountSrc src = null;
	
	public TRPCLTransactionItemDiscount(DiscountSrc src, boolean isOnline, String code, INumber nom, INumber points) {
		super();
		this.isOnline = isOnline;
		this.code = code;
		this.nom = nom;
		this.src = src;
		this.points  = points;
	}
	
	TXMLElement toXML(){
		TXMLElement toRet = new TXMLElement("discount", "");
		// The flag is sent as 1 or 0, and the source as its string from DiscountSrc.
		toRet.addAttribute("online", isOnline ? "1":"0");
		toRet.addAttribute("src", src.getSrc());
		toRet.addAttribute("code", code);
		toRet.addAttribute("nom", nom.toStringFormatted("0.00"));
		toRet.addAttribute("points", points.toStringFormatted("0.00"));
		return toRet;
	}

	@Override
	public int compareTo(TRPCLTransactionItemDiscount d) {
		if(isOnline != d.isOnline)
			return -1;
		if(src != d.src)
			return -1;
		if(!code.equals(d.code))
			return -1;
		if(nom.compareTo(d.nom) != 0)
			return -1;
		if(points.compareTo(d.points) != 0)
			return -1;
		return 0;
	}
	
	/**
	 * Maps each source to the string written in the src attribute. Because enum constants are
	 * singletons, compareTo can compare src by identity.
	 */
	public enum DiscountSrc{
		DISCOUNT("discount"), COUPONEM("couponEm"), COUPONRE("couponRe"), VOUCHEREM("voucherEm"), VOUCHERRE("voucherRe");
		DiscountSrc(String src){
			this.src = src;
		}
		private String src = null;
		public String getSrc() {
			return src;
		}
		
	}
	
}
