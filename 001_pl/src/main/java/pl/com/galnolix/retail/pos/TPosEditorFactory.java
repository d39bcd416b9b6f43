/*
 * Converts between stored type codes and PosType, and builds point-of-sale objects, groups and
 * editors from UDR data. type2int and int2Type must stay mirror images so that a type written by
 * TPos.asUdr reads back unchanged.
 */
package pl.com.galnolix.retail.pos;

import java.util.ArrayList;

import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TPosEditorFactory {

   /**
    * Maps PosPrinter to 0, PosAdminBackOffice to 1, MinimarketBackOffice to 2 and LabelScale to 3;
    * Reserved falls through to -1.
    */
   public static int type2int(IPos.PosType t) {
      switch(t) {
      case PosPrinter:
         return 0;
      case PosAdminBackOffice:
         return 1;
      case MinimarketBackOffice:
         return 2;
      case LabelScale:
         return 3;
      }
      return -1;
   }

   /**
    * The inverse of type2int; any other code, including -1, yields Reserved, so Reserved survives
    * a round trip.
    */
   public static IPos.PosType int2Type(int i) {
      switch(i) {
      case 0:
         return IPos.PosType.PosPrinter;
      case 1:
         return IPos.PosType.PosAdminBackOffice;
      case 2:
         return IPos.PosType.MinimarketBackOffice;
      case 3:
         return IPos.PosType.LabelScale;
      }
      return IPos.PosType.Reserved;
   }

   public static IPos createPos(UdrStruct st) throws UdrException {
      return new TPos(st);
   }

   /**
    * Builds one TPos per table row, in row order; each value is cast to UdrStruct, so a row of
    * another kind throws ClassCastException.
    */
   public static ArrayList<IPos> createPosList(UdrTable tb)
       throws IndexOutOfBoundsException, UdrException {
      ArrayList<IPos> result = new ArrayList<IPos>();
      for (int i = 0; i < tb.getCount(); i++)
         result.add(new TPos((UdrStruct)tb.getValue(i)));
      return result;
   }

   public static ArrayList<IPosGroup> createPosGroupList(UdrTable tb)
       throws IndexOutOfBoundsException, UdrException {
      ArrayList<IPosGroup> result = new ArrayList<IPosGroup>();
      for (int i = 0; i < tb.getCount(); i++)
	result.add(new TPosGroup((UdrStruct)tb.getValue(i)));
      return result;
   }
   
   /**
    * Only constructs a TPosListEditor from the given data source, terminal id, intended type and
    * product-group editor.
    */
   public static IPosListEditor createNoVisualPosListEditor(
	IPosListDataSource dataSource, int halTerminalId, IPos.PosType intendedPosType, IProductGroupListEditor pge)
	throws PosPrinterInvalidParameterException {
	return new TPosListEditor(dataSource, halTerminalId, intendedPosType, pge);
   }
   
   public static IPosGroupListEditor createNoVisualPosGroupListEditor(
		   IPosListDataSource dataSource)
		   throws PosPrinterInvalidParameterException {
		return new TPosGroupListEditor(dataSource);
   }

   public static IPosProductGroup createPosProductGroup(UdrStruct st) throws UdrException {
      return new TPosProductGroup(st);
   }
   
}
