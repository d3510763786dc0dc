/*
 * Supplies a RecyclerView with topic suggestion rows from one growing list, binding each row
 * through SearchTopicViewHolder and reporting taps on a row's name to the OnItemClickListener
 * given at construction. The owning fragment reads and edits this same list through getItems to
 * change selection flags, then asks for row refreshes.
 */
package com.oblavex.app.searchtopic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblavex.app.R;
import com.oblavex.app.common.widget.searchview.SuggestResultList;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final List<SuggestResultList.SuggestResult> items=new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Row data is looked up by the holder's current adapter position, while the tap handler
        // below uses the position passed in at bind time.
        final SuggestResultList.SuggestResult item=items.get(holder.getAdapterPosition());
        SearchTopicViewHolder searchTopicViewHolder = (SearchTopicViewHolder) holder;
        searchTopicViewHolder.bind(holder.getAdapterPosition(),item);

        ((SearchTopicViewHolder) holder).nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, items.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kl_feed_search_topic_view, parent, false);
        // The holder gets the adapter's context, which it uses for colour lookups, not the
        // parent's.
        return new SearchTopicViewHolder(context,view);
    }

    public SearchTopicAdapter(Context context, OnItemClickListener listener) {
        this.context=context;
        this.listener=listener;
    }

    /**
     * Returns null for a negative index or an empty list; an index past the end still throws from
     * List.get.
     */
    public SuggestResultList.SuggestResult getItem(int index){
        if(index < 0 || items == null || items.size() == 0)
            return null;
        return items.get(index);
    }

    /**
     * Hands out the live backing list, so changes made through it show on screen only after a
     * notify call.
     */
    List<SuggestResultList.SuggestResult> getItems(){
        return items;
    }

    public void addItems(List<SuggestResultList.SuggestResult> moreItems)
    {
        // Appends rather than replaces, so each call extends the rows, and the whole list is
        // redrawn.
        items.addAll(moreItems);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, SuggestResultList.SuggestResult item);
    }

}
