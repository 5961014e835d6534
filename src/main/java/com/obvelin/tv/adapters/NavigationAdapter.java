/*
 * Drives the drawer navigation list. Each row shows a title, a background cycled from the
 * nav_backgrounds array, and either the home logo or an icon-font glyph. The row at the static
 * current_position gets the selected layout and colours. Clicks on items with a URL go, by the
 * item's parsed target, to post details, a web view, the streaming player, YouTube or a playlist
 * screen. Any other target closes the drawer and navigates inside MainActivity after 250 ms,
 * recording the selection and rebinding.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.RateApp;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    private List<NavigationMenuItem> dataset = new ArrayList<>();
    public NavigationMenuItem selected_item;
    /**
     * Static, so it is shared by all instances and outlives any one adapter; getItemViewType and
     * onBindViewHolder both compare against it.
     */
    public static int current_position = 0;
    private Activity context;

    public NavigationAdapter(List<NavigationMenuItem> dataset, Activity context){
        initialize(dataset, context);
        backgrounds = context.getResources().getStringArray(R.array.nav_backgrounds);
    }

    /**
     * Appends items and stores the activity only when the list is non-empty; with null or empty
     * input the context field and selected_item stay null.
     */
    public void initialize(List<NavigationMenuItem> menu_items, Activity context) {

        if (menu_items != null && !menu_items.isEmpty()) {
            this.dataset.addAll(menu_items);
            this.context = context;
            selected_item = menu_items.get(0);
        }
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning different layout ids gives the selected row its own view type, so RecyclerView
        // never reuses a plain-row holder for it.
        if(position == current_position){
            return R.layout.menu_item_selected;
        }else {
            return R.layout.menu_item;
        }
    }

    private String[] backgrounds;
    @Override
    public void onBindViewHolder(final MenuItemViewHolder holder, final int position) {

        final NavigationMenuItem item = dataset.get(position);

        holder.title.setText(item.title);

        if(holder.iconBackground != null && backgrounds!= null && backgrounds.length > 0){
            // Backgrounds repeat by position modulo the array length; with three names, position 4
            // gets index 1.
            String color = backgrounds[position % backgrounds.length];
            int resId = MyApp.getResId(color, "drawable");
            // Applied only when the name resolves to an id above zero; otherwise the holder keeps
            // whatever background it already had.
            if(resId > 0)
                holder.iconBackground.setBackground(context.getResources().getDrawable(resId));
        }

        if(item.isHome()){
            holder.icon.setText(" ");
            holder.homeLogo.setVisibility(View.VISIBLE);
        }else{
            holder.homeLogo.setVisibility(View.GONE);

            int icon_code = MyApp.getIconResId(item.icon);
            if (icon_code > 0) {
                holder.icon.setText(context.getString(icon_code));
            } else {
                holder.icon.setText("");
            }
        }

        if (position == current_position) {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_text_color_selected));
            holder.icon.setTextColor(context.getResources().getColor(R.color.nav_text_color_selected));
            holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_background));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_text_color));
            holder.icon.setTextColor(context.getResources().getColor(R.color.nav_text_color));
            // Resource 0 removes the selection circle from a reused holder.
            holder.icon.setBackgroundResource(0);
        }

        if(holder.homeLogo != null && holder.homeLogo.getVisibility() == View.VISIBLE) {
            // The home logo is drawn in black and white whenever its row is not the selected one.
            Utils.setBlackAndWhite(holder.homeLogo, position != current_position);
        }

        holder.mainLayout.setOnClickListener(v -> {

            if(Utils.exists(item.url)) {

                // Only rows with a URL react. Every case except default just starts its screen and
                // leaves current_position, the selection and the drawer untouched.
                switch (item.parseTarget()){

                    case Details:{

                        // For a url of posts/123 the extra postid is 123.
                        Intent intent = new Intent(MyApp.ACTIVITY, PostDetailsActivity.class)
                                .putExtra("isnotification", false)
                                .putExtra("post_title", Utils.exists(item.title)? item.title : "")
                                .putExtra("postid", item.url.replace("posts/", ""))
                                .setAction(Long.toString(System.currentTimeMillis()));

                        MyApp.ACTIVITY.startActivity(intent);
                        break;
                    }

                    case Web:{

                        MediaHelper.startWebView(item.url, "", true, true, true);
                        break;
                    }

                    case Player:{

                        Media m = new Media();
                        m.Stream = item.url;
                        m.Caption = item.title;
                        MediaHelper.startStreamingPlayer(m);
                        break;
                    }

                    case YouTube:{

                        MediaHelper.startYoutube(item.url);
                        break;
                    }

                    case Playlist: {

                        Intent youtubeIntent = YouTubeActivity.createVideosIntent(MyApp.ACTIVITY, null, 0, item.url);
                        MyApp.ACTIVITY.startActivity(youtubeIntent);

                        break;
                    }

                    case PlaylistStream: {

                        Intent playlistIntent = OctividPlayer.createPlaylistIntent(MyApp.ACTIVITY, null, 0, item.url);
                        MyApp.ACTIVITY.startActivity(playlistIntent);

                        break;
                    }

                    default:{

                        // The delayed work runs after this click handler returns, so app_launched
                        // and closeDrawer below are called before NavigateToMenuItem.
                        new Handler().postDelayed(() -> {
                            if (Utils.exists(item.url) || Utils.exists(item.subMenus)) {

                                selected_item = item;
                                ((MainActivity) context).NavigateToMenuItem(item, false);
                                current_position = position;
                                notifyDataSetChanged();
                            }
                        }, 250);

                        // Called on every default-target click, before the delayed navigation
                        // runs.
                        RateApp.app_launched(context);
                        ((MainActivity) context).closeDrawer();

                    }

                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

}
