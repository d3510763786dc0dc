/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): one document, its fields decoded to
 * LinkedHashMap, ArrayList, String, Boolean and Integer, Long or Double.
 */
package im.delight.android.ddp.db;

public interface Document {

    Object getField(String name);
}
