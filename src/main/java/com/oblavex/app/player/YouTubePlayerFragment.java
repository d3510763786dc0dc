/*
 * Plays one clip in a WebView by loading a generated HTML page that builds YouTube's iframe
 * player, and steers that page with JavaScript. onCreateView reads the clip from the arguments
 * that newInstance sets and loads it through playItem. The page calls back into Bridge, which
 * stores the playback time in positionMillis and posts a one-time view report to the main thread.
 * pause, resume and seekTo become guarded calls on the page's player object, and those calls are
 * skipped once releasePlayer has destroyed the WebView. Fullscreen state flows from the
 * WebChromeClient's custom view into setFullscreen, which reports it together with the clip's
 * adapter position.
 */
package com.oblavex.app.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.oblavex.app.common.widget.BottomControlView;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.player.callback.FeedItemListener;
import com.oblavex.app.player.callback.PositionListener;

import org.json.JSONObject;

/**
 * Plays a YouTube clip (its video id, mCurrentCDNUrl or VUID) from its start to its end time in a
 * WebView with YouTube's embedded player. The first time it plays, the clip is reported to the
 * item listener (the view count); entering or leaving fullscreen is reported to the position
 * listener.
 */
public class YouTubePlayerFragment extends Fragment implements PlayerControls {

    /**
     * Bundle keys that newInstance writes and onCreateView reads back from the arguments.
     */
    private static final String ARG_DATA = "extra_oblavex_info";
    private static final String ARG_CONTROLS = "extra_controls_to_show";
    private static final String ARG_MODE = "extra_control_mode";

    /**
     * Bridge methods are invoked on a WebView thread rather than the main one, so onPlaying posts
     * its work through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OblavexData currentData;
    private WebView webView;
    private FeedItemListener itemListener;
    private PositionListener positionListener;
    /**
     * Cleared by every playItem, so each loaded clip is reported to itemListener at most once.
     */
    private boolean viewReported;
    private boolean fullscreen;
    /**
     * Milliseconds. The page writes it about once a second, and seekTo sets it at once so
     * getCurrentPosition shows a seek before the page reports again.
     */
    private int positionMillis;
    /**
     * Non-null only while the page's fullscreen view is attached to the window; hideCustomView
     * uses it to tell whether there is anything to undo.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public static YouTubePlayerFragment newInstance(OblavexData data, int controlsToShow,
                                                    BottomControlView.ControlMode mode) {
        YouTubePlayerFragment fragment = new YouTubePlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA, data);
        args.putInt(ARG_CONTROLS, controlsToShow);
        args.putSerializable(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public static YouTubePlayerFragment newInstance(OblavexData data) {
        return newInstance(data, 0, BottomControlView.ControlMode.List);
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setPlayerCallback(FeedItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public View getPlayerView() {
        return webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created through newInstance, because a fragment built any other way
        // has no arguments here.
        currentData = getArguments().getParcelable(ARG_DATA);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page's autoplay start the clip without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(view);
                setFullscreen(true);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        // The page's script calls Android.onPlaying and Android.onTime, so this name must match
        // the object name used in page().
        webView.addJavascriptInterface(new Bridge(), "Android");
        // The WebView is created before this call because playItem loads the page only when
        // webView is non-null.
        playItem(currentData);
        return webView;
    }

    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (positionListener != null) {
            // Reports the adapter position of currentData, not of the group member that shown()
            // may return.
            positionListener.onPositionChanged(currentData.positionInAdapter, fullscreen);
        }
    }

    /** Takes the page's fullscreen view off the window and tells the page that it is gone. */
    private void hideCustomView() {
        if (customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
            setFullscreen(false);
        }
    }

    private String videoId(OblavexData data) {
        // mCurrentCDNUrl is used when it is non-null and non-empty; otherwise VUID is used, even
        // if VUID is null.
        return data.mCurrentCDNUrl != null && !data.mCurrentCDNUrl.isEmpty() ? data.mCurrentCDNUrl : data.VUID;
    }

    /** The page: YouTube's iframe player for the clip's range, reporting its time and state. */
    private String page(OblavexData data) {
        // For starttime 30 and endtime 42 the player gets start:30,end:42. With endtime 0, or any
        // endtime not greater than starttime, no end is set and the clip plays to its end.
        // JSONObject.quote turns the id into a quoted, escaped JavaScript string. State 1 is
        // YouTube's playing state.
        return "<html><body style='margin:0;background:#000'><div id='player'></div>"
                + "<script src='https://www.youtube.com/iframe_api'></script><script>"
                + "var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',"
                + "height:'100%',videoId:" + JSONObject.quote(videoId(data)) + ",playerVars:{autoplay:1,playsinline:1,"
                + "start:" + data.starttime + (data.endtime > data.starttime ? ",end:" + data.endtime : "") + "},"
                + "events:{onStateChange:function(e){if(e.data==1){Android.onPlaying();}}}});"
                + "setInterval(function(){if(player&&player.getCurrentTime){"
                + "Android.onTime(Math.round(player.getCurrentTime()*1000));}},1000);}"
                + "</script></body></html>";
    }

    private void run(String script) {
        if (webView != null) {
            // The method name is the text before the first '('. For example, "pauseVideo()"
            // becomes if(player&&player.pauseVideo){player.pauseVideo();}, which does nothing
            // until the iframe API has created the player.
            webView.evaluateJavascript("if(player&&player." + script.substring(0, script.indexOf('(')) + "){player."
                    + script + ";}", null);
        }
    }

    /** The clip on screen: the group's shown member, as PlayerFragment resolves it, else the clip. */
    private OblavexData shown() {
        // mGroupPosition of -1, a missing mGroups list or an index past its end all fall back to
        // the clip itself.
        if (currentData.mGroupPosition > -1 && currentData.mGroups != null
                && currentData.mGroupPosition < currentData.mGroups.size()) {
            OblavexData member = currentData.mGroups.get(currentData.mGroupPosition);
            // The member takes the group row's adapter position, so the listener identifies the
            // row that is on screen. This changes the member object stored inside mGroups.
            member.positionInAdapter = currentData.positionInAdapter;
            return member;
        }
        return currentData;
    }

    @Override
    public void playItem(OblavexData oblavexData) {
        currentData = oblavexData;
        // Each new clip may be reported again when it starts playing.
        viewReported = false;
        if (webView != null) {
            // The page is generated for shown(), so for a group the member at mGroupPosition is
            // loaded rather than the group itself.
            webView.loadDataWithBaseURL("https://www.youtube.com", page(shown()), "text/html", "UTF-8", null);
        }
    }

    @Override
    public void queueItem(OblavexData oblavexData) {
        // Only replaces the stored clip; nothing reloads until playItem is called again.
        currentData = oblavexData;
    }

    @Override
    public int getCurrentPosition() {
        return positionMillis;
    }

    @Override
    public void pause() {
        run("pauseVideo()");
    }

    @Override
    public void resume() {
        run("playVideo()");
    }

    @Override
    public void release() {
        pause();
    }

    @Override
    public void playPrevious() {
        resume();
    }

    @Override
    public void playNext() {
        resume();
    }

    @Override
    public void seekTo(int progress) {
        positionMillis = progress;
        // Converts milliseconds to the seconds the iframe API expects; for example, 12500 becomes
        // seekTo(12.5,true), where true lets the player fetch unbuffered data.
        run("seekTo(" + progress / 1000f + ",true)");
    }

    @Override
    public void toggleFullscreen() {
        setFullscreen(!fullscreen);
    }

    /** Plays the clip again from its start. */
    public void replay() {
        // starttime is in seconds; a start of 30 seeks to 30000 ms, which is 30 seconds in the
        // page.
        seekTo(shown().starttime * 1000);
        resume();
    }

    @Override
    public void releasePlayer() {
        // The fullscreen view is taken off the window first, so it is not left behind and the
        // position listener hears fullscreen false before the WebView goes away.
        hideCustomView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback whenever the host is paused, so audio does not continue behind another
        // screen.
        pause();
    }

    @Override
    public void onDestroyView() {
        releasePlayer();
        super.onDestroyView();
    }

    /** Called by the page, on its own thread. */
    private final class Bridge {
        @JavascriptInterface
        public void onPlaying() {
            // itemListener and viewReported are used only on the main thread; the flag is set
            // before the call so a second playing event cannot report twice.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!viewReported && itemListener != null) {
                        viewReported = true;
                        itemListener.onItemSelected(shown());
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTime(final int millis) {
            // Written directly on the bridge thread, with no post to the main thread.
            positionMillis = millis;
        }
    }
}
