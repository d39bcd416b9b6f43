/*
 * Collects the table, column and foreign key names of the KK2.0 schema as string constants,
 * grouped by table in nested classes. Two groups also carry field definitions built through
 * DbFactory. CustomerShopJD lazily assembles a list for its key and flag columns, and Product
 * holds a ready definition of its month-limit column.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.udr.UdrStruct;

public class KK20DatabaseDefinition {

	//definicja w bazie danych
	public static final class Shop {
		public static final String TABLE_NAME = "Shop";
		// POLA
		public static final String SHOP_ID = "ShopId";
		/**
		 * Is holds the same column name as SHOP_ID.
		 */
		public static final String Is = "ShopId";

	}

	public static final class ShopImport {
		public static final String TABLE_NAME = "ShopImport";

		public static final String NUMBER = "Number";
		public static final String NUMBER_IN_DAY = "NumberInDay";
	}

	public static final class ShopGroup {
		public static final String TABLE_NAME = "ShopGroup";
		// POLA
		public static final String GROUP_ID = "GroupId";
	}

	public static final class ShopGroupConfig {
		public static final String TABLE_NAME = "ShopGroupConfig";
		// klucze obce
		public static final String FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP = "FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP";

		// POLA
		public static final String GROUP_ID = "GroupId";
		/**
		 * ShopGroupConfig and ShopConfig share the same parameter columns and differ only in their
		 * owner key, GroupId or ShopId.
		 */
		public static final String PARAM_GROUP = "ParamGroup";
		public static final String PARAM_NAME = "ParamName";
		public static final String ORDINAL = "Ordinal";
		public static final String PARAM_VALUE = "ParamValue";
		public static final String LAST_UPDATE = "LastUpdate";
	}

	public static final class ShopConfig {
		public static final String TABLE_NAME = "ShopConfig";
		// klucze obce
		public static final String FK_SHOPCONFIG_REFERENCE_SHOP = "FK_SHOPCONFIG_REFERENCE_SHOP";

		// POLA
		public static final String SHOP_ID = "ShopId";
		public static final String PARAM_GROUP = "ParamGroup";
		public static final String PARAM_NAME = "ParamName";
		public static final String ORDINAL = "Ordinal";
		public static final String PARAM_VALUE = "ParamValue";
		public static final String LAST_UPDATE = "LastUpdate";

		/**
		 * Neither of these values appears among the ShopConfig column names above.
		 */
		public static final class Fields {
			public static final String EXPORT_CONFIG_SECTION = "ExportConfig";
			public static final String IS_FULL_NEXT_EXPORT = "IsFullNextExport";
		}
	}

	public static final class Customer {
		/**
		 * Here the table name is held in CUSTOMER rather than TABLE_NAME, and the nested
		 * CustomerShopJD uses TABLE instead.
		 */
		public static final String CUSTOMER = "Customer";
		public static final String CUSTOMER_ID = "CustomerId";
		public static final String MOVER_ID_JD = "MoverIdJD";
		public static final String REFEREE_SURNAME_JD = "RefereeSurnameJD";
		public static final String PROPOSAL_STATUS_JD = "ProposalStatusJD";
		public static final String ACCEPTANCE_PROPOSAL_DESC_JD = "AcceptanceProposalDescJD";
		public static final String PROPOSAL_DESC_JD = "ProposalDescJD";
		public static final String DISCOUNT_LEVEL = "DiscountLevel";

		public static final class CustomerShopJD {
			public static final String TABLE = "CustomerShopJD";
			// klucze obce
			public static final String FK_CUSTOMERSHOPJD_REFERENCE_SHOP = "FK_CUSTOMERSHOPJD_REFERENCE_SHOP";
			public static final String FK_CUSTOMERSHOPJD_REFERENCE_CUSTOMER = "FK_CUSTOMERSHOPJD_REFERENCE_CUSTOMER";
			// POLA
			public static final String CUSTOMER_ID = "CustomerId";
			public static final String SHOP_ID = "ShopId";
			/**
			 * The constant name and its value differ: SHOP_ID_UDR holds "ShopIdJD".
			 */
			public static final String SHOP_ID_UDR = "ShopIdJD";
			public static final String IS_ACTIVE = "IsActive";
			public static final String LAST_UPDATE = "LastUpdate";
			public static final String CREATION = "Creation";

			/**
			 * Null until the first getFields call, and from then on holds the list that call
			 * built.
			 */
			private static ArrayList<DbFactory.IFieldDefinition> fields;

			/**
			 * Built on the first call, after which the same list is returned, so a change one
			 * caller makes to it is seen by all later callers. It holds three definitions:
			 * CustomerId and ShopId as integer identifier keys and IsActive as a boolean. It
			 * leaves out ShopIdJD, LastUpdate and Creation.
			 */
			public static final List<DbFactory.IFieldDefinition> getFields() {
				if (fields == null) {
					fields = new ArrayList<DbFactory.IFieldDefinition>();

					fields.add(DbFactory.getIdFieldDefinition(CUSTOMER_ID, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
					fields.add(DbFactory.getIdFieldDefinition(SHOP_ID, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
					fields.add(DbFactory.getFieldDefinition(IS_ACTIVE, ISqlDbStatementBaseParam.ParamType.BOOLEAN, UdrStruct.FieldType.BOOLEAN));
				}

				return fields;
			}

		}
	}

	public static final class Product {
		public static final String MONTH_LIMIT = "MonthLimit";

		/**
		 * Created once when Product is initialised, using the two-argument getFieldDefinition with
		 * the NUMBER type.
		 */
		public static final DbFactory.IFieldDefinition MONTH_LIMIT_FIELD = DbFactory.getFieldDefinition(MONTH_LIMIT, ISqlDbStatementBaseParam.ParamType.NUMBER);
	}

	public static final class DiscountLevel {
		public static final String TABLE = "DiscountLevel";

		public static final String LEVEL_NUMBER = "LevelNumber";
		public static final String DISCOUNT_VALUE = "DiscountValue";
		public static final String DAY_LIMIT = "DayLimit";
		/**
		 * Holds the same column name as Product.MONTH_LIMIT.
		 */
		public static final String MONTH_LIMIT = "MonthLimit";
		public static final String WEEK_LIMIT = "WeekLimit";
	}

}
