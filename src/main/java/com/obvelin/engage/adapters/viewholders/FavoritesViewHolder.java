/*
 * Binds one EngagePost to a list row. It sets the title and image, hides the play, favourite and
 * content views, and makes a tap on the row open the post's details using the given Context.
 */
package com.obvelin.engage.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.obvelin.engage.models.EngagePost;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.squareup.picasso.Picasso;

public class FavoritesViewHolder extends RecyclerView.ViewHolder {
    TextViewWithFont title, content;
    /**
     * The most recently bound post; the click lambda uses the captured parameter, which has the
     * same name as this field.
     */
    EngagePost post;
    View mainLayout;
    ImageView image;
    View playNow, favorite;

    public FavoritesViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        mainLayout = itemView.findViewById(R.id.main_layout);
        image = itemView.findViewById(R.id.image);
        playNow = itemView.findViewById(R.id.play_now);
        favorite = itemView.findViewById(R.id.favorite_button);
    }

    /**
     * Every child view except mainLayout is null-checked, so the inflated layout may leave out
     * title, image, play button, favourite or content.
     */
    public void setValues(EngagePost post, Context context) {
        this.post = post;
        // Each bind replaces the click listener, so a recycled row opens the post bound to it now.
        mainLayout.setOnClickListener((v) -> {
                    post.startPostDetails(context);
                }
        );
        if (playNow != null) playNow.setVisibility(View.GONE);
        if (favorite != null) favorite.setVisibility(View.GONE);
        if (title != null) title.setText(post.PostTitle);
        if (image != null) Picasso.get().load("http://" + post.PostImage).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(this.image);
        if (content != null)  content.setVisibility(View.GONE);
    }
}
