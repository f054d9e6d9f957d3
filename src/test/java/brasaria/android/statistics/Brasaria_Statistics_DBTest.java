/*
 * Exercises the statistics database helper against a real SQLite file under Robolectric. Rows go
 * in through AddData and come back through GetData, filtered by the flag column. The UpdateData
 * variants change rows, and DeleteData or deleting the whole file removes them. Each test builds
 * rows with the add helper and then compares GetData's output, so GetData's row order and column
 * order (name, count, flag) are part of what is checked.
 */
package brasaria.android.statistics;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_Statistics_DBTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The helper gets the file name, the table name, the columns GetData returns, one table spec
	 * (the table name followed by its column definitions) and schema version 1.
	 */
	private final Brasaria_Statistics_DB db = new Brasaria_Statistics_DB("stats.db", "events",
			new String[] { "name", "count", "flag" },
			new String[][] { { "events", "id integer primary key autoincrement", "name text",
					"count text", "flag text" } }, 1);

	/**
	 * Returns what AddData returns, which the assertions treat as the new row id: 1 for the first
	 * row of a fresh file.
	 */
	private long add(String name, String count, String flag) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("count", count);
		v.put("flag", flag);
		return db.AddData(ctx, v);
	}

	@Test
	public void storesReadsByFlagAndDeletesTheFile() {
		assertEquals(1, add("open", "1", "day1"));
		assertEquals(2, add("pay", "2", "day2"));
		add("idle", "0", null); // a row without a flag matches none and hides no later row
		add("quit", "3", "day1");
		// Only the rows whose flag equals day1 come back, in insertion order; no match gives null
		// rather than an empty array.
		assertArrayEquals(new String[][] { { "open", "1", "day1" }, { "quit", "3", "day1" } },
				db.GetData(ctx, "day1"));
		assertNull(db.GetData(ctx, "day9"));

		// After the file is deleted, reads give null, and the next insert recreates the file with
		// ids starting again at 1.
		assertTrue(db.DeleteDB(ctx));
		assertFalse(ctx.getDatabasePath("stats.db").exists());
		assertNull(db.GetData(ctx, "day1"));
		assertEquals(1, add("open", "1", "day3"));
		assertTrue(ctx.getDatabasePath("stats.db").exists());
	}

	@Test
	public void updatesOnlyTheRowsWhoseKeyMatches() {
		add("open", "1", "f");
		add("it's", "2", "f");
		add("pay", "3", "f");
		add("quit", "4", "f");
		// The apostrophes in both the key and the value check that values reach SQL without
		// breaking the statement.
		db.UpdateData(ctx, "name", "it's", "count", "o'k");
		db.UpdateDataMore(ctx, "name", new String[] { "open", "pay" }, "count", "9");
		ContentValues v = new ContentValues();
		v.put("name", "exit");
		v.put("count", "0");
		db.UpdateDataMore(ctx, "name", "quit", v);
		assertArrayEquals(new String[][] { { "open", "9", "f" }, { "it's", "o'k", "f" },
				{ "pay", "9", "f" }, { "exit", "0", "f" } }, db.GetData(ctx, "f"));
	}

	@Test
	public void deletesTheRowsWithAnyGivenKey() {
		add("open", "1", "f");
		add("it's", "2", "f");
		add("pay", "3", "f");
		// A key with no row ("none") is ignored while the rows for the other keys are still
		// deleted.
		db.DeleteData(ctx, "name", new String[] { "open", "it's", "none" });
		assertArrayEquals(new String[][] { { "pay", "3", "f" } }, db.GetData(ctx, "f"));
		db.DeleteData(ctx, "name", new String[] { "pay" });
		assertNull(db.GetData(ctx, "f"));
	}
}
