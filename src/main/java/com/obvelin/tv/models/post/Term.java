package com.obvelin.tv.models.post;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

/**
 * <b>Entity Type : Term</b><br/>
 */
public class Term implements Serializable {


    @SerializedName("Code")
    public String code;

    @SerializedName("Name")
    public String name;

    @SerializedName("IsMain")
    public boolean isMain;

    @SerializedName("Taxonomy")
    public String taxonomy; //type of taxonomy, e.g. tags


    /**
     * return an intent to open post list of this term
     */
    public Intent getTermClickIntent() {
        // Uses MyApp.ACTIVITY as the launch context.
        Intent intent = new Intent(MyApp.ACTIVITY, MainActivity.class);
        intent.putExtra("loadDefaultItem", false);
        intent.putExtra("exit_on_back", true);
        intent.putExtra("initial_style", "list");
        // Tags filter by "tags", other terms by "term". For example, taxonomy "tags" and code "x"
        // give "posts?taxonomy=tags&tags=x". Values are appended without encoding.
        intent.putExtra("url", "posts?taxonomy=" + taxonomy + (isTag() ? ("&tags=" + code) : ("&term=" + code)));
        intent.putExtra("screenName", name);
        return intent;
    }


    /**
     * return true if current term represent a tag
     */
    public boolean isTag() {
        // The comparison is case-sensitive, unlike the post type checks.
        return Utils.exists(taxonomy) && taxonomy.equals("tags");
    }
}
