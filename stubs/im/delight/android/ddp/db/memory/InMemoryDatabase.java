/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): a Database kept in memory, filled from
 * the server's added, changed and removed messages.
 */
package im.delight.android.ddp.db.memory;

import im.delight.android.ddp.db.Collection;
import im.delight.android.ddp.db.Database;
import im.delight.android.ddp.db.Document;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryDatabase implements Database {

    private final Map<String, MemoryCollection> collections = new LinkedHashMap<>();

    @Override
    public synchronized Collection getCollection(String name) {
        return collection(name);
    }

    private MemoryCollection collection(String name) {
        MemoryCollection collection = collections.get(name);
        if (collection == null) {
            collection = new MemoryCollection();
            collections.put(name, collection);
        }
        return collection;
    }

    public synchronized void onDataAdded(String collectionName, String documentId, Map<String, Object> fields) {
        MemoryDocument document = new MemoryDocument();
        document.fields.putAll(fields);
        collection(collectionName).documents.put(documentId, document);
    }

    public synchronized void onDataChanged(String collectionName, String documentId, Map<String, Object> fields,
                                           List<String> cleared) {
        MemoryCollection collection = collection(collectionName);
        MemoryDocument document = collection.documents.get(documentId);
        if (document == null) {
            document = new MemoryDocument();
            collection.documents.put(documentId, document);
        }
        document.fields.putAll(fields);
        for (String name : cleared) {
            document.fields.remove(name);
        }
    }

    public synchronized void onDataRemoved(String collectionName, String documentId) {
        collection(collectionName).documents.remove(documentId);
    }

    private final class MemoryCollection implements Collection {
        private final Map<String, MemoryDocument> documents = new LinkedHashMap<>();

        @Override
        public Document findOne() {
            synchronized (InMemoryDatabase.this) {
                return documents.isEmpty() ? null : documents.values().iterator().next();
            }
        }
    }

    private static final class MemoryDocument implements Document {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        @Override
        public Object getField(String name) {
            return fields.get(name);
        }
    }
}
