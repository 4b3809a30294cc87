package com.dallelio.easy.core;

import android.content.Context;

import com.dallelio.easy.core.config.ConfigManager;

/**
 * Values a screen remembers between runs, in the "remember" store under the screen's name.
 */
public class Remember extends ConfigManager {
    public Remember(Context context, String name) {
        super(context, "remember", name);
    }
}
