package com.ellaren.presentation.listener;

/**
 * Common parent of the presentation listeners.
 */
public interface BaseListener {
}
