/*
 * Marker interface declaring no methods.
 */
package com.fentenix.statistics.callback;

public interface ErrorCallback {
}
