/*
 * Connects a native feed-ad SDK to the app's CacheAdUtil interface for interstitials, banners, a
 * splash screen and rewarded video. For interstitials, cacheInterstitialAd requests a batch of up
 * to three feed ads, keeps the spare ones in mAds and renders one into interstitialView according
 * to its image mode; showInterstitial then places that view in a dialog. For banners, showBanner
 * stores the containers and a main-looper Handler, and each render posts a delayed message that
 * loads the next ad, either from mBannerAds or from a new request. Rewarded video is loaded by
 * cacheRewardVideo and played once by showRewardVideo. The fields mPositionName, mAdSid and the
 * two app callbacks are overwritten by each entry point, and every later click, show and close
 * event reads them as they stand at that moment.
 */
package com.obnorex.merge.agent.csj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.minigame.lib_csj.R;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.agent.csj.activityc.DislikeDialog;
import com.obnorex.merge.agent.csj.activityc.SplashActivity;
import com.obnorex.merge.agent.csj.activityc.TTAdManagerHolder;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * All ad kinds keep their state in plain instance fields that every entry point shares. For
 * example, showBanner and showSplash write both mPositionName and mAdSid, cacheInterstitialAd and
 * cacheRewardVideo write only mAdSid, and showInterstitial and showRewardVideo write only
 * mPositionName. The click and show counters read whatever was written last.
 */
public class CacheCSJNativeUtil implements CacheAdUtil {
    private RequestManager mRequestManager;

    View mDislikeView;
    TTAdNative mTTAdNative;
    FrameLayout mExpressContainer;

    ImageView mAdImageView;
    TTNativeExpressAd mTTAd;
    /**
     * Set by the first download-progress callback, so the progress message is logged only once.
     * The rewarded-video listener's onIdle clears it, which lets the next download log again.
     */
    private boolean mHasShowDownloadActive = false;
    private long startTime = 0;
    /**
     * Kept only for the bridge, through getTryShow/setTryShow and getTryCache/setTryCache. Nothing
     * else in this class reads these flags.
     */
    private boolean mTryShow;
    private boolean mTryCache;

    ViewGroup mRootView;
    ViewGroup mFrameLayout;
    /**
     * Weak keys let a holder and its listener entry vanish together once the holder's views are no
     * longer referenced. The listener holds its holder, so it is kept weakly too; the ad it is set
     * on keeps it alive. Holders do not override equals, so each holder is its own key.
     */
    private Map<AdViewHolder,WeakReference<TTAppDownloadListener>> mTTAppDownloadListenerMap = new WeakHashMap<>();
    Dialog mAdDialog;
    ImageView mCloseImageView;
    /**
     * The loaded rewarded ad waiting to be shown. showRewardVideo clears it after starting
     * playback, so each load gives at most one playback.
     */
    TTRewardVideoAd mttRewardVideoAd;
    boolean hasInterstitialCache = false;
    /**
     * Set in onRewardVideoAdLoad and cleared in showRewardVideo. hasRewardVideoCache() reports
     * true only when this flag is set and mttRewardVideoAd is non-null.
     */
    boolean hasRewardVideoCache = false;
    boolean mIsLoading = false;
    /**
     * The rendered interstitial waiting for showInterstitial. It is null when nothing is ready,
     * when the image mode is unknown, when building the video view failed, or after a show has
     * handed the view to the dialog.
     */
    View interstitialView;
    /**
     * Spare ads from the last interstitial batch. Each cacheInterstitialAd call takes the head of
     * this list before it considers a new request.
     */
    List<TTFeedAd> mAds;
    /**
     * The callback stored by the latest showInterstitial. It stays set after the show, so click,
     * show and close events from any bound interstitial view reach it.
     */
    InterstitialCallback interstitialCallback;
    /**
     * The callback stored by the latest showRewardVideo. The listeners registered in
     * cacheRewardVideo read it when each event fires.
     */
    RewardVideoCallback rewardCallback;
    String mPositionName;
    String mAdSid;

    /**
     * Spare ads from the last banner batch, used by loadBannerAD in the same take-the-head way as
     * mAds.
     */
    List<TTFeedAd> mBannerAds;
    String mBannerCodeId;
    /**
     * Main-looper handler for which message 1 means run updateBanner. When it is null, no banner
     * is active, and renderBannerAd then skips scheduling the next refresh.
     */
    Handler bannerHandler;


    @Override
    public void init(JSONObject config) {
        // optString does not throw when the key is absent, so a config without appId still reaches
        // TTAdManagerHolder.init with optString's default.
        String appId = config.optString("appId");
        TTAdManagerHolder.init(SdkInfo.getActivity(),appId);
    }

    @Override
    public void cacheInterstitialAd(JSONObject config) {
        LogInfo.info("csj native cache interstitial2");
        String codeId = config.optString("codeId");
        // mAdSid is overwritten before the branch, so the fill and request counts below and later
        // click counts all use this config's id.
        mAdSid = config.optString("adSid");
        LogInfo.info("cache csj msg:"+mAdSid);

        // Example: after a batch of three, the first render happens inside onFeedAdLoad. The next
        // two calls render the remaining ads from mAds without any request, and the fourth call
        // requests again.
        if(mAds!=null&&mAds.size()>0){
            TTFeedAd ad = mAds.remove(0);
            renderInsterstitialAd(ad);
            LogInfo.info("render csj native");
        }else{
            LogInfo.info("csj native request ad list");
            // A new native loader is created for each request and kept in mTTAdNative, replacing
            // any earlier one.
            mTTAdNative = TTAdManagerHolder.get().createAdNative(SdkInfo.getActivity());
            // Asks for up to three feed ads with 640 by 320 images, so one request can fill
            // several interstitial caches.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(640, 320)
                    .setAdCount(3)
                    .build();

            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener(){

                @Override
                public void onError(int code, String message) {
                    LogInfo.error("csj msg code:"+code+" message:"+message);
                    // On failure the bridge is asked to cache the CSJNative interstitial again.
                    // Nothing is rendered, and interstitialView keeps its old value.
                    AgentBridge.cacheAd("CSJNative","Interstitial");
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // A null or empty result returns quietly: there is no bridge call and no fill
                    // count, and mAds keeps whatever it held.
                    if(ads==null||ads.isEmpty()){
                        LogInfo.info("on FeedAdLoaded: ad is null!");
                        return;
                    }
                    LogInfo.info("onFeedAdLoad:"+ads.size());
                    // The ads are copied into a new ArrayList, so the later remove(0) calls change
                    // only this copy, not the list passed in.
                    mAds = new ArrayList<>();
                    for(TTFeedAd d:ads){
                        mAds.add(d);
                    }
                    // On success the bridge's try-cache state for this network and slot is reset
                    // before the fill is counted.
                    AgentBridge.resetTryCache("CSJNative","Interstitial");
                    AdOperateManager.getInstance().countFill(mAdSid);
                    TTFeedAd ad = mAds.remove(0);
                    renderInsterstitialAd(ad);
                }
            });
            // The request is counted right after the asynchronous call is issued, not when it
            // completes. Buffer hits take the other branch and are not counted as requests.
            AdOperateManager.getInstance().countRequest(mAdSid);
        }

    }

    /**
     * Picks a builder by the ad's image mode. An unrecognised mode leaves interstitialView null,
     * so hasInterstitialCache() reports false and showInterstitial displays nothing.
     */
    private void renderInsterstitialAd(TTFeedAd ad) {
        LogInfo.info("csj msg type:"+ad.getImageMode());
        if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
            interstitialView = getSmallAdView(ad);
        }else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_LARGE_IMG) {
            interstitialView = getLargeAdView(ad);
        }else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
            interstitialView = getGroupAdView(ad);
        }else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) {
            interstitialView = getVideoView(ad);
        }else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VERTICAL_IMG) {
            interstitialView =  getVerticalAdView(ad);
        }else {
            interstitialView = null;
        }
    }

    /**
     * Inflates the vertical-picture layout without a parent, fills the shared holder fields, binds
     * the ad data, and then loads the ad's first image into the vertical ImageView.
     */
    private View getVerticalAdView(TTFeedAd ad) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.csj_listitem_ad_vertical_pic, null, false);
        VerticalAdViewHolder verticalPicHolder = new VerticalAdViewHolder();
        verticalPicHolder.mTitle = (TextView) layout.findViewById(R.id.tv_listitem_ad_title);
        verticalPicHolder.mSource = (TextView) layout.findViewById(R.id.tv_listitem_ad_source);
        verticalPicHolder.mDescription = (TextView) layout.findViewById(R.id.tv_listitem_ad_desc);
        verticalPicHolder.mVerticalImage = (ImageView) layout.findViewById(R.id.iv_listitem_image);
        verticalPicHolder.mIcon = (ImageView) layout.findViewById(R.id.iv_listitem_icon);
        verticalPicHolder.mDislike = (ImageView) layout.findViewById(R.id.iv_listitem_dislike);
        verticalPicHolder.mDislike.setVisibility(View.GONE);
        verticalPicHolder.mCreativeButton = (Button) layout.findViewById(R.id.btn_listitem_creative);
        verticalPicHolder.mRemoveButton = (Button) layout.findViewById(R.id.btn_listitem_remove);

        bindData(layout, verticalPicHolder, ad);
        List<TTImage> imageList = ad.getImageList();
        // Only the first image is used. A missing list or a null or invalid first image leaves the
        // ImageView as it was inflated.
        if (imageList != null && !imageList.isEmpty()) {
            TTImage image = imageList.get(0);
            if (image != null && image.isValid()) {
                Glide.with(SdkInfo.getActivity()).load(image.getImageUrl()).into(verticalPicHolder.mVerticalImage);
            }
        }

        return layout;
    }

    /**
     * Any exception while inflating or binding is caught and turned into a null return.
     * renderInsterstitialAd stores that null, so no interstitial is ready afterwards.
     */
    private View getVideoView(TTFeedAd ad) {
        try {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.csj_native_ad_large_video, null, false);
            VideoAdViewHolder videoHolder = new VideoAdViewHolder();
            videoHolder.mTitle = (TextView) layout.findViewById(R.id.tv_listitem_ad_title);
            videoHolder.mDescription = (TextView) layout.findViewById(R.id.tv_listitem_ad_desc);
            videoHolder.mSource = (TextView) layout.findViewById(R.id.tv_listitem_ad_source);

            videoHolder.videoView = (FrameLayout) layout.findViewById(R.id.iv_listitem_video);
            videoHolder.mIcon = (ImageView) layout.findViewById(R.id.iv_listitem_icon);
            videoHolder.mDislike = (ImageView) layout.findViewById(R.id.iv_listitem_dislike);
            videoHolder.mDislike.setVisibility(View.GONE);
            videoHolder.mCreativeButton = (Button) layout.findViewById(R.id.btn_listitem_creative);
            videoHolder.mStopButton = (Button) layout.findViewById(R.id.btn_listitem_stop);
            videoHolder.mRemoveButton = (Button) layout.findViewById(R.id.btn_listitem_remove);
            ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override public void onVideoAdComplete(TTFeedAd ad) {
                }
            });

            bindData(layout, videoHolder, ad);

            if (videoHolder.videoView != null) {
                // The SDK supplies the playable video view. It is attached only when it has no
                // parent, because adding a view that already belongs to another ViewGroup throws
                // IllegalStateException.
                View videoView = ad.getAdView();
                if (videoView != null) {
                    if (videoView.getParent() == null) {
                        videoHolder.videoView.removeAllViews();
                        videoHolder.videoView.addView(videoView);
                    }
                }
            }
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as the vertical builder, with the large-picture layout and its extra stop button.
     * The first valid image fills mLargeImage.
     */
    private View getLargeAdView(TTFeedAd ad) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.csj_native_ad_large_pic, null, false);
        LargeAdViewHolder largePicHolder = new LargeAdViewHolder();
        largePicHolder.mTitle = (TextView) layout.findViewById(R.id.tv_listitem_ad_title);
        largePicHolder.mDescription = (TextView) layout.findViewById(R.id.tv_listitem_ad_desc);
        largePicHolder.mSource = (TextView) layout.findViewById(R.id.tv_listitem_ad_source);
        largePicHolder.mLargeImage = (ImageView) layout.findViewById(R.id.iv_listitem_image);
        largePicHolder.mIcon = (ImageView) layout.findViewById(R.id.iv_listitem_icon);
        largePicHolder.mDislike = (ImageView) layout.findViewById(R.id.iv_listitem_dislike);
        largePicHolder.mDislike.setVisibility(View.GONE);
        largePicHolder.mCreativeButton = (Button) layout.findViewById(R.id.btn_listitem_creative);
        largePicHolder.mStopButton = (Button) layout.findViewById(R.id.btn_listitem_stop);
        largePicHolder.mRemoveButton = (Button) layout.findViewById(R.id.btn_listitem_remove);

        bindData(layout, largePicHolder, ad);
        List<TTImage> imageList = ad.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            TTImage image = imageList.get(0);
            if (image != null && image.isValid()) {
                Glide.with(SdkInfo.getActivity()).load(image.getImageUrl()).into(largePicHolder.mLargeImage);
            }
        }
        return layout;
    }

    /**
     * Builds the three-image layout. Its image slots are filled in order from the first three
     * entries of the ad's image list.
     */
    private View getGroupAdView(TTFeedAd ad) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.csj_native_ad_group_pic, null, false);
        GroupAdViewHolder groupPicHolder = new GroupAdViewHolder();
        groupPicHolder.mTitle = (TextView) layout.findViewById(R.id.tv_listitem_ad_title);
        groupPicHolder.mSource = (TextView) layout.findViewById(R.id.tv_listitem_ad_source);
        groupPicHolder.mDescription = (TextView) layout.findViewById(R.id.tv_listitem_ad_desc);
        groupPicHolder.mGroupImage1 = (ImageView) layout.findViewById(R.id.iv_listitem_image1);
        groupPicHolder.mGroupImage2 = (ImageView) layout.findViewById(R.id.iv_listitem_image2);
        groupPicHolder.mGroupImage3 = (ImageView) layout.findViewById(R.id.iv_listitem_image3);
        groupPicHolder.mIcon = (ImageView) layout.findViewById(R.id.iv_listitem_icon);
        groupPicHolder.mDislike = (ImageView) layout.findViewById(R.id.iv_listitem_dislike);
        groupPicHolder.mDislike.setVisibility(View.GONE);
        groupPicHolder.mCreativeButton = (Button) layout.findViewById(R.id.btn_listitem_creative);
        groupPicHolder.mStopButton = (Button) layout.findViewById(R.id.btn_listitem_stop);
        groupPicHolder.mRemoveButton = (Button) layout.findViewById(R.id.btn_listitem_remove);
        bindData(layout, groupPicHolder, ad);
        List<TTImage> imageList = ad.getImageList();
        // The images are loaded only when the list holds at least three entries; with two or
        // fewer, all three slots stay empty. Within a full list, each slot is skipped on its own
        // if its image is null or invalid.
        if (imageList != null && imageList.size() >= 3) {
            TTImage image1 = imageList.get(0);
            TTImage image2 = imageList.get(1);
            TTImage image3 = imageList.get(2);
            if (image1 != null && image1.isValid()) {
                Glide.with(SdkInfo.getActivity()).load(image1.getImageUrl()).into(groupPicHolder.mGroupImage1);
            }

            if (image2 != null && image2.isValid()) {
                Glide.with(SdkInfo.getActivity()).load(image2.getImageUrl()).into(groupPicHolder.mGroupImage2);

            }
            if (image3 != null && image3.isValid()) {
                Glide.with(SdkInfo.getActivity()).load(image3.getImageUrl()).into(groupPicHolder.mGroupImage3);

            }
        }

        return layout;
    }

    /**
     * Unlike the other interstitial builders, this one stores the holder as the layout's tag, so
     * code that has only the view can get its holder back.
     */
    private View getSmallAdView(TTFeedAd ad) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.csj_native_ad_small_pic, null, false);
        SmallAdViewHolder smallPicHolder = new SmallAdViewHolder();
        smallPicHolder.mTitle = (TextView) layout.findViewById(R.id.tv_listitem_ad_title);
        smallPicHolder.mSource = (TextView) layout.findViewById(R.id.tv_listitem_ad_source);
        smallPicHolder.mDescription = (TextView) layout.findViewById(R.id.tv_listitem_ad_desc);
        smallPicHolder.mSmallImage = (ImageView) layout.findViewById(R.id.iv_listitem_image);
        smallPicHolder.mIcon = (ImageView) layout.findViewById(R.id.iv_listitem_icon);
        smallPicHolder.mDislike = (ImageView) layout.findViewById(R.id.iv_listitem_dislike);
        smallPicHolder.mDislike.setVisibility(View.GONE);
        smallPicHolder.mCreativeButton = (Button) layout.findViewById(R.id.btn_listitem_creative);
        smallPicHolder.mStopButton = (Button) layout.findViewById(R.id.btn_listitem_stop);
        smallPicHolder.mRemoveButton = (Button) layout.findViewById(R.id.btn_listitem_remove);

        //设置tag
        layout.setTag(smallPicHolder);
        bindData(layout, smallPicHolder, ad);

        List<TTImage> imageList = ad.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            TTImage image = imageList.get(0);
            if (image != null && image.isValid()) {
                Glide.with(SdkInfo.getActivity()).load(image.getImageUrl()).into(smallPicHolder.mSmallImage);
            }
        }
        return layout;
    }

    /**
     * Shared by every interstitial layout. It wires the dislike dialog, registers the whole item
     * as the click area and the creative button as the action view, fills the texts and icon, and
     * sets button visibility by interaction type. mDescription, mSource, mCreativeButton and
     * mRemoveButton are used without null checks, so every layout passed here has to provide those
     * views.
     */
    private void bindData(final View itemView, final AdViewHolder adViewHolder, final TTFeedAd ttFeedAd) {
        //绑定自定义的dislike弹窗
        bindDislikeCustom(adViewHolder.mDislike, ttFeedAd);

        //可以被点击的view
        List<View> clickViewList = new ArrayList<>();
        // The whole item view is the click target, so a tap anywhere on the ad is reported through
        // onAdClicked.
        clickViewList.add(itemView);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adViewHolder.mCreativeButton);

        //注册广告view的交互事件
        ttFeedAd.registerViewForInteraction((ViewGroup) itemView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // interstitialCallback is read when the event fires. Clicks therefore reach the
                // callback stored by the latest showInterstitial, not the one that was current
                // when the view was bound.
                if(interstitialCallback!=null){
                    interstitialCallback.onAdClicked();
                }
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if(interstitialCallback!=null){
                    interstitialCallback.onAdClicked();
                }
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if(interstitialCallback!=null){
                    interstitialCallback.onAdShow();
                }
                AdOperateManager.getInstance().countShow(mPositionName,mAdSid);

            }
        });

        if (adViewHolder.mTitle != null) {
            adViewHolder.mTitle.setText(ttFeedAd.getTitle());
        }
        adViewHolder.mDescription.setText(ttFeedAd.getDescription());

        // A null source falls back to a fixed label, so the source TextView never receives null.
        String source = ttFeedAd.getSource();
        if (source == null) {
            source = "广告来源";
        }
        adViewHolder.mSource.setText(source);

        TTImage icon = ttFeedAd.getIcon();
        if (icon != null && icon.isValid()) {
            // The icon is loaded only when the SDK marks it valid; otherwise the icon view keeps
            // its layout default.
            Glide.with(SdkInfo.getActivity()).load(icon.getImageUrl()).into(adViewHolder.mIcon);
        }

        Button creativeBtn = adViewHolder.mCreativeButton;
        // Example: a download ad shows the creative, stop and remove buttons and wires progress
        // labels and status control. A dial, landing-page or browser ad shows only the creative
        // button with a fixed label. Any other type hides all three buttons.
        switch (ttFeedAd.getInteractionType()) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                //下载类广告需要传入activity
                if (SdkInfo.getActivity() instanceof Activity) {
                    // Download ads are given an Activity only when SdkInfo.getActivity() is one;
                    // otherwise the cast is skipped rather than risking a ClassCastException.
                    ttFeedAd.setActivityForDownloadApp((Activity) SdkInfo.getActivity());
                }
                creativeBtn.setVisibility(View.VISIBLE);
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setVisibility(View.VISIBLE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.VISIBLE);
                // The listener rewrites the button labels as the download progresses, and the
                // controller handles taps on the stop and remove buttons. Both use this holder, so
                // its buttons follow this ad's download.
                bindDownloadListener(creativeBtn, adViewHolder, ttFeedAd);
                bindDownLoadStatusController(adViewHolder, ttFeedAd);
                break;
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                creativeBtn.setVisibility(View.VISIBLE);
                creativeBtn.setText("立即拨打");
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setVisibility(View.GONE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.GONE);
                break;
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
                creativeBtn.setVisibility(View.VISIBLE);
                creativeBtn.setText("查看详情");
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setVisibility(View.GONE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.GONE);
                break;
            default:
                creativeBtn.setVisibility(View.GONE);
                if (adViewHolder.mStopButton !=null) {
                    adViewHolder.mStopButton.setVisibility(View.GONE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.GONE);
        }

    }

    /**
     * With no filter words, no dialog is created and no click listener is set, so the dislike view
     * does nothing. Otherwise the custom dialog is handed to the ad and opened when the view is
     * tapped.
     */
    private void bindDislikeCustom(View dislikeView, final TTFeedAd ad) {
        List<FilterWord> words = ad.getFilterWords();
        if (words == null || words.isEmpty()) {
            return;
        }

        final DislikeDialog dislikeDialog = new DislikeDialog(SdkInfo.getActivity(), words);
        dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
            @Override
            public void onItemClick(FilterWord filterWord) {
                LogInfo.info("filterWord:"+filterWord.getId()+" "+filterWord.getName());
                // Picking a reason logs the chosen word and forwards onAdClosed to the current
                // callback. Nothing else is changed here.
                if(interstitialCallback!=null){
                    interstitialCallback.onAdClosed();
                }
            }
        });
        ad.getDislikeDialog(dislikeDialog);
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeDialog.show();
            }
        });
    }

    /**
     * Creates a listener that rewrites the creative and stop button labels on each download state,
     * sets it on the ad, and records it in the map as this holder's current listener. That record
     * is what isValid() checks before any label is changed.
     */
    private void bindDownloadListener(final Button adCreativeButton, final AdViewHolder adViewHolder, TTFeedAd ttFeedAd) {
        TTAppDownloadListener tiktokDownloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("开始下载");
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setText("开始下载");
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                // A zero or unknown total size shows 0% instead of dividing by zero. Example:
                // 3,000,000 of 12,000,000 bytes gives 3,000,000 * 100 / 12,000,000 = 25, shown as
                // 25%. Multiplying before dividing keeps the long arithmetic from truncating to 0.
                if (totalBytes <= 0L) {
                    adCreativeButton.setText("下载中0%");
                }else{
                    adCreativeButton.setText("下载中" + (currBytes * 100 / totalBytes) + "%");
                }
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setText("下载中");
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                // Same zero guard and percent rule as onDownloadActive, but with the paused label.
                if (totalBytes <= 0L) {
                    adCreativeButton.setText("下载暂停0%");
                }else{
                    adCreativeButton.setText("下载暂停" + (currBytes * 100 / totalBytes) + "%");
                }
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setText("下载暂停");
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("重新下载");
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setText("重新下载");
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("点击打开");
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setText("点击打开");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("点击安装");
                if(adViewHolder.mStopButton !=null){
                    adViewHolder.mStopButton.setText("点击安装");
                }
            }

            private boolean isValid() {
                // A listener acts only while it is still the one stored for its holder. A later
                // bind for the same holder replaces the entry, so older listeners stop touching
                // the buttons.
                WeakReference<TTAppDownloadListener> stored = mTTAppDownloadListenerMap.get(adViewHolder);
                return stored != null && stored.get() == this;
            }
        };

        //一个ViewHolder对应一个downloadListener, 用于下载状态的更新
        ttFeedAd.setDownloadListener(tiktokDownloadListener);
        mTTAppDownloadListenerMap.put(adViewHolder, new WeakReference<>(tiktokDownloadListener));
    }


    /**
     * Reads the ad's status controller once and captures it in both click handlers. If the
     * controller is null, the stop and remove buttons do nothing when tapped.
     */
    private void bindDownLoadStatusController(final AdViewHolder adViewHolder, TTFeedAd ad) {
        final DownloadStatusController statusController = ad.getDownloadStatusController();

        if(adViewHolder.mStopButton !=null){
            adViewHolder.mStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusController != null) {
                        statusController.changeDownloadStatus();
                        LogInfo.info("改变下载状态");
                    }
                }
            });
        }


        adViewHolder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statusController != null) {
                    statusController.cancelDownload();
                    LogInfo.info("取消下载");
                }
            }
        });
    }

    @Override
    public void showInterstitial(String positionName,InterstitialCallback callback) {
        mPositionName = positionName;
        interstitialCallback = callback;
        // With no rendered view this returns without any callback, although the callback is still
        // stored for later ad events. The show is counted by the ad's own onAdShow.
        if(interstitialView!=null){
            hasInterstitialCache = false;
            // A new dialog is built for each show and made non-cancelable, so the back key does
            // not close it; the close icon is the path that dismisses it.
            mAdDialog = new Dialog(SdkInfo.getActivity(), R.style.native_insert_dialog);
            mAdDialog.setCancelable(false);
            mAdDialog.setContentView(R.layout.csj_native_msg_insert_ad_layout);

            LinearLayout adContent = (LinearLayout) mAdDialog.findViewById(R.id.native_msg_wrap_ad);

            ImageView closeImageView = (ImageView) mAdDialog.findViewById(R.id.native_msg_close_icon);
            // Closing dismisses the dialog and clears both references. It then asks the bridge to
            // cache again and reports the Interstitial close before calling the app's onAdClosed,
            // so the reload request is issued before the app callback runs.
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdDialog.dismiss();
                    mAdDialog = null;
                    interstitialView = null;

                    //重新加載廣告
                    AgentBridge.cacheAd();
                    AgentBridge.adClose("Interstitial");
                    if(interstitialCallback!=null){
                        interstitialCallback.onAdClosed();
                    }
                }
            });

            // The view is handed to the dialog and the field is cleared at once.
            // hasInterstitialCache() therefore turns false, and a second show call before the next
            // render does nothing.
            adContent.addView(interstitialView);
            interstitialView = null;
            mAdDialog.show();

        }
    }

    @Override
    public boolean hasInterstitialCache() {
        return interstitialView!=null;
    }

    @Override
    public boolean hasBannerCache() {
        // Always true, because banners are loaded when showBanner runs rather than from an earlier
        // cache call.
        return true;
    }

    @Override
    public void cacheBanner(JSONObject config) {

    }

    @Override
    public void destroyBanner() {
        // Removes the pending refresh and drops the handler. If a request is still in flight and
        // later renders, it adds its view but schedules no further refresh, because renderBannerAd
        // checks for a null handler.
        if(bannerHandler!=null){
            bannerHandler.removeMessages(1);
        }
        bannerHandler = null;
    }

    /**
     * Records the code id, position, ad id and both containers, creates the refresh handler and
     * loads the first banner at once.
     */
    @Override
    public void showBanner(final JSONObject config, ViewGroup rootView, FrameLayout expressContainer) {
        mBannerCodeId = config.optString("codeId");
        mPositionName = config.optString("positionName");
        mAdSid = config.optString("adSid");
        mFrameLayout = rootView;
        mExpressContainer = expressContainer;
        // The handler uses the main looper, so each refresh message is handled on the main thread.
        bannerHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                updateBanner();
            }
        };
        loadBannerAD(mBannerCodeId);
    }

    /**
     * Runs for each refresh message and reuses the code id stored by showBanner.
     */
    public void updateBanner() {
        LogInfo.info("updateBanner");
        loadBannerAD(mBannerCodeId);
    }

    /**
     * Uses the same buffering as the interstitial path: take the head of mBannerAds if there is
     * one, otherwise request three ads and render the first. Example: with three ads returned, the
     * renders at about 0, 30 and 60 seconds use the batch, and the refresh at about 90 seconds
     * requests again.
     */
    private void loadBannerAD(String codeId) {
        if(mBannerAds!=null&&mBannerAds.size()>0){
            TTFeedAd ad = mBannerAds.remove(0);
            renderBannerAd(ad);
            LogInfo.info("csj native banner render");
        }else{
            LogInfo.info("csj native banner request ad list");
            mTTAdNative = TTAdManagerHolder.get().createAdNative(SdkInfo.getActivity());
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(640, 320)
                    .setAdCount(3)
                    .build();

            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener(){

                @Override
                public void onError(int code, String message) {
                    LogInfo.error("csj msg code:"+code+" message:"+message);
                    // On failure the bridge is asked to show a banner for the same position and
                    // root view. No refresh is scheduled here, because renderBannerAd is not
                    // reached.
                    AgentBridge.showBanner(mPositionName,mFrameLayout);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // A null or empty result returns without rendering. No refresh message is
                    // posted, so the rotation stops until showBanner is called again.
                    if(ads==null||ads.isEmpty()){
                        LogInfo.info("on FeedAdLoaded: ad is null!");
                        return;
                    }
                    LogInfo.info("onFeedAdLoad:"+ads.size());
                    mBannerAds = new ArrayList<>();
                    for(TTFeedAd d:ads){
                        mBannerAds.add(d);
                    }
                    // Unlike the interstitial path, no try-cache reset is sent here; the try-show
                    // reset happens in renderBannerAd.
                    AdOperateManager.getInstance().countFill(mAdSid);
                    TTFeedAd ad = mBannerAds.remove(0);
                    renderBannerAd(ad);
                }
            });
            AdOperateManager.getInstance().countRequest(mAdSid);
        }
    }

    /**
     * Replaces the container's content with the new banner and resets the bridge's try-show state
     * for the CSJ banner. It then schedules the next refresh as message 1 after 1000 * 30 = 30,000
     * ms; destroyBanner and the banner dislike handler remove that message.
     */
    private void renderBannerAd(TTFeedAd ad) {
        mExpressContainer.removeAllViews();
        View view = getBannerAdView(ad);
        mExpressContainer.addView(view);
        AgentBridge.resetTryShow("CSJ","Banner");
        if(bannerHandler!=null){
            bannerHandler.sendEmptyMessageDelayed(1,1000*30);
        }
    }

    /**
     * Inflates the banner layout with its own ids and fills only the title, description, icon,
     * close and creative views. The holder's source, stop and remove fields stay null, which is
     * why bindBannerData uses none of them.
     */
    private View getBannerAdView(TTFeedAd ad) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.csj_native_banner, null, false);
        SmallAdViewHolder smallPicHolder = new SmallAdViewHolder();
        smallPicHolder.mTitle = (TextView) layout.findViewById(R.id.app_title_view);

        smallPicHolder.mDescription = (TextView) layout.findViewById(R.id.app_desc_view);
        smallPicHolder.mIcon = (ImageView) layout.findViewById(R.id.app_icon_view);
        smallPicHolder.mDislike = (ImageView) layout.findViewById(R.id.close_btn);
        smallPicHolder.mCreativeButton = (Button) layout.findViewById(R.id.btn_banner_creative);
        //设置tag
        layout.setTag(smallPicHolder);
        bindBannerData(layout, smallPicHolder, ad);
        return layout;
    }

    /**
     * Works like bindData but calls no app callback: clicks and shows are only counted. Download
     * ads get the progress listener but no status controller. mTitle is used here without a null
     * check.
     */
    private void bindBannerData(final View itemView, final AdViewHolder adViewHolder, final TTFeedAd ttFeedAd) {
        //绑定自定义的dislike弹窗
        bindBannerDislikeCustom(adViewHolder.mDislike, ttFeedAd);

        //可以被点击的view
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(itemView);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adViewHolder.mCreativeButton);

        //注册广告view的交互事件
        ttFeedAd.registerViewForInteraction((ViewGroup) itemView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);


            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);

            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                AdOperateManager.getInstance().countShow(mPositionName,mAdSid);

            }
        });

        adViewHolder.mTitle.setText(ttFeedAd.getTitle());
        adViewHolder.mDescription.setText(ttFeedAd.getDescription());

        TTImage icon = ttFeedAd.getIcon();
        if (icon != null && icon.isValid()) {
            Glide.with(SdkInfo.getActivity()).load(icon.getImageUrl()).into(adViewHolder.mIcon);
        }

        Button creativeBtn = adViewHolder.mCreativeButton;
        switch (ttFeedAd.getInteractionType()) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                //下载类广告需要传入activity
                if (SdkInfo.getActivity() instanceof Activity) {
                    ttFeedAd.setActivityForDownloadApp((Activity) SdkInfo.getActivity());
                }
                creativeBtn.setVisibility(View.VISIBLE);
                // Here the progress listener updates only the creative button, because the banner
                // holder has no stop button and the listener null-checks it.
                bindDownloadListener(creativeBtn, adViewHolder, ttFeedAd);
                break;
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                creativeBtn.setVisibility(View.VISIBLE);
                creativeBtn.setText("立即拨打");
                break;
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
                creativeBtn.setVisibility(View.VISIBLE);
                creativeBtn.setText("查看详情");
                break;
            default:
                creativeBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Choosing a reason removes the pending refresh before hiding the banner, so a queued message
     * cannot load a new ad after the user dismissed it.
     */
    private void bindBannerDislikeCustom(View dislikeView, final TTFeedAd ad) {
        List<FilterWord> words = ad.getFilterWords();
        if (words == null || words.isEmpty()) {
            return;
        }

        final DislikeDialog dislikeDialog = new DislikeDialog(SdkInfo.getActivity(), words);
        dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
            @Override public void onItemClick(FilterWord filterWord) {
                //用户选择不喜欢原因后，移除广告展示
                LogInfo.info("filterWord:"+filterWord.getId()+" "+filterWord.getName());
                if(bannerHandler!=null){
                    bannerHandler.removeMessages(1);
                }
                SdkManager.hideBanner();
            }
        });
        ad.getDislikeDialog(dislikeDialog);
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dislikeDialog.show();
            }
        });
    }

    /**
     * Converts pixels to density-independent pixels, rounding to the nearest whole value. Example:
     * 300 px at density 2.0 gives 300 / 2.0 + 0.5 = 150.5, cast to 150; 301 px gives 150.5 + 0.5 =
     * 151.
     */
    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue/scale+0.5f);
    }


    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogInfo.info("csj 广告被点击");
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);
            }

            @Override
            public void onAdShow(View view, int type) {
                LogInfo.info("csj banner 广告展示");
                AdOperateManager.getInstance().countShow(mPositionName,mAdSid);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogInfo.error("render fail:" + msg+" code:"+code);
                LogInfo.info(msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogInfo.info("render suc:" + (System.currentTimeMillis() - startTime));
                LogInfo.info("csj banner success");
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        bindDislike(ad, false);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogInfo.info("csj 点击开始下载1");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    LogInfo.info("下载中，点击暂停");

                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogInfo.info("下载暂停，点击继续");

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogInfo.info("下载失败，点击重新下载");

            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogInfo.info("安装完成，点击图片打开");

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogInfo.info("点击安装");

            }
        });
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用custom方法，使得用户主动触发dislike，展示我们自己的dislike dialog
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(SdkInfo.getActivity(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    LogInfo.info("点击 " + filterWord.getName());
                    mExpressContainer.removeAllViews();
                    LogInfo.info("csj banner close1");
                    SdkManager.hideBanner();

                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(SdkInfo.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                LogInfo.info("点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
                LogInfo.info("csj banner close2");

                SdkManager.hideBanner();
            }

            @Override
            public void onCancel() {
                LogInfo.info("点击取消 ");
            }
        });
    }

    @Override
    public void cacheMessageAd(JSONObject config) {

    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public void showMessageAd(JSONObject config, FrameLayout rootView, MessageCallback callback) {

    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    /**
     * Counts the request here, then passes the code id, position and ad id to SplashActivity as
     * intent extras. Loading and display happen in that activity, so this method counts no fill or
     * show.
     */
    @Override
    public void showSplash(JSONObject config) {
        String codeId = config.optString("codeId");
        mPositionName = config.optString("positionName");
        mAdSid = config.optString("adSid");
        AdOperateManager.getInstance().countRequest(mAdSid);
        // The intent starts from SdkInfo.getActivity() without FLAG_ACTIVITY_NEW_TASK, so this
        // call relies on that context being an Activity.
        Intent intent = new Intent(SdkInfo.getActivity(), SplashActivity.class);
        intent.putExtra("pos_id",codeId);
        intent.putExtra("positionName",mPositionName);
        intent.putExtra("adSid",mAdSid);
        SdkInfo.getActivity().startActivity(intent);
    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean isTry) {
        this.mTryCache = isTry;
    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean isTry) {
        this.mTryShow = isTry;
    }

    @Override
    public boolean hasRewardVideoCache() {
        return mttRewardVideoAd!=null&&hasRewardVideoCache;
    }

    /**
     * Requests one rewarded ad on every call without checking for an ad already held. A successful
     * load replaces mttRewardVideoAd and registers both listeners on the new ad.
     */
    @Override
    public void cacheRewardVideo(JSONObject config) {
        final String codeId = config.optString("codeId");
        // optInt gives 0 when orientation is absent, and that value goes straight to
        // setOrientation.
        final int orientation = config.optInt("orientation");
        mAdSid = config.optString("adSid");

        //step1:创建TTAdNative
        mTTAdNative = TTAdManagerHolder.get().createAdNative(SdkInfo.getActivity());
        //step2:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                //用户标识
                .setUserID("user123")
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();

        // The request is counted as soon as it is built, before any result arrives.
        AdOperateManager.getInstance().countRequest(mAdSid);
        //step3:创建广告请求，加载广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogInfo.error("csj video error code:"+code+" message:"+message);
                // On failure the bridge is asked to cache the CSJ RVideo slot again. The held ad
                // and hasRewardVideoCache are left as they were.
                AgentBridge.cacheAd("CSJ","RVideo");
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                LogInfo.info("rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogInfo.info("csj rewardVideoAd loaded");
                // The flag is set before mttRewardVideoAd is assigned; hasRewardVideoCache() and
                // showRewardVideo need both.
                hasRewardVideoCache = true;
                AdOperateManager.getInstance().countFill(mAdSid);
                AgentBridge.resetTryCache("CSJ","RVideo");
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    // Each event reads rewardCallback and mPositionName when it fires, so it goes
                    // to whatever the latest showRewardVideo stored.
                    @Override
                    public void onAdShow() {
                        LogInfo.info("rewardVideoAd show");
                        if(rewardCallback!=null){
                            rewardCallback.onAdShow();
                        }
                        AdOperateManager.getInstance().countShow(mPositionName,mAdSid);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogInfo.info("rewardVideoAd bar click");
                        if(rewardCallback!=null){
                            rewardCallback.onAdClick();
                        }
                        AdOperateManager.getInstance().countClick(mPositionName,mAdSid);
                    }

                    @Override
                    public void onAdClose() {
                        //广告关闭，重新缓存广告
                        LogInfo.info("rewardVideoAd close");
                        // Closing asks the bridge to cache again and reports the RVideo close, and
                        // only then calls the app's onAdClose.
                        AgentBridge.cacheAd();
                        AgentBridge.adClose("RVideo");
                        if(rewardCallback!=null){
                            rewardCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogInfo.info("rewardVideoAd complete");
                        if(rewardCallback!=null){
                            rewardCallback.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        LogInfo.info("rewardVideoAd error");
                        if(rewardCallback!=null){
                            // The SDK's onVideoError passes no details, so the callback receives a
                            // fixed code 0 and a fixed message.
                            rewardCallback.onVideoError(0,"null");
                        }
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        LogInfo.info("verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                        if(rewardCallback!=null&&rewardVerify){
                            // Only a verified reward is paid, with the name and amount reported by
                            // the SDK and the current position name.
                            rewardCallback.onReward(mPositionName,rewardName,rewardAmount);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogInfo.info("rewardVideoAd has onSkippedVideo");
                    }
                });

                // This listener only logs and manages the mHasShowDownloadActive latch. onIdle
                // clears the latch, so a later download logs its progress once again.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            LogInfo.info("下载中，点击下载区域暂停");
                        }
                    }
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogInfo.info("下载暂停，点击下载区域继续");
                    }
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogInfo.info("下载失败，点击下载区域重新下载");
                    }
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogInfo.info("下载完成，点击下载区域重新下载");
                    }
                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogInfo.info("安装完成，点击下载区域打开");
                    }
                });
            }
        });
    }

    /**
     * Stores the position and callback, then plays the held ad only if one is ready. Otherwise it
     * returns without calling the callback, which stays stored for later events.
     */
    @Override
    public void showRewardVideo(String positionName,final RewardVideoCallback callback) {
        mPositionName = positionName;
        rewardCallback = callback;
        if (mttRewardVideoAd != null && hasRewardVideoCache ) {
            //在获取到广告后展示
            mttRewardVideoAd.showRewardVideoAd(SdkInfo.getActivity());
            // The ad and the flag are cleared right after playback starts, so
            // hasRewardVideoCache() reports false and a second call cannot replay the same ad.
            mttRewardVideoAd = null;
            hasRewardVideoCache = false;

        }

    }
    /**
     * Holds view references common to every layout; subclasses add each mode's image views. Fields
     * a layout lacks stay null, and the bind methods check for null only on mTitle in bindData and
     * on mStopButton.
     */
    private static class AdViewHolder {
        TextView mTitle;
        TextView mDescription;
        TextView mSource;

        ImageView mDislike;
        ImageView mIcon;

        Button mCreativeButton;
        Button mStopButton;
        Button mRemoveButton;
    }

    //大图
    private static class LargeAdViewHolder extends AdViewHolder {
        ImageView mLargeImage;
    }

    //视频
    private static class VideoAdViewHolder extends AdViewHolder {
        /**
         * The container into which getVideoView places the SDK's video view, after clearing any
         * earlier children.
         */
        FrameLayout videoView;
    }

    //小图
    private static class SmallAdViewHolder extends AdViewHolder {
        ImageView mSmallImage;
    }

    //三小图
    private static class GroupAdViewHolder extends AdViewHolder {
        /**
         * Filled in order from the first three images of the ad, and only when at least three are
         * present.
         */
        ImageView mGroupImage1;
        ImageView mGroupImage2;
        ImageView mGroupImage3;
    }

    //竖图
    private static class VerticalAdViewHolder extends AdViewHolder {
        ImageView mVerticalImage;
    }

}
