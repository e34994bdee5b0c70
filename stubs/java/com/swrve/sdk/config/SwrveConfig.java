// Stand-in for the Swrve SDK's configuration (outside code that can't be had here): the type the
// wrapper's push-setting methods take; no caller reads or sets anything on it.
package com.swrve.sdk.config;

public class SwrveConfig {
}
