package app.migraine.timeline

import com.garbenor.migraineapp.view.adapter.grouping.SectionKey
import com.garbenor.migraineapp.view.adapter.grouping.events.wrapper.MigraineEventWrapper

/**
 * Data models for the merged item list.
 * Used as the base model object for [MigraineEventAdapter].
 */
sealed interface TimelineItem {
    /*Represents a month header section */
    class GroupItem(val grouping: SectionKey) : TimelineItem

    /* Represents a placeholder row */
    class PlaceholderItem : TimelineItem

    /* Represents a main migraine event view */
    class EventItem(val migraineWrapper: MigraineEventWrapper) : TimelineItem

    /* Represents the clickable action card */
    object AddEventItem : TimelineItem
}
