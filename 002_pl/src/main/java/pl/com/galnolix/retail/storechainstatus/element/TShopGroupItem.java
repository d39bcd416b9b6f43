package pl.com.galnolix.retail.storechainstatus.element;

import java.util.ArrayList;

import pl.com.galnolix.retail.storechainstatus.buffer.IBufferStatus;

/**
 * Klasa przechowująca nazwę grupy sklepów oraz listę numerów sklepów należących
 * do tej grupy
 */
public class TShopGroupItem implements IBufferStatus.IShopGroupItem {

	/*
	 * Pola przechowujące nazwę grupy sklepów oraz listę ich numerów
	 */
	private ArrayList<Integer> locShopNumber = new ArrayList<Integer>();
	/**
	 * Group name plus the list of shop numbers in the group.
	 */
	private String locShopGroupName = new String();

	/**
	 * The given list is kept as is, not copied, so later changes by the caller show here.
	 */
	public TShopGroupItem(String groupName, ArrayList<Integer> shopNumber) {
		this.locShopNumber = shopNumber;
		this.locShopGroupName = groupName;
	}
	
	/**
	 * Starts with an empty shop list, so getShopItemsCount returns 0.
	 */
	public TShopGroupItem(String groupName) {
		this.locShopGroupName = groupName;
	}
	
	@Override
	public String getGroupName() {
		return locShopGroupName;
	}

	@Override
	public int getShopItemsCount() {
		return locShopNumber.size();
	}

	/**
	 * Returns the internal list itself; changes to it alter this group.
	 */
	@Override
	public ArrayList<Integer> getShopNumbers() {
		return locShopNumber;
	}

}
