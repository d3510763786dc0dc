/*
 * Base activity that keeps a Meteor DDP connection in step with device connectivity and gives
 * subclasses shared UI helpers. onCreate reads the stored user id and registers a connectivity
 * receiver. While a user is logged in, that receiver reconnects or creates the Meteor singleton
 * with this activity as its callback when the network returns, and disconnects it when the network
 * drops. The DDP callbacks set or clear the shared KlNetworkUtils.isMeteorConnectedAfterNetwork
 * flag. The other helpers track soft-keyboard visibility from layout height, show a per-item popup
 * menu whose actions share, edit, delete or report an item, and send one local broadcast per
 * drawer drag.
 */
package com.oblavex.app;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupMenu;

import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.common.reportkloojj.ReportOblavexDialogFragment;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.CustomPopupMenu;
import com.oblavex.app.common.widget.KlProgressDialog;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.customdialog.CustomDialogFragment;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.MeteorSingleton;
import im.delight.android.ddp.db.memory.InMemoryDatabase;

import java.util.ArrayList;

public class BaseOblavexActivity extends AppCompatActivity implements MeteorCallback {
    private static final String TAG = BaseOblavexActivity.class.getSimpleName();
    private KlProgressDialog progressDialog;
    /**
     * Extra listeners notified alongside the one passed to registerKeyboardVisibilityListener;
     * created lazily on the first add, so it stays null until then.
     */
    private ArrayList<KeyboardStateListener> keyboardListeners;
    /**
     * Read once in onCreate from preferences, defaulting to an empty string; showOblavexMenu
     * compares it with an item's owner id.
     */
    protected String loggedUserId;
    /**
     * Holds only the most recent listener built by registerKeyboardVisibilityListener, so
     * unRegisterKeyboardVisibilityListener can detach only that one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Replaced with a new menu on every showOblavexMenu call.
     */
    private CustomPopupMenu popupMenu;

    /**
     * Inner class so that it can register the enclosing activity as the Meteor callback; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        public NetworkChangeReceiver() {
            super();
        }

        private NetworkInfo getNetworkInfo(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager yields null, which isNetworkConnected treats as
            // disconnected.
            return cm == null ? null : cm.getActiveNetworkInfo();
        }

        public boolean isNetworkConnected(Context context) {
            NetworkInfo info = getNetworkInfo(context);
            return (info != null && info.isConnected());
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            boolean isConnected = isNetworkConnected(context);
            // Logged-out users are skipped entirely, so no connection is opened or torn down for
            // them.
            if (KlUtils.isUserLoggedIn(context)) {
                if (isConnected) {
                    MeteorSingleton instance = null;
                    try {
                        // getInstance throws IllegalStateException when no singleton exists yet,
                        // and the catch then creates one; removing all callbacks first leaves this
                        // activity as the only listener.
                        instance = MeteorSingleton.getInstance();
                        instance.removeCallbacks();
                        instance.addCallback(BaseOblavexActivity.this);
                        instance.reconnect();
                    } catch (IllegalStateException e) {
                        KlLog.e(TAG, "Exception while connecting -----" + e.getMessage());
                        // A new singleton backed by an in-memory store uses connect rather than
                        // reconnect because it has never connected.
                        instance = MeteorSingleton.createInstance(context, "wss://www.backend.example/backend/websocket/", new InMemoryDatabase());
                        instance.addCallback(BaseOblavexActivity.this);
                        instance.connect();
                    }
                } else {
                    // Cleared so that the check below goes on to disconnect.
                    KlNetworkUtils.isMeteorConnectedAfterNetwork = false;
                }

                // Connectivity is read again instead of reusing isConnected; when offline, the
                // flag was just cleared above, so a logged-in user's offline event always reaches
                // the disconnect.
                if (!isNetworkConnected(context) && !KlNetworkUtils.isMeteorConnectedAfterNetwork) {
                    try {
                        MeteorSingleton.getInstance().disconnect();
                    } catch (IllegalStateException e) {
                        KlLog.e(TAG, "Exception got while disconnecting meteor " + e.getMessage());
                    }
                    KlNetworkUtils.isMeteorConnectedAfterNetwork = false;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; the null check covers a receiver that
        // was never created.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        try {
            // Detaches this activity from the shared singleton so it gets no callbacks after
            // destruction; getInstance throws when no instance was ever created.
            MeteorSingleton.getInstance().removeCallback(this);
        } catch (IllegalStateException e) {
            KlLog.e(TAG, "Exception while removing meteor callback " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedUserId = KlUserPref.getInstance(getApplicationContext()).getString("mUId", "");
        // Listens for the system connectivity-change broadcast that drives NetworkChangeReceiver.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    public interface KeyboardStateListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice per change.
     */
    public void addKeyboardListener(KeyboardStateListener listener) {
        if (keyboardListeners == null)
            keyboardListeners = new ArrayList<KeyboardStateListener>();
        keyboardListeners.add(listener);
    }

    public void removeKeyboardListener(KeyboardStateListener listener) {
        if (listener != null && keyboardListeners != null) {
            // remove(index) deletes only the first match, so one call undoes one add.
            int index = keyboardListeners.indexOf(listener);
            if (index >= 0) {
                keyboardListeners.remove(index);
            }
        }
    }

    /**
     * Each call replaces keyboardLayoutListener without detaching the previous one. The listener
     * passed here is notified before those added with addKeyboardListener.
     */
    public void registerKeyboardVisibilityListener(final View contentView, final KeyboardStateListener listener) {
        if (listener == null)
            throw new NullPointerException("KeyboardStateListener must not be null");

        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect rect = new Rect();
            // 100 dp in pixels. For example, at density 3.0 this is 300 px, so the keyboard counts
            // as open when the root height minus the visible frame height exceeds 300.
            private final int threshold = Math.round(dpToPx(100));
            // Starts false, so a first layout with the keyboard closed reports nothing; only
            // changes of state are reported.
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(rect);
                // The visible display frame shrinks when the soft keyboard covers part of the
                // window, so a height gap above the threshold means open.
                boolean isOpen = contentView.getRootView().getHeight() - rect.height() > threshold;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onKeyboardVisibilityChanged(isOpen);
                    if (keyboardListeners != null) {
                        for (KeyboardStateListener keyboardListener : keyboardListeners) {
                            keyboardListener.onKeyboardVisibilityChanged(isOpen);
                        }
                    }
                }
            }
        };
        // ADD listener
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Uses the current display metrics; for example, 100 dp at density 2.0 gives 200.0 px.
     */
    protected float dpToPx(float valueInDp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, displayMetrics);
    }

    public void unRegisterKeyboardVisibilityListener(View contentView) {
        if (keyboardLayoutListener != null && contentView != null) {
            // removeOnGlobalLayoutListener exists from API 16; older versions only have the
            // removeGlobalOnLayoutListener name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            else
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }


    @Override
    public void onConnect(boolean signedInAutomatically) {
        // Marks the session as connected since the last network change; the connectivity receiver
        // clears the flag when the network drops.
        KlNetworkUtils.isMeteorConnectedAfterNetwork = true;
    }

    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        KlLog.d(TAG, "OnData Added ======" +collectionName+ " ====Value Json====" + newValuesJson);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        KlLog.d(TAG, "OnData Changed ======" +collectionName+ " ====Value Json====" +updatedValuesJson );
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
        KlLog.d(TAG, "OnData Removed ======");
    }

    @Override
    public void onDisconnect() {
        KlLog.d(TAG, "onDisconnect  Oblavex Activity ---------");
        // A showing progress dialog is taken as a pending request cut off by the disconnect, so
        // the toast appears only in that case.
        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
            hideProgressDialog();
            new KlToast(BaseOblavexActivity.this, "Network seems too slow. Check connection and try again").show();
        }

    }

    @Override
    public void onException(Exception e) {
        KlLog.d(TAG, "onException  ---------" + e.getMessage());
        // Reconnects only while a network is available; otherwise the connectivity receiver
        // handles the next change.
        if (KlNetworkUtils.isNetworkAvailable(this)) {
            MeteorSingleton.getInstance().reconnect();
        }
    }


    public void hideProgressDialog() {
        try {
            // Skipped while the activity is finishing; any failure during dismiss is logged, not
            // thrown.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("Oblavex", "--- Exception while handing progress bar----" + e.getMessage());
        }
    }

    public void onDataRefresh() {

    }

    public void showProgressDialog() {
        try {
            if (isFinishing()) {
                return;
            }
            // Created once and reused. It is not cancelable, so the user cannot back out of a
            // running request.
            if (progressDialog == null) {
                progressDialog = KlProgressDialog.newInstance();
                progressDialog.setCancelable(false);
            }
            DialogFragment dialog_loading = progressDialog;
            // A dialog already visible and not being removed is left as it is, so repeated calls
            // do not add a second fragment.
            if (dialog_loading.getDialog() != null && dialog_loading.getDialog().isShowing() && !dialog_loading.isRemoving()) {
                return;
            }

        } catch (Exception e) {
            Log.d("Oblavex", "--- Exception while handing progress bar----" + e.getMessage());
        }
        // The class name serves as the fragment tag.
        progressDialog.show(getSupportFragmentManager(), KlProgressDialog.class.getSimpleName());
    }

    protected void showOblavexMenu(View anchor, OblavexData argument) {
        Context wrapper = new ContextThemeWrapper(this, R.style.Oblavex_PopupMenu);
        popupMenu = new CustomPopupMenu(wrapper, anchor);
        popupMenu.setArgument(argument);
        // The owner check compares the item's userId exactly with the id read in onCreate, and
        // case-insensitively with KlUtils' id. Owners get the same-user menu, and everyone else
        // gets the general share menu.
        if (loggedUserId.equals(argument.userId) || KlUtils.loggedInUSerId(getApplicationContext()).equalsIgnoreCase(argument.userId)) {
            popupMenu.getMenuInflater().inflate(R.menu.kl_share_same_user_menu, popupMenu.getMenu());
        } else {
            popupMenu.getMenuInflater().inflate(R.menu.kl_share_menu, popupMenu.getMenu());
        }
        // The listener keeps the item so each menu action works on it.
        popupMenu.setOnMenuItemClickListener(new OblavexMenuClickListener(argument));
        popupMenu.enableIconsForMenus();
        popupMenu.show();
    }

    private class OblavexMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private OblavexData oblavex;

        public OblavexMenuClickListener(OblavexData anchor) {
            oblavex = anchor;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Each case maps one menu id to one action. Unlisted ids do nothing but still return
            // true, which marks the click as handled.
            switch (item.getItemId()) {

                case R.id.share_as_text:
                    try {
                        // With no SMS app, startActivity throws ActivityNotFoundException, and a
                        // toast is shown instead.
                        startActivity(KlUtils.createSMSIntent(oblavex.oblavexUrl, null, null));
                    } catch (ActivityNotFoundException e) {
                        new KlToast(BaseOblavexActivity.this, "No SMS app found to send this Oblavex").show();
                    }
                    break;

                case R.id.social_share:
                    shareOblavex(oblavex);
                    break;

                case R.id.share_oblavex:
                    // Reshare and edit both open AddEditActivity with request code 101 and differ
                    // only in the mode string.
                    AddEditActivity.start(BaseOblavexActivity.this, oblavex, "reshare", 101);
                    break;

                case R.id.edit_oblavex:
                    AddEditActivity.start(BaseOblavexActivity.this, oblavex, "edit", 101);
                    break;
                case R.id.delete_oblavex:
                    showDeleteConfirmation(oblavex);
                    break;
                case R.id.report_oblavex:
                    ReportOblavexDialogFragment.show(getSupportFragmentManager(), oblavex);
                    break;
            }

            return true;
        }
    }

    /**
     * The dialog cannot be dismissed from outside, so only the yes or cancel button closes it.
     */
    private void showDeleteConfirmation(final OblavexData data) {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitle(getResources().getString(R.string.delete_oblavex_title))
                .setMessage(getResources().getString(R.string.delete_oblavex_message))
                .setPositiveButton(getResources().getString(R.string.text_yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressDialog();
                                OblavexApi api = new OblavexApi(getApplicationContext());
                                // Deletes a single id. On success, the item's adapter and group
                                // positions go to onItemRemoved so subclasses can update their
                                // lists. Both outcomes hide the progress dialog.
                                api.deleteVideoOblavex(loggedUserId, new String[]{data._id},
                                        new RestCallback() {
                                            @Override
                                            public void onSuccess2(Object responseData) {
                                                hideProgressDialog();
                                                onItemRemoved(data.positionInAdapter, data.mGroupPosition);
                                            }

                                            @Override
                                            public void onError(String message, String field1, String field2) {
                                                hideProgressDialog();
                                            }
                                        });
                            }
                        }).setNegativeButton(getResources().getString(R.string.button_text_cancel), null).setDismissible(false)
                .showOn(this);
    }

    /**
     * No-op hook; subclasses override it to drop the deleted item from their display.
     */
    protected void onItemRemoved(int positionInAdapter, int groupPosition) {

    }

    protected void setupDrawerListener(DrawerLayout drawerLayout) {
        if (drawerLayout != null) {
            // Tag 1 means the next slide should broadcast. The first slide event sends the
            // broadcast and sets the tag to 0, so a drag sends one broadcast, and opening or
            // closing sets the tag back to 1.
            drawerLayout.setTag(1);
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                    // A null tag counts as armed. This method sets its tag on the layout, while
                    // this callback reads the tag of the drawer view.
                    if (drawerView.getTag() == null || (Integer) drawerView.getTag() == 1) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.oblavex.app.slide_navigation"));
                        drawerView.setTag(0);
                    }

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    drawerView.setTag(1);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerView.setTag(1);
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
    }

    /**
     * On API 22 and later, the chooser reports the picked target to
     * AddEditActivity.ShareOblavexReceiver through an IntentSender. Earlier versions lack that
     * overload and get a plain chooser.
     */
    @TargetApi(22)
    protected void shareOblavex(OblavexData oblavex) {
        // The user's display name goes into the shared text.
        String userName = KlUserPref.getInstance(getApplicationContext()).getString("name");

        final String body = ("See this Oblavex by " + userName + " " + oblavex.oblavexUrl);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);

        // API 21 and lower get a plain chooser. From API 22, the chooser takes an IntentSender
        // that broadcasts the chosen target to the receiver. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across shares.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) { // Up to LOLLIPOP
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        } else { // LOLLIPOP_MR1 and beyond
            // create intent to receive broadcast
            Intent receiver = new Intent(this, AddEditActivity.ShareOblavexReceiver.class);
            // create pending intent for broadcast
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);

            // start activity with the pending intent
            startActivity(Intent.createChooser(shareIntent, "Share with", pendingIntent.getIntentSender()));
        }

    }
}
