/*
 * Drives the Bluetooth testing device from one screen: it connects, verifies the device, requests
 * results and turns the replies into saved check records. Outgoing frames pass through
 * sendMessage. Replies arrive in onDataReceived, which dispatches them by command code to
 * doConnect, onReadOriginResult or onReadFinalResult. The last two save a CheckRecord and open it
 * in CheckRecordEditActivity. The ProgressWheel serves as both status text and a reconnect button,
 * and the connection callbacks update it. A heartbeat task run by the Handler is created in
 * onStart; it sends a HEARTBEAT frame every 10 seconds while connected and is pushed back whenever
 * another command goes out.
 */
package com.dallelio.sds.nj;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.bluetooth.view.BluetoothFragmentSupport;
import com.dallelio.easy.bluetooth.view.BluetoothService;
import com.dallelio.easy.bluetooth.view.ByteStream;
import com.dallelio.easy.bluetooth.view.DeviceListActivity;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.config.ConfigManager;
import com.dallelio.easy.core.utils.ByteUtils;
import com.dallelio.easy.core.view.ProgressWheel;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class ControllerFragment extends BluetoothFragmentSupport {

    public static final int WHAT = 11223344;
    /**
     * Message code that tags the queued heartbeat, so it can be removed before another one is
     * queued.
     */
    public static final int HEARTBEAT_MESSAGE = 99999;

    /**
     * Settings store named "remember" under this class's simple name; the "hasDevice" flag checked
     * on connection failure is read from it.
     */
    private ConfigManager remember;
    private View shoppingButton;
    private ProgressWheel wheel;

    private Handler handler;

    private Runnable heartbeatTask;

    private View readFinalRecordButton;
    private View readOriginRecordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Handler binds to the thread running onCreate, which is the main thread, so the
        // heartbeat runs there.
        handler = new Handler();
        remember = new ConfigManager(getBaseContext(), "remember", getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        wheel = findView(R.id.pw_spinner);
        shoppingButton = findView(R.id.shoppingButton);
        shoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://shop.example/goods/item?&redirect_count=1";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        findView(R.id.chooseDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDevice();
            }
        });
        readFinalRecordButton = findView(R.id.read_final_record);
        readFinalRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readFinalRecord(false);
            }
        });
        readOriginRecordButton = findView(R.id.read_origin_record);
        readOriginRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readOriginRecord(false);
            }
        });
        wheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a remembered address, the Bluetooth service is stopped and set up again
                // before connecting; with none, a device scan starts instead.
                String address = getRememberAddress();
                if (StringUtils.isNotBlank(address)){
                    bluetoothSPP.stopService();
                    setupService();
                    connectDevice(address);
                } else {
                    scanDevice();
                }
            }
        });

        // The wheel ignores taps until onStart enables it.
        wheel.setClickable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        wheel.setClickable(true);
        // When a connection already exists at start, the verification CONNECT frame is sent again,
        // the same frame onDeviceConnected sends for a new connection.
        if(isConnected()){
            wheel.setText("设备连接成功，进行设备验证……");
            wheel.startSpinning();
            shoppingButton.setVisibility(View.GONE);
            sendMessage(new Command(CommandCode.CONNECT, new byte[] {1}));
        }

        final long heartbeatInterval =  TimeUnit.SECONDS.toMillis(10);

        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                // The task stops rescheduling once the activity is gone or finishing. Otherwise it
                // queues itself again even while disconnected, and it sends a frame only when
                // connected.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (isConnected()) {
                        sendMessage(new Command(CommandCode.HEARTBEAT, new byte[]{0}));
                    }
                    handler.removeMessages(HEARTBEAT_MESSAGE);
                    // Message.obtain with a Runnable makes the message run this task, and the what
                    // code lets removeMessages find it.
                    Message msg = Message.obtain(handler, this);
                    msg.what = HEARTBEAT_MESSAGE;
                    handler.sendMessageDelayed(msg, heartbeatInterval);
                }
            }
        };
        Message msg = Message.obtain(handler, heartbeatTask);
        msg.what = HEARTBEAT_MESSAGE;
        // The first heartbeat comes 10 seconds after onStart.
        handler.sendMessageDelayed(msg, heartbeatInterval);
    }

    @Override
    protected void scanDevice() {
        super.scanDevice();
        shoppingButton.setVisibility(View.GONE);
        wheel.setText("开始搜索设备……");
        wheel.startSpinning();
    }

    private void chooseDevice() {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        startActivityForResult(intent, 384);
    }

    private void readOriginRecord(boolean auto) {
        // When not connected, this only starts connecting to the remembered address; the read is
        // not sent and has to be requested again once connected.
        if (!isConnected()) {
            connectDevice(getRememberAddress());
        } else {
            shoppingButton.setVisibility(View.GONE);
            handler.removeMessages(WHAT);
            handler.removeMessages(11223345);
            wheel.setText("读取最新化验记录中……");
            wheel.startSpinning();
            // Both read requests use the READ code: parameter 0 here, 1 in readFinalRecord.
            sendMessage(new Command(CommandCode.READ, new byte[] {0}));
        }
    }

    private void readFinalRecord(boolean auto) {
        if (!isConnected()) {
            connectDevice(getRememberAddress());
        } else {
            shoppingButton.setVisibility(View.GONE);
            handler.removeMessages(WHAT);
            handler.removeMessages(11223345);
            wheel.setText("读取最新化验记录中……");
            wheel.startSpinning();
            sendMessage(new Command(CommandCode.READ, new byte[] {1}));
        }
    }


    @Override
    public void onDataReceived(byte[] data, String message) {
        // Replies that arrive after the screen is gone are dropped, because handling them updates
        // views and starts activities.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Log.d("Fuck", ByteUtils.toString(data));
        Command command = new Command(data);
        // Codes not listed here are ignored, including -1 from frames shorter than 5 bytes.
        switch (command.getCommandCode()) {
            case CommandCode.CONNECT:
                doConnect(command);
                break;
            case CommandCode.READ_ORIGIN_RESULT:
                onReadOriginResult(command);
                break;
            case CommandCode.READ_FINAL_RESULT:
                onReadFinalResult(command);
                break;
        }
    }

    /**
     * 指令读取到最终结果的时候调用
     * @param command 最终结果指令
     */
    private void onReadFinalResult(Command command) {
        // The first parameter is the device's grade; the record stores the label of that grade.
        CheckRecord newRecord = new CheckRecord();
        newRecord.setCategoryId(1);
        newRecord.setCheckDate(new Date());
        // If no RGBValue has a matching intValue, the record is saved with no value. Unlike the
        // origin path, this path sets category 1 and no idInDevice.
        for (RGBValue value : RGBValue.RGB_VALUES) {
            if (value.intValue == command.getParameters()[0]) {
                newRecord.addRecord(0, value.stringValue);
            }
        }
        saveRecord(command, newRecord);
    }

    /**
     * 指令读取到原始化验结果的时候调用
     * @param command 原始化验结果指令
     */
    private void onReadOriginResult(Command command) {
        byte[] parameters = command.getParameters();
        // Parameters 2 to 9 form the 8 bytes parsed as RGB (the subarray end index 10 is
        // exclusive), so at least 10 parameters are needed. For example, a 12-byte parameter array
        // uses indices 2 to 9 and ignores the rest.
        if (parameters != null && parameters.length >= 10) {
            byte[] rgbcBytes = ArrayUtils.subarray(parameters, 2, 10);
            RGBValue rgb = RGBValue.match(RGB.parse(rgbcBytes));
            CheckRecord newRecord = new CheckRecord();
            // The current time in milliseconds is stored as idInDevice.
            newRecord.setIdInDevice(new Date().getTime());
            newRecord.setCategoryId(11);
            newRecord.setCheckDate(new Date());
            newRecord.addRecord(0, rgb.stringValue);
            saveRecord(command, newRecord);
        } else {
            shoppingButton.setVisibility(View.GONE);
            wheel.setText("读取最新的化验记录失败，请重读！");
            wheel.stopSpinning();
        }
    }

    /**
     * 保存化验记录
     * @param command
     * @param newRecord
     */
    private void saveRecord(Command command, CheckRecord newRecord) {
        shoppingButton.setVisibility(View.GONE);
        wheel.setText("读取最新的化验记录成功！");
        wheel.stopSpinning();
        CheckRecordAccessService checkRecordAccessService = new CheckRecordAccessService();
        // save writes the new row id into the record, so the edit screen receives the stored
        // record.
        CheckRecord savedRecord = checkRecordAccessService.save(getBaseContext(), newRecord);
        Intent intent = new Intent(getBaseContext(), CheckRecordEditActivity.class);
        intent.putExtra("record", savedRecord);
        startActivity(intent);
    }

    /**
     * 收到设备验证指令的回应时调用，首个参数为2表示验证成功
     * @param command 收到的设备验证指令
     */
    private void doConnect(Command command) {
        byte[] parameters = command.getParameters();
        // Any other reply leaves the spinner running with the verification text.
        if (parameters.length > 0 && parameters[0] == 2) {
            wheel.setText("设备验证成功，可以从设备读取数据");
            wheel.stopSpinning();
        }
    }

    @Override
    protected void connectDevice(String address) {
        shoppingButton.setVisibility(View.GONE);
        // Taps on the wheel are off while connecting; the disconnect and failure callbacks turn
        // them back on.
        wheel.setClickable(false);
        super.connectDevice(address);
        wheel.setText("设备连接中……");
        wheel.startSpinning();
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        shoppingButton.setVisibility(View.GONE);
        wheel.setClickable(false);
        wheel.setText("设备连接成功，进行设备验证……");

        // The read buttons are enabled only once a connection exists, and the verification frame
        // follows right away.
        readFinalRecordButton.setEnabled(true);
        readOriginRecordButton.setEnabled(true);

        sendMessage(new Command(CommandCode.CONNECT, new byte[]{1}));

    }


    @Override
    protected void sendMessage(ByteStream byteStream) {
        // Every non-heartbeat Command moves the next heartbeat to 2 seconds later, after which it
        // repeats every 10 seconds. For example, a READ sent at 0 s gives heartbeats at 2 s, 12 s
        // and 22 s.
        if (byteStream instanceof Command &&
                ((Command) byteStream).getCommandCode() != CommandCode.HEARTBEAT) {
            handler.removeMessages(HEARTBEAT_MESSAGE);
            Message msg = Message.obtain(handler, heartbeatTask);
            msg.what = HEARTBEAT_MESSAGE;
            handler.sendMessageDelayed(msg, TimeUnit.SECONDS.toMillis(2));
        }
        super.sendMessage(byteStream);
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        // The check keeps view updates away from a detached fragment.
        if (getActivity() != null && !getActivity().isFinishing()) {
            shoppingButton.setVisibility(View.GONE);
            wheel.setText("蓝牙设备连接断开，点击重新连接！");
            wheel.stopSpinning();
            wheel.setClickable(true);
        }
    }

    @Override
    public void onDeviceConnectionFailed() {
        super.onDeviceConnectionFailed();
        wheel.setText("连接失败，点击重试或重新选择其他设备！");
        // The shopping button is shown only when "hasDevice" is unset or false in the remembered
        // settings.
        if (!remember.getBoolean("hasDevice", false)) {
            shoppingButton.setVisibility(View.VISIBLE);
        }
        wheel.stopSpinning();
        wheel.setClickable(true);
    }


    @Override
    protected BluetoothService.Receiver getProtocolReceiver() {
        return new MyReceiver();
    }

    /**
     * 按设备名判断是否为支持的设备
     * @param bluetoothDevice
     * @return
     */
    @Override
    protected boolean isDeviceMatched(BluetoothDevice bluetoothDevice) {
        // Only a device named exactly "SDS001" matches; a device with no name does not, because
        // equals on the literal returns false for null.
        return "SDS001".equals(bluetoothDevice.getName());
    }
}
