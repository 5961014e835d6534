/*
 * Tests how MediaHelper sends a post's media to the screen, intent or service of its kind. The
 * end-to-end tests start as a returning user and open PostDetailsActivity by post id. They wait
 * for a play or download button, click it, and inspect what was started; some then launch it to
 * check what it loads. The later tests parse small JSON posts with Gson and call MediaHelper
 * directly, with MyApp.ACTIVITY set to a bare activity. They cover media type rules, image URLs,
 * YouTube links, playlist routing and the audio queue that StorageUtil keeps.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.tv.activities.AudioPlayerActivity;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.WebViewActivity;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.MediaType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.StorageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a post's play action brings its media to the player of its kind. */
public class MediaTest extends AppTestBase {

    private String media(String name) {
        return server.baseUrl().replace("v3/", "") + "media/" + name;
    }

    /** The app as a returning user starts it: the splash caches the server's settings and opens the main screen. */
    private Activity start() {
        return launch(returningUserStart()).get();
    }

    /** Opens the post's details as a notification or a list does, and taps play once the server's post is shown. */
    private Activity play(String postId, int button) {
        // The main screen's activity is discarded, and the returned activity is the details screen
        // opened by open.
        start();
        return open(postId, button);
    }

    private Activity open(String postId, int button) {
        // Only the postid extra is passed, so the details screen must load the post from the
        // server by that id.
        Activity details = launch(new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postid", postId)).get();
        View play = details.findViewById(button);
        // The button is hidden until the post is shown, so the click waits for it to become
        // visible.
        assertTrue(waitFor(() -> play.getVisibility() == View.VISIBLE));
        play.performClick();
        return details;
    }

    private Activity play(String postId) {
        return play(postId, R.id.play_now);
    }

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void youTubeOpensTheEmbedPageOrTheYouTubeApp() {
        Activity details = play("1003");
        Intent web = started(details);
        // Without the YouTube app installed, the video opens as an autoplaying embed page in
        // WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("https://www.youtube.com/embed/aqz-KE-bpKQ?autoplay=1"));
        WebView page = launch(web).get().findViewById(R.id.web_view);
        // The web view must load exactly the url extra it was started with.
        assertEquals(web.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // Once a package named com.google.android.youtube is installed, the same button starts a
        // watch-URL intent instead of the embed page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
        details.findViewById(R.id.play_now).performClick();
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", started(details).getDataString());
    }

    @Test
    public void playlistPostPlaysItsVideosInYouTubeActivity() {
        Activity details = play("1012");
        Intent intent = started(details);
        // Post 1012 is a playlist, so play goes to YouTubeActivity rather than to a web page.
        assertEquals(YouTubeActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = launch(intent).get();
        RecyclerView list = player.findViewById(R.id.recycler);
        // The list fills asynchronously, so the test waits until both of the playlist's videos are
        // listed.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Interview with the finance minister", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void imageOpensTheImageViewer() {
        play("1004");
        // The image viewer is a dialog, not an activity, so the test reads the latest dialog
        // instead of a started intent.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("Spring in the mountains"));
    }

    @Test
    public void webMediaOpensTheWebView() {
        Intent web = started(play("1005"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebView page = launch(web).get().findViewById(R.id.web_view);
        // Web media loads its own URL as given, not one built from the server's media path.
        assertEquals("https://www.example.com/election-map", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void streamPlaysInOctividPlayer() {
        Intent intent = started(play("1006"));
        assertEquals(OctividPlayer.class.getName(), intent.getComponent().getClassName());
        Activity player = launch(intent).get();
        VideoView video = player.findViewById(R.id.video_view);
        // The stream URL must come from the server's media path; the title view shows the post's
        // title.
        assertEquals(media("live.m3u8"), shadowOf(video).getVideoURIString());
        assertEquals("StreamCo TV live", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void fileIsOpenedByItsUrl() {
        // Files use the download button and open through a VIEW intent on the file's URL rather
        // than in a screen of the app.
        Intent view = started(play("1008", R.id.file_download));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(media("budget-report.pdf"), view.getDataString());
    }

    /** The next start of the audio service: the measurement library starts its own service at times of its choosing. */
    private static Intent nextAudioStart() {
        Intent started;
        // Each call consumes queued service starts until it reaches the audio service, so a later
        // call only sees starts made after it; null means no audio service start is queued.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (MediaPlayerService.class.getName().equals(started.getComponent().getClassName()))
                return started;
        return null;
    }

    @Test
    public void audioPlaysInTheServiceAndASecondStartSwitchesTrackByBroadcast() {
        Activity main = start();
        open("1007", R.id.play_now);
        Intent service = nextAudioStart();
        assertEquals(MediaPlayerService.class.getName(), service.getComponent().getClassName());
        List<Audio> stored = new StorageUtil(main).loadAudioList();
        // The track queue is stored through StorageUtil, and its first entry must be the post's
        // audio URL.
        assertEquals(media("morning-talk.mp3"), stored.get(0).getURL());

        // The system creates the service and lists it among the running ones; the device's player knows both sources.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("morning-talk.mp3")), new ShadowMediaPlayer.MediaInfo(2700000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("radio.m3u8")), new ShadowMediaPlayer.MediaInfo(0, 0));
        // startCommand(0, 1) delivers the start intent with no flags and start id 1, as the system
        // would for a first start.
        Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        // The running-services list is set so that the later live-radio tap finds the audio
        // service already running.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // The audio button shows the playing track and opens the audio screen.
        View button = main.findViewById(R.id.title_wrapper);
        TextView title = main.findViewById(R.id.audio_button).findViewById(R.id.title);
        // The test waits until the title wrapper is shown and its title reads the playing track's
        // name.
        assertTrue(waitFor(() -> button.isShown() && "Morning talk podcast".equals(title.getText().toString())));
        button.performClick();
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), screen.getComponent().getClassName());
        Activity player = launch(screen).get();
        RecyclerView playlist = player.findViewById(R.id.recycler);
        assertTrue(waitFor(() -> "Morning talk podcast".equals(((TextView) player.findViewById(R.id.title)).getText().toString())));
        // The audio screen's playlist holds only the one queued track.
        assertEquals(1, playlist.getAdapter().getItemCount());

        // The live radio button: the running service is told by broadcast, not started again.
        main.findViewById(R.id.live_audio_button).findViewById(R.id.play).performClick();
        // The tap must queue no new start of the audio service.
        assertNull(nextAudioStart());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.Attessia.PlayNewAudio".equals(i.getAction())));
        // After the broadcast, the button's title switches to the live audio label.
        assertTrue(waitFor(() -> main.getString(R.string.live_audio).equals(title.getText().toString())));
    }

    @Test
    public void seriesAndPeersPlayTheEpisodesTheServerLists() {
        Activity main = start();
        // With the series' own id given as both ids, the expected start is YouTubeActivity with
        // the two episodes in the server's order and index 0.
        MediaHelper.startSeries("1009", "1009", false, null);
        Intent next = startedBy(main);
        assertNotNull(next);
        assertEquals(YouTubeActivity.class.getName(), next.getComponent().getClassName());
        List<YouTubeItem> videos = (List<YouTubeItem>) next.getSerializableExtra("media");
        assertEquals(Arrays.asList("eRsGyueVLvQ", "YE7VzlLtp-4"), Arrays.asList(videos.get(0).youTubeId, videos.get(1).youTubeId));
        assertEquals(0, next.getIntExtra("index", -1));
        // The dialog shown while the episodes load must be closed once the player has been
        // started.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // An episode plays among its peers, from the series' details, starting at itself.
        MediaHelper.startSeries("1009", "1010", true, null);
        next = startedBy(main);
        assertNotNull(next);
        assertEquals(2, ((List<?>) next.getSerializableExtra("media")).size());
        // Index 1 is episode 1010's place among the two peers.
        assertEquals(1, next.getIntExtra("index", -1));

        // A playlist played from its own details, which are no video, starts at its first video.
        MediaHelper.startSeries("1012", "1012", true, null);
        next = startedBy(main);
        assertNotNull(next);
        assertEquals(0, next.getIntExtra("index", -1));

        // Live channels: peers that are streams play in OctividPlayer.
        MediaHelper.startSeries("1014", "1015", true, null);
        // Here the started intent is launched, to check that the player shows the chosen peer's
        // title and plays its stream.
        Activity player = launch(startedBy(main)).get();
        assertEquals(OctividPlayer.class, player.getClass());
        assertEquals("StreamCo Sports live", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals(media("sports.m3u8"), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void galleryThumbnailOpensTheViewerOnItsPicture() {
        start();
        Activity details = launch(new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postid", "1004")).get();
        // The gallery container is filled only after the post loads; its first child is the
        // thumbnail list.
        assertTrue(waitFor(() -> details.findViewById(R.id.gallery) != null && ((ViewGroup) details.findViewById(R.id.gallery)).getChildCount() > 0));
        RecyclerView thumbnails = (RecyclerView) ((ViewGroup) details.findViewById(R.id.gallery)).getChildAt(0);
        assertTrue(waitFor(() -> thumbnails.findViewHolderForAdapterPosition(0) != null));
        View lake = thumbnails.findViewHolderForAdapterPosition(0).itemView;
        // The tap aims at the first thumbnail's centre; for example, a 100 by 80 view at 0,0 gives
        // 50,40.
        float x = lake.getX() + lake.getWidth() / 2f, y = lake.getY() + lake.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        thumbnails.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, go through the list's touch dispatch
        // instead of performClick, so the item's touch handling decides the tap.
        thumbnails.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        List<String> viewer = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(viewer.contains("Lake"));
        // Only the tapped picture's caption, Lake, may be in the viewer, not the other picture's.
        assertFalse(viewer.contains("Peak"));
    }

    private static Media mediaOf(String json) {
        // Gson parses the loose JSON used in these tests, with unquoted names and single-quoted
        // strings.
        return new Gson().fromJson(json, Media.class);
    }

    private static Post post(String json) {
        return new Gson().fromJson(json, Post.class);
    }

    private static Activity current() {
        // MediaHelper's starts are expected on this activity, so each test gives MyApp.ACTIVITY a
        // fresh bare activity whose started intents it can read.
        MyApp.ACTIVITY = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return MyApp.ACTIVITY;
    }

    @Test
    public void mediaTypeRules() {
        // A video whose MediaUrl ends in m3u8 is a Stream.
        assertEquals(MediaType.Stream, mediaOf("{Type:video,MediaUrl:'http://h/a.m3u8'}").getMediaType());
        // An Octivid URL decides the type even when a YouTube id is also present.
        assertEquals(MediaType.Octivid, mediaOf("{Type:video,Octivid:'http://h/o',YoutubeId:y}").getMediaType());
        assertEquals(MediaType.mp4, mediaOf("{Type:video,MediaUrl:'http://h/a.mp4'}").getMediaType());
        assertEquals(MediaType.YouTube, mediaOf("{Type:live,YoutubeId:y}").getMediaType());
        // A live item with a YouTube id is YouTube; with only a URL it is a WebStream.
        assertEquals(MediaType.WebStream, mediaOf("{Type:live,MediaUrl:'http://h/map'}").getMediaType());
        assertEquals(MediaType.Soundcloud, mediaOf("{Type:audio,SoundCloudId:'7'}").getMediaType());
        assertEquals(MediaType.external, mediaOf("{Type:File,MediaUrl:'http://h/a.pdf'}").getMediaType());
        // the crop goes before the extension, whatever its case, and the url keeps its own
        assertEquals("http://h/Images/A/1.JPG?quality=90&width=500", MediaHelper.generateImageURL(mediaOf("{Type:image,Thumbnail:'http://h/Images/A.JPG'}")));
    }

    @Test
    public void webMediaWithAYouTubeLinkPlaysOnYouTube() {
        Activity activity = current();
        MediaHelper.startMedia(mediaOf("{Type:video,MediaUrl:'https://www.youtube.com/watch?v=abc123&t=5'}"));
        // The v value abc123 becomes the embed path, and the t parameter does not appear there.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").startsWith("https://www.youtube.com/embed/abc123?"));
        MediaHelper.startMedia(mediaOf("{Type:video,DailyMotionId:x7}"));
        // A DailyMotionId alone gives an embed URL built from that id.
        assertEquals("http://www.dailymotion.com/embed/video/x7", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // a live stream link has no video id: it opens as it is
        MediaHelper.startMedia(mediaOf("{Type:video,MediaUrl:'https://www.youtube.com/embed/live_stream?channel=UC1'}"));
        assertEquals("https://www.youtube.com/embed/live_stream?channel=UC1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void playlistGoesToYouTubeActivityOrOctividPlayer() {
        Activity activity = current();
        Post video = post("{PublicId:'1',Title:v,Medias:[{Type:video,Placement:main,MediaUrl:'http://h/v.mp4'}]}");
        Post stream = post("{PublicId:'2',Title:s,Medias:[{Type:video,Placement:main,OctividStream:'http://h/s.m3u8'}]}");
        Post text = post("{PublicId:'3',Title:t}");

        MediaHelper.startPlaylist(Arrays.asList(video, text), 0, "posts?page=2");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), intent.getComponent().getClassName());
        // The loadMore path reaches YouTubeActivity unchanged.
        assertEquals("posts?page=2", intent.getStringExtra("loadMore"));

        // A post without media: played among the list's streams when the list starts with one, else not at all.
        MediaHelper.startPlaylist(Arrays.asList(video, text), 1, null);
        // Index 1 is the text post; when the list starts with a file video, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        MediaHelper.startPlaylist(Arrays.asList(stream, text), 1, null);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OctividPlayer.class.getName(), intent.getComponent().getClassName());
        VideoView player = launch(intent).get().findViewById(R.id.video_view);
        // The player must load the stream post's OctividStream URL.
        assertEquals("http://h/s.m3u8", shadowOf(player).getVideoURIString());
    }

    @Test
    public void audioInAListQueuesTheListFromTheTappedPost() {
        current();
        Post talk = post("{Title:talk,Medias:[{Type:audio,Placement:main,MediaUrl:'http://h/a.mp3'}]}");
        Post song = post("{Title:song,Medias:[{Type:audio,Placement:main,MediaUrl:'http://h/b.mp3'}]}");
        Post clip = post("{Title:clip,Medias:[{Type:video,Placement:main,YoutubeId:x}]}");
        // A video before them: the queue holds the audio posts only, and the index is the tapped one's place there.
        MediaHelper.startMedia(Arrays.asList(clip, talk, song), 2);

        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("http://h/a.mp3", "http://h/b.mp3"),
                Arrays.asList(storage.loadAudioList().get(0).getURL(), storage.loadAudioList().get(1).getURL()));
        // In the audio-only queue talk is at 0 and song at 1, so tapping song, which is at index 2
        // in the full list, stores 1.
        assertEquals(1, storage.loadAudioIndex());
        // Queuing the list also starts the audio service.
        assertEquals(MediaPlayerService.class.getName(),
                nextAudioStart().getComponent().getClassName());
    }
}
