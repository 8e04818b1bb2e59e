package com.alvobex.timeline.model;

/**
 * An entry of the timeline list. HourItem is the only kind.
 */
public interface TimelineItem {
}
