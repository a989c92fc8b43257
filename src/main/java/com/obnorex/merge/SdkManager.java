package com.obnorex.merge;

import com.obnorex.merge.agent.AgentBridge;

public class SdkManager {

    /**
     * Takes the banner down: its container leaves the root it was added to and the agent that
     * showed it stops refreshing.
     */
    public static void hideBanner() {
        // With no banner up, this does nothing: both the container and the agent are null.
        AgentBridge.hideBanner();
    }
}
