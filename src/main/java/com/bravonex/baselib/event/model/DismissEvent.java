package com.bravonex.baselib.event.model;

/**
 * Posted on the EventBus when a resource detail dialog is dismissed.
 */
public class DismissEvent {
}
