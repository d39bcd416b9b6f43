/*
 * Choices for how export treats barcodes containing "?" (weighted codes), each carrying a Polish
 * description returned by getDescription.
 */
package pl.com.galnolix.retail.stocktaking;

public enum TStocktaingWeightedCodeDecision {

    Export("Eskportuj wszytko łącznie z pytajnikami"),
    NotExport("Nie eksportuj jeżeli kod ważony"),
    ExportConstantPart("Eksportuj tylko część stałą kodu");
    private String description;

    TStocktaingWeightedCodeDecision(final String description) {
	this.description = description;
    }

    public String getDescription() {
	return description;
    }
}
