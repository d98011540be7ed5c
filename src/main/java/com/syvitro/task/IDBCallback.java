/*
 * One-method callback: onAction takes no arguments and returns nothing.
 */
package com.syvitro.task;

public interface IDBCallback {
    void onAction();
}
