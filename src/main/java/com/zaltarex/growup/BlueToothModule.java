/*
 * Finds BLE devices whose advertisements carry one of two marker texts and turns their bytes into
 * weight or height numbers for an OnScanListener. The constructor registers a receiver for adapter
 * state changes and builds a Handler. startScan then starts a legacy LE scan driven by a
 * two-minute CountDownTimer that pauses and resumes it. onLeScan matches each record with
 * isTargetDevice, decodes it with parseWeight or parseHeight, and posts the value to the listener
 * through the Handler. When the adapter is off, startScan only calls enable, and the STATE_ON
 * broadcast starts the scan later; onDestroy unregisters the receiver and stops both timer and
 * scan.
 */
package com.zaltarex.growup;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.nio.charset.Charset;

@SuppressLint("NewApi")
public class BlueToothModule {

   public final boolean DEBUG = BuildConfig.DEBUG;

   public static final String TAG = BlueToothModule.class.getName();

   /**
    * Text looked for in the device name or at byte 24 of the advertisement; a match sends the
    * record to parseWeight and the result to onWeight.
    */
   private static final String DEVICE_WEIGHTER = "zk_tz_v";


   /**
    * Text looked for in the device name or at byte 17 of the advertisement; a match sends the
    * record to parseHeight and the result to onHeight.
    */
   private static final String DEVICE_HEIGHTER = "smart_GH";

    // 体检设备扫描状态
   private boolean isScaning = false;//该状态用于判断蓝牙设备是否处于正在扫描的状态
   /**
    * Stays null when the device lacks the LE feature or has no adapter; startScan, stopScan and
    * onDestroy check it before touching the scan, timer or receiver.
    */
   public BluetoothAdapter bluetoothAdapter = null;
   private Context context;
   /**
    * Created on the thread that builds the module, so results posted from the scan callback run on
    * that thread's looper rather than on the callback's thread.
    */
   private Handler handler;

   /**
    * Last device whose record matched either target, overwritten on every match; isBLEDevice reads
    * it.
    */
   private BluetoothDevice mDevice;
   public interface OnScanListener {
      void onStopScan();//停止扫描
      void onWeight(float f);
      void onHeight(float f);
   }
   /**
    * May be null, and every call on it is guarded; weight and height go through handler, while
    * onStopScan is called directly.
    */
   private OnScanListener onScanResultListener;

   public BlueToothModule(Context context, OnScanListener onScanResultListener) {
      this.context = context;
      this.onScanResultListener = onScanResultListener;
      if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
         Toast.makeText(context, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT).show();
      } else {
         BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
         bluetoothAdapter = bluetoothManager.getAdapter();
         if (bluetoothAdapter == null) {
            Toast.makeText(context, "不支持ble蓝牙4.0", Toast.LENGTH_SHORT).show();
         } else {
            context.registerReceiver(broadcastReceiver, createIntentFilter());
            handler = new Handler();
         }
      }
   }

   public void onDestroy() {
      // Without an adapter nothing was registered or started.
      if (null == bluetoothAdapter) return;
      context.unregisterReceiver(broadcastReceiver);
      if (countDownTimer != null) {
         countDownTimer.cancel();
         tick=0;
      }
      bluetoothAdapter.stopLeScan(bleScanCallback);
      isScaning = false;
   }

   public boolean isScaning() {
      return isScaning;
   }

   /**
    * Receives each scanned record while a scan runs; a record is tested against both targets on
    * its own, so each match triggers its own parse and post.
    */
   private BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {

      @SuppressLint("NewApi")
      @Override
      public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] btRecord) {
         if(isTargetDevice(DEVICE_WEIGHTER,device,btRecord)){
            System.out.println("TargetDevice == DEVICE_WEIGHTER ");
            mDevice = device;

            // Records shorter than 24 bytes are skipped. parseWeight gives -1 when its name check
            // fails, and a zero weight is dropped as well, so only positive weights reach
            // onWeight.
            if(btRecord!=null && btRecord.length >= 24){
               float weight = parseWeight(btRecord);
               if(weight!=-1 && weight>0){
                  if (null!=onScanResultListener){
                     final float finalWeight = weight;
                     handler.post(new Runnable() {
                        @Override
                        public void run() {
                           onScanResultListener.onWeight(finalWeight);
                        }
                     });
                  }
               }
            }
         }

         if(isTargetDevice(DEVICE_HEIGHTER,device,btRecord)){
            mDevice = device;
            // Unlike the weight path, a height of 0 is still reported; only the -1 from a failed
            // name check is dropped.
            if(btRecord!=null && btRecord.length >= 24){
               float height = parseHeight(btRecord);
               if(height != -1 && null!=onScanResultListener){
                  final float finalHeight = height;
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        onScanResultListener.onHeight(finalHeight);
                     }
                  });
               }

            }
         }
      }
   };



   /**
    * Counts timer ticks within one scan cycle; reset to 0 at 8, and by stopScan, onDestroy,
    * onFinish and the turning-off broadcast.
    */
   int tick=0;
   private CountDownTimer countDownTimer;

   /**
    * 开始扫描
    */
   @SuppressLint("NewApi")
   public void startScan() {
      // Without an adapter there is nothing to scan with. When the adapter is off, only enable()
      // is called; the STATE_ON broadcast then calls startScan() again from the receiver.
      if (null == bluetoothAdapter) return;
      if (bluetoothAdapter.isEnabled()) {
         isScaning = true;
         bluetoothAdapter.startLeScan(bleScanCallback);
         // Cancelling the earlier timer keeps a single timer driving the stop and restart cycle
         // when startScan runs again.
         if (countDownTimer != null) {
            countDownTimer.cancel();
         }
         // Ticks come about once a second: the 6th stops the LE scan and the 8th resets the count
         // and restarts it, so within the two minutes the scan runs roughly six seconds on, two
         // off.
         countDownTimer = new CountDownTimer(1000 * 60 * 2, 1000) {// 扫描时间是两分钟

            @Override
            public void onTick(long millisUntilFinished) {
               tick++;
               if(tick==6){
                  bluetoothAdapter.stopLeScan(bleScanCallback);
               }else if(tick==8){
                  tick=0;
                  bluetoothAdapter.startLeScan(bleScanCallback);
               }

            }

            @Override
            public void onFinish() {
               tick=0;
               bluetoothAdapter.stopLeScan(bleScanCallback);
               isScaning = false;
               if (null!=onScanResultListener) onScanResultListener.onStopScan();
            }
         };
         countDownTimer.start();
      } else {
         bluetoothAdapter.enable();
      }
   }

   /**
    * 停止扫描
    */
   public void stopScan() {
      if (null != bluetoothAdapter) {
         if (null != countDownTimer)
            countDownTimer.cancel();
         tick=0;
         bluetoothAdapter.stopLeScan(bleScanCallback);
         isScaning = false;
         // onStopScan is reported whenever an adapter exists, even if no scan was running.
         if (null!=onScanResultListener) onScanResultListener.onStopScan();
      }
   }


   /**
    * Matches on the reported device name first, then falls back to text inside the advertisement
    * bytes: 25 bytes from offset 17 for the height device (where parseHeight reads it; bytes 9-10
    * hold its value), 11 bytes from offset 24 for the weight device. A slice past the end of the
    * record throws, is caught, and yields false.
    */
   private boolean isTargetDevice(String targetDeviceName,BluetoothDevice device, byte[] btRecord){
      try{
         String deviceName=null;

         if(device!=null) deviceName = device.getName();

         // A name match alone is enough, even when the record is null.
         if(!TextUtils.isEmpty(deviceName) && deviceName.contains(targetDeviceName)) return true;

         if(btRecord!=null && btRecord.length>(16)){

            if(targetDeviceName.contains(DEVICE_HEIGHTER)) deviceName=new String(btRecord,17,25,Charset.forName("utf-8"));

            if(targetDeviceName.contains(DEVICE_WEIGHTER)) deviceName=new String(btRecord,24,11,Charset.forName("utf-8"));

            if(!TextUtils.isEmpty(deviceName)){
               return deviceName.contains(targetDeviceName);
            }
         }
      }catch (Exception e){
         e.printStackTrace();
      }
      return false;
   }





   /***
    * 验证设备是否是BLEDevice; false until a scale or height meter has been found
    */
   public boolean isBLEDevice() {
      return mDevice != null && mDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE;
   }

   /**
    * Three actions are registered, but onReceive acts only on ACTION_STATE_CHANGED; the discovery
    * actions pass through unhandled.
    */
   private IntentFilter createIntentFilter() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      return filter;
   }

   private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // The -1 default, used when the extra is absent, falls into the default branch.
            int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (status) {
               // Mirrors stopScan: cancel the timer, reset tick, stop the LE scan and report
               // onStopScan; an exception is only printed, so it does not leave onReceive.
               case BluetoothAdapter.STATE_TURNING_OFF://蓝牙正在关闭，需要停止扫描线程
               case BluetoothAdapter.STATE_DISCONNECTING:
                  try {
                     if (countDownTimer != null) {
                        countDownTimer.cancel();
                     }
                     tick=0;
                     bluetoothAdapter.stopLeScan(bleScanCallback);
                     isScaning = false;
                     if (null!=onScanResultListener) onScanResultListener.onStopScan();
                  } catch (Exception e) {
                     try {
                        e.printStackTrace();
                     } catch (Exception e1) {
                        e1.printStackTrace();
                     }
                  }
                  break;
               // Answers the enable() issued by startScan, but any switch to on while the receiver
               // is registered also starts a two-minute scan.
               case BluetoothAdapter.STATE_ON://蓝牙打开
                  startScan();
                  break;

               default:
                  break;
            }
         }
      }
   };

   /**
    * Returns -1 unless bytes 24 to 33, decoded with the platform charset, contain DEVICE_WEIGHTER.
    */
   public float parseWeight(byte[] btRecord){
      float weight=-1;
      if(btRecord!=null){
         String name=new String(btRecord, 24, 10);
         if(!TextUtils.isEmpty(name) && name.contains(DEVICE_WEIGHTER)){
            if(btRecord!=null && btRecord.length>=16){
               // Byte 13 is the high and byte 14 the low half of an unsigned value in tenths: 0x02
               // and 0x58 give 0x0258 = 600, so 60.0.
               byte[] bytes={btRecord[14],btRecord[13]};
               weight=bytesToInt(bytes)/10.0f;
            }
         }

      }
      return weight;
   }

   /**
    * Returns -1 unless bytes 17 to 41, decoded with the platform charset, contain DEVICE_HEIGHTER.
    */
   public float parseHeight(byte[] btRecord){
      float h=-1;
      if(btRecord!=null){
        String name=new String(btRecord,17,25);
         System.out.println("name----------> " + name);
         if(!TextUtils.isEmpty(name) && name.contains(DEVICE_HEIGHTER)){
            if(btRecord!=null && btRecord.length>=24){
               // Byte 9 counts hundreds and byte 10 units, both read unsigned, and the sum is in
               // tenths: 17 and 55 give 1755, so 175.5.
               h=(bytesToInt(btRecord[9])*100+bytesToInt(btRecord[10]))/10.0f;
            }
         }

      }
      return h;
   }

    /**
     * Each byte becomes two uppercase hex digits and a space, so {0x0A, -1} gives "0A FF "; null
     * or empty input gives "no data".
     */
    public String byte2Hex(byte[] bytes) {
        if(bytes == null || bytes.length <= 0)
            return "no data";
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes)
            stringBuilder.append(String.format("%02X ", byteChar));
        return stringBuilder.toString();
    }

   // 小端序：b[0] 为最低字节
   private int bytesToInt(byte[] b) {
      int mask=0xff;
      int temp=0;
      int res=0;
      for(int i=0;i<b.length;i++){
         temp=bytesToInt(b[i])&mask;
         temp=temp<<i*8;
         res+=temp;
      }
      return res;
   }


   /**
    * Reads a byte as unsigned, 0 to 255: -1 becomes 255 and -128 becomes 128.
    */
   private int bytesToInt(byte b) {
      int res=0;
      if(b<0){
         res=b+256;
      }else if(b>=0){
         res=b;
      }
      return res;
   }

    /**
     * Same format as the array version, for one byte and with the trailing space.
     */
    public String byte2Hex(byte bytes) {
        return String.format("%02X ", bytes);
    }
}
