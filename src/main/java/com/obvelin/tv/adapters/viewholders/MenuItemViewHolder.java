/*
 * Holds the views of one menu row: the icon text, home logo, title, icon background and outer
 * layout. Each is looked up by id once and exposed as a public field, so an adapter can set them
 * directly while binding.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;

public class MenuItemViewHolder extends RecyclerView.ViewHolder {
    public TextView icon, title;
    public ImageView homeLogo;
    public View mainLayout;
    public View iconBackground;

    public MenuItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        homeLogo = itemView.findViewById(R.id.home_logo);
        title = itemView.findViewById(R.id.title);
        iconBackground = itemView.findViewById(R.id.icon_background);
        mainLayout = itemView.findViewById(R.id.main_layout);
    }

}
