/*
 * Draws one topic name, in a highlight colour and underlined when its item is selected, or in
 * black without underline otherwise.
 */
package com.oblavex.app.searchtopic;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.widget.searchview.SuggestResultList;

public class SearchTopicViewHolder extends RecyclerView.ViewHolder {
    Context context;
    TextView nameView;

    private void bindResult(int pos, SuggestResultList.SuggestResult result){
        String name = result.name;
        // With a null name nothing on the view is changed.
        if(name != null) {
            this.nameView.setText(name);
            if(result.isSelected){
                this.nameView.setTextColor(context.getResources().getColor(R.color.color_leftpanel_tag_highlighted));
                // The underline flag is OR-ed in here and masked out in the other branch, because
                // a recycled view may still carry it from an earlier row.
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            else{
                this.nameView.setText(name);
                this.nameView.setTextColor(context.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
            }
        }
    }
    public void bind(int pos, SuggestResultList.SuggestResult result) {
        bindResult(pos, result);
    }


    public void initViews(View rootView) {
            this.nameView = rootView.findViewById(R.id.txtViewSearchTopic);
    }


    public SearchTopicViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Looks up the name view at construction so bind can use it straight away.
        initViews(itemView);
    }
}
