/*
 * Checks that PreferenceMigrator copies every entry of each source preferences file into the
 * destination and leaves every source empty.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorTest {
	@Test
	public void movesEachListedFileIntoTheDestination() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences first = context.getSharedPreferences("first", 0);
		SharedPreferences second = context.getSharedPreferences("second", 0);
		SharedPreferences destination = context.getSharedPreferences("destination", 0);
		first.edit().putString("alias", "alice").commit();
		second.edit().putInt("server_port", 6590).commit();

		// Both sources are migrated in one call; a string entry and an int entry show that each
		// value keeps its type.
		new PreferenceMigrator(first, second).migrateAll(destination);

		assertEquals("alice", destination.getString("alias", null));
		assertEquals(6590, destination.getInt("server_port", 0));
		// The sources are checked as well, so a copy that leaves the old entries in place fails.
		assertTrue(first.getAll().isEmpty() && second.getAll().isEmpty());
	}
}
