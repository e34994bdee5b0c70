// Stand-in for the Swrve SDK's purchase rewards (outside code that can't be had here): the type
// SwrveSDK.iap takes; no caller fills it.
package com.swrve.sdk;

public class SwrveIAPRewards {
}
