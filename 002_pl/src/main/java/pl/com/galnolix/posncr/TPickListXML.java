/*
 * Builds a PickList XML tree in memory and writes it out either as text or as a file. The
 * constructor creates the Parameters, Categories and Items sections under the root in that order
 * and creates the output folders. After that, addCategory and addItem append entries, one Language
 * block for each code in languageList. getDataAsString serializes the tree to a UTF-8 string, and
 * saveXML writes it to xmlDir plus xmlName as UTF-16. Category Ids come from a counter that starts
 * at 1, so an item's category argument should equal the Id of a category that has been added.
 */
package pl.com.galnolix.posncr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TPickListXML {
	/**
	 * saveXML joins this name straight onto xmlDir, so xmlDir must end with a path separator.
	 */
	private String xmlName="PickList.xml";
	private String xmlDir;
	private String picturesDir;
	/**
	 * Must not be null: the constructor iterates it, and each entry becomes both an LCID attribute
	 * and part of the Languages parameter.
	 */
	private String[] languageList;
	private TXMLElement PickList = new TXMLElement("PickList","");
	private TXMLElement Parameters;
	private TXMLElement Categories;
	private TXMLElement Items;
	/**
	 * Id given to the next category; it is set to 1 at the end of the constructor.
	 */
	private int categoryNo;

	public TPickListXML(final String xmlDir, final String picturesDir, final String[] languageList) {
		this.xmlDir      = xmlDir;
		this.picturesDir = picturesDir;
		this.languageList= languageList;
		// The order of these calls fixes the order of the three sections under the root element.
		addSectionParameters();
		addSectionCategories();
		addSectionItems();
		try {
			// Folder creation errors are swallowed, so a folder that cannot be made only shows up
			// later, when saveXML fails.
			if(!new File(this.xmlDir).isDirectory()) new File(this.xmlDir).mkdirs();
			if(!new File(this.picturesDir).isDirectory()) new File(this.picturesDir).mkdirs();
		} catch(Exception e) {} 
		categoryNo = 1;
	}
	
	private void addSectionParameters() {
		Parameters = new TXMLElement("Parameters","");
		PickList.addSubElement(Parameters);
		// Joins the language codes with commas and then drops the trailing comma, so {"A","B"}
		// gives "A,B" and an empty list gives "".
		String languages = "";
		for(String language : languageList) {
			languages+=language + ",";
		}
		if(languages.endsWith(",")) {
			languages=languages.substring(0,languages.length()-1);
		}
		TXMLElement PickListSize = new TXMLElement("PickListSize","20");
		Parameters.addSubElement(PickListSize);
		TXMLElement DefaultLanguage = new TXMLElement("DefaultLanguage","0415");
		Parameters.addSubElement(DefaultLanguage);
		TXMLElement Languages = new TXMLElement("Languages",languages);
		Parameters.addSubElement(Languages);
		// These two values match the Resolution attributes, 800 and 1024, written on each category
		// and item picture.
		TXMLElement Resolution = new TXMLElement("Resolution","800,1024");
		Parameters.addSubElement(Resolution);
		TXMLElement Group = new TXMLElement("Group","");
		Parameters.addSubElement(Group);
		// Fixed parameter values written as text, the same for every list.
		TXMLElement NumberOfPickListItems = new TXMLElement("NumberOfPickListItems","-1");
		Parameters.addSubElement(NumberOfPickListItems);
	}
	
	private void addSectionCategories() {
		Categories = new TXMLElement("Categories","");
		PickList.addSubElement(Categories);
	}
	
	private void addSectionItems() {
		Items = new TXMLElement("Items","");
		PickList.addSubElement(Items);
	}
	
	/**
	 * Appends one Category element with the current counter as its Id. Most child values are
	 * fixed, only the icon file and the description change, and the description is written once
	 * for each language.
	 */
	public void addCategory(final String description, final String name, final String iconFileName) {
		TXMLElement category = new TXMLElement("Category","");
		category.addAttribute("Id", Integer.toString(categoryNo));
			TXMLElement isVisible = new TXMLElement("IsVisible","True");
			category.addSubElement(isVisible);
			TXMLElement isQuickPickItem = new TXMLElement("IsQuickPickItem","True");
			category.addSubElement(isQuickPickItem);
			TXMLElement alphabetic = new TXMLElement("Alphabetic","");
			category.addSubElement(alphabetic);
			// Four Picture elements that all name the same icon file: IDs 1 and 2 at resolution
			// 800, then IDs 1 and 2 at resolution 1024.
			TXMLElement pictures = new TXMLElement("Pictures","");
				TXMLElement picture1 = new TXMLElement("Picture",iconFileName);
				picture1.addAttribute("Resolution",Integer.toString(800));
				picture1.addAttribute("ID",Integer.toString(1));
				pictures.addSubElement(picture1);
				TXMLElement picture2 = new TXMLElement("Picture",iconFileName);
				picture2.addAttribute("Resolution",Integer.toString(800));
				picture2.addAttribute("ID",Integer.toString(2));
				pictures.addSubElement(picture2);
				picture1 = new TXMLElement("Picture",iconFileName);
				picture1.addAttribute("Resolution",Integer.toString(1024));
				picture1.addAttribute("ID",Integer.toString(1));
				pictures.addSubElement(picture1);
				picture2 = new TXMLElement("Picture",iconFileName);
				picture2.addAttribute("Resolution",Integer.toString(1024));
				picture2.addAttribute("ID",Integer.toString(2));
				pictures.addSubElement(picture2);
			category.addSubElement(pictures);
			TXMLElement isTaxable = new TXMLElement("IsTaxable","False");
			category.addSubElement(isTaxable);
			TXMLElement isCustomizable = new TXMLElement("IsCustomizable","False");
			category.addSubElement(isCustomizable);
			TXMLElement min = new TXMLElement("Min","0");
			category.addSubElement(min);
			TXMLElement max = new TXMLElement("Max","0");
			category.addSubElement(max);
			TXMLElement sounds = new TXMLElement("Sounds","");
			TXMLElement sound = new TXMLElement("Sound","");
			sound.addAttribute("ID","1");
			sounds.addSubElement(sound);
			sound = new TXMLElement("Sound","");
			sound.addAttribute("ID","2");
			sounds.addSubElement(sound);
			category.addSubElement(sounds);
			TXMLElement languages = new TXMLElement("Languages","");
			// Every language gets the same description, stripped of tags by parseName, and empty
			// ScreenTitle, Instructions and InCategories.
			for(String LCID : languageList) {
				TXMLElement language = new TXMLElement("Language","");
				language.addAttribute("LCID",LCID);
				TXMLElement lDescription = new TXMLElement("Description",TPickListTools.parseName(description));
				TXMLElement lScreenTitle = new TXMLElement("ScreenTitle","");
				TXMLElement lInstructions = new TXMLElement("Instructions","");
				TXMLElement lInCategories = new TXMLElement("InCategories","");
				language.addSubElement(lDescription);
				language.addSubElement(lScreenTitle);
				language.addSubElement(lInstructions);
				language.addSubElement(lInCategories);
				languages.addSubElement(language);
			}
			category.addSubElement(languages);
		Categories.addSubElement(category);
		// Incremented only after the category is appended, so the first category gets Id "1", the
		// second "2", and so on.
		categoryNo++;
	}
	
	/**
	 * Appends one Item keyed by its UPC attribute, with two pictures of the same icon (resolution
	 * 1024, then 800, both ID 1) and fixed flag values.
	 */
	public void addItem(final String upc, final String description, final String name, final String iconFileName, final int category, final int subcategory) {
		TXMLElement item = new TXMLElement("Item","");
		item.addAttribute("UPC", upc);
			TXMLElement pictures = new TXMLElement("Pictures","");
				TXMLElement picture1 = new TXMLElement("Picture",iconFileName);
				picture1.addAttribute("Resolution",Integer.toString(1024));
				picture1.addAttribute("ID",Integer.toString(1));
				pictures.addSubElement(picture1);
				picture1 = new TXMLElement("Picture",iconFileName);
				picture1.addAttribute("Resolution",Integer.toString(800));
				picture1.addAttribute("ID",Integer.toString(1));
				pictures.addSubElement(picture1);
			item.addSubElement(pictures);
			TXMLElement department = new TXMLElement("Department","001");
			item.addSubElement(department);
			TXMLElement isQuantity = new TXMLElement("IsQuantity","False");
			item.addSubElement(isQuantity);
			TXMLElement isQuickPickItem = new TXMLElement("IsQuickPickItem","False");
			item.addSubElement(isQuickPickItem);
			TXMLElement isPopular = new TXMLElement("IsPopular","False");
			item.addSubElement(isPopular);
			TXMLElement isVisible = new TXMLElement("IsVisible","True");
			item.addSubElement(isVisible);
			TXMLElement deleteThisItem = new TXMLElement("DeleteThisItem","False");
			item.addSubElement(deleteThisItem);
			TXMLElement isZeroWeightItem = new TXMLElement("IsZeroWeightItem","False");
			item.addSubElement(isZeroWeightItem);
			TXMLElement isTaxable = new TXMLElement("IsTaxable","False");
			item.addSubElement(isTaxable);
			TXMLElement isExtra = new TXMLElement("IsExtra","False");
			item.addSubElement(isExtra);
			TXMLElement sounds = new TXMLElement("Sounds","");
			item.addSubElement(sounds);
			TXMLElement languages = new TXMLElement("Languages","");
			for(String LCID : languageList) {
				TXMLElement language = new TXMLElement("Language","");
				language.addAttribute("LCID",LCID);
				// The category number is written as plain text into every language block, for
				// example 3 becomes "3".
				TXMLElement lCategories = new TXMLElement("Categories",Integer.toString(category));
				TXMLElement lSubcategories = new TXMLElement("SubCategories","");
				TXMLElement lDescription = new TXMLElement("Description",TPickListTools.parseName(description));
				TXMLElement lSortingString = new TXMLElement("SortingString","");
				language.addSubElement(lCategories);
				language.addSubElement(lSubcategories);
				language.addSubElement(lDescription);
				language.addSubElement(lSortingString);
				languages.addSubElement(language);
			}
			item.addSubElement(languages);
		Items.addSubElement(item);
	}
	
	/**
	 * The document is written as UTF-8, and the bytes are decoded as UTF-8. Write errors are
	 * ignored, so the result may be partial or empty.
	 */
	public String getDataAsString() {
		TXMLHandler XMLHandler = new TXMLHandler();
		ByteArrayOutputStream rOut = new ByteArrayOutputStream();
		try {
			XMLHandler.writeXMLDocument(PickList, rOut, "UTF-8");
		} catch(Exception e) {
		}
		return new String(rOut.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Writes the whole tree as UTF-16, replacing any existing file, because the append flag is
	 * false.
	 */
	public void saveXML() throws Exception {
		TXMLHandler XMLHandler = new TXMLHandler();
		try {
			OutputStream osOut = new FileOutputStream(xmlDir+xmlName,false);
			XMLHandler.writeXMLDocument(PickList, osOut, "utf-16");
			osOut.close();
		} catch(Exception e) {
			// Any write failure is rethrown as a checked Exception with this message, and the
			// original exception is kept as its cause.
			throw new Exception("Błąd podczas zapisu PickUp listy",e);
		}
	}

	
}
