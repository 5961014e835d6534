/*
 * Page data mapped by Gson: page info, JSON-LD fields and widget blocks under the keys PageInfo
 * and Blocks.
 */
package com.obvelin.tv.models.widget;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class Page {

    @SerializedName("PageInfo")
    public Info info;
    public JSONLD JsonLD;
    @SerializedName("Blocks")
    public List<Widget> widgets;

    /**
     * A null page, missing info or absent title all yield an empty string.
     */
    public static String getPageTitle(Page p) {
        return p != null && p.info != null && Utils.exists(p.info.PageTitle)
                ? p.info.PageTitle
                : "";
    }

    public class Info {
        public String navPath, PublicUrl, PageTitle, PublicId;
    }

    public class JSONLD {
        public String title, url, postid;
    }

}
