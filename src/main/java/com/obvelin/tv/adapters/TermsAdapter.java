/*
 * Shows terms as curved chips from term_item_curved. Each holder gets its term together with the
 * one post type given to the constructor, and no terms give no rows.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.TermViewHolder;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class TermsAdapter extends RecyclerView.Adapter<TermViewHolder> {
    private List<Term> dataSource;
    private String postType = "";
    public TermsAdapter(List<Term> terms, String type) {
        this.dataSource = terms;
        // The field initializer is always replaced here by whatever type is passed, null included.
        this.postType = type;
    }

    @Override
    public TermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout serves all rows, so every holder fits every term.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.term_item_curved, parent, false);
        return new TermViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TermViewHolder holder, int position) {
        holder.setValues(dataSource.get(position), postType);
    }

    @Override
    public int getItemCount() {
        return Utils.exists(dataSource) ? dataSource.size() : 0;
    }
}
