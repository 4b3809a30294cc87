/*
 * Shows bonded Bluetooth devices in a list and hands the tapped device's address back to the
 * calling activity as its result. DeviceListPresenter loads the bonded set, DeviceAdapter and
 * DeviceListViewHolder show each name, and the scan menu item starts discovery. Every unbonded
 * device that discovery finds is bonded by reflection, and each completed bond refreshes the list
 * so the device shows up. The receiver registered in onCreate is unregistered in onDestroy, after
 * discovery is cancelled.
 */
package com.dallelio.easy.bluetooth.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelio.easy.bluetooth.R;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceListFragment extends ListFragmentSupport<List<BluetoothDevice>, BluetoothDevice, DeviceListFragment.DeviceListViewHolder> {
    /**
     * Used only to start and cancel discovery; the list itself is filled by the presenter.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the scan item appears.
        this.setHasOptionsMenu(true);
        // All filters share one receiver. The single unregister in onDestroy removes them all.
        getActivity().registerReceiver(mReceiver,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
        getActivity().registerReceiver(mReceiver,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        getActivity().registerReceiver(mReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    protected ListPresenterSupport<List<BluetoothDevice>, BluetoothDevice> createListPresenter() {
        return new DeviceListPresenter(this);
    }

    @Override
    protected ListAdapterSupport<List<BluetoothDevice>, BluetoothDevice,DeviceListViewHolder> createAdapter() {
        return new DeviceAdapter(getActivity());
    }

    @Override
    public void showItemDetail(int position, BluetoothDevice item) {
        Intent intent = new Intent();
        // BluetoothFragmentSupport reads this extra for request 384 and passes the address to
        // connectDevice.
        intent.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, item.getAddress());
        getActivity().setResult(Activity.RESULT_OK, intent);
        // Finishing returns the result at once, so each launch picks at most one device.
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_device_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the scan item is handled here; every other item goes to the superclass.
        if(item.getItemId() == R.id.scan_device){
            startDiscovery();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startDiscovery() {
        // Cancelling first restarts discovery instead of letting a running one go on.
        if(bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discovery is stopped when the list closes so it does not keep running afterwards.
        bluetoothAdapter.cancelDiscovery();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Binds only the device name into android.R.id.text1; the address is not shown, so devices
     * with the same name look alike.
     */
    public static class DeviceListViewHolder extends BindableViewHolder<BluetoothDevice> {

        public DeviceListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position, BluetoothDevice bluetoothDevice) {
            TextView textView = (TextView)itemView.findViewById(android.R.id.text1);
            textView.setText(bluetoothDevice.getName());
        }
    }

    class DeviceAdapter extends  BaseListAdapter<BluetoothDevice, DeviceListViewHolder> {
        public DeviceAdapter(Context context) {
            super(context);
        }

        @Override
        public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row comes from activity_device_list_item, which needs a TextView with id
            // android.R.id.text1 for the holder to bind.
            View v = inflater.inflate(R.layout.activity_device_list_item, parent, false);
            return new DeviceListViewHolder(v);
        }
    }
    /**
     * Unlike the receiver in BluetoothFragmentSupport, this one bonds every unbonded device found,
     * with no match check.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    bondDevice(bluetoothDevice);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Toast.makeText(getBaseContext(),"scan end", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(this.getClass().getSimpleName(), "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(this.getClass().getSimpleName(), "完成配对");
                        // The new bond puts the device into getBondedDevices, so reloading through
                        // the presenter adds it to the list.
                        getListPresenter().refresh();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(this.getClass().getSimpleName(), "取消配对");
                    default:
                }
            }
        }
    };

    /**
     * Reflective createBond call; on failure the trace is printed and the device stays unbonded
     * and out of the list.
     */
    protected void bondDevice(BluetoothDevice bluetoothDevice) {
        try {
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            createBondMethod.invoke(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
