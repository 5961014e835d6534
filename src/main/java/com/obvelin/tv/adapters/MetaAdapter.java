/*
 * Filters and adapts Meta entries for a list of meta_item rows, passing each holder its Meta and
 * whether it is the final row.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MetaViewHolder;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MetaAdapter extends RecyclerView.Adapter<MetaViewHolder> {

    List<Meta> dataset = new ArrayList<>();

    public MetaAdapter(List<Meta> metas){

        // Entries with both Value and Icon are kept as given. Otherwise an entry is kept only if
        // it has a Key, and a key of map or youtube, in any letter case, also gets that Role and a
        // matching icon name. Entries with neither are dropped, and the passed Meta objects are
        // changed in place.
        for (Meta meta: metas) {
            if(Utils.exists(meta.Value) && Utils.exists(meta.Icon)){

                dataset.add(meta);

            }else if(Utils.exists(meta.Key)){

                if(meta.Key.equalsIgnoreCase("map")){

                    meta.Role = "map";
                    meta.Icon = "fa_map_marker";

                }else if(meta.Key.equalsIgnoreCase("youtube")){

                    meta.Role = "youtube";
                    meta.Icon = "fa_youtube";

                }

                dataset.add(meta);

            }
        }

    }

    @NotNull
    @Override
    public MetaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meta_item, parent, false);
        return new MetaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MetaViewHolder holder, int position) {
        holder.setValues(dataset.get(position), position == dataset.size() -1);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

}
