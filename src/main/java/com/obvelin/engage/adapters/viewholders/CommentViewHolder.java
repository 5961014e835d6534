/*
 * Caches the views of one comment row and fills them from a Comment: the author's name, the text,
 * and a profile photo loaded by Picasso, which shows no_image while loading and if the load fails.
 */
package com.obvelin.engage.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.obvelin.engage.models.Comment;
import com.squareup.picasso.Picasso;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    TextView name, date, comment;
    ImageView image;
    View mainLayout;

    public CommentViewHolder(View itemView) {
        super(itemView);
        mainLayout = itemView.findViewById(R.id.main_layout);
        name = itemView.findViewById(R.id.name);
        date = itemView.findViewById(R.id.date);
        comment = itemView.findViewById(R.id.comment);
        image = itemView.findViewById(R.id.image);
    }


    public void setValues(Comment comment) {
        this.name.setText(comment.Fullname);
        this.comment.setText(comment.Content);
        Picasso.get().load(comment.UserPhotoURL).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(this.image);

        // consume touches on the comment layout
        mainLayout.setOnTouchListener((view, motionEvent) -> {
            return true;
        });
    }

}
