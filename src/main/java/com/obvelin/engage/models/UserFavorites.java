/*
 * Keeps the user's favorite posts as one shared object, read on first use from the cache key
 * "Favorite" as JSON and written back there after each add or removal that changes the list.
 * getInstance builds that object and falls back to an empty one when the cache yields nothing.
 * Posts are wrapped in EngagePost and matched only by ChannelPostId, so adding a post already
 * present changes nothing and returns false. addToFavorites, removeFavorite and saveFavorites act
 * on the object they are called on, so callers go through getInstance to keep the cache and the
 * shared list in step.
 */
package com.obvelin.engage.models;

import com.google.gson.Gson;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFavorites {

    private String name;
    private List<EngagePost> list;

    private static UserFavorites instance;

    public UserFavorites() {
        name = "";
        list = new ArrayList<>();
    }

    // Copies the parsed favorites into the existing shared instance
    public UserFavorites(String json) {
        // The shared instance must already exist, because the parsed values are written into it
        // while the object under construction keeps its own fields unset.
        UserFavorites favorites = new Gson().fromJson(json, UserFavorites.class);
        instance.name = favorites.name;
        // When Utils.exists rejects the parsed list, an empty list takes its place.
        instance.list = Utils.exists(favorites.list) ? favorites.list : new ArrayList<>();
    }


    public static UserFavorites getInstance() {
        if (instance == null) {
            instance = new Gson().fromJson(CacheHelper.getString("Favorite"), UserFavorites.class);
            if (instance == null) {
                instance = new UserFavorites();
            }

        }

        return instance;
    }

    public String getName() {
        // Reads the shared instance's field, not this object's, after making sure the shared one
        // is loaded.
        return getInstance() != null ? instance.name : "";
    }


    public List<EngagePost> getList() {
        return getInstance() != null ? instance.list : new ArrayList<>();
    }

    public boolean addToFavorites(Post post) {
        EngagePost newItem = new EngagePost(post);
        // A match on ChannelPostId with any stored item counts as a duplicate, so nothing is added
        // and nothing is saved.
        if (getIndexOfPost(newItem) == -1) {
            list.add(newItem);
            saveFavorites();
            return true;
        }
        return false;
    }

    public boolean removeFavorite(Post post) {
        EngagePost tobeDeletedPost = new EngagePost(post);
        if (Utils.exists(list)) {
            for (Iterator<EngagePost> iterator = list.iterator(); iterator.hasNext(); ) {
                EngagePost item = iterator.next();
                // Only the first item with the same ChannelPostId is removed, and the cache is
                // rewritten at once.
                if (item.ChannelPostId.equals(tobeDeletedPost.ChannelPostId)) {
                    iterator.remove();
                    saveFavorites();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFavorite(Post post) {
        return getIndexOfPost(new EngagePost(post)) > -1;
    }

    private int getIndexOfPost(EngagePost post) {
        // Utils.exists is checked on every pass, so a list it rejects gives -1 without reading any
        // item.
        for (int i = 0; Utils.exists(list) && i < list.size(); i++) {
            if (list.get(i).ChannelPostId.equals(post.ChannelPostId)) {
                return i;
            }
        }
        return -1;
    }

    public void saveFavorites(){
        // Serializes this object, so calling it on anything other than the shared instance would
        // replace the cached favorites with that object's list.
        CacheHelper.setString("Favorite",new Gson().toJson(this,UserFavorites.class));
    }
}
