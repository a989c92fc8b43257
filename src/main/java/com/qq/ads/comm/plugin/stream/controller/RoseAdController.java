/*
 * Drives a rose ad from a RoseTaskEvent payload to an attached RoseAdView and back, using a status
 * code shared by every step. One Task chain, built in the constructor and run for each event,
 * parses rose_ad into the shared AdInfo and gates on status. It then requests an order, loads a
 * drawable with a 2000 ms timeout, and inflates, positions, attaches and animates the view. Status
 * moves from 0 to 2 at the request and from 2 to 1 on show; 3, 5 and 9 mark an empty order, an
 * error and a conflict. A delayed auto-hide and unload both lead through hideAd to removeAdView,
 * which detaches the view and resets 1 to 0.
 */
package com.qq.ads.comm.plugin.stream.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.ads.stream.view.RoseAdView;
import com.qq.e.comm.plugin.type.AdType;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.loader.DrawableLoadTask;
import com.qq.e.comm.plugin.stream.tools.AdLog;
import com.qq.e.comm.plugin.stream.tools.AdViewChecker;
import com.qq.e.comm.plugin.stream.container.AdContainer;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.TaskFunction;
import com.qq.e.comm.plugin.stream.task.event.RoseTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;
import com.qq.e.comm.plugin.util.ResourceUtil;
import com.qq.e.comm.plugin.order.AdOrderHelper;
import com.qq.e.comm.plugin.report.AdEventReporter;

import org.json.JSONObject;

public class RoseAdController extends InnerAD {

   /**
    * The view currently built for the ad, or null when none is shown; removeAdView clears it.
    */
   private RoseAdView roseAdView;

   /**
    * With 0 the show and hide paths animate; with any other value the view is made GONE on show
    * and removed at once on hide.
    */
   private volatile int hideFlag = 0;

   /**
    * Built once here and run again by onEvent for each payload, so every run shares the status and
    * AdInfo fields.
    */
   private Task<String, AdInfo> orderTask;

   public RoseAdController(final StreamADData adData) {
      super(EventDispatcher.getInstance(), adData);
      registerEvent(RoseTaskEvent.class);
      orderTask = new Task<>();
      // No ad_id or shown check is made here: any payload holding rose_ad is parsed into the
      // shared AdInfo. A repeat while shown is stopped only by the status gate, because status 1
      // fails the check for 0.
      orderTask.begin(new TaskFunction<String, AdInfo>() {
         @Override
         public AdInfo apply(String s) throws Exception {
            AdInfo adInfo = null;
            // An empty payload or one without rose_ad yields null, which the next filter uses to
            // clear stuck states.
            if (!TextUtils.isEmpty(s)) {
               JSONObject receivedJsonObject = new JSONObject(s);
               if (receivedJsonObject.has("rose_ad")) {
                  JSONObject rose_ad = receivedJsonObject.getJSONObject("rose_ad");
                  adInfo = getAdInfo();
                  if (adInfo == null) {
                     adInfo = new AdInfo(adData, AdGlobals.appConfig, AdType.ROSE_AD);
                     setAdInfo(adInfo);
                  }
                  adInfo.parse(rose_ad);
               }
            }
            return adInfo;
         }
      }).filter(new TaskFunction<AdInfo, Boolean>() {
         @Override
         public Boolean apply(AdInfo adInfo) {
            if (adInfo == null) {
               // States 3 (empty order), 4, 5 (error) and 9 (conflict) fall back to 0 here, so a
               // later event can request again.
               if (status == 3 || status == 4 || status == 5 || status == 9) {
                  status = 0;
               }
               AdLog.debug("InnerRoseAD", "adInfo is null, status:" + status);
               return false;
            } else {
               AdLog.debug("InnerRoseAD","adInfo:" + adInfo.toString());
               // Status becomes 2 here, so an event that arrives during the request fails this
               // check and leaves status unchanged.
               if (adInfo.canRequest() && status == 0) {
                  AdLog.debug("InnerRoseAD","status:" + status + " start request");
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
            AdLog.debug("InnerRoseAD","check empty order");
            if (AdOrderHelper.isEmptyOrder(adInfo)) {
               AdLog.debug("InnerRoseAD","empty order");
               // Status 3 blocks further requests until a payload yields a null AdInfo.
               status = 3;
               AdEventReporter.report(60302, 0, streamAdData);
               return false;
            }
            return true;
         }
      }).onError(new TaskFunction<Exception, Void>() {
         @Override
         public Void apply(Exception e) {
            AdLog.debug("InnerRoseAD", "req server error:" + e.getMessage());
            // Sets status 5 and reports the failure; a later null AdInfo clears it.
            status = 5;
            reportEvent(3, getAdInfo(), 3001);
            AdEventReporter.report(60392, 0, streamAdData);
            return null;
         }
      }).then(new TaskFunction<AdInfo, Pair<AdInfo, Drawable>>() {
         @Override
         public Pair<AdInfo, Drawable> apply(AdInfo adInfo) throws Exception {
            // The context is read at load time; the pair carries the AdInfo forward together with
            // the drawable.
            return new Pair<>(adInfo,
               new DrawableLoadTask(AdGlobals.contextRef.get(), adInfo.getImageUrl()).setTimeout(2000).load(null));
         }
      }).onError(new TaskFunction<Exception, Void>() {
         @Override
         public Void apply(Exception e) {
            AdLog.info("InnerRoseAD", "req image error:" + e.getMessage());
            // Image failures end like request failures, with status 5, but report under their own
            // code.
            status = 5;
            reportEvent(3, getAdInfo(), 3001);
            AdEventReporter.report(60322, 0, streamAdData);
            return null;
         }
      }).filter(new TaskFunction<Pair<AdInfo, Drawable>, Boolean>() {
         // Showing needs no current view, status still 2 and a container; otherwise status drops
         // to 0 so that a later event can request again.
         @Override
         public Boolean apply(Pair<AdInfo, Drawable> adInfoDrawablePair) throws Exception {
            // adView 不为空直接返回
            if (roseAdView == null && status == 2 && container != null) {
               return true;
            } else {
               AdLog.error("InnerRoseAD",
                  "status error, adView:" + (roseAdView == null) + " adStatus:" + status);
               AdLog.debug("InnerRoseAD",
                  "adView:" + roseAdView + " adStatus:" + status);
               status = 0;
               return false;
            }
         }
      }).then(new TaskFunction<Pair<AdInfo, Drawable>, Void>() {
         @Override
         public Void apply(Pair<AdInfo, Drawable> adInfoDrawablePair) {
            final AdInfo adInfo = adInfoDrawablePair.first;
            Drawable drawable = adInfoDrawablePair.second;
            Context context = AdGlobals.contextRef.get();
            if (context == null) {
               return null;
            }

            // 先移除残留的 adView
            if (roseAdView != null) {
               roseAdView.setVisibility(View.GONE);
               roseAdView.recycle();
               if (container != null) {
                  container.detachAdView(roseAdView);
               }
               roseAdView = null;
            }
            // Inflates a fresh view from the layout looked up by name and calls init before
            // binding it.
            roseAdView = ((RoseAdView) LayoutInflater.from(context).inflate(
               ResourceUtil.getLayoutId(context,
                  "view_xad_rose"), null)).init();
            bindAdView(roseAdView);

            roseAdView.setVisibility(View.GONE);
            // Positions arrive as whole percentages, so a bottom of 80 becomes 0.8f.
            roseAdView.setPosition(adInfo.getPositionLeft() / 100f, adInfo.getPositionTop() / 100f, adInfo.getPositionRight() / 100f,
               adInfo.getPositionBottom() / 100f);

            // Set before the attach; the auto-hide task and removeAdView both test for 1.
            status = 1;

            // After getDuration seconds (3 gives a 3000 ms delay) this hides the view on the main
            // thread and reports only while status is still 1. Its tag lets cancelTasks in unload
            // drop it.
            new Task<Void, Void>(new TaskFunction<Void, Void>() {
               @Override
               public Void apply(Void v) throws Exception {

                  hideAd();

                  if (status == 1) {
                     reportEvent(2, getAdInfo(), 10010);
                  }

                  return null;
               }
            }).tag("InnerRoseAD").runOn(Task.MAIN_THREAD).runDelayed(adInfo.getDuration() * 1000);

            roseAdView.setDrawable(drawable);
            roseAdView.setVisibility(View.VISIBLE);
            // If the container refuses the view, it is removed and the state becomes 9 until an
            // event brings a null AdInfo.
            if (!container.attachAdView(roseAdView)) {
               // removeAdView resets status 1 to 0 first, and 9 then overwrites it.
               removeAdView();
               status = 9;
               return null;
            }

            reportEvent(1, getAdInfo(), 10008);
            // With a nonzero hideFlag the view stays attached but GONE until the auto-hide task
            // removes it.
            if (hideFlag == 0) {
               roseAdView.startShowAnimation();
            } else {
               roseAdView.setVisibility(View.GONE);
            }
            // Only clicks are handled here; the view leaves through the auto-hide task or unload.
            roseAdView.setAdClickListener(new RoseAdView.ADClickListener() {
               @Override
               public void onAdClick(int downX, int downY, int upX, int upY, int sX, int sY) {
                  // The field is null once removeAdView has run, and a late click is then ignored.
                  if (roseAdView != null) {
                     AdOrderHelper.handleClick(
                        roseAdView.getContext()
                           .getApplicationContext(),
                        roseAdView, adInfo, createClickParams(System.currentTimeMillis()));
                     reportEvent(4, getAdInfo(), 10008);
                     AdEventReporter.report(60352, 0, streamAdData);
                  }
               }
            });

            // 曝光上报逻辑
            new Task<Void, Void>(new TaskFunction<Void, Void>() {
               @Override
               public Void apply(Void aVoid) {
                  // Runs once, 600 ms after the show, and counts an exposure only if the view is
                  // fully visible then.
                  if (AdViewChecker.isFullyVisible(roseAdView)) {
                     AdOrderHelper.reportExposure(adInfo);
                     AdEventReporter.report(60342, 0, streamAdData);
                  }
                  return null;
               }
            }).runOn(Task.MAIN_THREAD).runDelayed(600L);

            AdEventReporter.report(60332, 0, streamAdData);
            return null;
         }
      }).tag("InnerRoseAD").runOn(Task.MAIN_THREAD);
   }


   /**
    * 动画负责消失，一定要正常销毁
    */
   private void hideAd() {

      // Runs on the main thread and does nothing when no view exists. Otherwise it clears the
      // AdInfo and the click listener, then removes the view when the animation ends or is
      // cancelled, or at once when hideFlag is nonzero.
      new Task<Void, Void>(new TaskFunction<Void, Void>() {
         @Override
         public Void apply(Void aVoid) {
            if (roseAdView != null) {
               setAdInfo(null);
               roseAdView.setAdClickListener(null);

               if (hideFlag == 0) {
                  // 回到主线程 animation
                  roseAdView.startHideAnimation(new RoseAdView.HideAnimCallback() {
                     @Override
                     public void onAnimationEnd() {
                        removeAdView();
                     }

                     @Override
                     public void onAnimationCancel() {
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
    * Only status 1 is reset, so 3, 5 and 9 are kept for the request filter to clear.
    */
   @MainThread
   private void removeAdView() {
      if (roseAdView != null) {
         roseAdView.setVisibility(View.GONE);
         roseAdView.recycle();
         if (container != null) {
            container.detachAdView(roseAdView);
         }
      }
      roseAdView = null;

      if (status == 1) {
         status = 0;
      }
   }

   /**
    * Goes through hideAd, so with hideFlag 0 the view is removed only when the hide animation
    * ends, after events are unregistered and the InnerRoseAD tasks are cancelled.
    */
   @Override
   public void unload() {
      super.unload();
      hideAd();
      unregisterEvents();
      cancelTasks("InnerRoseAD");
   }

   /**
    * Moves a shown view from the old container to the new one; when no view is shown, only the
    * field changes.
    */
   @Override
   public void setContainer(AdContainer container) {
      // remove old
      if (this.container != null && roseAdView != null) {
         this.container.detachAdView(roseAdView);
         container.attachAdView(roseAdView);
      }
      this.container = container;
   }

   /**
    * Each RoseTaskEvent payload starts one run of the order chain; other events are ignored.
    */
   @Override
   public void onEvent(TaskEvent event) {
      if (event instanceof RoseTaskEvent) {
         orderTask.execute(((RoseTaskEvent) event).payload);
      }
   }

}
