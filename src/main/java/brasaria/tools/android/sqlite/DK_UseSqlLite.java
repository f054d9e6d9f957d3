/*
 * Open the database with OpenWriteDB or OpenReadDB before calling any other operation, because
 * every data method uses mDB, which is null before opening and after CloseDB. Opening again first
 * closes the previous helper, so one instance holds at most one open database. The table info
 * given at opening is used whenever SQLiteOpenHelper creates or upgrades the file.
 */
package brasaria.tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database file of the app: open it (creating the tables it lacks), run one operation,
 * close it. Each table is described by a row of info: its name, then one "column type" per field.
 */
public class DK_UseSqlLite {

	private final Context mContext;
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDB;

	public DK_UseSqlLite(Context context) {
		mContext = context;
	}

	/** 以可写方式打开数据库, 不存在的表按info创建 */
	public void OpenWriteDB(String db_name, int db_version, String[][] db_info) {
		mDB = helper(db_name, db_version, db_info).getWritableDatabase();
	}

	/** 以只读方式打开数据库, 不存在的表按info创建 */
	public void OpenReadDB(String db_name, int db_version, String[][] db_info) {
		mDB = helper(db_name, db_version, db_info).getReadableDatabase();
	}

	/**
	 * onUpgrade runs the same "create table if not exists", so raising db_version only adds
	 * missing tables, and existing tables keep their columns.
	 */
	private SQLiteOpenHelper helper(String db_name, int db_version, final String[][] db_info) {
		CloseDB();
		mHelper = new SQLiteOpenHelper(mContext, db_name, null, db_version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				CreateTables(db, db_info);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				CreateTables(db, db_info);
			}
		};
		return mHelper;
	}

	private static void CreateTables(SQLiteDatabase db, String[][] db_info) {
		if (db_info == null) {
			return;
		}
		for (String[] table : db_info) {
			// For example, {"orders", "id integer primary key", "price text"} becomes: create
			// table if not exists orders (id integer primary key, price text).
			StringBuilder sql = new StringBuilder("create table if not exists ").append(table[0]).append(" (");
			for (int i = 1; i < table.length; i++) {
				sql.append(i > 1 ? ", " : "").append(table[i]);
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	/** 插入一条, 返回行号; 出错时抛出异常 */
	public long AddDatatoDB(ContentValues values, String table) {
		return mDB.insertOrThrow(table, null, values);
	}

	public Cursor QueryDB(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public void OperateSQL(String sql) {
		mDB.execSQL(sql);
	}

	/** 更新key字段等于key_value的行, 返回更新的行数 */
	public int UpdateDataFromDB(String table, String key, String key_value, ContentValues values) {
		return mDB.update(table, values, key + "=?", new String[] { key_value });
	}

	/** 删除key字段等于任一key_values的行, 返回删除的行数 */
	public int DeleteDataFromDB(String table, String key, String[] key_values) {
		// An empty list returns before the database is touched.
		if (key_values == null || key_values.length == 0) {
			return 0;
		}
		// For three values this builds key in (?,?,?), and each value is bound in order.
		StringBuilder where = new StringBuilder(key).append(" in (");
		for (int i = 0; i < key_values.length; i++) {
			where.append(i > 0 ? ",?" : "?");
		}
		return mDB.delete(table, where.append(")").toString(), key_values);
	}

	/** 关闭数据库; 未打开时什么也不做 */
	public void CloseDB() {
		// mDB is cleared together with the helper, since closing the helper closes the database it
		// handed out.
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
			mDB = null;
		}
	}

	/** 删除数据库文件 */
	public boolean DeleteDB(String db_name) {
		return mContext.deleteDatabase(db_name);
	}
}
