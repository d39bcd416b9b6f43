/*
 * Parameter container that sets up the base class's roots and then adds one more root,
 * "_OgolneCennik" with an empty second key part, starting with an empty child list.
 */
package eu.galnolix.pccenniki.admin.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TAbstractParamsContainer;
import eu.galnolix.params.data.TParamPK;

import java.util.ArrayList;

public class TCennikParamsContainer extends TAbstractParamsContainer {

    private static final long serialVersionUID = 1L;

    public TCennikParamsContainer(TJPADatabase jpaDb) {
        super(jpaDb);
    }

    @Override
    protected void initializeRoots() {
        super.initializeRoots();
        rootIds.put(new TParamPK("_OgolneCennik", ""), new ArrayList<TParamPK>());
    }
}
