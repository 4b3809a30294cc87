/*
 * Runs a Bluetooth session with a device named EMP-Ui. After connecting it sends a verify command,
 * and on the VERIFY reply it sets the device clock and schedules an automatic read of the latest
 * record a second later. onDataReceived dispatches each parsed reply by command code. In automatic
 * mode a record no newer than the newest stored one starts a ten-step countdown that asks again,
 * while a new record is saved and opened in CheckRecordEditActivity. Countdown ticks and delayed
 * reads share one Handler, tagged WHAT and WHAT + 1, and a read sent to a connected device, a
 * sync, a successful verify and onStop each remove both first.
 */
package com.dallelio.enp;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.bluetooth.view.BluetoothFragmentSupport;
import com.dallelio.easy.bluetooth.view.BluetoothService;
import com.dallelio.easy.bluetooth.view.DeviceListActivity;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.config.ConfigManager;
import com.dallelio.easy.core.view.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ControllerFragment extends BluetoothFragmentSupport {

	/**
	 * Created in onCreate, so its callbacks run on that thread's looper; messages carry tags so
	 * removeMessages can cancel them.
	 */
	private Handler handler;
	private ProgressWheel wheel;
	/**
	 * Holds the hasDevice flag written on each successful verify; while it is false, a failed
	 * connection shows the shopping button.
	 */
	private ConfigManager remember;
	private View readLatestRecordButton;
	private View syncAllRecordButton;
	/**
	 * Seconds left before the countdown asks again; reset to 10 for each read sent.
	 */
	private int delayTime = 10;
	/**
	 * True when a read was started automatically; onLatestRecordReaded uses it to choose between
	 * waiting for a newer record and offering to reopen a stored one.
	 */
	private boolean auto = true;
	private View shoppingButton;
	/**
	 * Tag for countdown ticks; WHAT + 1 tags the one-shot delayed read.
	 */
	public static final int WHAT = 11223344;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		handler = new Handler();
		remember = new ConfigManager(getBaseContext(), "remember",
				getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enp_controller, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		wheel = findView(R.id.pw_spinner);
		shoppingButton = findView(R.id.shoppingButton);
		shoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				String url = "http://shop.example/v2/goods/2xgda1cwdw2kf?&redirect_count=1";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		findView(R.id.chooseDevice).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseDevice();
					}
				});
		readLatestRecordButton = findView(R.id.readLatestRecord);
		readLatestRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readLatestRecord(false);
			}
		});
		syncAllRecordButton = findView(R.id.syncAllRecord);
		syncAllRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readAllRecords();
			}
		});

		findView(R.id.addCheckRecordManual).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity()
								.getBaseContext(),
								CheckRecordEditActivity.class);
						intent.putExtra("category", CheckItemsManagerUtils
								.getCategory(1));
						startActivity(intent);
					}
				});
		// Tapping the wheel reconnects: with a remembered address the service is restarted and
		// that device is dialled, otherwise a scan starts.
		wheel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = getRememberAddress();
				if (StringUtils.isNotBlank(address)) {
					bluetoothSPP.stopService();
					setupService();
					connectDevice(address);
				} else {
					scanDevice();
				}
			}
		});
		// Clicks are ignored until onStart, a connection failure or a disconnect makes the wheel
		// clickable.
		wheel.setClickable(false);
	}

	/**
	 * The read buttons stay disabled until onVerifySuccess enables them, so no read is sent before
	 * the device is verified.
	 */
	@Override
	public void onStart() {
		super.onStart();
		this.auto = true;
		wheel.setClickable(true);
		readLatestRecordButton.setEnabled(false);
		syncAllRecordButton.setEnabled(false);
		if (isConnected()) {
			wheel.setText("设备连接成功，进行设备验证……");
			wheel.startSpinning();
			shoppingButton.setVisibility(View.GONE);
			sendMessage(UAMessage.createVerifyCommand());
		}
	}

	/**
	 * Stops the countdown and any pending read; onStart connects or verifies the device again,
	 * which restarts the reads.
	 */
	@Override
	public void onStop() {
		super.onStop();
		handler.removeMessages(WHAT);
		handler.removeMessages(WHAT + 1);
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

	/**
	 * Without a connection this only dials the remembered address, and the verify that follows
	 * schedules the read. Otherwise pending ticks and reads are cancelled, the countdown is reset
	 * and auto is stored before sending, since onLatestRecordReaded reads auto when the reply
	 * comes.
	 */
	private void readLatestRecord(boolean auto) {
		if (!isConnected()) {
			connectDevice(getRememberAddress());
		} else {
			shoppingButton.setVisibility(View.GONE);
			delayTime = 10;
			handler.removeMessages(WHAT);
			handler.removeMessages(WHAT + 1);
			wheel.setText("读取最新化验记录中……");
			wheel.startSpinning();
			this.auto = auto;
			sendMessage(UAMessage.createReadLatestRecordCommand());
		}
	}

	@Override
	public void onDataReceived(byte[] data, String message) {
		// Replies can arrive after the activity has gone; those are dropped, as are replies with
		// any other command code.
		if ((getActivity() == null) || (getActivity().isFinishing())) {
			return;
		}
		UAMessage uaMessage = UAMessage.parse(data);
		if (uaMessage.getCommandCode() == CommandCode.VERIFY) {
			onVerifySuccess();
		} else if (uaMessage.getCommandCode() == CommandCode.LATEST_RECORD) {
			onLatestRecordReaded(uaMessage);
		} else if (uaMessage.getCommandCode() == CommandCode.ALL_RECORDS) {
			onAllRecordsReaded(uaMessage);
		}
	}

	/**
	 * Each tick shows the seconds left, decrements delayTime and schedules the next tick. With
	 * delayTime starting at 10, the ticks show 10 down to 1, and the eleventh tick, about 11
	 * seconds in, sends a new read.
	 */
	protected void readLatestRecordDelay() {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				if (delayTime != 0) {
					wheel.setText("暂时没有更新的记录，" + delayTime + "秒后重试！");
					shoppingButton.setVisibility(View.GONE);
					delayTime--;
					readLatestRecordDelay();
				} else
					readLatestRecord(auto);
			}
		};
		Message msg = Message.obtain(handler, action);
		msg.what = WHAT;
		handler.sendMessageDelayed(msg, TimeUnit.SECONDS.toMillis(1));
	}

	protected void onLatestRecordReaded(UAMessage uaMessage) {
		shoppingButton.setVisibility(View.GONE);
		// Duplicates are found by the record time in milliseconds, the value toCheckRecord stores
		// as idInDevice.
		Record record = Record.parse(uaMessage.getParams());
		CheckRecordAccessService checkRecordService = new CheckRecordAccessService();
		final CheckRecord checkRecord = checkRecordService
				.findByIdInDevice(getBaseContext(), record.getDate().getTime());
		// A manual read of a record already saved asks before reopening it; declining resumes
		// automatic reading.
		if (!auto && checkRecord != null) {
			wheel.setText("读取最新的化验记录成功！");
			wheel.setClickable(false);
			wheel.stopSpinning();
			new AlertDialog.Builder(getActivity())
					.setTitle("该记录已经同步过，需要重新打开进行编辑吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											getBaseContext(),
											CheckRecordEditActivity.class);
									intent.putExtra("record", checkRecord);
									startActivity(intent);
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									readLatestRecord(true);
								}
							}).show();

		} else {
			long lastTimeRecordDate = getLastTimeRecordDate();
			// In automatic mode a record not newer than the stored one means nothing new: with
			// 5000 stored and 5000 read the countdown starts, while 6000 is saved and opened.
			if (auto && record.getDate().getTime() <= lastTimeRecordDate) {
				// The countdown is not started once the activity is gone or finishing.
				if ((getActivity() != null) && (!getActivity().isFinishing()))
					readLatestRecordDelay();
			} else {
				wheel.setText("读取最新的化验记录成功！");
				CheckRecord newRecord = record.toCheckRecord();
				// Inserts the record unless one with the same idInDevice exists, in which case the
				// editor gets the stored row.
				CheckRecord savedRecord = checkRecordService.save(
						getBaseContext(), newRecord);
				Intent intent = new Intent(getBaseContext(),
						CheckRecordEditActivity.class);
				intent.putExtra("record", savedRecord);
				startActivity(intent);
			}
		}
	}

	/**
	 * Cancels pending ticks and reads so none is sent while the sync reply is awaited.
	 */
	protected void readAllRecords() {
		shoppingButton.setVisibility(View.GONE);
		wheel.setText("开始同步所有历史记录……");
		handler.removeMessages(WHAT);
		handler.removeMessages(WHAT + 1);
		sendMessage(UAMessage.createSyncAllCommand());
	}

	/**
	 * Saves each record from the reply, with save skipping those already stored, then schedules an
	 * automatic read one second later.
	 */
	protected void onAllRecordsReaded(UAMessage uaMessage) {
		shoppingButton.setVisibility(View.GONE);
		List<Record> records = new RecordListConverter().parseBytes(uaMessage
				.getParams());
		List<CheckRecord> checkRecordList = new ArrayList<CheckRecord>();
		for (Record record : records) {
			checkRecordList.add(record.toCheckRecord());
		}
		new CheckRecordAccessService().batchSave(getBaseContext(),
				checkRecordList);
		wheel.setText("同步所有历史记录成功，1s后开始读取最新记录！");
		wheel.stopSpinning();
		Message msg = Message.obtain(handler, new Runnable() {

			@Override
			public void run() {
				readLatestRecord(true);
			}
		});
		// Tagged WHAT + 1 so that a manual read can cancel it.
		msg.what = WHAT + 1;
		handler.sendMessageDelayed(msg, TimeUnit.SECONDS.toMillis(1));
	}

	/**
	 * idInDevice holds a record time in milliseconds, so it compares directly with Record dates; 0
	 * when nothing is stored, so any record then counts as newer.
	 */
	protected long getLastTimeRecordDate() {
		CheckRecordAccessService checkRecordAccessService = new CheckRecordAccessService();
		CheckRecord checkRecord = checkRecordAccessService
				.findLatestRecordInDevice(getBaseContext());
		return checkRecord == null ? 0 : checkRecord.getIdInDevice();

	}

	/**
	 * The wheel stays unclickable while dialling; a failure or disconnect makes it clickable
	 * again.
	 */
	@Override
	protected void connectDevice(String address) {
		shoppingButton.setVisibility(View.GONE);
		wheel.setClickable(false);
		super.connectDevice(address);
		wheel.setText("设备连接中……");
		wheel.startSpinning();
	}

	/**
	 * Connecting alone enables nothing; the VERIFY reply to this command leads to onVerifySuccess.
	 */
	@Override
	public void onDeviceConnected(String name, String address) {
		shoppingButton.setVisibility(View.GONE);
		wheel.setClickable(false);
		wheel.setText("设备连接成功，进行设备验证……");
		sendMessage(UAMessage.createVerifyCommand());
	}

	@Override
	public void onDeviceDisconnected() {
		super.onDeviceDisconnected();
		if ((getActivity() == null) || (getActivity().isFinishing())) {
			return;
		}
		shoppingButton.setVisibility(View.GONE);
		wheel.setText("蓝牙设备连接断开，点击重新连接！");
		wheel.stopSpinning();
		wheel.setClickable(true);
	}

	@Override
	public void onDeviceConnectionFailed() {
		super.onDeviceConnectionFailed();
		wheel.setText("连接失败，点击重试或重新选择其他设备！");
		// Shown only while no device has ever passed verification.
		if (remember.getBoolean("hasDevice", false) == false)
			shoppingButton.setVisibility(View.VISIBLE);
		wheel.stopSpinning();
		wheel.setClickable(true);
	}

	/**
	 * Records that a device has verified, sets the device clock to now, enables the read buttons
	 * and replaces any pending work with one automatic read a second later.
	 */
	protected void onVerifySuccess() {
		remember.editor().put("hasDevice", true).commit();
		shoppingButton.setVisibility(View.GONE);
		sendMessage(UAMessage.createSetTimeCommand(new Date()));
		readLatestRecordButton.setEnabled(true);
		syncAllRecordButton.setEnabled(true);
		wheel.setText("设备验证成功，1s后开始读取新的记录……");
		wheel.startSpinning();
		wheel.setClickable(false);
		handler.removeMessages(WHAT);
		handler.removeMessages(WHAT + 1);
		Message msg = Message.obtain(handler, new Runnable() {

			@Override
			public void run() {
				readLatestRecord(true);
			}
		});
		msg.what = WHAT + 1;
		handler.sendMessageDelayed(msg, TimeUnit.SECONDS.toMillis(1));
	}

	@Override
	protected BluetoothService.Receiver getProtocolReceiver() {
		return new EnpReceiver();
	}

	/**
	 * Scanning accepts a device only by this exact Bluetooth name.
	 */
	@Override
	protected boolean isDeviceMatched(BluetoothDevice device) {
		return "EMP-Ui".equals(device.getName());
	}
}
