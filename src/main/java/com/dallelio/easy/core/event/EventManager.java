/*
 * Dispatches events to listeners registered under integer codes, through a shared default instance
 * or separate instances. regist appends to the code's list and creates that list on first use, so
 * a listener added twice is called twice. onEvent looks up the event's code and calls each
 * listener in registration order, casting each one to the event's payload type.
 */
package com.dallelio.easy.core.event;

import com.dallelio.easy.commons.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
    private static EventManager defaultManager = new EventManager();
    private Map<Integer, List<EventListener<?>>> eventMap = new HashMap<>();

    public static EventManager getDefaultManager() {
        return defaultManager;
    }

    public void regist(int code, EventListener<?> listener) {
        List<EventListener<?>> listeners = eventMap.get(code);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventMap.put(code, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Removes one registration of listener under code.
     */
    public void unregist(int code, EventListener<?> listener) {
        List<EventListener<?>> listeners = eventMap.get(code);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Codes with no list, or with an emptied list, are ignored without error.
     */
    public <T> void onEvent(Event<T> event) {
        List<EventListener<?>> listeners = eventMap.get(event.getCode());
        if (!CollectionUtils.isEmpty(listeners)) {
            for (EventListener<?> listener : listeners) {
                ((EventListener<T>) listener).onEvent(event);
            }
        }
    }
}
