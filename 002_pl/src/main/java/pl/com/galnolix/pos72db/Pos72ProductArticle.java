/*
 * Maps one row of the ProductArticle table, with the columns ArticleId, Name and MainProductId,
 * onto the field map inherited from SqlDbTable. Both constructors go through updateStructure, so
 * every instance starts with the same three fields and its change flag set. This holds whether the
 * instance is empty or built from a query row. Static readers turn query rows into instances.
 * store writes one instance back as an insert or as an update keyed by ArticleId, and delete
 * removes a batch of ids in one statement.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.tools.TTolsCollection;

public class Pos72ProductArticle extends SqlDbTable implements Cloneable {

	/**
	 * Compares only ArticleId, Name and MainProductId, using the inherited intEqual and strEqual
	 * helpers, and returns false at the first difference. Both arguments are dereferenced, so
	 * neither may be null.
	 */
	static public boolean equalArticles(Pos72ProductArticle p1, Pos72ProductArticle p2) {
		if (!intEqual(p1.getArticleId(), p2.getArticleId())) {
			return false;
		}
		if (!strEqual(p1.getName(), p2.getName())) {
			return false;
		}
		if (!intEqual(p1.getMainProductId(), p2.getMainProductId())) {
			return false;
		}
		return true;
	}

	public Pos72ProductArticle() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72ProductArticle(UdrStruct aStruct) {
		super();
		updateStructure(aStruct);
	}

	/**
	 * Copies by converting this instance to a UdrStruct with toUdr(false) and passing it to the
	 * struct constructor. The copy therefore goes through updateStructure and gets a fresh change
	 * flag, whereas clone copies the field map directly.
	 */
	public Pos72ProductArticle duplicate() {
		return new Pos72ProductArticle(this.toUdr(false));
	}

	public void setArticleId(Integer p) {
		setInteger("ArticleId", p);
	}

	public Integer getArticleId() {
		return getInteger("ArticleId");
	}

	public void setName(String p) {
		setString("Name", p);
	}

	public String getName() {
		return getString("Name");
	}

	public void setMainProductId(Integer p) {
		setInteger("MainProductId", p);
	}

	public Integer getMainProductId() {
		return getInteger("MainProductId");
	}

	private void updateStructure(UdrStruct udr) {
		// A new map replaces any earlier one, so fields from a previous structure never survive.
		// Afterwards only the three fields registered below exist.
		elements = new HashMap<>();
		putInteger("ArticleId", udr);
		putString("Name", udr);
		putInteger("MainProductId", udr);
		super.setChangeFlag();
	}

	/**
	 * ArticleId is the key used by the update statement, and it is also the field passed to the
	 * insert builder as an identity field to skip.
	 */
	private String[] idFlds = { "ArticleId" }; // Pola identyfikacyjne rekordu.
	private String tblName = "ProductArticle"; // Tabela na która zapisujemy dane.

	/**
	 * Builds a fresh struct from the three getter values rather than handing out this object's
	 * field map.
	 */
	public UdrStruct asUdr() {
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIntegerValue("ArticleId", getArticleId());
		result.addStringValue("Name", getName());
		result.addIntegerValue("MainProductId", getMainProductId());
		return result;
	}

	static public Pos72ProductArticle readArticleById(ISqlDbResource rsrc, int articleId)
			throws ESqlDbException, UdrException {
		// The :dArticleId placeholder is bound by name to the parameter created below, so the id
		// never enters the SQL text.
		String sql = "SELECT * FROM ProductArticle WHERE ArticleId = :dArticleId";
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add(TSqlDbNamedFactory.createParam("dArticleId", articleId));
		UdrStruct udrRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params,
				null, false);
		return new Pos72ProductArticle(udrRec);
	}

	/**
	 * Reads every row and keys the map by ArticleId. When an id repeats, the map keeps only the
	 * last row read, and an empty table gives an empty map. The iterator is closed in finally, so
	 * it is released even if building an entry throws.
	 */
	static public HashMap<Integer, Pos72ProductArticle> readAllArticleAsMap(ISqlDbResource rsrc)
			throws ESqlDbException, UdrException {
		HashMap<Integer, Pos72ProductArticle> result = new HashMap<Integer, Pos72ProductArticle>();
		String sql = "SELECT * FROM ProductArticle";
		// The query has no placeholders, so the parameter list stays empty.
		ArrayList<Object[]> params = new ArrayList<Object[]>();

		UdrClosableIterator it = null;

		try {
			it = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, params, null, false);

			while (it.next()) {
				Pos72ProductArticle a = new Pos72ProductArticle(it.getCurrentValue());
				result.put(a.getArticleId(), a);
			}

			return result;
		} finally {
			if (it != null) {
				it.close();
			}
		}
	}

	/**
	 * With updateMode true, a lookup by ArticleId decides between insert and update; with
	 * updateMode false, an insert is issued without checking. When commit is true the resource is
	 * released in finally, whether or not the write succeeded.
	 */
	public void store(boolean updateMode, ISqlDbResource rsrc, boolean commit) throws ESqlDbException {
		try {
			boolean exists = false;
			if (updateMode) {
				// This parameter list serves the existence query and, when the row exists, the
				// update statement as well.
				ArrayList<Object[]> params = prepareParams(true);
				String existenceQuery = "select ArticleId from " + tblName + " where ArticleId = :dArticleId";

				exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, existenceQuery, params, null,
						false) != null;
				if (!exists) {
					TSqlDbNamedFactory.write(rsrc,
							prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds),
							prepareParams(false), "", false);
				} else {
					TSqlDbNamedFactory.write(rsrc, prepareUpdateSql(true, tblName, idFlds, new String[] {}),
							params, "", false);
				}
			} else {
				TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds),
						prepareParams(false), "", false);
			}
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	/**
	 * The ids are written into the SQL text as an IN list built by getSqlInFromList, so the
	 * statement runs with an empty parameter list. For example, ids 3 and 7 remove both rows in
	 * one DELETE.
	 */
	static public void delete(ISqlDbResource rsrc, List<Integer> articleIds) throws ESqlDbException {
		String inList = TTolsCollection.getSqlInFromList(articleIds, false);

		String sql = "DELETE FROM ProductArticle WHERE ArticleId IN " + inList;
		List<Object[]> dbParams = TSqlDbNamedFactory.createEmptyParamList();

		TSqlDbNamedFactory.write(rsrc, sql, dbParams, "", false);
	}

	@Override
	public Object clone() {
		// Creates an empty article and copies this object's field values into its map through the
		// inherited copyTo, without going through a UdrStruct.
		Pos72ProductArticle clone = new Pos72ProductArticle();
		super.copyTo(clone.elements);
		return clone;
	}

}
