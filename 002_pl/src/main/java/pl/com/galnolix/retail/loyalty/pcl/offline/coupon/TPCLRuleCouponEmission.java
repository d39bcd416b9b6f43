/*
 * Reads the parameter list of a coupon-emission discount rule once, in the constructor, and turns
 * it into typed settings: a limit value, a rounding value, a prefix, a four-character code and an
 * info text, each with a flag telling whether it was supplied. Each parameter is dispatched on its
 * type number, and its second parameter is read either as a number or as a string. Types without a
 * case are ignored. Getters then expose the settings, and setters allow them to be changed
 * afterwards.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * 
 * Parametry dla reguł emisji kuponów
 */
public class TPCLRuleCouponEmission {
	/**
	 * Public and assigned the rule's own list object as returned by getParamList, not a copy.
	 */
	public ArrayList<TWebParamDiscountRule> params = null;
	
	private boolean isOgraniczenie = false;// [1-10-1], [1-10-0]
	private INumber ograniczenieValue = TNumbersFactory.ZERO;// [1-10-1]
	
	private boolean isZaokraglenie = false;// [1-40-2], [1-40-0]
	private INumber zaokraglenie = TNumbersFactory.ZERO;// [1-40-2]
	
	private boolean isPrefix = false;// [1-5-01], [1-5-00]
	private String prefix = "";// [1-5-01]
	
	private boolean isKod = false; // [1-20-001], [1-20-000]
	private String kod = "";// [1-20-001]
	
	private boolean isInfo = false;// [1-50-0], [1-50-01]
	private String info = "";// [1-50-01]
	
	public TPCLRuleCouponEmission(IWebLoyaltyDiscountRule rule){
		this.params  = rule.getParamList();
		// Entries are processed in order, so a later entry of the same type replaces the stored
		// value, but a flag already set to true by an earlier entry is not cleared.
		for (int i=0;i<params.size(); i++){
			switch (params.get(i).getParamType()) {
			case 10:
				setOgraniczenieValue(params.get(i).getParam2AsINumber());
				// The limit counts as set only when the value is positive, so zero or a negative
				// amount leaves the flag false.
				if (getOgraniczenieValue()!=null && getOgraniczenieValue().isPositive()){
					setOgraniczenie(true);
				}
				break;
			case 40:
				setZaokraglenie(params.get(i).getParam2AsINumber());
				// Unlike the limit, rounding is flagged for any non-null value, including zero.
				if (getZaokraglenie()!=null){
					setZaokraglenie(true);
				}
				break;

			case 5:
				setPrefix(params.get(i).getParam2());
				if (getPrefix()!=null && getPrefix().length()>0){
					setPrefix(true);
				}
				break;
			case 20:
				// The string goes through setKod(String), which pads and trims it before the check
				// below runs on the result.
				setKod(params.get(i).getParam2());
				if (getKod()!=null && getKod().length()>0){
				setKod(true);
				}
				break;
			case 50:
				setInfo(params.get(i).getParam2());
				if (getInfo()!=null && getInfo().length()>0){
					setInfo(true);
				}
				break;

			default:
				break;					
			}
		}
	}
	
	public ArrayList<TWebParamDiscountRule> getParams() {
		return params;
	}

	public void setParams(ArrayList<TWebParamDiscountRule> params) {
		this.params = params;
	}
	
	// [1-10]
	public boolean isOgraniczenie() {
		return isOgraniczenie;
	}
	public void setOgraniczenie(boolean isOgraniczenie) {
		this.isOgraniczenie = isOgraniczenie;
	}
	public INumber getOgraniczenieValue() {
		return ograniczenieValue;
	}
	public void setOgraniczenieValue(INumber ograniczenieValue) {
		this.ograniczenieValue = ograniczenieValue;
	}

	// ----  Zaokrąglenie [1-40]
	public boolean isZaokraglenie(){
		return isZaokraglenie;
	}
	public void setZaokraglenie(boolean isZaokraglenie) {
		this.isZaokraglenie = isZaokraglenie;
	}
	
	/**
	 * Wartość zaokrąglenia
	 * 
	 * @return zaokraglenie
	 */
	public INumber getZaokraglenie() {
		return zaokraglenie;
	}
	public void setZaokraglenie(INumber zaokraglenie) {
		this.zaokraglenie = zaokraglenie;
	}

	// ----  prefix [1-5]
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	// ----  kod (ostatnie 4 znaki, dopełniane zerami z lewej) [1-20]
	public String getKod() {
		return kod;
	}
	public void setKod(String code) {
		// Prepending four zeros and keeping the last four characters gives a fixed width: "12"
		// becomes "000012" and then "0012", while "123456" keeps only "3456".
		String extraZero = "0000".concat(code);
		this.kod = extraZero.substring(extraZero.length()-4, extraZero.length());
	}
	
	// ----  tekst informacyjny [1-50]
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	
	
	public boolean isPrefix() {
		return isPrefix;
	}
	public void setPrefix(boolean isPrefix) {
		this.isPrefix = isPrefix;
	}
	
	public boolean isKod() {
		return isKod;
	}
	public void setKod(boolean isKod) {
		this.isKod = isKod;
	}
	public boolean isInfo() {
		return isInfo;
	}
	public void setInfo(boolean isInfo) {
		this.isInfo = isInfo;
	}
	
	
}
