package pl.com.galnolix.retail.shopinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Zmiany odrzucone przez cancelChanges nie zostaja w edytorze ani nie trafiaja do zrodla danych.
 */
class TShopInfoEditorTest {

	@Test
	void cancelledEditsAreNotShownNorWritten() throws Exception {
		IShopInfo stored = TShopInfoFactory.createShopInfo();
		stored.setCity("Krakow");
		final IShopInfo[] written = new IShopInfo[1];
		IShopInfoEditorDS ds = new IShopInfoEditorDS() {
			public IShopInfo shopInfoRead() {
				return stored;
			}

			public IShopInfo companyInfoRead() {
				return stored;
			}

			public void shopInfoWrite(IShopInfo shopInfo) {
				written[0] = shopInfo.duplicate();
			}

			public String[] readListaWojewodztw() {
				return new String[0];
			}
		};
		IShopInfoEditor editor = TShopInfoFactory.createShopInfoEditor(ds);

		editor.setCity("Gdansk");
		editor.cancelChanges();
		assertEquals("Krakow", editor.getCity());

		editor.setName("Sklep 1");
		editor.acceptChanges();
		assertEquals("Krakow", written[0].getCity());

		editor.setName("Sklep 2");
		editor.cancelChanges();
		assertEquals("Sklep 1", editor.getName());
	}
}
