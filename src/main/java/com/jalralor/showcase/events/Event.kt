package com.jalralor.showcase.events

/**
 * The event (show) to open.
 */
class Event(val showKey: String?)
