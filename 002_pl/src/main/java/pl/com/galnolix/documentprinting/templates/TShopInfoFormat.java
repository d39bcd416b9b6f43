/*
 * Builds printable layouts of shop (seller) and customer data as arrays of positioned fields made
 * by TDocumentFormatFactory, and fills the value map those fields read. Dynamic fields carry names
 * such as uf_ShopName, and fillFields stores values under the same names preceded by the caller's
 * prefix and an underscore. Static labels come from the Messages bundle. Every layout method
 * places its rows relative to an aTop offset, and the size methods give the vertical extent the
 * caller must allow for. Layouts span x from 0 to 1950.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TShopInfoFormat {

	/**
	 * Lays out three rows: the shop name at aTop, the address with the phone at aTop+40, and the
	 * NIP with the bank account at aTop+80. The name uses the 9 pt font and everything else the 8
	 * pt font, and every field anchors at its left top corner.
	 */
	public static IDocumentFormatFieldBase[] getFields(int aTop) {
		Font lFontLabel = new Font("Arial", Font.PLAIN, 8);
		Font lFontValue = new Font("Arial", Font.PLAIN, 9);
		LinkedList<IDocumentFormatFieldBase> lList = new LinkedList<IDocumentFormatFieldBase>();

		// The name spans the whole 1950 width, so it has the first row to itself.
		lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
				new Point(0, aTop + 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
				lFontValue, 1950,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// The address ends at x 1200, which leaves room for the phone label that starts at 1210 on
		// the same row.
		lList.addLast(TDocumentFormatFactory.createTextDynamic(
				"uf_ShopAddress", new Point(0, aTop + 40),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
				lFontLabel, 1200,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// Only the JVM default locale picks the branch. English gets wider label boxes, and all
		// other languages share the narrower set below.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
			/*
			 * Wersja dla jeżyka angielskiego
			 */

			lList.addLast(TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TShopInfoFormat.Tel"),
					new Point(1210, aTop + 40),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 100,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The phone starts 10 past the 100-wide label (1210+100=1310, then 1320), and its 630
			// width ends at 1950, the right edge.
			lList.addLast(TDocumentFormatFactory.createTextDynamic(
					"uf_ShopPhone", new Point(1320, aTop + 40),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 630,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			lList.addLast(TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TShopInfoFormat.Nip"),
					new Point(0, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 90,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The NIP value ends at 520 (100+420), just before the account label at 530.
			lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
					new Point(100, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 420,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			lList.addLast(TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TShopInfoFormat.Konto"),
					new Point(530, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 130,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The account value starts 10 past the 130-wide label, which ends at 660.
			lList.addLast(TDocumentFormatFactory.createTextDynamic(
					"uf_ShopBankAccount", new Point(670, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 1320,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		} else {
			/*
			 * Wersja domyślna (pozostałe języki)
			 */

			lList.addLast(TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TShopInfoFormat.Tel"),
					new Point(1210, aTop + 40),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 60,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The narrower 60-wide label ends at 1270, so the phone starts at 1280 and widens to
			// 670 so that it still ends at 1950.
			lList.addLast(TDocumentFormatFactory.createTextDynamic(
					"uf_ShopPhone", new Point(1280, aTop + 40),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 670,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			lList.addLast(TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TShopInfoFormat.Nip"),
					new Point(0, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 60,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The NIP value starts at 70 and is 450 wide, so it still ends at 520, as in the
			// English row.
			lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
					new Point(70, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 450,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			lList.addLast(TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TShopInfoFormat.Konto"),
					new Point(530, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 90,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The account starts 10 past the 90-wide label (530+90=620), and 630+1320 ends at
			// 1950.
			lList.addLast(TDocumentFormatFactory.createTextDynamic(
					"uf_ShopBankAccount", new Point(630, aTop + 80),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lFontLabel, 1320,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		}

		// The array keeps insertion order, so the fields follow the rows from top to bottom.
		return lList.toArray(new IDocumentFormatFieldBase[lList.size()]);
	}

	/**
	 * Wraps the shop-info rows into the section named ds_ShopInfo and adds a horizontal rule under
	 * them.
	 */
	public static IDocumentFormatSection getSection() {
		// Passing 0 puts the rows at y 0, 40 and 80 inside the section.
		IDocumentFormatFieldBase[] lFields = getFields(0);
		ArrayList<IDocumentFormatFieldBase> lList = new ArrayList<IDocumentFormatFieldBase>();

		// The fields are copied into a growable list because the array from getFields has a fixed
		// length and the rule still has to be appended.
		for (IDocumentFormatFieldBase lField : lFields) {
			lList.add(lField);
		}
		// The rule at y 125 lies below the last row at 80, spans the full 1950 width and has
		// thickness 1.
		lList.add(TDocumentFormatFactory.createLine(new Point(0, 125),
				new Point(1950, 125), 1));
		// The section height comes from getSectionSize (160), which leaves 35 below the rule at
		// 125.
		return TDocumentFormatFactory.createSection(
				"ds_ShopInfo",
				lList.toArray(new IDocumentFormatFieldBase[lList.size()]),
				getSectionSize(),
				IDocumentFormatSection.ESectionType.Basic);
	}

	/**
	 * This fixed height must stay above 125, or the rule drawn in getSection falls outside the
	 * section.
	 */
	public static int getSectionSize() {
		return 160;
	}

	/**
	 * Dodaje zestaw pól zawierających dane firmy do mapy pól raportu.
	 */
	public static void fillFields(String aPrefix, HashMap<String, String> aFields, IShopInfo aShopInfo) {
		// Each key is aPrefix, an underscore and the field name the layouts use, e.g. prefix "doc"
		// gives "doc_uf_ShopName". Newlines in the name become spaces, so "A\nB" prints as "A B".
		// A null name throws NullPointerException here.
		aFields.put(aPrefix + "_uf_ShopName", aShopInfo.getName().replace("\n", " "));
		aFields.put(aPrefix + "_uf_ShopPostalCode", aShopInfo.getZIPCode());
		aFields.put(aPrefix + "_uf_ShopNip", aShopInfo.getNip());
		aFields.put(aPrefix + "_uf_ShopBankName", aShopInfo.getBankName());
		aFields.put(aPrefix + "_uf_ShopBankAccountNo", aShopInfo.getBankAccount());
		aFields.put(aPrefix + "_uf_ShopPhone", aShopInfo.getPhoneNumber());
		// Joins getUlicaDomLokal and getMiastoPoczta with ", ". String concatenation turns a null
		// part into the text "null".
		aFields.put(aPrefix + "_uf_ShopAddress", aShopInfo.getUlicaDomLokal() + ", " + aShopInfo.getMiastoPoczta());
		// The combined bank name and account feed the uf_ShopBankAccount field that getFields
		// places. The separate parts stay available under their own keys.
		aFields.put(aPrefix + "_uf_ShopBankAccount", aShopInfo.getBankName() + ", " + aShopInfo.getBankAccount());
	}

	/**
	 * Tworzy tablę zawierającą dane firmy (i ewentualnie nabywcy).
	 */
	public static IDocumentFormatFieldBase[] getShopAndContractorTablesFields(int aTop, boolean aSimpleForm, boolean aShowContractorData, boolean aShowContractorPhone, String aTitleSeller, String aTitleCustomer) {
		// Both forms draw boxes 180 high that start 30 below aTop, with each title in the 30-high
		// band above its box. Inside a box, the name, address and NIP sit 20, 80 and 130 below the
		// box top, indented 20 from its left edge.
		Font lNormalFont = new Font("Arial", Font.PLAIN, 11);
		Font lBoldFont = new Font("Arial", Font.BOLD, 11);
		LinkedList<IDocumentFormatFieldBase> lList = new LinkedList<IDocumentFormatFieldBase>();

		// The simple form puts the seller and customer boxes side by side, each 950 wide, at x 0
		// and x 1000. The whole block ends at aTop+210.
		if (aSimpleForm) {
			/*
			 *  Wersja skrócona - tabelki sprzedawcy i nabywcy obok siebie
			 */
			lList.addLast(TDocumentFormatFactory.createBox(
                    0, aTop + 30,
                    950, 180,
                    1,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

			// Each getInstance call made for a label reruns createBundle before the string is
			// looked up.
			String tytul = Messages.getInstance().getString("TShopInfoFormat.Sprzedawca");
			// A non-null aTitleSeller replaces the bundle title. An empty string is still used as
			// given.
			if (aTitleSeller != null)
                tytul = aTitleSeller;
		    // The 230-wide title starting at x 350 sits over the middle part of the 950-wide
		    // seller box.
		    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    tytul,
                    new Point(350, aTop),
		    	    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	    lNormalFont,
			        230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

			// Nazwa i adres firmy
		    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                                   new Point(20, aTop + 50),
		    		               IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	                   lBoldFont,
			                       920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
                                   new Point(20, aTop + 110),
		    		               IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	                   lNormalFont,
			                       920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		    // Kawałek z NIP-em - sprzedawca
		    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TShopInfoFormat.Nip"),
					new Point(20, aTop + 160),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lNormalFont, 100,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		    // The value starts at 130, past the 100-wide label at 20, and its 810 width ends at
		    // 940, inside the box edge at 950.
		    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
                    new Point(130, aTop + 160),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    lNormalFont,
                    810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// Without contractor data only the seller box is produced. aShowContractorPhone has no
			// effect anywhere in the simple form.
			if (aShowContractorData) {

				// Prostokąt - nabywca
			    lList.addLast(TDocumentFormatFactory.createBox(
                        1000, aTop + 30,
                        950, 180,
                        1,
                        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

				// Reuses tytul, so a non-null aTitleCustomer overrides the bundle title for the
				// customer box.
				tytul = Messages.getInstance().getString("TShopInfoFormat.Nabywca");
				if (aTitleCustomer != null)
                    tytul = aTitleCustomer;
			    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    tytul,
                    new Point(1350, aTop),
		    	    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	    lNormalFont,
			        230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		    	// Nazwa i adres nabywcy
			    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName",
		    			new Point(1020, aTop + 50),
			        	IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    		    lBoldFont,
		    		    920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerAddress",
			    		new Point(1020, aTop + 110),
				        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			    	    lNormalFont,
			    	    920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    // Kawałek z NIP-em - nabywca
			    lList.addLast(TDocumentFormatFactory.createTextStatic(
                        Messages.getInstance().getString("TShopInfoFormat.Nip"),
					    new Point(1020, aTop + 160),
					    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					    lNormalFont, 100,
					    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerNip",
			    		new Point(1130, aTop + 160),
				        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
				        lNormalFont,
				        810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			}

			return lList.toArray(new IDocumentFormatFieldBase[lList.size()]);

		} else {

			// Wersja pełna - tabelki sprzedawcy i nabywcy jedna pod drugą
		    lList.addLast(TDocumentFormatFactory.createBox(
                    0, aTop + 30,
                    1950, 180,
                    1,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

			// The same title override rule applies as in the simple form. The 230-wide title at x
			// 860 is centred over the full-width box (860+115=975, half of 1950).
			String tytul = Messages.getInstance().getString("TShopInfoFormat.Sprzedawca");
			if (aTitleSeller != null)
                tytul = aTitleSeller;
		    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    tytul,
			        new Point(860, aTop),
		    	    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	    lNormalFont,
			        230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

			// Nazwa i adres firmy
		    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                                   new Point(20, aTop + 50),
		    		               IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	                   lBoldFont,
			                       1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
			                           new Point(20, aTop + 110),
		    		                   IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	                       lNormalFont,
			                           1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		    // Kawałek z NIP-em - sprzedawca
		    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TShopInfoFormat.Nip"),
					new Point(20, aTop + 160),
					IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					lNormalFont, 100,
					IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
                    new Point(130, aTop + 160),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    lNormalFont,
                    1810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			// The customer box starts at aTop+240, 30 below the seller box bottom at aTop+210, so
			// the stacked block ends at aTop+420.
			if (aShowContractorData) {

				// Duzy prostokąt
			    lList.addLast(TDocumentFormatFactory.createBox(
                        0, aTop + 240,
                        1950, 180,
                        1,
                        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

				tytul = Messages.getInstance().getString("TShopInfoFormat.Nabywca");
				if (aTitleCustomer != null)
                    tytul = aTitleCustomer;
			    // The customer title sits in the 30-high gap between the two boxes, starting at
			    // aTop+210.
			    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    tytul,
                    new Point(860, aTop + 210),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    lNormalFont,
                    210, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		    	// Nazwa i adres nabywcy
			    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName",
		    			new Point(20, aTop + 260),
			        	IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    		    lBoldFont,
		    		    1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerAddress",
			    		new Point(20, aTop + 320),
				        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			    	    lNormalFont,
			    	    1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    // Kawałek z NIP-em - nabywca
			    lList.addLast(TDocumentFormatFactory.createTextStatic(
                        Messages.getInstance().getString("TShopInfoFormat.Nip"),
					    new Point(20, aTop + 370),
					    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					    lNormalFont, 100,
					    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    // The value is only 300 wide (it ends at 430), so the optional phone and email can
			    // share this row.
			    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerNip",
			    		new Point(130, aTop + 370),
				        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
				        lNormalFont,
				        300, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    // Phone and email appear only in the full form, and only when contractor data is
			    // shown as well.
			    if (aShowContractorPhone) {
			    	// Numer telefonu i adres e-mail nabywcy
			        lList.addLast(TDocumentFormatFactory.createTextStatic(
                            Messages.getInstance().getString("TShopInfoFormat.Tel"),
					        new Point(430, aTop + 370),
					        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					        lNormalFont, 70,
					        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			        // This row packs label and value pairs from left to right: phone value
			        // 500..790, email label 800..910, email value 920..1940.
			        lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerPhoneNumber",
			                new Point(500, aTop + 370),
				            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
				            lNormalFont,
				            290, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			        lList.addLast(TDocumentFormatFactory.createTextStatic(
                            Messages.getInstance().getString("TShopInfoFormat.Email"),
					        new Point(800, aTop + 370),
					        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
					        lNormalFont, 110,
					        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			        lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerEmail",
			        		new Point(920, aTop + 370),
				            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
				            lNormalFont,
				            1020, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

			    }

			}

			return lList.toArray(new IDocumentFormatFieldBase[lList.size()]);

		}

	}

	/**
	 * Dwie tabelki z danymi sprzedawcy i nabywcy (płatnika).
	 *
	 * @param aTop - górna  krawędź tabeli (prostokątów)
	 */
	public static IDocumentFormatFieldBase[] getShopTaxPayerFields(int aTop) {
		// Always draws the side-by-side pair, like the simple form above, but the customer side
		// reads the uf_TaxPayer fields and uses the Nabywca_platnik title. Nothing here is
		// optional, no title can be overridden, and the block ends at aTop+210.
		Font lNormalFont = new Font("Arial", Font.PLAIN, 11);
		Font lBoldFont = new Font("Arial", Font.BOLD, 11);
		LinkedList<IDocumentFormatFieldBase> lList = new LinkedList<IDocumentFormatFieldBase>();

		// Prostokąt - sprzedawca
	    lList.addLast(TDocumentFormatFactory.createBox(
                0, aTop + 30,
                950, 180,
                1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

	    // The seller title starts at 375 here, not at 350 as in the simple form.
	    lList.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TShopInfoFormat.Sprzedawca"),
                new Point(375, aTop),
		    	IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	lNormalFont,
			    230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

	    // Nazwa i adres firmy
	    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                               new Point(20, aTop + 50),
		    		           IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	               lBoldFont,
			                   925, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

	    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
                new Point(20, aTop + 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                lNormalFont,
                925, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

	    // NIP sprzedawcy
	    lList.addLast(TDocumentFormatFactory.createTextStatic(
	    		Messages.getInstance().getString("TShopInfoFormat.Nip"),
                new Point(20, aTop + 160),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                lNormalFont, 925,
			    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

	    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
                new Point(130, aTop + 160),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                lNormalFont, 815,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// Prostokąt - nabywca
	    lList.addLast(TDocumentFormatFactory.createBox(
                        1000, aTop + 30,
                        950, 180,
                        1,
                        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

	    // A wider 290 title box starting at 1330 takes the longer title text.
	    lList.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TShopInfoFormat.Nabywca_platnik"),
                    new Point(1330, aTop),
		    	    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
		    	    lNormalFont, 290,
			        IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		// Nazwa i adres nabywcy
	    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_TaxPayerName",
			        			new Point(1020, aTop + 50),
				        		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			    		        lBoldFont,
			    		        925, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

	    lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_TaxPayerAddress",
                new Point(1020, aTop + 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                lNormalFont, 925,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// Kawałek z NIP-em - nabywca
	    lList.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TShopInfoFormat.Nip"),
                new Point(1020, aTop + 160),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                lNormalFont, 925,
			    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// The value uses the same 110 step from its label as on the seller side (1020 to 1130),
		// and 1130+815 ends at 1945.
		lList.addLast(TDocumentFormatFactory.createTextDynamic("uf_TaxPayerNip",
				new Point(1130, aTop + 160),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                lNormalFont, 815,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		return lList.toArray(new IDocumentFormatFieldBase[lList.size()]);
	}

	/**
	 * Vertical space the contractor tables take: 210 reaches the bottom of one box row (30 + 180),
	 * 420 the bottom of the full stacked form (240 + 180). Keep in step with the box offsets above.
	 */
	public static int getShopAndContractorTablesSize(boolean aSimpleForm) {
		// Only aSimpleForm decides the result. In the full form 420 is returned even when
		// aShowContractorData left out the customer box.
		if (aSimpleForm)
			return 210;
		else
		    return 420;
	}

}
