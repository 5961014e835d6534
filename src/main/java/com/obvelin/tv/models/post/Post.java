/*
 * Holds one deserialized post and derives display values from its raw fields: relative and
 * formatted dates, cover, banner, logo and gallery media, tags, the main term, the parent post and
 * VAST ads. The first post of the first widget in Relatives counts as the parent, and getParent
 * rewrites that post's title in place. getCoverImage caches its pick in coverImage, and
 * getParentId caches in parentId. getMainMedia copies post data into the chosen Media each time it
 * is called. The startPostDetails overloads and referPostDetails pass the whole post as a
 * Serializable extra to PostDetailsActivity.
 */
package com.obvelin.tv.models.post;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.obvelin.tv.utils.Utils.exists;

/**
 * <b>Entity Type : Post</b><br/>
 */
public class Post implements Serializable {

    @SerializedName("PublicId")
    public String PublicId;

    @SerializedName("Content")
    public String Content;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Summary")
    public String Summary;

    @SerializedName("DisplayDate")
    public String DisplayDate;

    /**
     * The JSON key is "widgetTitle", so Gson fills this field from that key rather than from
     * "Label".
     */
    @SerializedName("widgetTitle")
    public String Label;

    @SerializedName("PostDate")
    public String PostDate;

    @SerializedName("Shares")
    public int Shares;

    @SerializedName("Views")
    public int Views;

    @SerializedName("PostType")
    public PostType PostType;

    @SerializedName("Medias")
    public List<Media> Medias;

    @SerializedName("Terms")
    public List<Term> Terms; //Taxonomies

    @SerializedName("Metas")
    public List<Meta> Metas;

    @SerializedName("SubPosts")
    public List<Post> SubPosts;

    /**
     * Stored under a lowercase Java name, and startPostDetails accepts it in place of PublicId as
     * proof that the post can be opened.
     */
    @SerializedName("Guid")
    public String guid;

    @SerializedName("ShortLink")
    public String Shortlink;

    @SerializedName("PublicUrl")
    public String PublicUrl;

    /**
     * getVastAds shuffles this list in place, so the order of this field changes each time that
     * method runs.
     */
    @SerializedName("PostAds")
    public List<OctipulseAd> ads;


    /**
     * Has no SerializedName, so Gson maps it from the key "Relatives"; getParent, getParentId and
     * getParentCoverImageCrop read only its first widget's first post.
     */
    public List<Widget> Relatives;

    /**
     * Filled lazily by getCoverImage and never reset, so later changes to Medias don't change the
     * cover once it has been chosen.
     */
    private Media coverImage = null;

    /**
     * Set through setNativeAd, which returns this so the call can be chained after construction.
     */
    public boolean isNativeAd = false;

    private String parentId;

    public Post setNativeAd() {
        isNativeAd = true;
        return this;
    }

    /**
     * Prefers Shortlink and falls back to PublicUrl, which may itself be null.
     */
    public String getSharableLink() {
        if (exists(Shortlink)) return Shortlink;
        return PublicUrl;
    }

    /**
     * The result keeps only VAST entries, in the new shuffled order. It is null when ads doesn't
     * exist and may be an empty list otherwise.
     */
    public List<OctipulseAd> getVastAds() {
        if (exists(ads)) {
            List<OctipulseAd> vads = new ArrayList<>();
            Collections.shuffle(ads);
            for (OctipulseAd a : ads) {
                if (a.getType() == AdsType.VAST)
                    vads.add(a);
            }
            return vads;
        }
        return null;
    }

    /**
     * Rewrites Title in place, once: a title that has the prefix already keeps it.
     */
    private Post updateTitle(String display) {
        // With display "News" and Title "X", Title becomes "News: X", and a second call leaves
        // "News: X" unchanged; with no Title it becomes "News: ".
        if (exists(display) && !(exists(Title) && Title.startsWith(display + ": ")))
            Title = display + ": " + (exists(Title) ? Title : "");
        return this;
    }

    /**
     * get parent of current post
     */
    public Post getParent() {
        // The title of the post held inside Relatives is changed, so the prefix stays visible to
        // any other reader of Relatives.
        if (exists(Relatives) && exists(Relatives.get(0).Posts)) {
            return Relatives.get(0).Posts.get(0).updateTitle(Relatives.get(0).Display);
        }
        return null;
    }


    /**
     * get map metadata object or null
     */
    public Meta getMapMeta() {
        if (exists(Metas)) {
            for (Meta meta : Metas) {
                // Matching ignores case, so "Map" and "MAP" also match; the first matching entry
                // is returned.
                if (meta.Key.toLowerCase().equals("map"))
                    return meta;
            }
        }
        return null;
    }


    /**
     * is it video post or not
     */
    public boolean isVideo() {
        // getMainMedia runs twice here, and each run repeats its field copying and ad shuffle.
        return getMainMedia() != null && getMainMedia().isVideo();
    }


    /**
     * is it info graph post or not
     */
    public boolean isInfograph() {
        return PostType != null && PostType.Code != null && PostType.Code.equalsIgnoreCase("infograph");
    }

    /**
     * return post type name
     */
    public String getPostTypeName() {
        return PostType != null ? PostType.Name : "";
    }

    /**
     * return post code
     */
    public String getPostTypeCode() {
        // Returns "" only when PostType is missing; a present PostType with a null Code still
        // returns null.
        return PostType != null ? PostType.Code : "";
    }

    public List<Meta> getMetas() {
        return Metas;
    }

    /**
     *
     * @return object of post date
     */
    public Date getPostDate() {
        Date date;
        try { // as given format
            // The pattern has no zone, so the value is read in the device's default time zone. A
            // null or unparsable PostDate yields null.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(PostDate);
        } catch (Exception ignored) {
            date = null;
        }
        return date;
    }

    /**
     * return Fill date from given format
     *
     */
    public String getFullDate(String outFormat) {
        try {
            // Reads the same zone-less pattern as getPostDate; the output pattern uses the default
            // locale, and any failure, including a null PostDate or a bad outFormat, gives "".
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(PostDate);
            return new SimpleDateFormat(outFormat).format(date);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * return Fill date from given format from resources
     *
     */
    public String getFullDate() {
        // The output pattern comes from the date_pattern string resource through the shared
        // application context.
        return getFullDate(MyApp.getSharedContext().getString(R.string.date_pattern));
    }

    /**
     * return post time
     */
    public String getPostTime() {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(PostDate);
            // Gives 24-hour time, so an input ending "T14:05:00" shows "14:05".
            return new SimpleDateFormat("HH:mm").format(date);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Uses a default-zone Calendar and returns only the day of the month, so month and year are
     * not compared.
     */
    private int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * return relative display date of the post
     */
    public String getDisplayDate() {
        try {
            String result;
            Date today = new Date();
            Date postDate = getPostDate();
            if (postDate == null)
                return DisplayDate;
            // Thresholds in seconds: under 600, under 900, under 3600 (whole minutes, e.g. 2700 s
            // gives 45), under 7000, then same calendar day. Anything else shows the full date. An
            // unparsable PostDate shows DisplayDate.
            long seconds = (today.getTime() - postDate.getTime()) / 1000;
            // A PostDate in the future makes seconds negative, so it falls into the first branch.
            // The same-day test compares only the day of the month, which is why it also requires
            // an age under 24 hours. For example, 5000 seconds passes the 3600 limit and lands in
            // the single-hour text.
            if (seconds < 10 * 60)
                result = "منذ قليل";
            else if (seconds < 15 * 60)
                result = "منذ دقائق";
            else if (seconds < 60 * 60)
                result = "منذ " + seconds / 60 + " دقيقة";
            else if (seconds < 7000)
                result = "منذ ساعة";
            else if (seconds < 24 * 60 * 60 && getDayOfMonth(today) == getDayOfMonth(postDate))
                result = "اليوم " + getPostTime();
            else
                result = getFullDate();
            return result;
        } catch (Exception e) {
            return DisplayDate;
        }
    }

    /**
     * return main term object in post
     */
    public Term getMainTerm() {
        // Returns the first term flagged isMain, or null when there is none or Terms doesn't
        // exist.
        if (exists(Terms)) {
            for (Term term : Terms)
                if (term.isMain) return term;
        }
        return null;
    }

    /**
     * return all tags in post or null if not founded
     */
    public List<Term> getTags() {
        if (exists(Terms)) {
            List<Term> tags = new ArrayList<>();
            // Returns an empty list when Terms exists but holds no "tags" terms; null comes only
            // from the missing-Terms case.
            for (Term term : Terms)
                if (exists(term.taxonomy) && term.taxonomy.equals("tags"))
                    tags.add(term);
            return tags;
        }
        return null;
    }

    /**
     * return cover image thumbnail or empty string
     */
    public String getThumbnail() {
        // For image covers, getCoverImage has already copied mediaUrl into an empty thumbnail.
        return getCoverImage() != null ? getCoverImage().thumbnail : "";
    }

    /**
     * @return cover ImageCrop or empty string if not founded
     */
    public String getCoverImageCrop() {
        return getCoverImage() != null ? getCoverImage().getCoverImageCrop() : "";
    }


    /**
     * return parent post cover image crop or empty string if not founded
     */
    public String getParentCoverImageCrop() {
        // The guard checks that the parent has Medias; the crop then comes through the parent's
        // own getCoverImage, which also fills the parent's cache.
        if (exists(Relatives) && exists(Relatives.get(0).Posts) && exists(Relatives.get(0).Posts.get(0).Medias))
            return Relatives.get(0).Posts.get(0).getCoverImage().getCoverImageCrop();
        return "";
    }


    /**
     * return cover image
     */
    public Media getCoverImage() {
        // Selection order: the first "cover" placement wins at once; otherwise the last "main"
        // placement seen is kept; otherwise the first media. For example, [main A, gallery B,
        // cover C] gives C, and [main A, main B] gives B. Media with a null Placement are skipped.
        if (Medias == null) return null;
        try {
            if (coverImage == null) {
                for (Media media : Medias) {
                    if (media.Placement == null) continue;
                    if (media.Placement.equals("cover")) {
                        coverImage = media;
                        break;
                    }
                    if (media.Placement.equals("main")) coverImage = media;
                }
                if (coverImage == null && exists(Medias)) coverImage = Medias.get(0);
            }
            // Changes the cached Media itself, so every later reader of thumbnail sees the
            // mediaUrl.
            if (coverImage != null && coverImage.type.equalsIgnoreCase("image") && !exists(coverImage.thumbnail))
                coverImage.thumbnail = coverImage.mediaUrl;
            return coverImage;
        } catch (Exception e) {
            // Any exception, such as a null type on the chosen media, is printed, and null is
            // returned without clearing the cache.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * return Banner Image or cover image
     */
    public String getBannerImage() {
        // Returns null when Medias is null, unlike getLogoImage, which returns "". The first
        // "banner" media builds its URL through MediaHelper with the fixed arguments 90 and 800;
        // without one, the cover crop is used.
        if (Medias == null) return null;
        for (Media media : Medias)
            if (media.Placement != null && media.Placement.equals("banner"))
                return MediaHelper.generateImageURL(media, 90, 800);
        return getCoverImageCrop();
    }


    public String getLogoImage() {
        // Returns the crop of the first "logo" media, or "" when there is none.
        if (Medias == null) return "";
        for (Media media : Medias) {
            if (media.Placement != null && media.Placement.equals("logo"))
                return media.getCoverImageCrop();
        }
        return "";
    }


    /**
     * return main parent id of current post or empty string if there is no parent
     */
    public String getParentId() {
        // Worked out from Relatives on first use and then kept in parentId for later calls.
        if (!exists(parentId))
            parentId = exists(Relatives) && exists(Relatives.get(0).Posts) ? Relatives.get(0).Posts.get(0).PublicId : "";
        return parentId;
    }

    /**
     * open post details
     */
    public void referPostDetails(Activity activity, String referral, String publicUrl) {
        // Always sends nav_path "/" and takes the referral values from the caller. The post
        // travels as a Serializable extra, unlike startPostDetails, which checks ids first.
        activity.startActivity(new Intent(activity, PostDetailsActivity.class)
                .putExtra("post", this)
                .putExtra("nav_path", "/")
                .putExtra("referral", referral)
                .putExtra("referralurl", publicUrl));
    }

    /**
     * open post details
     */
    public void startPostDetails(Activity activity, ImageView imageView, ViewOptions options) {
        // Passes an empty nav_path, which the four-argument overload replaces with "/".
        startPostDetails(activity, imageView, options, "");
    }


    /**
     * open post details
     */
    public void startPostDetails(Activity activity, ImageView imageView, ViewOptions options, String nav_path) {
        // Returns silently when neither PublicId nor guid exists. A PublicId of "0" opens a list
        // page through MyApp.loadPage with Title and PublicUrl instead of the details screen.
        if (!exists(PublicId) && !exists(guid)) return;
        if ("0".equals(PublicId)) {
            MyApp.loadPage(Title, PublicUrl, "list");
        } else {
            Intent intent = new Intent(activity, PostDetailsActivity.class)
                    .putExtra("post", this)
                    .putExtra("nav_path", exists(nav_path) ? nav_path : "/")
                    .putExtra("referral", "internal")
                    .putExtra("action_type", (options != null ? options.getActionType() : ActionType.DETAILS));
            // The shared-element transition runs only when an image view is given and the
            // post_details_transition_animation flag is true. The shared view is named "img" +
            // PublicId, and overridePendingTransition(0,0) turns off the default window animation.
            if (imageView != null && activity.getResources().getBoolean(R.bool.post_details_transition_animation)) {
                activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create((View) imageView, "img" + PublicId)).toBundle());
                activity.overridePendingTransition(0,0);
            } else
                activity.startActivity(intent);
        }
    }

    /**
     * Has no image view and no options, so it starts plainly with action type DETAILS and nav_path
     * "/".
     */
    public void startPostDetails(Activity activity) {
        startPostDetails(activity, null, null);
    }

    /**
     * get post gallery
     */
    public List<Media> getGallery() {
        if (!exists(Medias)) return null;
        List<Media> medias = new ArrayList<>();
        // Accepts "gallery" or any Placement that is a substring of "topbottomleftright", so
        // "top", "right" and "bottomleft" all count as gallery media.
        for (Media m : Medias)
            if (exists(m.Placement) && (m.Placement.equals("gallery") || "topbottomleftright".contains(m.Placement)))
                medias.add(m);
        return medias;
    }


    /**
     * get post main media
     */
    public Media getMainMedia() {
        // Returns the first non-null media with Placement "main". On every call it copies the
        // post's title, summary, link, id and cover crop into that media, along with a freshly
        // shuffled VAST list. Exceptions are printed, and the method then returns null.
        try {
            if (!exists(Medias)) return null;
            for (Media m : Medias) {
                if (m == null) continue;
                if (exists(m.Placement) && m.Placement.equals("main")) {
                    m.Caption = Title;
                    m.PostPublicURL = getSharableLink();
                    m.Description = Summary;
                    m.postID = PublicId;
                    m.Title = Title;
                    m.postThumbnail = getCoverImageCrop();
                    m.vastAds = getVastAds();
                    return m;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isPage() {
        // Compares Code with "pages", ignoring case, and is false when PostType or its Code is
        // missing.
        return PostType != null && PostType.Code != null && PostType.Code.equalsIgnoreCase("pages");
    }
}
