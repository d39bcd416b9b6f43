/*
 * Static entry points that create a generator over a given data source, a parameter object with
 * defaults, and a weekday filter. The parameter constructor is package-private, so code outside
 * the package gets parameters through createParametry.
 */
package pl.com.galnolix.retail.zamowienia;

public class TGeneratorZamowienFactory {
   
	public static IGeneratorZamowien utworzGeneratorZamowien(IGeneratorZamowien.IGeneratorZamowienDS generatorZamowienDS) {
		return new TGeneratorZamowien(generatorZamowienDS);
	}
	
	public static TZamowieniaParam createParametry() {
		return new TZamowieniaParam();
	}
	
	public static TZamowieniaParam.TParametryGeneratoraIncludeDays createIncludeDays(boolean isMonday, boolean isTuesday, boolean isWednesday,
			boolean isThursday, boolean isFriday, boolean isSaturday, boolean isSunday) {
		// Each flag goes to its own setter from Monday to Sunday, and the order of arguments
		// matches those setters.
		TZamowieniaParam.TParametryGeneratoraIncludeDays includeDays = new TZamowieniaParam.TParametryGeneratoraIncludeDays();
		includeDays.setIncludeMonday(isMonday);
		includeDays.setIncludeTuesday(isTuesday);
		includeDays.setIncludeWednesday(isWednesday);
		includeDays.setIncludeThursday(isThursday);
		includeDays.setIncludeFriday(isFriday);
		includeDays.setIncludeSaturday(isSaturday);
		includeDays.setIncludeSunday(isSunday);
		return includeDays;
	}
	
	



}
