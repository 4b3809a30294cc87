/*
 * Loads the adapter's bonded devices as the whole list in a single refresh and marks it complete,
 * so paging yields nothing more.
 */
package com.dallelio.easy.bluetooth.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceListPresenter extends ListPresenterSupport<List<BluetoothDevice>, BluetoothDevice> {
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();
    public DeviceListPresenter(ListViewSupport<List<BluetoothDevice>, BluetoothDevice> listView) {
        super(listView);
    }

    @Override
    protected boolean refreshOnCreate() {
        return false;
    }

    @Override
    protected Result doRefresh() {
        // The set is copied into a new list; noMoreData tells the base class there is nothing left
        // to page.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        Result result = new Result();
        result.result = new ArrayList<>(devices);
        result.success = true;
        result.noMoreData = true;
        try {
            // Every refresh waits half a second before returning; an interrupt just ends the wait
            // early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        return result;

    }

    @Override
    protected Result doLoadMore() {
        // Returns a Result with no fields set, since the first refresh already delivers every
        // device.
        return new Result();
    }
}
