/*
 * Moves every entry from a fixed list of SharedPreferences sources into one destination. The
 * constructor keeps the sources in the order given. migrateAll handles them one at a time, and
 * each non-empty source gets its own destination editor and commit. Because each source is
 * committed separately, a key present in several sources ends up with the value from the last of
 * them. A source whose copy fails to commit keeps its data, so a later call can move it again.
 */
package app.prefs;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PreferenceMigrator {
    /**
     * Sources in constructor order; the same object passed twice is kept twice, and the second
     * pass finds it already cleared.
     */
    private final List preferenceFiles = new ArrayList();

    public PreferenceMigrator(SharedPreferences... sources) {
        preferenceFiles.addAll(Arrays.asList(sources));
    }

    // Copies every entry into the destination and clears the source only once the copy is committed.
    private void migrate(SharedPreferences source, SharedPreferences destination) {
        Map all = source.getAll();
        // An empty source is skipped, so no empty commit is issued on the destination and no clear
        // on the source.
        if (!all.isEmpty()) {
            SharedPreferences.Editor editor = destination.edit();
            Iterator keys = all.keySet().iterator();
            while (keys.hasNext()) {
                copyEntry(all, editor, (String) keys.next());
            }
            // commit is synchronous and reports success, which is what makes clearing the source
            // conditional; apply would give no result to test.
            if (editor.commit()) {
                source.edit().clear().commit();
            }
        }
    }

    /**
     * Dispatches on the value's runtime type to the matching put method; a value of any other
     * type, or a missing value, is left out without error.
     */
    private void copyEntry(Map values, SharedPreferences.Editor editor, String key) {
        Object value = values.get(key);
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        if (value instanceof Set) {
            editor.putStringSet(key, (Set) value);
        }
        if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        }
        if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        }
        if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        }
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        }
    }

    /**
     * Runs the sources in list order; a failed commit on one source does not stop the ones after
     * it.
     */
    public void migrateAll(SharedPreferences destination) {
        Iterator files = this.preferenceFiles.iterator();
        while (files.hasNext()) {
            migrate((SharedPreferences) files.next(), destination);
        }
    }
}
