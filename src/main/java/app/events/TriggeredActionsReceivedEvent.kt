/*
 * Event data class carrying a received list of triggered actions with untyped elements.
 */
package app.events

data class TriggeredActionsReceivedEvent(val triggeredActions: List<*>)
