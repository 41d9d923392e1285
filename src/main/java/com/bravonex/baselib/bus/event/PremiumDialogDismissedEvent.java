package com.bravonex.baselib.bus.event;

/**
 * Posted on the EventBus when a premium dialog is dismissed.
 */
public class PremiumDialogDismissedEvent {
}
