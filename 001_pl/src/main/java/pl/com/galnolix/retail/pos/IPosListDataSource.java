/*
 * Storage contract for points of sale, their groups and their product-group links, keyed by
 * UdrIdentifier; every operation reports a storage failure as PosListDsException.
 */
package pl.com.galnolix.retail.pos;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPosListDataSource {
   
   /**
    * Returns receipt statistics for one point of sale, collected from the given moment onward.
    */
   IPosState posGetInfoIncremental(UdrIdentifier posId, IDateTime since) throws PosListDsException;

   ArrayList<IPos> readPos(boolean withDeleted) throws PosListDsException;

   ArrayList<IPos> readPos(boolean acceptReadOnlyOke, boolean acceptMobile)
       throws PosListDsException;

   void deletePos(UdrIdentifier posId) throws PosListDsException;

   /**
    * Returns the identifier that the stored record ends up with; EPosNameConflict is reserved for
    * a name that clashes with another one.
    */
   UdrIdentifier writePos(IPos posData) throws PosListDsException,
       EPosNameConflict;

   ArrayList<IPosGroup> readPosGroup(boolean withDeleted)
       throws PosListDsException;

   void deletePosGroup(UdrIdentifier posGroupId) throws PosListDsException;

   UdrIdentifier writePosGroup(IPosGroup posGroup) throws PosListDsException;

   IPosProductGroup[] readPosProductGroups(UdrIdentifier posGroupId)
       throws PosListDsException;

   void writePosProductGroups(IPosProductGroup... posProductGroups)
       throws PosListDsException;

   void deletePosProductGroups(IPosProductGroup... posProductGroups)
       throws PosListDsException;

}
