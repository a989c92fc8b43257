package com.obnorex.merge;

/**
 * Handed in by the game to hear what happens to a reward video it asked an agent to show.
 */
public interface RewardVideoCallback {
    /**
     * AgentBridge never calls these; the agent the show was asked of does.
     */
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError(int code, String msg);

    void onReward(String positionName, String rewardName, int rewardAmount);

    void onFail(String msg);
}
