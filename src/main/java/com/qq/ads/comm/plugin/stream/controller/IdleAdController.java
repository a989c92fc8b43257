/*
 * Shows an idle ad from string payload events. Each AdTaskEvent payload runs through one chained
 * Task that parses "idle_ad", skips an ad_id already held, requests an order, loads the ad image
 * and client icon, and combines them into a DouyuIdleAdView attached to the container. The stages,
 * the close timer, the click listener, hideIdleAd and removeAdView share status and adView. A
 * request starts only from status 0, and statuses 3, 4, 5 and 9 are returned to 0 by a payload
 * that yields no new ad. A delayed task hides the ad after its duration, and the close button
 * hides it with status 4; unload removes the view without animation, unregisters events and
 * cancels tasks tagged TAG.
 */
package com.qq.ads.comm.plugin.stream.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.ads.stream.view.DouyuIdleAdView;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.order.AdOrderHelper;
import com.qq.e.comm.plugin.report.AdEventReporter;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.container.AdContainer;
import com.qq.e.comm.plugin.stream.loader.BitmapLoadTask;
import com.qq.e.comm.plugin.stream.loader.DrawableLoadTask;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.TaskCombiner;
import com.qq.e.comm.plugin.stream.task.TaskFunction;
import com.qq.e.comm.plugin.stream.task.event.AdTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;
import com.qq.e.comm.plugin.stream.tools.AdLog;
import com.qq.e.comm.plugin.stream.tools.AdViewChecker;
import com.qq.e.comm.plugin.type.AdType;
import com.qq.e.comm.plugin.util.ResourceUtil;

import org.json.JSONObject;

public class IdleAdController extends InnerAD {

    private static final String TAG = "AcmeInnerIdleAD";

    /**
     * The shown view, null when no idle ad is on screen; removeAdView clears it.
     */
    private DouyuIdleAdView adView;
    /**
     * 0 plays the show and hide animations; any other value keeps the view hidden after attaching
     * and removes it without animation. Volatile, so a value written on another thread is seen by
     * the main-thread tasks.
     */
    private volatile int hideAnimMode = 0;

    // status：0 空闲，1 展示中，2 请求中，3 空单，4 用户关闭，5 请求失败，9 冲突
    private Task<String, AdInfo> loadTask;

    public IdleAdController(StreamADData adData) {
        super(EventDispatcher.getInstance(), adData);
        registerEvent(AdTaskEvent.class);
        loadTask = new Task<>();
        loadTask.begin(new TaskFunction<String, AdInfo>() {
            @Override
            public AdInfo apply(@NonNull String input) throws Exception {
                AdInfo adInfo = null;
                // An empty or null payload yields null, which the filter treats as having no new
                // ad.
                if (!TextUtils.isEmpty(input)) {
                    JSONObject json = new JSONObject(input);
                    if (json.has("idle_ad")) {
                        JSONObject idleAd = json.getJSONObject("idle_ad");
                        // The reused AdInfo is cleared by hideIdleAd and removeAdView, so once an
                        // ad goes away the next payload builds a fresh one.
                        adInfo = getAdInfo();
                        if (adInfo == null) {
                            adInfo = new AdInfo(adData, AdGlobals.appConfig, AdType.IDLE_AD);
                            setAdInfo(adInfo);
                        }
                        // A repeated ad_id returns null so the same ad is not parsed or requested
                        // twice while it is cached in getAdInfo(); so does any ad while one is
                        // shown (1), whose AdInfo stays its own.
                        if (adInfo.getAdId() != idleAd.getLong("ad_id") && status != 1) {
                            adInfo.parse(idleAd);
                        } else {
                            adInfo = null; // 广告ID相同，不重复处理
                        }
                    }
                }
                return adInfo;
            }
        }).filter(new TaskFunction<AdInfo, Boolean>() {
            @Override
            public Boolean apply(AdInfo adInfo) {
                if (adInfo == null) {
                    // Empty order, user close and request failure are only reset to idle when a
                    // payload without a new ad arrives, so the same ad cannot be re-requested
                    // right away. Conflict (9) is reset the same way.
                    if (status == 3 || status == 4 || status == 5 || status == 9) {
                        status = 0;
                    }
                    AdLog.debug(TAG, "adInfo is null, status:" + status);
                    return false;
                } else {
                    AdLog.debug(TAG, "adInfo:" + adInfo.toString());
                    // A new ad starts a request only from idle and when canRequest allows it;
                    // otherwise the run stops with status unchanged. For example, after a user
                    // close (4) a new ad_id waits until a payload without a new ad resets status.
                    if (adInfo.canRequest() && status == 0) {
                        AdLog.debug(TAG, "status:" + status + " start request");
                        status = 2;
                    } else {
                        return false;
                    }
                }
                return true;
            }
        }).tag(TAG).then(new TaskFunction<AdInfo, AdInfo>() {
            @Override
            public AdInfo apply(AdInfo adInfo) throws Exception {
                // An exception from the order request is caught by the onError below.
                adInfo.setOrder(AdOrderHelper.requestOrder(adInfo));
                return adInfo;
            }
        }).filter(new TaskFunction<AdInfo, Boolean>() {
            @Override
            public Boolean apply(AdInfo adInfo) {
                AdLog.debug(TAG, "check empty order");
                if (AdOrderHelper.isEmptyOrder(adInfo)) {
                    AdLog.debug(TAG, "empty order");
                    status = 3;
                    AdEventReporter.report(60202, 0, streamAdData);
                    return false;
                }
                return true;
            }
        }).onError(new TaskFunction<Exception, Void>() {
            @Override
            public Void apply(Exception input) {
                AdLog.debug(TAG, "req server error:" + input.getMessage());
                status = 5;
                reportEvent(3, getAdInfo(), 3001);
                AdEventReporter.report(60282, 0, streamAdData);
                return null;
            }
        }).tag(TAG).zip(new TaskFunction<AdInfo, Pair<AdInfo, Bitmap>>() {
            @Override
            public Pair<AdInfo, Bitmap> apply(AdInfo
                                                      adInfo) throws Exception {
                // 请求图片
                return new Pair<AdInfo, Bitmap>(adInfo, new BitmapLoadTask(adInfo
                        .getImageUrl()).setTimeout(2000)
                        .load(null));
            }
        }, new TaskFunction<AdInfo, Drawable>() {
            @Override
            public Drawable apply(AdInfo adInfo) throws Exception {
                // 请求客户端icon
                return new DrawableLoadTask(AdGlobals.contextRef.get(), adInfo.getClientIconUrl()).
                        setTimeout(2000).load(null);
            }
        }, new TaskCombiner<Pair<AdInfo, Bitmap>,
                Drawable, Object>() {
            @Override
            public Object combine(Pair<AdInfo, Bitmap> first, Drawable second)
                    throws Exception {
                final AdInfo adInfo = first.first;

                final Context context = AdGlobals.contextRef.get();
                if (context != null) {
                    // Checked again because a user close, unload or another run may have changed
                    // status or adView since the filter.
                    if (adView == null && status == 2 && container != null) {
                        adView = ((DouyuIdleAdView) LayoutInflater.from(context).
                                inflate(ResourceUtil.getLayoutId(context, "view_xad_idle"), null)).init();
                        bindAdView(adView);
                        adView.setVisibility(View.GONE);
                        // Position values are divided by 100, for example 25 becomes 0.25.
                        adView.setPosition(adInfo.getPositionLeft() / 100f, adInfo.getPositionTop() / 100f,
                                adInfo.getPositionRight() / 100f, adInfo.getPositionBottom() / 100f);
                        status = 1;
                        AdLog.info(TAG, "show Idle Ad cur status:" + status);
                        // timeout
                        new Task<>(new TaskFunction<Void, Void>() {
                            @Override
                            public Void apply(Void input) throws Exception {
                                hideIdleAd();
                                // 手动关闭的上报在关闭动作中，防止重复上报
                                if (status == 1) {
                                    // onAdClose sets status 4, so a timer that fires after a user
                                    // close skips this report.
                                    reportEvent(2, getAdInfo(), 10010);
                                }
                                return null;
                            }
                        }).tag(TAG).runOn(Task.MAIN_THREAD).runDelayed(adInfo
                                .getDuration() * 1000);

                        adView.setClientIcon(second);
                        adView.setAdIcon(first.second);
                        adView.setAdTitle(adInfo.getTitle());
                        adView.setAdContent(adInfo.getDesc());
                        adView.setHideDescVertical(adInfo.isHideDescVertical());

                        adView.setVisibility(View.VISIBLE);

                        // Attach fails when the container is occupied; the view is removed and
                        // status 9 blocks further idle ads until a payload without a new ad.
                        if (!container.attachAdView(adView)) {
                            // 冲突则标记关闭状态
                            AdLog.info(TAG, "ad conflict");
                            removeAdView();
                            status = 9;
                        } else {
                            // 曝光
                            reportEvent(1, getAdInfo(), 10008);
                            // show anim
                            if (hideAnimMode == 0) {
                                adView.startShowAnimation(adInfo.getDuration());
                            } else {
                                adView.setVisibility(View.GONE);
                            }

                            adView.setAdClickListener(new DouyuIdleAdView.ADClickListener() {
                                @Override
                                public void onAdClick(int startX, int startY, int endX, int endY,
                                                      int width, int height) {
                                    if (adView != null) {
                                        AdOrderHelper.handleClick(adView.getContext().getApplicationContext(),
                                                adView, adInfo, createClickParams(System
                                                        .currentTimeMillis()));
                                        // 上报点击事件
                                        reportEvent(4, getAdInfo(), 10008);

                                        AdEventReporter.report(60252, 0, streamAdData);
                                    }


                                }

                                @Override
                                public void onAdClose() {
                                    // The close event is reported only while showing; status 4 is
                                    // set before hiding so that removeAdView keeps it and the
                                    // filter blocks new ads until a reset.
                                    if (status == 1) {
                                        reportEvent(2, getAdInfo(), 10008);
                                    }
                                    status = 4;
                                    hideIdleAd();

                                    AdEventReporter.report(60262, 0, streamAdData);
                                }
                            });

                            // 监听广告可见性
                            new Task<>(new TaskFunction<Void, Void>() {
                                @Override
                                public Void apply(Void input) {
                                    if (AdViewChecker.isFullyVisible(adView)) {
                                        AdOrderHelper.reportExposure(adInfo);

                                        AdEventReporter.report(60242, 0, streamAdData);
                                    } else {
                                        AdLog.error(TAG, "idle ad not fully shown!");
                                    }

                                    return null;
                                }
                            }).runOn(Task.MAIN_THREAD).runDelayed(600L);
                            AdEventReporter.report(60232, 0, streamAdData);
                        }
                    } else {
                        AdLog.warn(TAG, "status error, adView:" + (adView == null)
                                + " adStatus:" + status);
                        AdLog.debug(TAG, "adView:" + adView + " adStatus:"
                                + status);
                        // Unless a request is still pending with no view and a container, the
                        // result is dropped and status returns to idle.
                        status = 0;
                    }

                }
                return null;
            }
        }).onError(new TaskFunction<Exception, Void>() {
            @Override
            public Void apply(Exception input) throws Exception {
                AdEventReporter.report(60222, 0, streamAdData);
                return null;
            }
        }).tag(TAG).runOn(Task.MAIN_THREAD);
    }

    /**
     * Runs as a Task on Task.MAIN_THREAD. Ad info and the click listener are cleared first, so
     * clicks during the hide animation do nothing. The view is removed from either animation
     * callback, or at once when animations are off.
     */
    private void hideIdleAd() {
        new Task<>(new TaskFunction<Void, Void>() {
            @Override
            public Void apply(Void input) {
                if (adView == null) {
                    AdLog.info(TAG, " ad view not showing");
                } else {
                    AdLog.info(TAG, "start hide idle ad");
                    // 释放AD信息
                    setAdInfo(null);
                    adView.setAdClickListener(null);
                    if (hideAnimMode == 0) {
                        adView.startHideAnimation(new DouyuIdleAdView.HideAnimCallback() {
                            @Override
                            public void onAnimationCancel() {
                                AdLog.info(TAG, "hide animation cancel");
                                removeAdView();
                            }

                            @Override
                            public void onAnimationEnd() {
                                removeAdView();
                            }
                        });
                    } else {
                        removeAdView();
                    }
                }
                return null;
            }
        }).runOn(Task.MAIN_THREAD).run();
    }

    @MainThread
    private void removeAdView() {
        if (adView != null) {
            AdLog.info(TAG, "remove ad view");
            adView.setVisibility(View.GONE);
            adView.recycle();
            setAdInfo(null);
            if (container != null) {
                container.detachAdView(adView);
            }
        }
        adView = null;

        AdLog.info(TAG, "idle ad totally hide");
        if (status == 1) {
            status = 0;
        }
    }

    @Override
    public void unload() {
        AdLog.info(TAG, "idle ad unload()");

        super.unload();
        removeAdView();
        unregisterEvents();
        cancelTasks(TAG);

    }

    @Override
    public void setContainer(@NonNull AdContainer container) {
        if (this.container != null && adView != null) {
            this.container.detachAdView(adView);
            container.attachAdView(adView);
        }
        this.container = container;
    }

    @Override
    public void onEvent(TaskEvent event) {
        // Only the AdTaskEvent payload string is used; its timestamp is not read here.
        if (event instanceof AdTaskEvent) {
            loadTask.execute(((AdTaskEvent) event).payload);
        }
    }


}
