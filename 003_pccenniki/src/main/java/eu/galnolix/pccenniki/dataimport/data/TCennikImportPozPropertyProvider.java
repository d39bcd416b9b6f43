/*
 * Supplies computed property values for import positions: "replStatusZam" read from Konfig and
 * "sklepy", a list of Kontrahent names. setJPASession must be called before getPropertyValue.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.List;

public class TCennikImportPozPropertyProvider implements IAdditionalPropertyProvider{

	protected TJPASession session;
	
	public Collection<Object> getSelectedSklepy() {
		return selectedSklepy;
	}

	public void setSelectedSklepy(Collection<Object> selectedSklepy) {
		this.selectedSklepy = selectedSklepy;
	}

	/**
	 * Null until setSelectedSklepy is called; its elements are joined with commas for the query.
	 */
	protected Collection<Object> selectedSklepy=null;
	protected String replStatusZam;
	
	private static final String NSQL_SELECT_SKLEPID = "select Nazwa from Kontrahent k JOIN CennikImportPozErrDetail c on (c.SklepId=k.KontrId) where c.cennikImportPozId=?1 AND c.SklepId in (?2)";

	@Override
	public Object getPropertyValue(Object entityId, Object propertyId) {
		if(propertyId.toString().equals("replStatusZam"))
		{
			// Looked up once and then cached, and clearCache does not reset it. An empty result
			// falls back to "0".
			if(TObjectUtil.nullOrEmpty(replStatusZam))
			{	replStatusZam =(String) session.getNativeQuerySingleResult("SELECT parWartosc FROM Konfig WHERE ParGrupa = 'ReplTow' AND ParNazwa = 'StatusZam'");
				if(TObjectUtil.nullOrEmpty(replStatusZam)) replStatusZam = "0";
			}
			return replStatusZam;
		}
		else if(propertyId.toString().equals("sklepy"))
		{
			String listaSklepow=null;
			String selectedSklepyAsString = TObjectUtil.getElementsSeparatedByComa(selectedSklepy);
			// entityId is bound as ?1 and the joined sklep ids as ?2.
			List<Object> cennikiAsList = session.getNativeQueryResultList(NSQL_SELECT_SKLEPID,entityId,selectedSklepyAsString);
			listaSklepow= getSklepListAsString(cennikiAsList);
			return listaSklepow;
		}
		// Any other property id yields null.
		return null;
	}

	/**
	 * Each name is followed by a comma, e.g. ["A", "B"] gives "A,B,", and an empty list gives "".
	 */
	private String getSklepListAsString(List<Object> cennikiAsList) {
		StringBuilder sb = new StringBuilder();
		String listaSklepow=null;
		for(Object cen: cennikiAsList)
		{
			String c = (String)cen;
			sb.append(c);
			sb.append(",");
		}	
		listaSklepow=sb.toString();
		return listaSklepow;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void setJPASession(TJPASession se) {
		session = se;
	}

}
