/*
 * Static creation methods that let code outside the package reach the package-private generator
 * class and the parameter class's package-private constructor.
 */
package pl.com.galnolix.retail.zamowienia;

/**
 * Fabryka produkująca "generatory propozycji zamówienia".
 */
public class TGeneratorZamowienFactory {
	
	static public IGeneratorZamowien utworzGeneratorZamowien(IGeneratorZamowien.IGeneratorZamowienDS dane) {
		return new TGeneratorZamowien(dane);
	}
	
	static public TZamowieniaParam createParametry(){
		return new TZamowieniaParam();
	}

}
