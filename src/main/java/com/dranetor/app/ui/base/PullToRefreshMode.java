/*
 * Pull gesture modes that ListFragment.setMode maps to enabled refresh and load-more listeners.
 */
package com.dranetor.app.ui.base;

public enum PullToRefreshMode {
    DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
}
