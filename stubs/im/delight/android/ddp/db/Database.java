/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): the client-side store of subscribed documents.
 */
package im.delight.android.ddp.db;

public interface Database {

    /** @return the collection of that name, created empty when the server has sent none of it */
    Collection getCollection(String name);
}
