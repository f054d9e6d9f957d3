/*
 * Stores, reads, updates and deletes rows of one table in one local SQLite database through the
 * DK_UseSqlLite helper, using the name, version, table and field settings given to the
 * constructor. Each public method hands off to a private one that opens the database, runs one
 * operation and closes it again, so no connection is kept between calls. Exceptions are printed
 * and not rethrown: an insert then returns 0, a read returns whatever rows it gathered before the
 * error, and updates and deletes return nothing.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statistics_DB {

	private String DB_Name; // 数据库名
	private String Table_Name; // 表名
	/**
	 * Order matters: GetData treats the last entry as the flag column it filters on, and returns
	 * columns in this order.
	 */
	private String[] DB_Field; // 字段
	private String[][] DB_Info; // 所有表中数据项: 包括字段及字段类型等
	private int DB_Version; // 数据库版本号

	public Brasaria_Statistics_DB(String db_name, String table_name,
			String[] db_field, String[][] db_info, int db_version) {
		DB_Name = db_name;
		Table_Name = table_name;
		DB_Field = db_field;
		DB_Info = db_info;
		DB_Version = db_version;
	}

	/**
	 * 插入一条
	 * 
	 * @param context
	 * @param values
	 * @return AddDatatoDB的返回值, 出错时为0
	 */
	public long AddData(Context context, ContentValues values) {
		return AddDataToPhone(context, values);
	}

	private long AddDataToPhone(Context context, ContentValues values) {
		// Stays 0 if opening or inserting throws, which is the error value callers see.
		long return_code = 0;
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		try {
			db.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			return_code = db.AddDatatoDB(values, Table_Name);
			db.CloseDB();
			return return_code;
		} catch (Exception e) {
			e.printStackTrace();
			// Closing in the catch as well as in the try means a failed insert still releases the
			// database.
			db.CloseDB();
			return return_code;
		}
	}

	/**
	 * 得到数据（按标识读取）
	 * 
	 * @param context
	 * @param infoFlag
	 * @return
	 */
	public String[][] GetData(Context context, String infoFlag) {
		String[][] dataArray = null;
		ArrayList<HashMap<String, String>> dataInfo = new ArrayList<HashMap<String, String>>();
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		Cursor c = null;
		try {
			db.OpenReadDB(DB_Name, DB_Version, DB_Info);
			// Reads the whole table; matching on the flag is done below in Java, one row at a
			// time.
			c = db.QueryDB(Table_Name, null, null, null, null, null,
					null, null);
			if (c != null) {
				int row = c.getCount();
				c.moveToFirst();
				// Walks exactly getCount() rows, moving the cursor forward once per pass.
				for (int count = 0; count < row; count++) {
					String aliasFlagCursor = c.getString(c
							.getColumnIndex(DB_Field[(DB_Field.length - 1)]));
					// A row whose flag is null matches only a null flag.
					if (TextUtils.equals(aliasFlagCursor, infoFlag)) {
						HashMap<String, String> item = new HashMap<String, String>();
						for (int f = 0; f < DB_Field.length; f++) {
							String field_value = c.getString(
									c.getColumnIndex(DB_Field[f]));
							item.put(DB_Field[f], field_value);
						}
						dataInfo.add(item);
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rows matched before the exception stay in dataInfo and are still returned below.
			if (c != null) {
				c.close();
			}
		}
		db.CloseDB();
		// With no matching row the result is null, not an empty array. For example, 3 rows of
		// which 2 carry flag "a" give a 2 by DB_Field.length array for "a".
		if (dataInfo.size() > 0) {
			dataArray = new String[dataInfo.size()][DB_Field.length];
			for (int row = 0; row < dataInfo.size(); row++) {
				HashMap<String, String> item = dataInfo.get(row);
				String[] rowData = new String[DB_Field.length];
				for (int column = 0; column < rowData.length; column++) {
					rowData[column] = item.get(DB_Field[column]);
				}
				dataArray[row] = rowData;
			}
		}
		return dataArray;
	}

	/**
	 * 更新数据库
	 * 
	 * @param context
	 * @param key
	 *            - 要搜索的字段
	 * @param key_value
	 *            - 要搜索的字段值
	 * @param field
	 *            - 要修改的字段
	 * @param field_value
	 *            - 要修改的字段值
	 */
	public void UpdateData(Context context, String key, String key_value,
			String field, String field_value) {
		UpdateDataToPhone(context, key, key_value, field, field_value);
	}

	private void UpdateDataToPhone(Context context, String key,
			String key_value, String field, String field_value) {
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		try {
			db.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// Only the two values are quoted and escaped; field and key are inserted as given. A
			// null value becomes the quoted text null, since string concatenation turns null into
			// "null".
			String sql = "update " + Table_Name + " set " + field + "='"
					+ escapeSqlValue(field_value) + "' where " + key + "='"
					+ escapeSqlValue(key_value) + "'";
			db.OperateSQL(sql);
			db.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			db.CloseDB();
		}
	}

	/**
	 * 批量更新数据库
	 * 
	 * @param context
	 * @param key
	 *            - 要搜索的字段
	 * @param key_value
	 *            - 要搜索的字段值(多个值)
	 * @param field
	 *            - 要修改的字段
	 * @param field_value
	 *            - 要修改的字段值
	 */
	public void UpdateDataMore(Context context, String key,
			String[] key_value, String field, String field_value) {
		UpdateDataToPhoneMore(context, key, key_value, field, field_value);
	}

	private void UpdateDataToPhoneMore(Context context, String key,
			String[] key_value, String field, String field_value) {
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		try {
			db.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// An empty array runs no statement; a null array throws here and only closes the
			// database.
			int len = key_value.length;
			// One update per key value; the first failure ends the loop, so later values are not
			// updated.
			for (int i = 0; i < len; i++) {
				String sql = "update " + Table_Name + " set " + field + "='"
						+ escapeSqlValue(field_value) + "' where " + key + "='"
						+ escapeSqlValue(key_value[i]) + "'";
				db.OperateSQL(sql);
			}
			db.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			db.CloseDB();
		}
	}

	/** 转义SQL字符串值中的单引号 */
	private static String escapeSqlValue(String value) {
		// Doubles each single quote so it stays inside the quoted literal, e.g. O'Brien becomes
		// O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 更新数据库
	 * 
	 * @param context
	 * @param key
	 *            - 要搜索的字段
	 * @param key_value
	 *            - 要搜索的字段值
	 * @param values
	 *            - 要修改的字段及字段值
	 */
	public void UpdateDataMore(Context context, String key, String key_value,
			ContentValues values) {
		UpdateDataMoreToPhone(context, key, key_value, values);
	}

	/** 更新数据库 */
	private void UpdateDataMoreToPhone(Context context, String key,
			String key_value, ContentValues values) {
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		try {
			db.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// Which rows match key and key_value, and how values are written, is decided by the
			// helper.
			db.UpdateDataFromDB(Table_Name, key, key_value, values);
			db.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			db.CloseDB();
		}
	}

	/**
	 * 批量删除
	 * 
	 * @param context
	 * @param key
	 *            - 要搜索的字段
	 * @param key_values
	 *            - 要搜索的字段值(多个值)
	 */
	public void DeleteData(Context context, String key, String[] key_values) {
		DeleteDataToPhone(context, key, key_values);
	}

	// 删除数据
	private void DeleteDataToPhone(Context context, String key,
			String[] key_values) {
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		try {
			db.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// All listed key values are passed to the helper in one call.
			db.DeleteDataFromDB(Table_Name, key, key_values);
			db.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			db.CloseDB();
		}
	}

	/**
	 * 删除数据库
	 * */
	public boolean DeleteDB(Context context) {
		return DeleteDBFromPhone(context);
	}

	private boolean DeleteDBFromPhone(Context context) {
		// Does not open the database first; the result is whatever the helper reports for deleting
		// this name.
		return new DK_UseSqlLite(context).DeleteDB(DB_Name);
	}

}
