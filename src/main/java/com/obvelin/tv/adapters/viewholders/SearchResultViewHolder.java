/*
 * Shows one search hit as a title and image. Tapping a hit marked as post details opens the post
 * details screen, and tapping any other hit does nothing.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {
    private View main;
    private TextView title, mainTerm;
    private ImageView image;
    public SearchResultViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        mainTerm = itemView.findViewById(R.id.main_term);
        image = itemView.findViewById(R.id.image);
        main = itemView;
    }

    public void setValue(SearchItem item) {
        // The term is cleared rather than filled, so a recycled row never shows an old term.
        if(this.mainTerm != null)
            this.mainTerm.setText("");
        if(this.title != null) {
            this.title.setText(item.Title);
        }

        this.main.setOnClickListener(view -> {
            if(item.isPostDetails) {
                // The extras pass the post id and title and mark the screen as reached internally
                // from search. The action is set to the current time so each intent differs from
                // the last, because Intent.filterEquals compares actions.
                Intent intent = new Intent(MyApp.ACTIVITY, PostDetailsActivity.class)
                        .putExtra("isnotification", false)
                        .putExtra("nav_path", "search")
                        .putExtra("referral", "internal")
                        .putExtra("post_title", Utils.exists(item.Title) ? item.Title : "")
                        .putExtra("postid", item.PostId)
                        .setAction(Long.toString(System.currentTimeMillis()));

                MyApp.ACTIVITY.startActivity(intent);
            }
        });

        // Without an image URL, the image view is left as it was.
        if(this.image != null && Utils.exists(item.ImageUrl)) {
            Picasso.get().load(item.ImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        }
    }
}
