package com.dallelio.easy.core;

/**
 * A screen that can load its content again, e.g. after a child fragment removed an entry.
 */
public interface Reloadable {
    void reload();
}
