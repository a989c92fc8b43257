/*
 * Shows a full-screen splash ad and finishes itself when it is done. onCreate reads the code id,
 * position name and adSid from the launching Intent. It then starts a 2000 ms fallback timer on
 * mHandler and asks TTAdNative for a splash ad with the same timeout. Every exit goes through
 * goToMainActivity, which clears the container, reports adClose to AgentBridge and finishes. That
 * happens on load error, SDK timeout, skip or countdown end, when the timer fires with nothing
 * loaded, or when the activity resumes after being stopped. Fill, show and click are counted
 * through AdOperateManager.
 */
package com.obnorex.merge.agent.csj.activityc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.minigame.lib_csj.R;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;

/**
 * This activity loads ad and display it.
 */
public class SplashActivity extends Activity implements WeakHandler.IHandler
{

    private static final String TAG = "chuan";
    /**
     * Set in onStop, so a later onResume leaves at once instead of waiting on the ad.
     */
    private boolean mForceGoMain;
    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    String mPositionName;
    String mAdSid;

    /**
     * Used both as the fallback message delay in milliseconds and as the SDK load timeout.
     */
    private static final int AD_TIME_OUT = 2000;
    private static final int MSG_GO_MAIN = 1;
    /**
     * Every load outcome (error, timeout or load) sets this, so the fallback message knows not to
     * finish a second time.
     */
    private boolean mHasLoaded;
    /**
     * 开屏倒计时
     */
    private final WeakHandler mHandler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityc_splash);
        mSplashContainer = findViewById(R.id.splash_container);
        //step2:创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //step3:请求权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        // Scheduled before the request, so a load that never answers still ends after 2000 ms.
        // handleMsg ignores it if any outcome came first.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);

        // Extras are read before loadSplashAd because the listeners use mPositionName and mAdSid.
        // A missing extra gives null.
        Intent intent = getIntent();
        String adId = intent.getStringExtra("pos_id");
        mPositionName = intent.getStringExtra("positionName");
        mAdSid = intent.getStringExtra("adSid");

        //展示开屏广告
        loadSplashAd(adId);
    }

    @Override
    protected void onResume() {
        if (mForceGoMain) {
            // The pending MSG_GO_MAIN is dropped so the timer cannot run goToMainActivity again
            // after this finish.
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super .onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd(String adId) {
        //创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //调用开屏广告加载接口加载广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                LogInfo.error("csj splash error:" + code + " message:" + message);
                mHasLoaded = true;
                showToast(message);
                LogInfo.info("csj splash error, retry show splash ");
                // AgentBridge is asked to show a splash for the same position before this activity
                // finishes.
                AgentBridge.showSplash(mPositionName);
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onTimeout() {
                mHasLoaded = true;
                LogInfo.info("csj onTimeout");
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                LogInfo.info("csj onSplashAdLoad");
                AdOperateManager.getInstance().countFill(mAdSid);
                mHasLoaded = true;
                // Cancels the fallback so the timer cannot end the ad while it is on screen. From
                // here the ad's own skip or countdown end closes the activity.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                mSplashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                mSplashContainer.addView(view);
                //设置开屏广告交互监听
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogInfo.info("csj onAdClicked");
                        AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogInfo.info("csj onAdShow");
                        AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                        // Show is counted here, not on load, and the CSJ Splash try-show flag is
                        // reset through AgentBridge at the same moment.
                        AgentBridge.resetTryShow("CSJ", "Splash");
                    }

                    @Override
                    public void onAdSkip() {
                        LogInfo.info("csj onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogInfo.info("csj onAdTimeOver");
                        goToMainActivity();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    private void goToMainActivity() {
        // Reachable from several paths, and each call reports adClose to AgentBridge again.
        mSplashContainer.removeAllViews();
        AgentBridge.adClose("Splash");
        finish();
    }

    private void showToast(String msg) {
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // A load, error or SDK timeout sets mHasLoaded first, so this branch runs only
                // when the SDK gave no answer within 2000 ms.
                if (!mHasLoaded) {
                    showToast("广告已超时，跳到主页面");
                    goToMainActivity();
                }
                break;
        }
    }
}
