/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): the answer to a method call.
 */
package im.delight.android.ddp;

public interface ResultListener {

    /** @param result the JSON text of the method's result, or null when it has none */
    void onSuccess(String result);

    void onError(String error, String reason, String details);
}
