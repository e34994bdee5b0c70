package com.elravik.framework;

/**
 * Implemented by the user (account) plugin adapters that the plugin framework hands to a wrapper.
 */
public interface InterfaceUser {
}
