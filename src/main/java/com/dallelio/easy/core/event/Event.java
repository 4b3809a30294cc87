package com.dallelio.easy.core.event;

/**
 * An event sent through EventManager to the listeners registered for its code.
 */
public class Event<T> {
    private final int code;

    public Event(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
