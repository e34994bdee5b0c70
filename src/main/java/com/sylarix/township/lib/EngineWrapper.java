package com.sylarix.township.lib;

public class EngineWrapper {

    /**
     * The engine's localized text for an id.
     */
    static native String nativeGetText(String id);
}
