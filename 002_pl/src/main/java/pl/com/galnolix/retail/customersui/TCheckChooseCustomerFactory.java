/*
 * Builds preset TCheckChooseCustomer instances and returns them only as ICheckChooseCustomer. Each
 * factory method starts from the constructor's sales-block flag and then sets at most a shop
 * number with its message and one Vat taxpayer check.
 */
package pl.com.galnolix.retail.customersui;

public class TCheckChooseCustomerFactory {
	
	/**
	 * All flags are false and there is no shop number, so isBlockShopNumber is false.
	 */
	static public ICheckChooseCustomer createDefault() {
		return new TCheckChooseCustomer(false);
	}

	static public ICheckChooseCustomer createOnlyBlockSales() {
		return new TCheckChooseCustomer(true);
	}
	
	/**
	 * Same as createOnlyBlockSales, plus the VatSprzedaz check.
	 */
	static public ICheckChooseCustomer createBlockSalesAndCheckTaxPayerOnSale() {
		TCheckChooseCustomer tcc = new TCheckChooseCustomer(true);
		tcc.setCheckCzynnyPodatnikVatSprzedaz(true);
		return tcc;
	}
	
	/**
	 * The message comes from the Messages bundle, unlike the fixed text in createBlockShopNumber.
	 * A null aShopNo leaves isBlockShopNumber false, while the message and the VatSprzedaz check
	 * are still set.
	 */
	static public ICheckChooseCustomer createBlockShopNumberAndCheckTaxPayerOnSale(Integer aShopNo) {
		TCheckChooseCustomer tcc = new TCheckChooseCustomer(false);
		tcc.setBlockShopNumber(aShopNo);
		tcc.setMsgBlockShopNumber(Messages.getInstance().getString("TCheckChooseCustomerFactory.Nie_mozna_wydac_towaru_na_samego_siebie"));
		tcc.setCheckCzynnyPodatnikVatSprzedaz(true);
		return tcc;
	}	
	
	/**
	 * Uses a fixed message literal, and the sales block stays off.
	 */
	static public ICheckChooseCustomer createBlockShopNumber(Integer aShopNo) {
		TCheckChooseCustomer tcc = new TCheckChooseCustomer(false);
		tcc.setBlockShopNumber(aShopNo);
		tcc.setMsgBlockShopNumber("Kontrahent nie mo\u017ce by\u0107 sklepem na kt\u00f3rym pracuje ten Mini-Market");
		return tcc;
	}	
	
	/**
	 * Only the VatZakupy check is on; createOnlyCheckTaxPayerSale sets VatSprzedaz instead.
	 */
	static public ICheckChooseCustomer createOnlyCheckTaxPayerDelivery() {
		TCheckChooseCustomer tcc = new TCheckChooseCustomer(false);
		tcc.setCheckCzynnyPodatnikVatZakupy(true);
		return tcc;
	}
	
	static public ICheckChooseCustomer createOnlyCheckTaxPayerSale() {
		TCheckChooseCustomer tcc = new TCheckChooseCustomer(false);
		tcc.setCheckCzynnyPodatnikVatSprzedaz(true);
		return tcc;
	}
	
	/**
	 * The factory methods call its setters before handing an instance out as the interface, which
	 * declares no setters.
	 */
	static class TCheckChooseCustomer implements ICheckChooseCustomer {
		private boolean checkCzynnyPodatnikVatSprzedaz = false;
		/**
		 * This flag, the NonUE one below and both the UE and NonUE Zakupy flags have no setter, so
		 * they stay false in every instance.
		 */
		private boolean checkCzynnyPodatnikUESprzedaz  = false;
		private boolean checkCzynnyPodatnikNonUESprzedaz = false;
		private boolean checkCzynnyPodatnikVatZakupy = false;
		private boolean checkCzynnyPodatnikUEZakupy = false;
		private boolean checkCzynnyPodatnikNonUEZakupy = false;
		private boolean checkBlokadaSprzedazy = false;
		private Integer blockShopNumber = null;
		private String msgBlockShopNumber = "";
		
		public TCheckChooseCustomer(boolean aCheckBlokadaSprzedazy) {
			super();
			this.checkBlokadaSprzedazy = aCheckBlokadaSprzedazy;
		}
		
		public boolean checkBlokadaSprzedazy() {
			return checkBlokadaSprzedazy;
		}
		public void setBlockShopNumber(Integer blockShopNumber) {
			this.blockShopNumber = blockShopNumber;
		}
		public Integer getBlockShopNumber() {
			return blockShopNumber;
		}
		/**
		 * True whenever a shop number is set: 12 gives true, and null, the default, gives false.
		 */
		public boolean isBlockShopNumber() {
			return blockShopNumber != null;
		}
		public boolean checkCzynnyPodatnikVatSprzedaz() {
			return checkCzynnyPodatnikVatSprzedaz;
		}
		public void setCheckCzynnyPodatnikVatSprzedaz(boolean aCheckCzynnyPodatnikVatSprzedaz) {
			this.checkCzynnyPodatnikVatSprzedaz = aCheckCzynnyPodatnikVatSprzedaz;
		}
		public boolean checkCzynnyPodatnikUESprzedaz() {
			return checkCzynnyPodatnikUESprzedaz;
		}
		public boolean checkCzynnyPodatnikNonUESprzedaz() {
			return checkCzynnyPodatnikNonUESprzedaz;
		}
		public boolean checkCzynnyPodatnikVatZakupy() {
			return checkCzynnyPodatnikVatZakupy;
		}
		public void setCheckCzynnyPodatnikVatZakupy(boolean aCheckCzynnyPodatnikVatZakupy) {
			this.checkCzynnyPodatnikVatZakupy = aCheckCzynnyPodatnikVatZakupy;
		}
		public boolean checkCzynnyPodatnikUEZakupy() {
			return checkCzynnyPodatnikUEZakupy;
		}
		public boolean checkCzynnyPodatnikNonUEZakupy() {
			return checkCzynnyPodatnikNonUEZakupy;
		}

		public String getMessageBlockShopNumber() {
			return msgBlockShopNumber;
		}
		public void setMsgBlockShopNumber(String msgBlockShopNumber) {
			this.msgBlockShopNumber = msgBlockShopNumber;
		}		

	}

}
