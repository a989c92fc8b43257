/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A feed ad. Taps on its registered click and creative views reach its listener, and it counts
 * as shown once its registered view is attached to a window.
 */
public class TTFeedAd implements TTNativeAd {
    private final String title;
    private final String description;
    private final int imageMode;
    private final int interactionType;
    private final List<FilterWord> filterWords;
    private String source;
    private TTImage icon;
    private List<TTImage> images = new ArrayList<>();
    TTAppDownloadListener downloadListener;
    private ViewGroup adContainer;
    private View videoView;

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    public TTFeedAd(String title, String description, int imageMode, int interactionType,
                    FilterWord... filterWords) {
        this.title = title;
        this.description = description;
        this.imageMode = imageMode;
        this.interactionType = interactionType;
        this.filterWords = Arrays.asList(filterWords);
    }

    /** Stand-in only: the source, icon and images that this stocked ad carries. */
    public TTFeedAd withMedia(String source, TTImage icon, TTImage... images) {
        this.source = source;
        this.icon = icon;
        this.images = Arrays.asList(images);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public TTImage getIcon() {
        return icon;
    }

    public List<TTImage> getImageList() {
        return new ArrayList<>(images);
    }

    public int getImageMode() {
        return imageMode;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public void getDislikeDialog(Dialog dialog) {
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public DownloadStatusController getDownloadStatusController() {
        return new DownloadStatusController(this);
    }

    /**
     * The listener is dropped in this stub, so no video callback ever fires, unlike the SDK, which
     * reports the video's load, start, progress and completion to it.
     */
    public void setVideoAdListener(VideoAdListener listener) {
    }

    /** The video's view, made in the context of the registered ad view. */
    public View getAdView() {
        // Unlike the SDK, which returns a view that plays the ad's video, this stub returns a
        // blank View, and returns null until registerViewForInteraction has been called.
        if (videoView == null && adContainer != null) {
            videoView = new View(adContainer.getContext());
        }
        return videoView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        adContainer = container;
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTFeedAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTFeedAd.this);
                }
            });
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShow(TTFeedAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
