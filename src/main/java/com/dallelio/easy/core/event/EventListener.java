/*
 * Callback that receives an Event whose payload type is T.
 */
package com.dallelio.easy.core.event;

public interface EventListener<T> {
    void onEvent(Event<T> event);
}
