/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): the events a Meteor client reports.
 */
package im.delight.android.ddp;

public interface MeteorCallback {

    void onConnect(boolean signedInAutomatically);

    void onDisconnect();

    void onException(Exception e);

    void onDataAdded(String collectionName, String documentID, String newValuesJson);

    void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson);

    void onDataRemoved(String collectionName, String documentID);
}
