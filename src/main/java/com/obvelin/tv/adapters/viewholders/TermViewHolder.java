/*
 * Binds a Term to a list row: the name goes in the title and its first letter in the icon. A tap
 * on the title, icon or card starts the intent the term builds, using the app's shared activity.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.utils.Utils;

public class TermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView title;
    TextView icon;
    View termCard;

    Term term;
    String postType;
    ImageView image;


    public TermViewHolder(View view) {
        super(view);
        this.title = view.findViewById(R.id.title);
        this.icon = view.findViewById(R.id.icon);
        this.termCard = view.findViewById(R.id.term_card);
    }

    public void setValues(Term term, String postType) {
        this.term = term;
        this.postType = postType;
        // Resets the navigation menu's shared selected position to -1 each time a row is bound.
        NavigationMenuAdapter.current_position = -1;
        if (this.title != null) {
            this.title.setText(term.name);
            this.title.setOnClickListener(this);
        }
        if (this.icon != null) {
            // The initial is set only for non-tag terms with a name; otherwise the icon is cleared.
            if (!term.isTag() && Utils.exists(term.name)) {
                // substring(0, 1) keeps only the first character, so a term named "News" shows
                // "N".
                this.icon.setText(term.name.substring(0, 1));
            } else {
                this.icon.setText("");
            }
            this.icon.setOnClickListener(this);
        }
        if (this.termCard != null) {
            this.termCard.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The title, icon and card all share this handler, so each opens the same term. term is
        // assigned in setValues, which has to run before any click.
        Intent intent = this.term.getTermClickIntent();
        MyApp.ACTIVITY.startActivity(intent);
    }
}
