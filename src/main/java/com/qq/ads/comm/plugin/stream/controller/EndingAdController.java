/*
 * Shows a timed ending ad driven by timestamped payload events. Each AdTaskEvent is fed into one
 * chained Task as a (timestamp, payload) pair; the chain parses "ending_ad", drops stale
 * timestamps and keeps a countdown. It then requests an order and an image, inflates a
 * HighlightAdView and attaches it to the container. The stages, resetAd and the click and
 * visibility tasks share status, durationSec, adStartTs, currentTs and adView. While durationSec
 * is above zero, newer events only refresh or expire the countdown instead of starting a request.
 * unload clears the timestamp, resets the ad, unregisters events and cancels tasks tagged TAG.
 */
package com.qq.ads.comm.plugin.stream.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.ads.stream.view.HighlightAdView;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.order.AdOrderHelper;
import com.qq.e.comm.plugin.report.AdEventReporter;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.container.AdContainer;
import com.qq.e.comm.plugin.stream.loader.BitmapLoadTask;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.TaskFunction;
import com.qq.e.comm.plugin.stream.task.event.AdTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;
import com.qq.e.comm.plugin.stream.tools.AdLog;
import com.qq.e.comm.plugin.stream.tools.AdViewChecker;
import com.qq.e.comm.plugin.type.AdType;
import com.qq.e.comm.plugin.util.ResourceUtil;

import org.json.JSONObject;

public class EndingAdController extends InnerAD{

    private static final String TAG = "InnerEndingAD";

    /**
     * The inflated view while an ad is showing, null otherwise; resetAd nulls it on the main
     * looper, so it can stay set for a moment after a reset.
     */
    private HighlightAdView adView = null;

    /**
     * Timestamp of the event that started the current request, -1 when there is none; the
     * countdown is durationSec minus (currentTs - adStartTs).
     */
    private long adStartTs = -1L;
    /**
     * Newest accepted timestamp; events at or below it are dropped, so only strictly increasing
     * timestamps get through, and unload puts it back to -1.
     */
    private long currentTs = -1L;
    /**
     * Ad length in the same unit as the timestamps; 0 means no ad is active, and the first filter
     * branches on it.
     */
    private long durationSec = 0;

    // status：0 空闲，1 展示中，2 请求中，3 空单，5 请求失败，9 冲突
    private Task<Pair<Integer, String>, Pair<Integer, AdInfo>> loadTask;

    public EndingAdController(StreamADData adData) {
        super(EventDispatcher.getInstance(), adData);
        registerEvent(AdTaskEvent.class);
        // The chain is built once here; onEvent only executes it with each new pair.
        loadTask = new Task<>();

        loadTask.begin(new TaskFunction<Pair<Integer, String>, Pair<Integer, AdInfo>>() {
            @Override
            public Pair<Integer, AdInfo> apply(
                    Pair<Integer, String> input) throws Exception {
                // A null payload still carries its timestamp, so it advances currentTs and can
                // refresh or expire the countdown in the filter, though it never starts a request.
                if (input.second == null) {
                    return new Pair<>(input.first, null);
                } else {
                    JSONObject json = new JSONObject(input.second);
                    JSONObject highlightAd = json.optJSONObject("ending_ad");
                    // A payload without "ending_ad" removes a showing ad and returns to idle; its
                    // null result ends the run at the filter below.
                    if (highlightAd == null) {
                        if (status == 1) {
                            resetAd();
                            status = 0;
                        }
                        return null;
                    } else {
                        // The cached AdInfo is reused and re-parsed, so one object always holds
                        // the latest payload's values.
                        AdInfo adInfo = getAdInfo();
                        if (adInfo == null) {
                            adInfo = new AdInfo(adData, AdGlobals.appConfig, AdType.ENDING_AD);
                            setAdInfo(adInfo);
                        }
                        adInfo.parse(highlightAd);
                        return new Pair<>(input.first, adInfo);
                    }
                }
            }
        }).filter(new TaskFunction<Pair<Integer, AdInfo>, Boolean>() {
            @Override
            public Boolean apply(Pair<Integer, AdInfo> input) throws Exception {
                // Null only comes from a payload without "ending_ad", which was handled already.
                if (input == null) {
                    return false;
                }
                long ts = input.first;
                // For example, with currentTs 106 an event stamped 106 or earlier stops here.
                if (currentTs >= ts) {
                    return false;
                }
                AdLog.info(TAG, " ts:" + ts);
                currentTs = ts;
                if (durationSec > 0) {
                    // Remaining seconds, e.g. duration 15, start 100, now 106 gives 9. A value of
                    // 0 or less means the ad has expired, and a value of 15 or more means the
                    // clock went back or did not move; both remove the ad and return to idle.
                    int curCD = (int)(durationSec - (currentTs - adStartTs));
                    AdLog.info(TAG, " cd:" + durationSec + " curts:" + currentTs + " adSts:" + adStartTs
                        + " curCD:" + curCD);
                    if (curCD <= 0 || curCD >= (int)durationSec) {
                        resetAd();
                        // The expiry report goes out only when the ad was actually showing, not
                        // while it was still being requested.
                        if (status == 1 && AdGlobals.eventListener != null) {
                            reportEvent(2, getAdInfo(), 10010);
                        }
                        if (status == 1) {
                            status = 0;
                        }
                        return false;
                    }
                    // With a view showing, a valid countdown only refreshes it and ends the run;
                    // with no view yet the run also ends, at the final return false.
                    if (adView != null) {
                        updateCountdown(curCD);
                        AdLog.debug(TAG, "setCountdown: " + curCD);
                        return false;
                    }
                } else {
                    // No ad is active, so durationSec is taken from the payload and stays set even
                    // when no request starts; later events then take the countdown branch until it
                    // expires. A positive duration starts a request only from idle, while a zero
                    // or negative one closes a showing ad and forces idle.
                    AdInfo adInfo = input.second;
                    if (adInfo != null) {
                        durationSec = adInfo.getDuration();
                        if (durationSec > 0) {
                            return status == 0;
                        }
                        if (status == 1) {
                           resetAd();
                        }
                        status = 0;
                    }
                }
                return false;
            }
        }).then(new TaskFunction<Pair<Integer, AdInfo>, AdInfo>() {
            @Override
            public AdInfo apply(Pair<Integer, AdInfo> input)
                    throws Exception {
                // The countdown is measured from this event's timestamp, and status 2 makes later
                // filters and the final stage know a request is in flight.
                status = 2;
                adStartTs = input.first;
                AdInfo adInfo = input.second;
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
                    AdEventReporter.report(60402, 0, streamAdData);
                    return false;
                }
                // The order's duration replaces the one read from the payload.
                durationSec = adInfo.getDuration();
                return true;
            }
        }).onError(new TaskFunction<Exception, Void>() {
            @Override
            public Void apply(Exception input) {
                AdLog.debug(TAG, "req server error:" + input.getMessage());
                status = 5;
                reportEvent(3, getAdInfo(), 3001);
                AdEventReporter.report(60492, 0, streamAdData);
                return null;
            }
        }).then(new TaskFunction<AdInfo, Pair<AdInfo, Bitmap>>() {
                @Override
                public Pair<AdInfo, Bitmap> apply(AdInfo
                    adInfo) throws Exception{
                    // 请求图片
                    return new Pair<AdInfo, Bitmap>(adInfo, new BitmapLoadTask(adInfo
                            .getImageUrl()).setTimeout(2000)
                            .load(null));
                }})
                .onError( new TaskFunction<Exception, Void>() {
                    @Override
                public Void apply(Exception input) {
                    AdLog.info(TAG, "req image error:" + input.getMessage());
                    status = 5;
                    reportEvent(3, getAdInfo(), 3001);
                    AdEventReporter.report(60422, 0, streamAdData);
                    return null;
                }
            }).filter(new TaskFunction<Pair<AdInfo, Bitmap>, Boolean>() {
                @Override
            public Boolean apply(final Pair<AdInfo, Bitmap> adInfoBitmapPair)
                    throws Exception {
                // Goes on only while a request is still pending with no view and a container;
                // otherwise the result is dropped and status returns to idle.
                if (adView == null && status == 2 && container != null) {
                    return true;
                }
                AdLog.warn(TAG, "status error, adView:" + (adView == null)
                        + " adStatus:" + status);
                AdLog.debug(TAG, "adView:" + adView + " adStatus:"
                        + status);
                status = 0;
                return false;
            }
        }).then(new TaskFunction<Pair<AdInfo, Bitmap>, Void>() {
            @Override
            public Void apply(final Pair<AdInfo, Bitmap> adInfoBitmapPair) throws
                    Exception {
                final AdInfo adInfo = adInfoBitmapPair.first;

                // With no context available nothing is inflated and status is left unchanged.
                final Context context = AdGlobals.contextRef.get();
                if (context != null) {
                    // Checked again because status or adView may have changed since the filter
                    // ran.
                    if (adView == null && status == 2 && container != null) {
                        adView = ((HighlightAdView) LayoutInflater.from(context).
                                inflate(ResourceUtil.getLayoutId(context, "view_xad_ending"), null)).init();
                        bindAdView(adView);
                        // Kept hidden while its icon, text and countdown are filled in, then made
                        // visible just before attaching.
                        adView.setVisibility(View.GONE);
                        status = 1;
                        AdLog.info(TAG, "show highlight Ad cur status:" + status);

                        adView.setADIcon(adInfoBitmapPair.second);
                        adView.setAdDescription(adInfo.getTitle());
                        int curCD = (int)(durationSec - (currentTs - adStartTs));
                        AdLog.info(TAG, " cd:" + durationSec + " curts:" + currentTs + " adSts:" + adStartTs
                                + " curCD:" + curCD);
                        // For example, duration 15, start 100 and current 104 give 11, which is
                        // shown; at current 100 it gives 15 and the view keeps its default.
                        if (curCD > 0 && curCD < (int)durationSec) {
                            adView.setCountDown(curCD);
                        }
                        adView.setVisibility(View.VISIBLE);

                        // A false return from attachAdView means the container would not take the
                        // view; status 9 then keeps the status == 0 check from starting a new
                        // request.
                        if (!container.attachAdView(adView)) {
                            // 冲突则标记关闭状态
                            AdLog.info(TAG, "ad conflict");
                            resetAd();
                            status = 9;
                        } else {
                            // 曝光
                            reportEvent(1, getAdInfo(), 10008);

                            // The listener reads adView at click time, so a click after resetAd
                            // has dropped the view does nothing.
                            adView.setAdClickListener(new HighlightAdView.ADClickListener() {
                                @Override
                                public void onAdClick(int startX, int startY, int endX, int endY,
                                                      int width, int height) {
                                    if (adView != null) {
                                        AdOrderHelper.handleClick(adView.getContext().getApplicationContext(),
                                                adView, adInfo, createClickParams(System
                                                        .currentTimeMillis()));
                                        // 上报点击事件
                                        reportEvent(4, getAdInfo(), 10008);

                                        AdEventReporter.report(60452, 0, streamAdData);
                                    }
                                }
                            });

                            // 监听广告可见性
                            new Task<>(new TaskFunction<Void, Void>() {
                                @Override
                                public Void apply(Void input) {
                                    if (AdViewChecker.isFullyVisible(adView)) {
                                        AdOrderHelper.reportExposure(adInfo);
                                        AdEventReporter.report(60442, 0, streamAdData);
                                    } else {
                                        AdLog.error(TAG, "idle ad not fully shown!");
                                    }
                                    return null;
                                }
                            }).runOn(Task.MAIN_THREAD).runDelayed(600L);
                            AdEventReporter.report(60432, 0, streamAdData);
                        }
                    } else {
                        AdLog.warn(TAG, "status error, adView:" + (adView == null)
                                + " adStatus:" + status);
                        AdLog.debug(TAG, "adView:" + adView + " adStatus:"
                                + status);
                        status = 0;
                    }

                }
                return null;
            }
        }).runOn(Task.MAIN_THREAD).tag(TAG);
    }

    @MainThread
    private void updateCountdown(final int countdown) {
        new Task<>(new TaskFunction<Void, Void>() {
            @Override
            public Void apply(Void input) throws Exception {
                if (adView != null) {
                    adView.setCountDown(countdown);
                }
                return null;
            }
        }).runOn(Task.MAIN_THREAD).tag(TAG).run();
    }

    @MainThread
    private void resetAd() {
        durationSec = 0;
        adStartTs = -1L;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setAdClickListener(null);
                    adView.stopTransferAnimation();
                    adView.setVisibility(View.GONE);
                    adView.recycle();
                    if (container != null) {
                        container.detachAdView(adView);
                    }

                    adView = null;
                }
            }
       });
    }

    @Override
    public void unload() {
        AdLog.info(TAG, "Highlight ad unload()");

        super.unload();
        currentTs = -1;
        resetAd();
        unregisterEvents();
        cancelTasks(TAG);

    }

    @Override
    public void setContainer(AdContainer container) {
        if (this.container != null && adView != null) {
            this.container.detachAdView(adView);
            container.attachAdView(adView);
        }
        this.container = container;
    }

    @Override
    public void onEvent(TaskEvent event) {
        // Only AdTaskEvent starts the chain, passing its timestamp and payload as a pair.
        if (event instanceof AdTaskEvent) {
            loadTask.execute(new Pair(((AdTaskEvent)event).timestamp,
                    ((AdTaskEvent)event).payload));
        }
    }
}
