/*
 * Presents a product's group as a single-choice list property, where the value is a position in
 * the data source's list of product groups. Reading scans the data source for the identifier of
 * the product's current group, and writing reads the group at a position, rebuilds it from its UDR
 * record and assigns it to the product. A null value is neither reported nor accepted, and adding
 * a second value always throws. The group list editor is built on first request and then cached.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * @see IPropertyProductGroupDef
 */
class TProductEditorPropertyProductGroupDef
		implements
			IPropertyProductGroupDef {

	/**
	 * Built on the first call to getProductGroupListEditor and reused afterwards; it stays null
	 * while creation fails.
	 */
	private IProductGroupListEditor locListEditor = null;
	private IProduct locProduct = null;
	private IPropertyProductGroupDataSource locPgDs = null;
	private IEventJournal locLog = null;

	static IPropertyProductGroupDef create(IProduct loc_product,
			IPropertyProductGroupDataSource loc_PgDs, IEventJournal loc_log) {

		return new TProductEditorPropertyProductGroupDef(loc_product, loc_PgDs,
				loc_log);

	}

	public IProductGroupListEditor getProductGroupListEditor() {
		try {
			// If creation throws, the error is logged and null is returned, and the next call
			// tries again because the field is still null.
			if (this.locListEditor == null)
				this.locListEditor = TRetailProductFactory
						.createProductGroupListEditor(this.locPgDs, this.locLog);
		} catch (ProductEditingException ouch) {
			this.locLog.logEvent(Level.SEVERE,
					"Błąd podczas utworzenia edytora listy asortymentów", ouch);
		}
		return this.locListEditor;
	}

	/**
	 * Scans the data source and compares each identifier with the product's group identifier using
	 * compareUdr; with three groups where the match is at position 2, the result is {2}.
	 */
	public int[] getValueAsListIndex() {
		int[] retValues = new int[1];
		retValues[0] = -1;
		try {
			UdrIdentifier locGroupId = this.locProduct.getGroup().getId();
			for (int i = 0; i < this.locPgDs.getProductGroupCount(); i++) {
				if (this.locPgDs.getProductGroupId(i).compareUdr(locGroupId) == 0) {
					retValues[0] = i;
					break;
				}
			}
		} catch (UdrException e) {
		} catch (ProductGroupInvalidParameterException e) {
		}
		return retValues;
	}

	/**
	 * The result always has exactly one element, because a product holds a single group.
	 */
	public IProductGroup[] getValueAsProductGroup() {
		IProductGroup[] retValues = new IProductGroup[1];
		retValues[0] = this.locProduct.getGroup();
		return retValues;
	}

	public boolean isNullValue() {
		return false;
	}

	public boolean isNullValueAllowed() {
		return false;
	}

	public void setNullValue() {
	}

	/**
	 * The group is read by the identifier at newValue and rebuilt from its UDR record before it is
	 * given to the product; any failure is logged at INFO and leaves the product's group
	 * unchanged.
	 */
	public void setValueAsListIndex(int newValue) {
		try {
			IProductGroup locPg = TRetailProductFactory
					.createProductGroup(this.locPgDs
							.readProductGroup(
									this.locPgDs.getProductGroupId(newValue))
							.asUdr());
			this.locProduct.setGroup(locPg);
		} catch (ProductPropertyNotFoundException e) {
			this.locLog.logEvent(Level.INFO, "", e);
		} catch (ProductGroupActionException e) {
			this.locLog.logEvent(Level.INFO, "", e);
		} catch (ProductGroupInvalidParameterException e) {
			this.locLog.logEvent(Level.INFO, "", e);
		}
	}

	/**
	 * Always throws, since a product cannot be assigned to more than one group.
	 */
	public void addValueAsListIndex(int valueToAdd)
			throws ProductGroupActionException {
		throw new ProductGroupActionException(Messages.getInstance()
				.getString(
						"TProductEditorPropertyProductGroupDef.Nie_mozna_przypisac_towaru_do_wielu_asortymentow"));
	}

	/**
	 * Private, so instances come only from create.
	 */
	private TProductEditorPropertyProductGroupDef(IProduct loc_product,
			IPropertyProductGroupDataSource loc_PgDs, IEventJournal loc_log) {
		this.locProduct = loc_product;
		this.locPgDs = loc_PgDs;
		this.locLog = loc_log;
	}
}
