/*
 * Toolbar activity that hosts DeviceListFragment, which returns the picked device address as its
 * result.
 */
package com.dallelio.easy.bluetooth.view;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class DeviceListActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new DeviceListFragment();
    }
}
