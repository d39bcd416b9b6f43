/*
 * Declares the contract for a point-of-sale device record: conversion to a UDR structure, copying,
 * identity and naming, group membership, number and type, plus deleted and read-only flags. Nested
 * interfaces describe a shop's stock assignment and a device's reported run status.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPos {
	/**
	 * Stored as numbers through TPosEditorFactory.type2int and int2Type, not by ordinal. Reserved
	 * maps to -1, and any unmapped number maps back to Reserved.
	 */
	public	static enum	PosType { LabelScale, MinimarketBackOffice, PosAdminBackOffice, PosPrinter, Reserved,
						  		  PriceChecker, AndroBiller };
	
	
	public 	UdrStruct	asUdr();

	public  IPos		duplicate();

	public  String	getExternalId();

	public  void	setId( UdrIdentifier	value );

	public	UdrIdentifier	getId();

	public	String	getName();

	public  String	getDeviceName();

	public	UdrIdentifier	getPosGroupId();

	public	int		 getPosNumber();

	public	PosType	 getPosType();

	public	boolean	isDeleted();

	public	boolean	isReadOnly();

	public	void	setExternalId( String	value );

	public	void	setName( String	value );

	public	void	setPosGroupId( UdrIdentifier	value );

	public	void	setPosNumber( int	value );
	
	
	/**
	 * Shop view that pairs shop info with its ids, its stock name and a flag for whether it has a
	 * POS.
	 */
	public interface IShopAdvance {
		public IShopInfo	getShopInfo();
		public void			setShopInfo( IShopInfo value );
		public Integer		getSklepId();
		public Integer		getMagId();
		public boolean		hasPos();
		public void			setHasPos( boolean value );
		public boolean		isNotSetMagazyn();
		String				getStockName();
	}
	
	
	public interface IStatusPos {
		public	String		getVersion();
		public	String		getApplicationType();
		public  String		getStockName();
		public IDateTime	getTimeLastSessionSuccess();
		public Integer      getMagId();
		public  UdrStruct	asUdr();
		public  UdrIdentifier	getPosId();
		Integer getPosNumber();
		public  String		getName();
		public  void		setLastSessionSuccessTime( IDateTime value );
		public boolean		isEverWorked();
		public void setApplicationType( String value );
		public String getType();
	}

}
