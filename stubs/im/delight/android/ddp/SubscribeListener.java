/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): the answer to a subscription.
 */
package im.delight.android.ddp;

public interface SubscribeListener {

    /** The subscription is ready: its documents are in the client's database. */
    void onSuccess();

    void onError(String error, String reason, String details);
}
