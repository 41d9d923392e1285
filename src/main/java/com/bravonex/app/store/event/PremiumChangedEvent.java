package com.bravonex.app.store.event;

/**
 * Posted on the event bus after the premium state changed (a plan was bought).
 */
public class PremiumChangedEvent {
}
