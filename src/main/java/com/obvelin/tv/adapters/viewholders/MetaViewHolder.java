package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.utils.Utils;

/**
 * One meta row: its icon glyph, its title and, for a display meta, its value. A link, map or
 * YouTube meta opens its value when tapped. The separator is hidden on the last row.
 */
public class MetaViewHolder extends RecyclerView.ViewHolder {
    public TextView icon;
    public TextView title;
    public TextView value;
    public View separator;

    public MetaViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        value = itemView.findViewById(R.id.description);
        separator = itemView.findViewById(R.id.title_underline);
    }

    public void setValues(Meta meta, boolean isLast) {
        // The icon text is set only when a resource id is found (greater than 0).
        int iconResId = MyApp.getIconResId(meta.Icon);
        if (iconResId > 0)
            icon.setText(iconResId);
        icon.setVisibility(iconResId > 0 ? View.VISIBLE : View.GONE);

        title.setText(Utils.exists(meta.getTitle()) ? meta.getTitle() : meta.Key);

        boolean isDisplay = meta.getRoleType() == Meta.RoleType.Display || meta.getRoleType() == Meta.RoleType.Icon;
        value.setText(isDisplay ? meta.Value : "");
        value.setVisibility(isDisplay && Utils.exists(meta.Value) ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(isDisplay ? null : v -> MediaHelper.startNativeWebBrowser(meta.Value));

        separator.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
