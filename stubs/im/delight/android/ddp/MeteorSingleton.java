/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): the one Meteor client of the process.
 */
package im.delight.android.ddp;

import android.content.Context;

import im.delight.android.ddp.db.memory.InMemoryDatabase;

public class MeteorSingleton extends Meteor {

    private static MeteorSingleton instance;

    private MeteorSingleton(Context context, String serverUri, InMemoryDatabase database) {
        super(context, serverUri, database);
    }

    /** @throws IllegalStateException when the client exists already */
    public static synchronized MeteorSingleton createInstance(Context context, String serverUri,
                                                              InMemoryDatabase database) {
        if (instance != null) {
            throw new IllegalStateException("An instance has already been created");
        }
        instance = new MeteorSingleton(context, serverUri, database);
        return instance;
    }

    /** @throws IllegalStateException when no client exists yet */
    public static synchronized MeteorSingleton getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please call `createInstance(...)` first");
        }
        return instance;
    }
}
