package eu.galnolix.jpadb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Praca na bazie przez JDBC, na osobnym połączeniu o ustawieniach jednostki trwałości bazy.
 * Parametry ?1..?n zapytań wstawia się w treść (jak w TJPASession) albo wiąże (prepareStatement).
 * Po użyciu - close.
 */
public class JDBCEngine {

	/** Kod uruchamiany w transakcji JDBC. */
	public interface IJDBCTransactionCode {
		void runCode(Connection con) throws Exception;
	}

	/** Obsługa jednego wiersza wyniku. */
	public interface IJDBCRowProcessor {
		void processRow(ResultSet resultSetRow) throws Exception;
	}

	private final TJPADatabase db;

	private Connection connection;

	private final List<Statement> statements = new ArrayList<Statement>();

	public JDBCEngine(TJPADatabase db) {
		this.db = db;
	}

	public static String getQueryParametrized(String sql, Object[] params) {
		return TJPASession.getQueryParameterized(sql, params);
	}

	/** Polecenie SQL połączenia z parametrami ?1..?n wiązanymi. */
	public static PreparedStatement prepareStatement(Connection con, String sql, Object... params) throws SQLException {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\?(\\d+)").matcher(sql);
		List<Object> values = new ArrayList<Object>();
		while (m.find()) {
			values.add(params[Integer.parseInt(m.group(1)) - 1]);
		}
		PreparedStatement st = con.prepareStatement(sql.replaceAll("\\?\\d+", "?"));
		for (int i = 0; i < values.size(); i++) {
			st.setObject(i + 1, values.get(i));
		}
		return st;
	}

	public Connection getJDBCConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(db.getConnectionProperty(TJPADatabase.P_URL),
					db.getConnectionProperty(TJPADatabase.P_USER), db.getConnectionProperty(TJPADatabase.P_PASSWORD));
		}
		return connection;
	}

	/** Wynik zapytania (zamykany razem z silnikiem). */
	public ResultSet getQueryResultSet(String sql, Object[] params) throws SQLException {
		Statement st = getJDBCConnection().createStatement();
		statements.add(st);
		return st.executeQuery(getQueryParametrized(sql, params));
	}

	public int executeUpdateQuery(String sql, Object[] params) throws SQLException {
		try (Statement st = getJDBCConnection().createStatement()) {
			return st.executeUpdate(getQueryParametrized(sql, params));
		}
	}

	public void processResultSet(ResultSet rs, IJDBCRowProcessor processor) throws Exception {
		while (rs.next()) {
			processor.processRow(rs);
		}
	}

	/** Wykonuje kod w transakcji połączenia: zatwierdza (wynik z komunikatem) albo przy błędzie wycofuje. */
	public TJPASession.TTransactionInfo runInTransaction(IJDBCTransactionCode code, String successMessage) {
		try {
			Connection con = getJDBCConnection();
			boolean autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			try {
				code.runCode(con);
				con.commit();
				return new TJPASession.TTransactionInfo().setSuccess(true).setMessage(successMessage);
			} catch (Exception e) {
				con.rollback();
				return new TJPASession.TTransactionInfo().setSuccess(false).setMessage(e.getMessage());
			} finally {
				con.setAutoCommit(autoCommit);
			}
		} catch (SQLException e) {
			return new TJPASession.TTransactionInfo().setSuccess(false).setMessage(e.getMessage());
		} finally {
			close();
		}
	}

	public void close() {
		for (Statement st : statements) {
			try {
				st.close();
			} catch (SQLException e) {
				// zamykanie - błąd bez znaczenia
			}
		}
		statements.clear();
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// zamykanie - błąd bez znaczenia
			}
			connection = null;
		}
	}
}
