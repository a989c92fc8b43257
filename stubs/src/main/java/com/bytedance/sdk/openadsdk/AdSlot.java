/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

/** What one ad request asks for. */
public class AdSlot {
    String codeId;
    int adCount = 1;
    String rewardName;
    int rewardAmount;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * This setter and the others without a field are ignored here; the SDK sends their values
         * with the request.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
