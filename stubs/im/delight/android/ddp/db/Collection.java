/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): the documents of one collection.
 */
package im.delight.android.ddp.db;

public interface Collection {

    /** @return the first document, or null when the collection is empty */
    Document findOne();
}
