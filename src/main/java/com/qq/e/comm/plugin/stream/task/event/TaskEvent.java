package com.qq.e.comm.plugin.stream.task.event;

/**
 * An event that the EventDispatcher hands to the ads registered for its class.
 */
public class TaskEvent {
}
