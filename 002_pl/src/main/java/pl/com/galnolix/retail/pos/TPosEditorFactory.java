package pl.com.galnolix.retail.pos;

import java.util.ArrayList;

import pl.com.galnolix.retail.pos.IPos.PosType;
import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Static factory for pos objects, lists and editors; every method creates new instances.
 */
public class	TPosEditorFactory {
	/**
	 * Metoda wyznaczająca numer typu kasy na podstawie jego typu wyliczeniowego.
	 * @param	prType - typ kasy wyliczeniowy.
	 * @return	numer typu kasy.
	 */
	public static int	type2int( PosType	prType ) {
		// Only Reserved falls through to -1; the other types match int2Type. A null argument
		// throws NullPointerException in the switch.
		switch	( prType ) {
			case	PosPrinter			:
				return 0;

			case	PosAdminBackOffice	:
				return 1;

			case	MinimarketBackOffice:
				return 2;

			case	LabelScale			:
				return 3;

			case	PriceChecker		:
				return 4;

			case	AndroBiller			:
				return 5;
		}

		// -1 means the type has no stored number; int2Type(-1) gives Reserved, not the original
		// type.
		return -1;
	}


	public static PosType	int2Type( int	prValue ) {
		switch	( prValue ) {
			case	0:
				return PosType.PosPrinter;

			case	1:
				return PosType.PosAdminBackOffice;

			case	2:
				return PosType.MinimarketBackOffice;

			case	3:
				return PosType.LabelScale;

			case	4:
				return PosType.PriceChecker;

			case	5:
				return PosType.AndroBiller;
		};

		// Any number outside 0..5, including -1, becomes Reserved.
		return PosType.Reserved;
	}

	/**
	 * Metoda statyczna konstruująca kasę na podstawie struktury UDR.
	 * @param prPosStruct struktura kasy.
	 * @return	instancja kasy.
	 */
	public static IPos createPos( UdrStruct prPosStruct ) throws UdrException {
		return new	TPos( prPosStruct );
	}

	/**
	 * Metoda statyczna konstruująca listę kas na podstawie tabeli UDR.
	 * @param prPosList - tabela kas.
	 * @return	lista kas.
	 */
	public static ArrayList<IPos>	createPosList( final UdrTable	prPosList )
										throws IndexOutOfBoundsException,
											   UdrException {
		ArrayList<IPos>	locArray = new	ArrayList<>();

		// Each table row is cast to UdrStruct, so a row of another kind throws ClassCastException;
		// an empty table gives an empty list.
		for ( int i = 0; i < prPosList.getCount(); i ++ )
			locArray.add( new	TPos( ( UdrStruct )prPosList.getValue( i ) ) );

		return locArray;
	}

	/**
	 * Metoda statyczna konstruująca listę grup kas.
	 * @param prPosGroupList tabela grup kas.
	 * @return	lista grup kas.
	 */
	public static ArrayList<IPosGroup>	createPosGroupList( final UdrTable	prPosGroupList )
									throws IndexOutOfBoundsException,
										   UdrException {
		ArrayList<IPosGroup>	locArray = new	ArrayList<>();

		for ( int i = 0; i < prPosGroupList.getCount(); i ++ )
			locArray.add( new	TPosGroup( ( UdrStruct )prPosGroupList.getValue( i ) ) );

		return locArray;
	}

	/**
	 * Metoda statyczna konstruująca niewizualny edytor listy kas.
	 * @return	edytor listy kas.
	 */
	public static IPosListEditor	createNoVisualPosListEditor(
			final IPosListDataSource	prDataSource,
			final int					prShopGroupId,
			final PosType				prFilteredPosType,
			final IProductGroupListEditor 
										prProductGroupListEditor )
									throws PosPrinterInvalidParameterException {

		// The editor shows only positions of prFilteredPosType within shop group prShopGroupId.
		return new	TPosListEditor( prDataSource, prShopGroupId, prFilteredPosType, prProductGroupListEditor );
	}

	/**
	 * Metoda statyczna konstruująca niewizualny edytor listy grup kas.
	 * @return	edytor listy grup kas.
	 */
	public static IPosGroupListEditor	createNoVisualPosGroupListEditor( final IPosListDataSource	prDataSource )
									throws PosPrinterInvalidParameterException {
		return new	TPosGroupListEditor( prDataSource );
	}

	public static IPosProductGroup createPosProductGroup( final UdrStruct 	prUdr )	
			throws	UdrException {

		return new	TPosProductGroup( prUdr ); 
	}

}
