/*
 * Pen search: scans for pens through PenCommAgent.FindAllDevices and lists each one found (name and
 * address, once per address). Tapping a pen stops the scan and connects through deviceConnect,
 * which hands over to App.deviceConnect. App reports the outcome on EventBus: DeviceConnected sets
 * result 11, which ZYHomeActivity checks for its request 10, and closes the screen;
 * DeviceDisconnected (App posts it for a failed connection too) shows a toast and lets the user
 * pick again or search again.
 */
package com.sollario.hgpen.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midera.tqlpencomm.BLEException;
import com.midera.tqlpencomm.BLEScanner;
import com.midera.tqlpencomm.PenCommAgent;
import com.sollario.hgpen.R;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.base.BindEventBus;
import com.sollario.hgpen.util.Events;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

@BindEventBus
public class SearchActivity extends BaseActivity {
    private TextView tv_status;
    private ArrayAdapter<String> adapter;
    private PenCommAgent penCommAgent;
    /**
     * Same order as the list rows; a name is null when the pen advertises none.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> addresses = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    /**
     * True from a tap on a pen until App reports the connection or its failure.
     */
    private boolean connecting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        tv_status = findViewById(R.id.tv_status);
        ListView lv_devices = findViewById(R.id.lv_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lv_devices.setAdapter(adapter);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                penCommAgent.stopFindAllDevices();
                connecting = true;
                tv_status.setText(getString(R.string.search_connecting, rows.get(position)));
                deviceConnect(names.get(position), addresses.get(position));
            }
        });
        findViewById(R.id.btn_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
    }

    @Override
    protected void initData() {
        penCommAgent = PenCommAgent.GetInstance(getApplication());
        startScan();
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    private void startScan() {
        connecting = false;
        names.clear();
        addresses.clear();
        rows.clear();
        adapter.notifyDataSetChanged();
        // init returns 0 when BLE is there; with Bluetooth off it also asks the user to turn it on.
        if (penCommAgent.init() != 0) {
            tv_status.setText(R.string.search_no_bluetooth);
            return;
        }
        if (!penCommAgent.isBluetoothEnable()) {
            tv_status.setText(R.string.search_bluetooth_off);
            return;
        }
        tv_status.setText(R.string.search_scanning);
        penCommAgent.FindAllDevices(scanListener);
    }

    private final BLEScanner.OnBLEScanListener scanListener = new BLEScanner.OnBLEScanListener() {
        @Override
        public void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }

        @Override
        public void onScanFailed(BLEException bleException) {
            // Also called when the scan time is over.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!connecting) {
                        tv_status.setText(getString(R.string.search_finished, rows.size()));
                    }
                }
            });
        }
    };

    private void addDevice(BluetoothDevice device) {
        String address = device.getAddress();
        if (connecting || addresses.contains(address)) {
            return;
        }
        String name = device.getName();
        names.add(name);
        addresses.add(address);
        rows.add(TextUtils.isEmpty(name) ? address : name + "\n" + address);
        adapter.notifyDataSetChanged();
        tv_status.setText(getString(R.string.search_found, rows.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(Events.DeviceConnected event) {
        setResult(11);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(Events.DeviceDisconnected event) {
        if (!connecting) {
            return;
        }
        connecting = false;
        tv_status.setText(R.string.search_connect_failed);
        showToast(getString(R.string.search_connect_failed));
    }

    @Override
    protected void onDestroy() {
        if (penCommAgent != null) {
            penCommAgent.stopFindAllDevices();
        }
        super.onDestroy();
    }
}
