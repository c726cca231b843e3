/*
 * Keeps the user's name, email, tokens, sync and modified times, trip items and wish list id as
 * key/value entries through the JSAModelProxy accessors. It posts EventBus events when sign-in,
 * sign-out, trip items or the syncing state change. The event bus is injected in the constructor,
 * so every posting method depends on construction having finished. Keys are stored exactly as
 * written because qualifyKey returns them unchanged.
 */
package com.ixvidex.essentialnz.core.model;

import android.support.annotation.Nullable;
import android.util.Log;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.event.ENZEventSignedInEvent;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZSyncingEvent;
import com.ixvidex.essentialnz.event.ENZUserSignOutEvent;
import com.ixvidex.essentialnz.library.model.ENZModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.model.JSAModelProxy;
import nz.co.meldavia.android.util.JSAArrayUtil;

import org.greenrobot.eventbus.EventBus;

public class ENZUserModel extends JSAModelProxy {

    private static final long serialVersionUID = 8507232261756932864L;

    /**
     * Not serialized with the model; setSyncing updates it after posting the matching
     * ENZSyncingEvent.
     */
    public transient boolean mSyncing = false;

    @Inject
    transient EventBus mEventBus;


    public ENZUserModel(JSAModel model) {
        super(model);
        // Fills mEventBus, which setAccessToken, signOut, setTripItems and setSyncing use.
        JDHInjectUtil.inject(ENZApplication.getContext(), this);
    }

    @Override
    protected final String qualifyKey(String key) {
        return key;
    }

    public final String getUserName() {
        return getString("pref_user_name");
    }

    public final void setUserName(String userName) {
        putString("pref_user_name", userName);
    }

    public final String getUserEmail() {
        return getString("pref_user_email");
    }

    public final void setUserEmail(String userEmail) {
        putString("pref_user_email", userEmail);
    }

    public final void setAccessToken(String accessToken) {
        putString("pref_access_token", accessToken);
        if (accessToken != null) {
            // Posted sticky, so subscribers that register later still get it; passing null clears
            // the token and posts nothing.
            mEventBus.postSticky(new ENZEventSignedInEvent());
        }
    }

    public final void setTokenKey(String tokenKey) {
        putString("pref_token_key", tokenKey);
    }

    public final String getAccessToken() {
        return getString("pref_access_token");
    }

    public final String getTokenKey() {
        return getString("pref_token_key");
    }

    public final void setLastSyncTime(Long date) {
        putLong("pref_last_sync_time", date);
    }

    public final Long getLastSyncTime() {
        return getLong("pref_last_sync_time");
    }

    public final void setLastModifiedTime(Long date) {
        // Stored only while isSignedIn is true, except that 0 is always accepted; the value is
        // unboxed here, so it must not be null.
        if (isSignedIn() || date == 0) {
            putLong("pref_last_modified_time", date);
        }
    }

    public final Long getLastModifiedTime() {
        return getLong("pref_last_modified_time");
    }

    public final void signOut() {
        setUserEmail(null);
        setUserName(null);
        setAccessToken(null);
        setTokenKey(null);
        setLastSyncTime(0L);
        // By this point the token is already null and isSignedIn is false, so only the 0 exception
        // lets this reset through.
        setLastModifiedTime(0L);
        mEventBus.post(new ENZUserSignOutEvent());
    }

    public final boolean isSignedIn() {
        // Both the access token and the token key must be non-null; one alone does not count as
        // signed in.
        return getAccessToken() != null && getTokenKey() != null;
    }

    public final void setTripItems(List<ENZModel> tripItems) {
        // The cast throws at runtime unless the list is Serializable, for example an ArrayList.
        putValue("event_trip_items_updated", (Serializable) tripItems);
        // Posted on every call, even when the list is unchanged.
        mEventBus.post(new ENZEventTripItemsUpdatedEvent(false));
    }

    public final List<ENZModel> getTripItems() {
        return (List<ENZModel>) replaceValue("event_trip_items_updated", new ArrayList<ENZModel>());
    }

    public final boolean hasTripItems() {
        return getTripItems().size() > 0;
    }

    public final void setWishListCollectionId(String id) {
        putValue("wish_list_collection_id", id);
    }

    @Nullable
    public final String getWishListCollectionId() {
        return (String) replaceValue("wish_list_collection_id", null);
    }

    public final boolean containsTripItem(ENZModel model) {
        if (!JSAArrayUtil.isNullOrEmpty(getTripItems())) {
            for (ENZModel tripItem : getTripItems()) {
                // Matches by id with equals, so every stored item needs a non-null id.
                if (tripItem.id.equals(model.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setSyncing(boolean syncing) {
        // Posted on every call, even when the value has not changed.
        mEventBus.post(new ENZSyncingEvent(syncing));
        if(ENZApplication.isDebugMode()){
            Log.i("ENZ", "Syncing: " + syncing);
        }
        this.mSyncing = syncing;
    }


}
