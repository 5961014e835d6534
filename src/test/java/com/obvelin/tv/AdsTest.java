package com.obvelin.tv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.models.settings.OctipulseAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 17: ads, through the real ads library, which can't reach an ad server here. */
public class AdsTest extends AppTestBase {

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view))
            out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void homePageRequestsItsAdsAndFailedLoadsLeaveThePage() {
        Intent home = returningUserStart();
        View page = launch(home).get().findViewById(R.id.widgets_container);
        assertTrue(waitFor(() -> texts(page).contains("Listen and read")));

        // the banner widget's ad view, in the widget's size
        List<AdView> banners = find(page, AdView.class, new ArrayList<>());
        assertEquals(1, banners.size());
        assertEquals("/6499/example/banner", banners.get(0).getAdUnitId());
        assertEquals(AdSize.MEDIUM_RECTANGLE, banners.get(0).getAdSize());
        // the native ad of the "Latest" list takes the place before its second post
        RecyclerView latest = null;
        for (RecyclerView list : find(page, RecyclerView.class, new ArrayList<>()))
            if (texts((View) list.getParent()).get(0).equals("Latest"))
                latest = list;
        assertNotNull(latest);
        assertEquals(5, latest.getAdapter().getItemCount());
        assertTrue(texts(latest.findViewHolderForAdapterPosition(1).itemView).isEmpty());
        // the slot has no post for a heart; the posts keep theirs
        assertEquals(View.GONE, latest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite_button).getVisibility());
        assertEquals(View.VISIBLE, latest.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.favorite_button).getVisibility());
        List<String> before = texts(page);

        // a failed load, as the library answers without an ad server, is logged and leaves the page as it was
        banners.get(0).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertTrue(logged("Banner ", "/6499/example/banner: "));
        assertEquals(before, texts(page));
        assertTrue(find(page, UnifiedNativeAdView.class, new ArrayList<>()).isEmpty());
    }

    @Test
    public void interstitialsLoadAtTheirFrequencyAndSizesMapToAdSizes() {
        MyApp.ACTIVITY = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OctipulseAd ad = new OctipulseAd();
        ad.adType = "interstitial";
        ad.provider = "dfp";
        ad.adId = " /6499/example/interstitial ";

        // without settings the frequency is 4: one of four chances loads an ad
        List<InterstitialAd> loaded = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            InterstitialAd interstitial = AdsHelper.loadAdmobInterstitial(MyApp.ACTIVITY, ad);
            if (interstitial != null)
                loaded.add(interstitial);
        }
        assertEquals(1, loaded.size());
        assertEquals("/6499/example/interstitial", loaded.get(0).getAdUnitId());

        assertEquals(AdSize.LARGE_BANNER, AdsHelper.parseAdSize("320x100"));
        assertEquals(AdSize.BANNER, AdsHelper.parseAdSize(null));
        assertEquals(AdSize.SMART_BANNER, AdsHelper.parseAdSize("300x600"));
    }
}
