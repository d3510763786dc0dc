/*
 * Adapts a fixed array of SocialLinksResult entries into SocialLinkViewHolder rows. All rows share
 * one Glide RequestOptions with an error drawable. After each bind, the import button's click
 * handler is replaced with one that records an analytics event and forwards the entry and the link
 * text currently shown to OnImportRequestListener. The array is held by reference, so values the
 * rows write into entries are the same objects the activity reads.
 */
package com.oblavex.app.usersettings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.SocialLinksResult;

public class SocialLinksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Not copied, and may be null; getItemCount then reports 0.
     */
    private SocialLinksResult[] links;

    private OnImportRequestListener listener;
    /**
     * Built once and shared by every holder; error() sets the drawable Glide shows when an icon
     * fails to load.
     */
    private final RequestOptions requestOptions;
    /**
     * Keeps only the most recently created holder.
     */
    SocialLinkViewHolder holder;

    public SocialLinksAdapter(Context context, SocialLinksResult[] links, OnImportRequestListener listener) {
        this.context = context;
        this.links = links;
        this.listener = listener;

        this.requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.ic_oblavex_user_24dp);
    }

    /**
     * Returns null for a negative position or a null or empty array. A position at or past the
     * length still throws ArrayIndexOutOfBoundsException.
     */
    public SocialLinksResult getLink(int position) {
        if (position < 0 || this.links == null || this.links.length == 0)
            return null;
        return this.links[position];
    }

    @Override
    public int getItemCount() {
        return this.links == null ? 0 : this.links.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SocialLinksResult socialLinksResult = this.links[holder.getAdapterPosition()];
        final SocialLinkViewHolder viewHolder = (SocialLinkViewHolder) holder;
        viewHolder.bind(holder.getAdapterPosition(), socialLinksResult);

        // Replaces the listener set in SocialLinkViewHolder.bind. The URL passed is the text shown
        // when clicked, so unsaved edits are sent even when validate is empty.
        viewHolder.importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-settingssociallinks-importyoutubevideos");

                // Uses the Facebook SDK's application context, not the adapter's context.
                KlAnalytics.captureKlAnalytics(FacebookSdk.getApplicationContext(), klAnalyticsData);

                listener.onImportRequested(position, socialLinksResult, viewHolder.linkView.getText().toString());


            }

        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersettings_sociallinks_viewholder, parent, false);
        // This callback only runs through the holder's own import listener, which onBindViewHolder
        // replaces. It would pass the stored link rather than the shown text.
        holder = new SocialLinkViewHolder(context, view, requestOptions, new SocialLinkViewHolder.OnImportClickListener() {
            @Override
            public void onImportClicked(int position, SocialLinksResult socialLinksResult) {
                Toast.makeText(context, "onClickOfImportVideoFromViewHolder" + position, Toast.LENGTH_SHORT).show();
                listener.onImportRequested(position, socialLinksResult, socialLinksResult.link);

            }
        });

        return holder;
    }

    /**
     * url is the link to import; the activity checks it against the entry's validate regex.
     */
    public interface OnImportRequestListener {
        void onImportRequested(int position, SocialLinksResult socialLinksResult, String url);

    }
}
