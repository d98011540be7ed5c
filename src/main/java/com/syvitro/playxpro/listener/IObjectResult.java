/*
 * Single-method callback that hands one untyped result back to its listener.
 */
package com.syvitro.playxpro.listener;

public interface IObjectResult {
    void onAction(Object object);
}
