/*
 * Shows at most one idle ad inside a container, driven by AdTaskEvent payloads. Each payload
 * re-runs one task chain built in the constructor: it parses the "idle_ad" JSON into a reused
 * AdInfo, checks the lifecycle state, requests an order, rejects empty orders, and loads the ad
 * image with a 2-second timeout. On the main thread it then inflates and positions the view and
 * attaches it, schedules the hide after the ad's duration, and checks exposure after 600 ms. The
 * integer status from InnerAD is shared by every step and callback: 0 allows a request, 2 marks a
 * request in flight, 1 means showing, and 3, 4, 5 and 9 are end states that only a later payload
 * without a new ad clears. hideIdleAd and removeIdleAdView tear the view down, and unload cancels
 * pending work, including tasks tagged "InnerIdleAD".
 */
package com.qq.ads.comm.plugin.stream.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.ads.stream.view.QGameIdleAdView;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.order.AdOrderHelper;
import com.qq.e.comm.plugin.report.AdEventReporter;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.container.AdContainer;
import com.qq.e.comm.plugin.stream.tools.AdLog;
import com.qq.e.comm.plugin.stream.tools.AdViewChecker;
import com.qq.e.comm.plugin.stream.loader.BitmapLoadTask;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.TaskFunction;
import com.qq.e.comm.plugin.stream.task.event.AdTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;
import com.qq.e.comm.plugin.type.AdType;
import com.qq.e.comm.plugin.util.AdUtil;
import com.qq.e.comm.plugin.util.ResourceUtil;

import org.json.JSONObject;

public class InnerIdleAD extends InnerAD {
    /**
     * When non-zero, the view is hidden instead of animated in, and removed without a hide
     * animation; volatile so reads on the main thread see a value written on another thread.
     */
    private volatile int animationSuppressed = 0;

    /**
     * The view currently owned by this ad, or null; it is assigned only in the last chain step and
     * cleared in removeIdleAdView.
     */
    private QGameIdleAdView idleAdView;

    /**
     * One chain object reused for every payload; onEvent calls execute on it instead of building a
     * new chain.
     */
    private Task<String, AdInfo> requestTask;

    /**
     * Registering for AdTaskEvent is what routes server payloads into onEvent and from there into
     * requestTask.
     */
    public InnerIdleAD(StreamADData adData) {
        super(EventDispatcher.getInstance(), adData);
        registerEvent(AdTaskEvent.class);
        requestTask = new Task<String, AdInfo>();
        // The chain is built once here and re-run by onEvent with each AdTaskEvent payload;
        // its final step runs on the main thread.
        requestTask.begin(new TaskFunction<String, AdInfo>() {
            @Override
            public AdInfo apply(@NonNull String param) throws Exception {
                // Null is the result for an empty payload, a payload without "idle_ad", a repeated
                // ad id or an ad already showing; the next filter treats all of these alike.
                AdInfo adInfo = null;
                if (!TextUtils.isEmpty(param)) {
                    // Malformed text makes the JSONObject constructor throw JSONException, which
                    // leaves apply through its throws clause.
                    JSONObject jsonObject = new JSONObject(param);
                    if (jsonObject.has("idle_ad")) {
                        JSONObject adJsonObject = jsonObject.getJSONObject("idle_ad");
                        // The AdInfo is created on first use and reused afterwards, so parse
                        // overwrites the previous ad's fields in place.
                        adInfo = getAdInfo();
                        if (adInfo == null) {
                            adInfo = new AdInfo(adData, AdGlobals.appConfig, AdType.IDLE_AD);
                            setAdInfo(adInfo);
                        }
                        // the same ad is already known, nothing to load; nor while an ad is shown
                        // (1), whose AdInfo stays its own
                        if (adInfo.getAdId() == adJsonObject.getLong("ad_id") || status == 1) {
                            adInfo = null;
                        } else {
                            adInfo.parse(adJsonObject);
                        }
                    }
                }
                return adInfo;
            }
        }).filter(new TaskFunction<AdInfo, Boolean>() {
            @Override
            public Boolean apply(AdInfo adInfo) {
                // Only a non-null AdInfo that may be requested while status is 0 passes;
                // everything else stops the chain here.
                boolean continueLoad = false;
                if (adInfo == null) {
                    // A null result after a close (4), an empty order (3), an error (5) or a
                    // conflict (9) puts status back to 0, so only a payload without a new ad
                    // re-arms loading after those end states.
                    if (status == 3 || status == 4 || status == 5 || status == 9) {
                        status = 0;
                    }
                } else {
                    AdLog.debug("InnerIdleAD", "adInfo:" + adInfo.toString());
                    // Setting status to 2 blocks overlapping loads: a second payload arriving
                    // while the order or image is still loading sees status 2 and is filtered out.
                    if (adInfo.canRequest() && status == 0) {
                        AdLog.debug("InnerIdleAD", "status:" + status + " start request");
                        status = 2;
                        continueLoad = true;
                    }
                }
                return continueLoad;
            }
        }).then(new TaskFunction<AdInfo, AdInfo>() {
            @Override
            public AdInfo apply(AdInfo adInfo) throws Exception {
                // The order is stored on the AdInfo itself, so the empty-order check, the click
                // handler and the exposure report all read it from there.
                adInfo.setOrder(AdOrderHelper.requestOrder(adInfo));
                return adInfo;
            }
        }).filter(new TaskFunction<AdInfo, Boolean>() {
            @Override
            public Boolean apply(AdInfo adInfo) {
                AdLog.debug("InnerIdleAD", "check empty order");
                boolean continueLoad = true;
                // Status 3 stays in place until a later payload yields a null AdInfo, so an empty
                // order also pauses requests until then.
                if (AdOrderHelper.isEmptyOrder(adInfo)) {
                    AdLog.debug("InnerIdleAD", "empty order");
                    status = 3;
                    AdEventReporter.report(60202, 0, streamAdData);
                    continueLoad = false;
                }
                return continueLoad;
            }
        }).onError(new TaskFunction<Exception, Void>() {
            @Override
            public Void apply(Exception exception) {
                // This handler covers failures of the order request, for example a thrown network
                // error; status 5 then pauses requests the same way as an empty order.
                AdLog.debug("InnerIdleAD", "req server error:" + exception.getMessage());
                status = 5;
                reportEvent(3, getAdInfo(), 3001);
                AdEventReporter.report(60282, 0, streamAdData);
                return null;
            }
        })

                .then(new TaskFunction<AdInfo, Pair<AdInfo, Bitmap>>() {
                    @Override
                    public Pair<AdInfo, Bitmap> apply(AdInfo adInfo) throws Exception {
                        // Pairing keeps the AdInfo next to its bitmap, because the following steps
                        // take a single value.
                        return new Pair<AdInfo, Bitmap>(adInfo,
                                new BitmapLoadTask(adInfo.getImageUrl()).setTimeout(2000).load(null));
                    }
                }).onError(new TaskFunction<Exception, Void>() {
            @Override
            public Void apply(Exception exception) {
                // This handler covers the image load, including its 2000 ms timeout; the event
                // reported differs from the order-error case so the two failures can be told
                // apart.
                AdLog.info("InnerIdleAD", "req image error:" + exception.getMessage());
                status = 5;
                reportEvent(3, getAdInfo(), 3001);
                AdEventReporter.report(60222, 0, streamAdData);
                return null;
            }
        })

                .filter(new TaskFunction<Pair<AdInfo, Bitmap>, Boolean>() {
                    @Override
                    public Boolean apply(Pair<AdInfo, Bitmap> adInfoBitmapPair) throws Exception {
                        // Re-checked after the slow order and image steps: a view already present,
                        // a status changed meanwhile (for example by a close or unload) or a
                        // missing container drops this ad and resets status to 0. The warning
                        // prints true when no view exists.
                        if (idleAdView != null || status != 2 || container == null) {
                            AdLog.warn("InnerIdleAD", "status error, adView:" + (idleAdView == null)
                                    + " adStatus:" + status);
                            AdLog.debug("InnerIdleAD", "adView:" + idleAdView + " adStatus:" + status);
                            status = 0;
                            return false;
                        }

                        return true;
                    }
                })

                .then(new TaskFunction<Pair<AdInfo, Bitmap>, Void>() {
                    @Override
                    public Void apply(Pair<AdInfo, Bitmap> adInfoBitmapPair) {
                        final AdInfo adInfo = adInfoBitmapPair.first;
                        final Bitmap icon = adInfoBitmapPair.second;
                        // The view is created only when a context is available.
                        Context context = AdGlobals.contextRef.get();
                        if (context != null) {
                            // An earlier view is recycled and detached before replacement, so the
                            // container never holds two idle views.
                            if (idleAdView != null) {
                                idleAdView.setVisibility(View.GONE);
                                idleAdView.recycle();
                                if (container != null) {
                                    container.detachAdView(idleAdView);
                                }
                                idleAdView = null;
                            }

                            idleAdView = ((QGameIdleAdView) LayoutInflater.from(context)
                                    .inflate(ResourceUtil.getLayoutId(context, "view_xad_qgame_idle"), null))
                                    .init();
                            bindAdView(idleAdView);
                            // The view stays GONE while it is being configured and becomes visible
                            // only once all of its content is set.
                            idleAdView.setVisibility(View.GONE);
                            idleAdView.setAdaptive(true);
                            // Positions arrive as percentages; for example a left value of 25
                            // becomes 0.25.
                            idleAdView.setPosition(
                                    adInfo.getPositionLeft() / 100f,
                                    adInfo.getPositionTop() / 100f,
                                    adInfo.getPositionRight() / 100f,
                                    adInfo.getPositionBottom() / 100f
                            );
                            // Status 1 is set before the view is attached; the timed hide and the
                            // close and dislike callbacks check it to decide whether to report an
                            // end-of-display event.
                            status = 1;
                            AdLog.info("InnerIdleAD", "show Idle Ad cur status:" + status);

                            // hide the ad once its display time is over
                            new Task<Void, Void>(new TaskFunction<Void, Void>() {
                                @Override
                                public Void apply(Void param) throws Exception {
                                    hideIdleAd();
                                    // Close and dislike set status 4 first, so an ad the user
                                    // already dismissed is not reported a second time when the
                                    // timer fires.
                                    if (status == 1) {
                                        reportEvent(2, getAdInfo(), 10010);
                                    }
                                    return null;
                                }
                            }).tag("InnerIdleAD").runOn(Task.MAIN_THREAD).runDelayed(adInfo.getDuration() * 1000);

                            idleAdView.setAdIcon(icon);
                            idleAdView.setAdIdentity("广告");
                            // Branded ads replace the identity label that was just set.
                            if (AdUtil.isBrandedAd(adInfo)) {
                                idleAdView.setAdIdentity("星河广告");
                            }
                            idleAdView.setAdTitle(adInfo.getTitle());
                            idleAdView.setAdContent(adInfo.getDesc());
                            idleAdView.setHideDescVertical(adInfo.isHideDescVertical());
                            idleAdView.setVisibility(View.VISIBLE);
                            // attach can refuse the view; in that case it is removed at once and
                            // status 9 is set, which the first filter resets to 0 on a null result.
                            if (container.attachAdView(idleAdView)) {
                                reportEvent(1, getAdInfo(), 10008);
                                // The show animation gets the same duration as the hide timer.
                                if (animationSuppressed == 0) {
                                    idleAdView.startShowAnimation(adInfo.getDuration());
                                } else {
                                    idleAdView.setVisibility(View.GONE);
                                }
                                // The listener captures the final adInfo because hideIdleAd sets
                                // the stored AdInfo to null while the view may still be on screen.
                                idleAdView.setAdClickListener(new QGameIdleAdView.ADClickListener() {
                                    @Override
                                    public void onAdClick(int downX, int downY, int upX, int upY, int width, int height) {
                                        // The view may already have been removed when a late click
                                        // arrives, so the click is handled only while it still
                                        // exists.
                                        if (idleAdView != null) {
                                            AdOrderHelper.handleClick(idleAdView.getContext().getApplicationContext(),
                                                    idleAdView, adInfo, createClickParams(System.currentTimeMillis()));
                                            reportEvent(4, getAdInfo(), 10008);
                                            AdEventReporter.report(60252, 0, streamAdData);
                                        }
                                    }

                                    @Override
                                    public void onAdClose() {
                                        if (status == 1) {
                                            reportEvent(2, getAdInfo(), 10009);
                                        }
                                        // Status 4 is set before hideIdleAd; removeIdleAdView
                                        // resets only status 1, so 4 survives and further ads wait
                                        // for the next payload without a new ad.
                                        status = 4;
                                        hideIdleAd();
                                        AdEventReporter.report(60262, 0, streamAdData);
                                    }

                                    @Override
                                    public void onAdDislike() {
                                        if (status == 1) {
                                            reportEvent(2, getAdInfo(), 10009);
                                        }
                                        status = 4;
                                        hideIdleAd();
                                        AdOrderHelper.reportDislike(adInfo);
                                        AdEventReporter.report(60272, 0, streamAdData);
                                    }
                                });

                                // check the exposure shortly after the ad was shown
                                new Task<Void, Void>(new TaskFunction<Void, Void>() {
                                    @Override
                                    public Void apply(Void param) {
                                        if (AdViewChecker.isFullyVisible(idleAdView)) {
                                            AdOrderHelper.reportExposure(adInfo);
                                        } else {
                                            AdLog.error("InnerIdleAD", "idle ad not fully shown!");
                                        }
                                        AdEventReporter.report(60242, 0, streamAdData);
                                        return null;
                                    }
                                }).runOn(Task.MAIN_THREAD).runDelayed(600L);
                                AdEventReporter.report(60232, 0, streamAdData);
                            } else {
                                AdLog.info("InnerIdleAD", "ad conflict");
                                // removeIdleAdView would turn status 1 into 0; status 9 is set
                                // afterwards so the conflict remains recorded.
                                removeIdleAdView();
                                status = 9;
                            }
                        }

                        return null;
                    }
                }).tag("InnerIdleAD").runOn(Task.MAIN_THREAD);
    }

    /**
     * Posts the hide to the main thread. The AdInfo and click listener are cleared first, so no
     * click is handled during the hide animation, and both the end and the cancel of that
     * animation lead to removeIdleAdView.
     */
    private void hideIdleAd() {
        new Task<Void, Void>(new TaskFunction<Void, Void>() {
            @Override
            public Void apply(Void param) {
                if (idleAdView == null) {
                    AdLog.info("InnerIdleAD", " ad view not showing");
                } else {
                    AdLog.info("InnerIdleAD", "start hide idle ad");
                    setAdInfo(null);
                    idleAdView.setAdClickListener(null);
                    if (animationSuppressed == 0) {
                        idleAdView.startHideAnimation(
                                new QGameIdleAdView.HideAnimCallback() {
                                    @Override
                                    public void onAnimationCancel() {
                                        AdLog.info("InnerIdleAD", "hide animation cancel");
                                        removeIdleAdView();
                                    }

                                    @Override
                                    public void onAnimationEnd() {
                                        removeIdleAdView();
                                    }
                                }
                        );
                    } else {
                        removeIdleAdView();
                    }
                }
                return null;
            }
        }).runOn(Task.MAIN_THREAD).run();
    }

    @MainThread
    private void removeIdleAdView() {
        if (idleAdView != null) {
            AdLog.info("InnerIdleAD", "remove ad view");
            idleAdView.setVisibility(View.GONE);
            idleAdView.recycle();
            setAdInfo(null);
            if (container != null) {
                container.detachAdView(idleAdView);
            }
        }
        idleAdView = null;
        AdLog.info("InnerIdleAD", "idle ad totally hide");
        if (status == 1) {
            status = 0;
        }
    }

    @Override
    public void unload() {
        AdLog.info("InnerIdleAD", "idle ad unload()");
        super.unload();
        removeIdleAdView();
        cancelTasks();
        cancelTasks("InnerIdleAD");
    }

    @Override
    public void setContainer(@NonNull AdContainer container) {
        // A view that is already showing is moved from the old container to the new one; with no
        // current view, only the reference changes.
        if (this.container != null && idleAdView != null) {
            this.container.detachAdView(idleAdView);
            container.attachAdView(idleAdView);
        }
        this.container = container;
    }

    @Override
    public void onEvent(TaskEvent event) {
        // Other event types are ignored; each AdTaskEvent payload, even an empty one, runs the
        // whole chain, which is how end states get reset.
        if (event instanceof AdTaskEvent) {
            requestTask.execute(((AdTaskEvent) event).payload);
        }
    }
}
