package com.obnorex.merge;

/**
 * Handed in by the game to hear what happens to an interstitial it asked an agent to show.
 */
public interface InterstitialCallback {
    /**
     * AgentBridge never calls these; the agent the show was asked of does.
     */
    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onFail(String msg);
}
