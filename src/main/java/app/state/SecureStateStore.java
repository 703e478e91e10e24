/*
 * Persists state entries as encoded byte blobs in a ByteStorage. Every key passes through
 * KeyMapper in both directions, and every value passes through ValueCodec, encoded on write and
 * decoded on read. The lock comes from LockProvider once, in the constructor. Only lock and unlock
 * use it; no read or write takes it, so callers must wrap a sequence of calls in lock and unlock
 * themselves.
 */
package app.state;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import codec.KeyMapper;
import codec.ValueCodec;
import locks.LockProvider;
import storage.ByteStorage;

public final class SecureStateStore implements StateStore {
    private final ByteStorage storage;
    private final ValueCodec valueCodec;
    private final KeyMapper keyMapper;
    private final Lock lock;

    public SecureStateStore(ByteStorage storage,
                            LockProvider lockProvider,
                            KeyMapper keyMapper,
                            ValueCodec valueCodec
    ) {
        this.storage = storage;
        this.lock = lockProvider.getLock();
        this.valueCodec = valueCodec;
        this.keyMapper = keyMapper;
    }

    private StateEntry readEntry(String key) {
        String storageKey = keyMapper.toStorageKey(key);
        byte[] blob = storage.read(storageKey);
        byte[] data = valueCodec.decode(blob);
        // Every loaded entry is marked as a read, whatever was stored under the key.
        return StateEntry.fromStore(key, data);
    }

    private void writeEntries(List<StateEntry> entries) {
        for (StateEntry entry : entries) {
            int type = entry.getType();
            String key = entry.getKey();
            String storageKey = keyMapper.toStorageKey(key);

            // Entries are applied in list order. A read entry matches neither check, so it is
            // skipped and nothing is written for it.
            if (type == StateEntry.TYPE_UPDATE) {
                byte[] data = entry.getData();
                byte[] blob = valueCodec.encode(data);
                storage.write(storageKey, blob);
            }

            if (type == StateEntry.TYPE_DELETE) {
                storage.remove(storageKey);
            }
        }
    }

    private List readAll() {
        String[] keys = storage.keys();
        List<StateEntry> result = new ArrayList<>(keys.length);
        for (String key : keys) {
            // Storage keys are mapped back to keys here and forward again in readEntry, so
            // toStorageKey must undo fromStorageKey for every stored key.
            result.add(readEntry(keyMapper.fromStorageKey(key)));
        }
        return result;
    }

    private Set readKeys() {
        String[] storageKeys = storage.keys();
        // A set, so storage keys that map to the same key are counted once.
        Set<String> result = new HashSet<>();
        for (String storageKey : storageKeys) {
            String key = keyMapper.fromStorageKey(storageKey);
            result.add(key);
        }
        return result;
    }


    @Override
    public List loadAll() {
        return readAll();
    }

    @Override
    public StateEntry load(String key) {
        return readEntry(key);
    }

    @Override
    public void saveAll(List<StateEntry> entries) {
        writeEntries(entries);
    }

    @Override
    public Set<String> keys() {
        return readKeys();
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
