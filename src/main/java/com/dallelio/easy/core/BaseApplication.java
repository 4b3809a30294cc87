/*
 * Adds no behaviour to the platform Application class.
 */
package com.dallelio.easy.core;

import android.app.Application;

public class BaseApplication extends Application {
}
