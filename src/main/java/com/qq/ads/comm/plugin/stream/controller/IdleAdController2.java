/*
 * Drives an idle ad from an event payload to an on-screen PandaIdleAdView and back, using a status
 * code shared by every step. Each AdTaskEvent payload runs one chained Task, which parses idle_ad
 * into the shared AdInfo, gates on status, requests an order, loads the icon bitmap, then
 * inflates, attaches and animates the view. Status moves from 0 to 2 at the request and from 2 to
 * 1 on show. It becomes 3, 4, 5 or 9 on an empty order, a close, an error or a conflict. A delayed
 * auto-hide, the close button and unload all end in hideAd or removeAdView, which detach the view
 * and reset 1 to 0.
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
import com.qq.e.ads.stream.view.PandaIdleAdView;
import com.qq.e.comm.plugin.type.AdType;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.loader.BitmapLoadTask;
import com.qq.e.comm.plugin.stream.tools.AdLog;
import com.qq.e.comm.plugin.stream.tools.AdViewChecker;
import com.qq.e.comm.plugin.stream.container.AdContainer;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.TaskFunction;
import com.qq.e.comm.plugin.stream.task.event.AdTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;
import com.qq.e.comm.plugin.util.ResourceUtil;
import com.qq.e.comm.plugin.util.AdUtil;
import com.qq.e.comm.plugin.order.AdOrderHelper;
import com.qq.e.comm.plugin.report.AdEventReporter;

import org.json.JSONObject;

/**
 * 空闲广告查询\请求\展示\隐藏 逻辑
 */
public class IdleAdController2 extends InnerAD {

   /**
    * The view currently built for the ad, or null when none is shown; the show step requires it to
    * be null and removeAdView clears it.
    */
   private PandaIdleAdView pandaIdleAdView;

   /**
    * With 0 the show and hide paths animate; with any other value the view is made GONE on show
    * and removed at once on hide.
    */
   private volatile int hideFlag = 0; // 0正常走动画/1不走动画

   /**
    * Built once here and run again by onEvent for each payload, so every run shares the status and
    * AdInfo fields.
    */
   private Task<String, AdInfo> orderTask;


   public IdleAdController2(final StreamADData adData) {
      super(EventDispatcher.getInstance(), adData);
      registerEvent(AdTaskEvent.class);
      orderTask = new Task<>();
      // Yields null for an empty payload or one without idle_ad, as well as for the cases handled
      // below.
      orderTask.begin(new TaskFunction<String, AdInfo>() {
         @Override
         public AdInfo apply(@NonNull String s) throws Exception {
            if (TextUtils.isEmpty(s)) {
               return null;
            }
            JSONObject idle_ad_res = new JSONObject(s);
            AdInfo adInfo = null;
            if (idle_ad_res.has("idle_ad")) {
               JSONObject idle_ad = idle_ad_res.getJSONObject("idle_ad");
               // The AdInfo is created only when none is stored (the first event, or after hideAd
               // has cleared it), so its ad_id is the last ad parsed.
               adInfo = getAdInfo();
               if (adInfo == null) {
                  adInfo = new AdInfo(adData, AdGlobals.appConfig, AdType.IDLE_AD);
                  setAdInfo(adInfo);
               }
               // The same ad_id as the current AdInfo returns null, so a repeated ad is not shown
               // again, and so does any ad while one is shown (1), whose AdInfo stays its own.
               // This null also resets states 3, 4, 5 and 9 to 0 in the next filter.
               if (adInfo.getAdId() == idle_ad.getLong("ad_id") || status == 1) {
                  adInfo = null;
               } else {
                  // Only a new ad_id while nothing is shown reaches parse, which loads the idle_ad
                  // object into the shared AdInfo.
                  adInfo.parse(idle_ad);
               }
            }

            return adInfo;

         }
      }).filter(new TaskFunction<AdInfo, Boolean>() {
         @Override
         public Boolean apply(AdInfo adInfo) {
            if (adInfo == null) {
               // States 3 (empty order), 4 (closed), 5 (error) and 9 (conflict) return to 0 only
               // through a null AdInfo.
               if (status == 3
                  || status == 4
                  || status == 5
                  || status == 9) {
                  status = 0;
               }
               return false;
            } else {
               AdLog.debug("InnerIdleAD", "adInfo:" + adInfo.toString());
               // Status becomes 2 here, so a second event during the request fails this check:
               // with status 2 and canRequest true it returns false and leaves status unchanged.
               if (adInfo.canRequest() && status == 0) {
                  AdLog.debug("InnerIdleAD", "status:" + status + " start request");
                  status = 2;
                  return true;
               }
            }
            return false;
         }
      }).then(new TaskFunction<AdInfo, AdInfo>() {
         @Override
         public AdInfo apply(AdInfo adInfo) throws Exception {
            // The order is stored on the AdInfo before the next filter checks it for emptiness.
            adInfo.setOrder(AdOrderHelper.requestOrder(adInfo));
            return adInfo;
         }
      }).filter(new TaskFunction<AdInfo, Boolean>() {
         @Override
         public Boolean apply(AdInfo adInfo) {
            AdLog.debug("InnerIdleAD", "check empty order");
            if (AdOrderHelper.isEmptyOrder(adInfo)) {
               AdLog.debug("InnerIdleAD", "empty order");
               // Status 3 blocks further requests until a payload yields a null AdInfo.
               status = 3;
               AdEventReporter.report(60202, 0, streamAdData);
               return false;
            }
            return true;
         }
      }).onError(new TaskFunction<Exception, Void>() {
         @Override
         public Void apply(Exception e) {
            AdLog.debug("InnerIdleAD", "req server error:" + e.getMessage());
            // Sets status 5 and reports the failure; like 3, it is cleared only by a later null
            // AdInfo.
            status = 5;
            reportEvent(3, getAdInfo(),
               3001);
            AdEventReporter.report(60282, 0, streamAdData);
            return null;
         }
      }).then(new TaskFunction<AdInfo, Pair<AdInfo, Bitmap>>() {
         @Override
         public Pair<AdInfo, Bitmap> apply(AdInfo adInfo) throws Exception {
            // The icon loads with a 2000 ms timeout; the pair carries the AdInfo forward together
            // with the bitmap for the show step.
            return new Pair<>(adInfo,
               new BitmapLoadTask(adInfo.getImageUrl()).setTimeout(2000).load(null));
         }
      }).onError(new TaskFunction<Exception, Void>() {
         @Override
         public Void apply(Exception e) {
            AdLog.info("InnerIdleAD", "req image error:" + e.getMessage());
            // Image failures end like request failures, with status 5, but report under their own
            // code.
            status = 5;
            reportEvent(3, getAdInfo(),
               3001);
            AdEventReporter.report(60222, 0, streamAdData);
            return null;
         }
      }).filter(new TaskFunction<Pair<AdInfo, Bitmap>, Boolean>() {
         // Showing needs no current view, status still 2 from the request gate, and a container;
         // any other case drops status to 0 so that a later event can request again.
         @Override
         public Boolean apply(Pair<AdInfo, Bitmap> adInfoBitmapPair) throws Exception {
            // adView 不为空直接返回
            if (pandaIdleAdView == null && status == 2 && container != null) {
               return true;
            } else {
               AdLog.error("InnerIdleAD",
                  "status error, adView:" + (pandaIdleAdView == null) + " adStatus:" + status);
               AdLog.debug("InnerIdleAD",
                  "adView:" + pandaIdleAdView + " adStatus:" + status);
               status = 0;
               return false;
            }
         }
      }).then(new TaskFunction<Pair<AdInfo, Bitmap>, Void>() {
         @Override
         public Void apply(Pair<AdInfo, Bitmap> adInfoBitmapPair) {
            final AdInfo adInfo = adInfoBitmapPair.first;
            Bitmap bitmap = adInfoBitmapPair.second;
            Context context = AdGlobals.contextRef.get();
            if (context == null) {
               return null;
            }

            // 先移除残留的 adView
            if (pandaIdleAdView != null) {
               pandaIdleAdView.setVisibility(View.GONE);
               pandaIdleAdView.recycle();
               if (container != null) {
                  container.detachAdView(pandaIdleAdView);
               }
               pandaIdleAdView = null;
            }
            // Inflates a fresh view from the layout looked up by name and calls init before
            // binding it.
            pandaIdleAdView = ((PandaIdleAdView) LayoutInflater.from(context).inflate(
               ResourceUtil.getLayoutId(context,
                  "view_xad_panda_idle"), null)).init();
            bindAdView(pandaIdleAdView);

            // Kept GONE while the position is set, and made visible only after its content is
            // filled below.
            pandaIdleAdView.setVisibility(View.GONE);
            pandaIdleAdView.setAdaptive(true);
            // Positions arrive as whole percentages, so a left of 25 becomes 0.25f.
            pandaIdleAdView.setPosition(adInfo.getPositionLeft() / 100f, adInfo.getPositionTop() / 100f,
               adInfo.getPositionRight() / 100f, adInfo.getPositionBottom() / 100f);

            // Set before the attach; the auto-hide task, the close callback and removeAdView all
            // test for 1.
            status = 1;
            AdLog.info("InnerIdleAD", "show Idle Ad cur status:" + status);

            // After getDuration seconds (5 gives a 5000 ms delay) this hides the view on the main
            // thread. It reports only while status is still 1, so an ad already closed with status
            // 4 is not reported again. Its tag lets cancelTasks in unload drop it.
            new Task<Void, Void>(new TaskFunction<Void, Void>() {
               @Override
               public Void apply(Void v) throws Exception {

                  hideAd();

                  if (status == 1) {
                     reportEvent(2, getAdInfo(),
                        10010);
                  }

                  return null;
               }
            }).tag("InnerIdleAD").runOn(Task.MAIN_THREAD).runDelayed(adInfo.getDuration() * 1000);

            pandaIdleAdView.setAdIcon(bitmap);
            pandaIdleAdView.setAdIdentity("广告");
            // Branded ads replace the label set on the line above.
            if (AdUtil.isBrandedAd(adInfo)) {
               pandaIdleAdView.setAdIdentity("示例广告");
            }
            pandaIdleAdView.setAdTitle(adInfo.getTitle());
            pandaIdleAdView.setAdContent(adInfo.getDesc());
            pandaIdleAdView.setHideDescVertical(adInfo.isHideDescVertical());
            pandaIdleAdView.setVisibility(View.VISIBLE);
            // If the container refuses the view, it is removed and the state becomes 9 until an
            // event brings a null AdInfo.
            if (!container.attachAdView(pandaIdleAdView)) {
               AdLog.info("InnerIdleAD", "ad conflict");
               // removeAdView resets status 1 to 0 first, and 9 then overwrites it.
               removeAdView();
               status = 9;
               return null;
            }

            reportEvent(1, getAdInfo(),
               10008);
            // With a nonzero hideFlag the view stays attached but GONE until the auto-hide task
            // removes it.
            if (hideFlag == 0) {
               pandaIdleAdView.startShowAnimation(adInfo.getDuration());
            } else {
               pandaIdleAdView.setVisibility(View.GONE);
            }
            // Both callbacks capture this AdInfo; hideAd clears the listener, so taps during the
            // hide animation are not delivered.
            pandaIdleAdView.setAdClickListener(new PandaIdleAdView.ADClickListener() {
               @Override
               public void onAdClick(int downX, int downY, int upX, int upY, int sX, int sY) {
                  // The field is null once removeAdView has run, and a late click is then ignored.
                  if (pandaIdleAdView != null) {
                     AdOrderHelper.handleClick(pandaIdleAdView.getContext()
                           .getApplicationContext(),
                        pandaIdleAdView, adInfo, createClickParams(System.currentTimeMillis()));
                     reportEvent(4, getAdInfo(),
                        10008);
                     AdEventReporter.report(60252, 0, streamAdData);
                  }
               }

               @Override
               public void onAdClose() {
                  // Reports only from the shown state, then sets 4. removeAdView resets only 1, so
                  // 4 survives the hide and blocks requests until a null AdInfo.
                  if (status == 1) {
                     reportEvent(2, getAdInfo(),
                        10009);
                  }
                  status = 4;
                  hideAd();
                  AdEventReporter.report(60262, 0, streamAdData);
               }
            });

            // 曝光上报逻辑
            new Task<Void, Void>(new TaskFunction<Void, Void>() {
               @Override
               public Void apply(Void aVoid) {
                  // Runs once, 600 ms after the show, and counts an exposure only if the view is
                  // fully visible then; there is no retry.
                  if (AdViewChecker.isFullyVisible(pandaIdleAdView)) {
                     AdOrderHelper.reportExposure(adInfo);
                     AdEventReporter.report(60242, 0, streamAdData);
                  } else {
                     AdLog.warn("InnerIdleAD", "idle ad not fully shown!");
                  }
                  return null;
               }
            }).runOn(Task.MAIN_THREAD).runDelayed(600L);

            AdEventReporter.report(60232, 0, streamAdData);
            return null;
         }
      }).tag("InnerIdleAD").runOn(Task.MAIN_THREAD);
   }


   /**
    * 动画负责消失，一定要正常销毁
    */
   private void hideAd() {

      // Runs on the main thread. When a view exists, it clears the AdInfo and the click listener
      // first. The removal then happens when the hide animation ends or is cancelled, or at once
      // when hideFlag is nonzero.
      new Task<Void, Void>(new TaskFunction<Void, Void>() {
         @Override
         public Void apply(Void aVoid) {
            if (pandaIdleAdView == null) {
               AdLog.info("InnerIdleAD", " ad view not showing");
            } else {
               AdLog.info("InnerIdleAD", "start hide idle ad");
               // Clearing the AdInfo lets the begin step build a new one, so the old ad_id no
               // longer blocks a later ad.
               setAdInfo(null);
               pandaIdleAdView.setAdClickListener(null);

               if (hideFlag == 0) {
                  // 回到主线程 animation
                  pandaIdleAdView.startHideAnimation(new PandaIdleAdView.HideAnimCallback() {
                     @Override
                     public void onAnimationEnd() {
                        removeAdView();
                     }

                     @Override
                     public void onAnimationCancel() {
                        AdLog.info("InnerIdleAD","hide animation cancel");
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

   /**
    * A second call finds the field null, skips the detach and only repeats the status check. Only
    * status 1 is reset, so 3, 4, 5 and 9 are kept.
    */
   @MainThread
   private void removeAdView() {
      if (pandaIdleAdView != null) {
         AdLog.info("InnerIdleAD", "remove ad view");
         pandaIdleAdView.setVisibility(View.GONE);
         pandaIdleAdView.recycle();
         setAdInfo(null);
         if (container != null) {
            container.detachAdView(pandaIdleAdView);
         }
      }
      pandaIdleAdView = null;

      AdLog.info("InnerIdleAD", "idle ad totally hide");
      if (status == 1) {
         status = 0;
      }
   }

   /**
    * Removes the view at once without the hide animation, stops listening for events, and cancels
    * the tasks tagged InnerIdleAD, which include the order chain and the auto-hide task.
    */
   @Override
   public void unload() {
      AdLog.info("InnerIdleAD", "idle ad unload()");
      super.unload();
      removeAdView();
      unregisterEvents();
      cancelTasks("InnerIdleAD");
   }

   /**
    * Moves a shown view from the old container to the new one; when no view is shown, only the
    * field changes.
    */
   @Override
   public void setContainer(@NonNull AdContainer container) {
      // remove old
      if (this.container != null && pandaIdleAdView != null) {
         this.container.detachAdView(pandaIdleAdView);
         container.attachAdView(pandaIdleAdView);
      }
      this.container = container;
   }

   /**
    * Each AdTaskEvent payload starts one run of the order chain; other events are ignored.
    */
   @Override
   public void onEvent(TaskEvent event) {
      if (event instanceof AdTaskEvent) {
         orderTask.execute(((AdTaskEvent) event).payload);
      }
   }

}
