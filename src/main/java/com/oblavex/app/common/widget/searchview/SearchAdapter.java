/*
 * Adapter behind the search field. Its filter sends the typed text and the current search type to
 * OblavexRestClient.searchSuggest, then polls a flag until one of the callbacks sets it and
 * returns whatever the callback stored. publishResults hands a non-empty list to resetSugessions,
 * which copies it and flags the first non-suggest entry and the entry just before it. getView
 * reads those flags to show a spacer or a separator. Rows use one of two layouts, and user rows
 * load a profile image with Glide using options built once in the constructor.
 */
package com.oblavex.app.common.widget.searchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Adapter whose filter asks OblavexRestClient.searchSuggest for entries. View type 0 is a plain
 * suggestion row and type 1 is a user row.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
    static final String TAG = SearchAdapter.class.getSimpleName();
    private static final int MAX_RESULTS = 10;

    private Context mContext;
    /**
     * Only replaced through resetSugessions; getItem, getItemViewType and getView index straight
     * into it.
     */
    List<SuggestResultList.SuggestResult> mSuggestions = new ArrayList<>();

    OblavexRestClient mAppServices;

    /**
     * A single map reused by every request, so each filter run overwrites the same three keys.
     */
    final Map<String, Object> mRequestParam = new HashMap<>( 4 );

    /**
     * Sent as searchType; setSearchType changes it for later filter runs.
     */
    String mCurrentSearchType = "all";

    /**
     * Shows the default user icon when an image fails to load and uses Glide's automatic disk
     * caching.
     */
    private final RequestOptions mROUserDefaultImage;

    public SearchAdapter( Context context) {
        mContext = context;

        mROUserDefaultImage = new RequestOptions();
        mROUserDefaultImage.error( R.drawable.default_user_icon );
        mROUserDefaultImage.diskCacheStrategy( DiskCacheStrategy.AUTOMATIC );

        mAppServices = new OblavexRestClient(context.getApplicationContext() );

    }

    /**
     * For types [suggest, suggest, user, user], index 2 gets fisrtUserView, index 1 gets
     * enableDivider, and the loop stops. For [user, suggest], index 0 is marked and no divider is
     * set. A null list changes nothing and sends no notification.
     */
    private void resetSugessions( List<SuggestResultList.SuggestResult> list )	{
        if (list != null) {
            boolean userStart = true, madeChange = false;

            mSuggestions.clear();
            mSuggestions.addAll( list );

            SuggestResultList.SuggestResult item;
            int size = mSuggestions.size();

            // mark the first user entry and put a divider after the suggestions preceding it
            for ( int i = 0; i < size; i++ ) {
                item = mSuggestions.get( i );

                // Case-insensitive; any other type, including null, is treated as a user entry for
                // the flags.
                if (SugType.SUGGEST.equalsIgnoreCase( item.type ))  {
                    madeChange = true;
                } else {
                    if (userStart) {
                        item.fisrtUserView = true;
                        userStart = false;
                    }

                    if ( madeChange ) {
                        // An earlier suggest entry exists whenever madeChange is true, so i - 1 is
                        // at least 0.
                        mSuggestions.get( i - 1 ).enableDivider = true;
                        break;
                    }
                }
            }

            // An empty list invalidates the view instead of reporting a change.
            if (mSuggestions.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Per Filter instance, and getFilter builds a new Filter on each call.
            boolean searchDone = false;

            @Override
            protected FilterResults performFiltering( final CharSequence constraint ) {
                // A null constraint is sent as an empty search text.
                String searchText = (constraint != null) ? constraint.toString() : "";

                searchDone = false;

                mRequestParam.put( "searchText", searchText );
                mRequestParam.put( "searchType", mCurrentSearchType );
                mRequestParam.put( "isRandome", true );

                final FilterResults results = new FilterResults();

                mAppServices.searchSuggest( mRequestParam, new RestCallback() {

                    @Override
                    public void onSuccess2( Object data ) {
                        SuggestResultList resultEntity = (SuggestResultList) data;

                        KlLog.d( SearchAdapter.TAG, "Onsucess :: " + resultEntity );

                        // When the constraint or the data is null, results keep count 0, so
                        // publishResults leaves the old list in place.
                        if ( constraint != null && resultEntity.data != null ) {
                            results.values = resultEntity.data;
                            results.count = resultEntity.data.size();
                        }

                        searchDone = true;

                    }

                    @Override
                    public void onError( String jsonError, String requestType, String requestDetails ) {
                        KlLog.d( SearchAdapter.TAG, "onError :: " + jsonError );
                        // Errors leave results empty, but the flag still has to be set or the wait
                        // below never ends.
                        searchDone = true;
                    }
                } );

                // block the filter thread until the request callback reports completion
                while ( !searchDone )	{

                    // Checks every millisecond with no timeout, so the method returns only after
                    // one of the two callbacks has run.
                    try {
                        TimeUnit.MILLISECONDS.sleep( 1 );
                    } catch(Exception ignore) { }


                }

                return results;
            }

            @Override
            protected void publishResults( CharSequence constraint, FilterResults results ) {
                // On zero results the previous mSuggestions stay in place. Non-empty results go
                // through resetSugessions, which sets the divider and first-user flags.
                if (results != null && results.count > 0 )	{
                    // we have filtered results
                    resetSugessions( (List<SuggestResultList.SuggestResult>) results.values );
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public SuggestResultList.SuggestResult getItem( int position ) {
        return mSuggestions.get( position );
    }

    @Override
    public long getItemId( int position ) {
        // Uses the position as the id, so ids do not follow an entry when the list is refreshed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, convertView is only recycled between rows of the same type, which
        // keeps the tag casts in getView valid.
        return 2;
    }

    @Override
    public int getItemViewType( int position )	{
        // Only the "user" type, ignoring case, gets the user layout; "suggest" and any other type
        // use the plain layout.
        return SugType.USER.equalsIgnoreCase( mSuggestions.get( position ).type ) ? 1 : 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        int type = getItemViewType( position );

        View rowView = convertView;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        if (type == 0)	{
            SuggestionViewHolder holder;

            if (rowView == null)    {
                holder = new SuggestionViewHolder();

                rowView = inflater.inflate( R.layout.search_suggestion_feed_view, parent, false );
                holder.textView = (TextView) rowView.findViewById( R.id.search_text_tv );
                holder.separator = rowView.findViewById( R.id.text_user_separator );

                rowView.setTag( holder );
            } else {
                holder = (SuggestionViewHolder) rowView.getTag();
            }

            SuggestResultList.SuggestResult userInfo = getItem( position );

            holder.textView.setText( userInfo.name );

            // Both branches set visibility because a recycled row keeps its previous state.
            if (userInfo.enableDivider)    {
                holder.separator.setVisibility( View.VISIBLE );
            } else {
                holder.separator.setVisibility( View.GONE );
            }
        } else {
            UserViewHolder holder;

            if (rowView == null)    {
                holder = new UserViewHolder();

                rowView = inflater.inflate( R.layout.search_suggestion_user_view, parent, false );
                holder.userName = (TextView) rowView.findViewById( R.id.user_name );
                holder.profileImage = (ImageView) rowView.findViewById( R.id.user_profile_image );
                holder.space = (Space) rowView.findViewById( R.id.sug_user_space );

                rowView.setTag( holder );
            } else {
                holder = (UserViewHolder) rowView.getTag();
            }

            SuggestResultList.SuggestResult userInfo = getItem( position );

            // The spacer appears only on the row resetSugessions marked as the first user entry.
            if (userInfo.fisrtUserView)    {
                holder.space.setVisibility( View.VISIBLE );
            } else {
                holder.space.setVisibility( View.GONE );
            }

            holder.userName.setText( userInfo.username );

            // Builds the image address from a fixed storage base plus photoUrl, so this row needs
            // a non-null profile.
            Glide.with( mContext )
                    .applyDefaultRequestOptions( mROUserDefaultImage )
                    .load( "https://storage.googleapis.com/example-user-profile-img/" + userInfo.profile.photoUrl )
                    .into( holder.profileImage );
        }


        return rowView;
    }

    /**
     * Read when the next filter run builds its request.
     */
    public void setSearchType( String searchType )	{
        mCurrentSearchType = searchType;
    }

    private static class SuggestionViewHolder	{
        TextView textView;
        View separator;
    }

    private static class UserViewHolder {
        TextView userName;
        ImageView profileImage;
        Space space;
    }

    /**
     * Compared against SuggestResult.type case-insensitively.
     */
    public static final class SugType {
        public static final String USER = "user";
        public static final String SUGGEST = "suggest";
    }
}
