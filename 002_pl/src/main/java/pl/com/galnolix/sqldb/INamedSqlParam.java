package pl.com.galnolix.sqldb;

/**
 * Parametr polecenia SQL wiązany po nazwie (typ ogólny parametrów nazwanych, np. TSqlDbNamedFactory.createParam)
 */
public interface INamedSqlParam extends ISqlDbStatementBaseParam {

}
