/*
 * Keyed store of StateEntry values with batch saving and a lock that callers manage.
 */
package app.state;

import java.util.List;
import java.util.Set;

public interface StateStore {
    List loadAll();

    StateEntry load(String key);

    void saveAll(List<StateEntry> entries);

    Set<String> keys();

    void lock();

    void unlock();
}
