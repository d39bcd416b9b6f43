/*
 * Holds the display settings for the status panel: tile size, which shop labels are shown and in
 * what colours, button colours per state, a default tile sort and the default view. Each private
 * field starts with a built-in default and changes only through its setter, while the default view
 * is also a public field. convertStringToViewType turns a stored view name back into a VIEW_TYPE.
 */
package pl.com.galnolix.retail.storechainstatus.dashboard.config;

import java.awt.Color;
import java.awt.Dimension;

public class TConfigScStatusPanel {

	/**
	 * The default tile is 140 wide by 100 high. The getter is named for POS tiles and the setter
	 * is generic, but both use this one field.
	 */
	private Dimension locBtnDim = new Dimension(140, 100);
	private boolean locIsKeyInfoOnButton = false;

	private Color locColNazwaSklepu = Color.BLACK;
	private Color locColNumeruSklepu = Color.BLACK;
	private Color locColMiastaSklepu = Color.BLACK;

	/**
	 * The three label flags start true and their colours start black, so with no settings applied
	 * the name, number and city are all enabled.
	 */
	private boolean locIsNazwaSklepu = true;
	private boolean locIsNumerSklepu = true;
	private boolean locIsMiastoSklepu = true;

	private Color locBtnMsgColor = Color.yellow;

	/**
	 * Each state colour is built from a packed 0xRRGGBB integer; this Color constructor makes it
	 * fully opaque.
	 */
	private Color locBtnInactiveColor = new Color(6970688);
	private Color locBtnNormalStdColor = new Color(2144020);
	private Color locBtnNormalPressedColor = new Color(2985766);
	private Color locBtnErrorStdColor = new Color(16296968);
	private Color locBtnErrorPressedColor = new Color(14131759);

	/**
	 * Has no default and stays null until setTilesDefaultPosSort is called, so readers must allow
	 * for null.
	 */
	private String[] locTilesDefaultPosSort;

	private boolean locIsShowMisconfiguredShop = true;
	/**
	 * Paired with the flag above; both start enabled, with an opaque colour from a hex RGB
	 * literal.
	 */
	private Color locBtnMisconfiguredShop = new Color(0x666666);

	// jaki ma być domyślny widok panela
	public String locDefaultView = null;

	public Dimension getBtnPosSize() {
		return locBtnDim;
	}

	public void setBtnSize(Dimension locBtnDim) {
		this.locBtnDim = locBtnDim;
	}

	public void setIsKeyInfoOnButton(boolean val) {
		locIsKeyInfoOnButton = val;
	}

	public boolean isKeyInfoOnButton() {
		return locIsKeyInfoOnButton;
	}

	public Color getKolorNazwySklepu() {
		return locColNazwaSklepu;
	}

	public void setKolorNazwySklepu(Color locColNazwaSklepu) {
		this.locColNazwaSklepu = locColNazwaSklepu;
	}

	public Color getKolorNumeruSklepu() {
		return locColNumeruSklepu;
	}

	public void setKolorNumeruSklepu(Color locColNumeruSklepu) {
		this.locColNumeruSklepu = locColNumeruSklepu;
	}

	public Color getKolorMiastaSklepu() {
		return locColMiastaSklepu;
	}

	public void setKolorMiastaSklepu(Color locColMiastaSklepu) {
		this.locColMiastaSklepu = locColMiastaSklepu;
	}

	public boolean isNazwaSklepu() {
		return locIsNazwaSklepu;
	}

	public void setIsNazwaSklepu(boolean locIsNazwaSklepu) {
		this.locIsNazwaSklepu = locIsNazwaSklepu;
	}

	public boolean isNumerSklepu() {
		return locIsNumerSklepu;
	}

	public void setIsNumerSklepu(boolean locIsNumerSklepu) {
		this.locIsNumerSklepu = locIsNumerSklepu;
	}

	public boolean isMiastoSklepu() {
		return locIsMiastoSklepu;
	}

	public void setIsMiastoSklepu(boolean locIsMiastoSklepu) {
		this.locIsMiastoSklepu = locIsMiastoSklepu;
	}

	public Color getBtnMsgColor() {
		return locBtnMsgColor;
	}

	public void setBtnMsgColor(Color locBtnMsgColor) {
		this.locBtnMsgColor = locBtnMsgColor;
	}

	public Color getBtnNormalStdColor() {
		return locBtnNormalStdColor;
	}

	public void setBtnNormalStdColor(Color locBtnNormalStdColor) {
		this.locBtnNormalStdColor = locBtnNormalStdColor;
	}

	public Color getBtnNormalPressedColor() {
		return locBtnNormalPressedColor;
	}

	public void setBtnNormalPressedColor(Color locBtnNormalPressedColor) {
		this.locBtnNormalPressedColor = locBtnNormalPressedColor;
	}

	public Color getBtnErrorStdColor() {
		return locBtnErrorStdColor;
	}

	public void setBtnErrorStdColor(Color locBtnErrorStdColor) {
		this.locBtnErrorStdColor = locBtnErrorStdColor;
	}

	public Color getBtnErrorPressedColor() {
		return locBtnErrorPressedColor;
	}

	public void setBtnErrorPressedColor(Color locBtnErrorPressedColor) {
		this.locBtnErrorPressedColor = locBtnErrorPressedColor;
	}

	public Color getBtnInactiveColor() {
		return locBtnInactiveColor;
	}

	public void setBtnInactiveColor(Color locBtnInactiveColor) {
		this.locBtnInactiveColor = locBtnInactiveColor;
	}

	/**
	 * Keeps the caller's array reference, and the getter returns that same reference, so a change
	 * made through either is seen by both.
	 */
	public void setTilesDefaultPosSort(String[] locTilesDefaultPosSort) {
		this.locTilesDefaultPosSort = locTilesDefaultPosSort;
	}

	public String[] getTilesDefaultPosSort() {
		return this.locTilesDefaultPosSort;
	}

	public boolean isShowMisconfiguredShop() {
		return locIsShowMisconfiguredShop;
	}

	public void setShowMisconfiguredShop(boolean locIsShowMisconfiguredShop) {
		this.locIsShowMisconfiguredShop = locIsShowMisconfiguredShop;
	}

	public Color getBtnColorMisconfiguredShop() {
		return this.locBtnMisconfiguredShop;
	}
	
	public void setBtnColorMisconfiguredShop(Color color) {
		this.locBtnMisconfiguredShop = color;
	}

	/**
	 * There are five view kinds, but convertStringToViewType recognises only three of them by
	 * name.
	 */
	public static enum VIEW_TYPE {
		SHOP_GROUPS, SHOP_ALL, SHOP_FROM_GROUPS, POS_ALL, POS_FROM_SHOP
	};

	public String getDefaultView() {
		return locDefaultView;
	}

	public void setDefaultView(String view) {
		locDefaultView = view;
	}

	/**
	 * Compares against enum names with case-sensitive equals. Example: "POS_ALL" gives POS_ALL,
	 * but "SHOP_FROM_GROUPS", "POS_FROM_SHOP", "pos_all" or unknown text give SHOP_ALL. A null
	 * argument throws NullPointerException because equals is called on it.
	 */
	public static VIEW_TYPE convertStringToViewType(String viewType) {
		if (viewType.equals(VIEW_TYPE.POS_ALL.toString()))
			return VIEW_TYPE.POS_ALL;
		if (viewType.equals(VIEW_TYPE.SHOP_ALL.toString()))
			return VIEW_TYPE.SHOP_ALL;
		if (viewType.equals(VIEW_TYPE.SHOP_GROUPS.toString()))
			return VIEW_TYPE.SHOP_GROUPS;
		
		return VIEW_TYPE.SHOP_ALL;
	}	
}
