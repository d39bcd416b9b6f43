/*
 * Lists the three ways of exporting weighted barcodes, those containing '?': send them whole, skip
 * the product, or send the code without '?'. Each way carries a localized description.
 */
package pl.com.galnolix.retail.stocktaking;

public enum TStocktaingWeightedCodeDecision {

	Export(Messages.getInstance().getString("TStocktaingWeightedCodeDecision.Eksportuj_wszystko_lacznie_z_pytajnikami")),
	NotExport(Messages.getInstance().getString("TStocktaingWeightedCodeDecision.Nie_eksportuj_jezeli_kod_wazony")),
	ExportConstantPart(Messages.getInstance().getString("TStocktaingWeightedCodeDecision.Eksportuj_tylko_czesc_stala_kodu"));

	private String description;

	private TStocktaingWeightedCodeDecision(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

}
