/*
 * Lets the user pick a paired Bluetooth card reader and then read one card from it, magnetic
 * stripe, contact chip or contactless, on a background thread. The scan button opens the system
 * Bluetooth settings, and returning from there fills the spinner with bonded devices. Picking a
 * row writes the address to ConfigManager, NonVolatile and the MainApp object. The detect button
 * shows a blocking progress dialog and starts a swipe runnable. That runnable prepares the three
 * reader modules, polls for a card for up to 30 seconds and packs the tracks and account number
 * into a Message. It always hands that Message to m_handler from its finally block, and m_handler
 * dismisses the dialog.
 */
package com.ixtetor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pax.mposapi.BaseSystemException;
import com.pax.mposapi.BaseSystemManager;
import com.pax.mposapi.ClssManager;
import com.pax.mposapi.ConfigManager;
import com.pax.mposapi.EmvException;
import com.pax.mposapi.EmvManager;
import com.pax.mposapi.IccException;
import com.pax.mposapi.IccManager;
import com.pax.mposapi.MagException;
import com.pax.mposapi.MagManager;
import com.pax.mposapi.PedException;
import com.pax.mposapi.PedManager;
import com.pax.mposapi.PiccException;
import com.pax.mposapi.PiccManager;
import com.pax.mposapi.ProtoException;
import com.pax.mposapi.UIException;
import com.pax.mposapi.UIManager;
import com.pax.mposapi.model.CLSS_PBOC_AID_PARAM;
import com.pax.mposapi.model.CLSS_PRE_PROC_INFO;
import com.pax.mposapi.model.CLSS_PRE_PROC_INTER_INFO;
import com.pax.mposapi.model.CLSS_READER_PARAM;
import com.pax.mposapi.model.CLSS_TRANS_PARAM;
import com.pax.mposapi.model.EMV_APPLIST;
import com.pax.mposapi.model.EMV_PARAM;
import com.pax.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Keeps the pairing-screen state on the main thread and starts each card read; the nested swipe
 * runnable does all reader I/O away from it.
 */
public class CardReaderActivity extends CustomWindowActivity{
	private final String TAG = "Trade";
	private final int REQUEST_BT_DISCOVER  = 0;
	/**
	 * Backs the spinner's SimpleAdapter; each map holds one key, "macText", whose value is the
	 * device name and address joined by a newline.
	 */
	private List<HashMap<String,String>> macItems = null;
	
	private Spinner btMacSpinner;
	
	private BluetoothAdapter btAdapter;
	/**
	 * Shared config singleton: its bluetoothMac chooses the spinner's default row, and saveBtMac
	 * rewrites it when the user picks another device.
	 */
	private ConfigManager cfm = null;
	private NonVolatile nv = null;
	
	Button m_btnScanBTDevice;
	Button m_btnDetectCard;
	
	private ProgressDialog m_progressDialog;
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_progressDialog.dismiss();	
		}
	};
	
	/**
	 * The dialog is shown before any thread starts and cannot be cancelled, so it stays up until
	 * swipe.run reaches its finally block and m_handler receives the message.
	 */
	private void processThread(){
		m_progressDialog = new ProgressDialog(m_activity);//旋转的ProgressDialog
		m_progressDialog.setMessage("等待刷卡，请稍候...");
		m_progressDialog.setCancelable(false);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.show();
		new Thread(){
			@Override
			public void run(){
				// Each read gets a new swipe, so its managers and its PIN type, account and
				// transaction fields start fresh on every tap.
				new Thread(new swipe(m_activity)).start();
			}
		}.start();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardreader_main);//Activity与xml视图文件关联
        
        nv = NonVolatile.getInstance(this);
        
        // 设备蓝牙地址
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // 读取蓝牙地址
        cfm = ConfigManager.getInstance(this);
        // The transport is fixed to Bluetooth and saved before any manager is built, so the swipe
        // managers created later read this setting.
        cfm.commType = "bluetooth";
        cfm.save();
        // Loads the stored name and address so that saveBtMac compares against saved values.
        nv.load();
        // 初始化
    	macItems = new ArrayList<HashMap<String, String>>();
        
    	// listen ButtonClick
    	m_btnScanBTDevice = (Button)findViewById(R.id.button_ScanBTDevice);
    	m_btnScanBTDevice.setOnClickListener(new button_ScanBTDevice_OnClickListener());
    	m_btnDetectCard = (Button)findViewById(R.id.button_DetectCard);
    	m_btnDetectCard.setOnClickListener(new button_DetectCard_OnClickListener());
    	
    	btMacSpinner = (Spinner) findViewById(R.id.bluetooth_mac_spinner);
    }
    class button_ScanBTDevice_OnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivityForResult(intent, REQUEST_BT_DISCOVER);
		}
	}
    
    class button_DetectCard_OnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			// Each tap starts a new swipe with freshly created managers, behind a progress dialog
			// that takes no further taps until the swipe's message dismisses it.
			processThread();
		}
	}
    
    /**
     * Rebuilds the device list from scratch on each call, so rows for unpaired devices disappear.
     * The selected row is the one whose address matches cfm.bluetoothMac, or row 0 when none
     * matches.
     */
    private void updateBtMacView(){
    	macItems.clear();
    	int nDefaultSel = 0, nPos = 0;
		// 获取已经配对蓝牙设备
    	Set<BluetoothDevice> btBondedDevs = btAdapter.getBondedDevices();
    	
    	// With no bonded set the list is left empty and the spinner keeps its previous adapter.
    	if(btBondedDevs == null)
    		return;
    	
    	// 保存所有蓝牙地址
    	for(BluetoothDevice bondedDev : btBondedDevs) {
	    	HashMap<String,String> macItem = new HashMap<String, String>();
	    	// The newline joins name and address so the selection listener can split them apart
	    	// again.
	    	macItem.put("macText", bondedDev.getName()+"\n"+bondedDev.getAddress());
	    	// Example: bonded devices A, B, C with B's address stored gives nDefaultSel 1, because
	    	// nPos counts rows in the order they are added.
	    	if(bondedDev.getAddress().equals(cfm.bluetoothMac)){
    			nDefaultSel = nPos;
	    	}
	    	nPos++;
	    	macItems.add(macItem);
    	}
    	
    	btMacSpinner.setAdapter(new SimpleAdapter(m_activity, macItems, R.layout.select_list_item,
    			new String[] { "macText" }, new int[] { R.id.item_text }));
		btMacSpinner.setSelection(nDefaultSel);
		btMacSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView btMacTv = (TextView) view.findViewById(R.id.item_text);
				// Splits on the first-level newline. Index 0 is the name and index 1 the address,
				// which assumes the device name itself has no newline.
				String[] btInfo = btMacTv.getText().toString().split("\n");
				Log.d(TAG,"在下拉列表中选择新的 设备 name  = "+btInfo[0] );
				Log.d(TAG,"在下拉列表中选择新的 设备 Mac  = "+btInfo[1] );
				saveBtMac(btInfo[0],btInfo[1]);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
    }
    /**
     * The ConfigManager copy is written only when the address changed, while NonVolatile is saved
     * on every call. The chosen address is also copied into MainApp.m_strMAC.
     */
    private void saveBtMac(String name,String mac){
    	if(!cfm.bluetoothMac.equals(mac)){
    		Log.d(TAG,"save mac " + mac);
			cfm.bluetoothMac = mac;
			cfm.save();
    	}
    	// 同步到NV
		nv.load();
		if(!nv.bluetoothName.equals(name)){
			nv.bluetoothName = name;
		}
		if(!nv.bluetoothMac.equals(mac)){
			nv.bluetoothMac = mac;
		}
		nv.save();
		((MainApp) getApplication()).m_strMAC = mac;
    }    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: whatever the user did in settings, the list is re-read from
		// the bonded set.
		switch(requestCode) {
		case REQUEST_BT_DISCOVER:
			Log.d(TAG,"blue tooth discover");
			// 因为蓝牙地址在系统设置中立即生效，所以需要获取最新的蓝牙设备配对信息
			btAdapter = BluetoothAdapter.getDefaultAdapter();
			updateBtMacView();
			break;
		}
	}
    
    /**
     * Runs one full card read on a worker thread: set up mag, chip and contactless, poll, then
     * report through m_handler. Its fields are shared between run, detectCard and the EMV
     * callbacks during that one read.
     */
    public class swipe implements Runnable {
		private static final String TAG = "swipe";
		private UIManager ui;
		private MagManager msr;
		private EmvManager icEmv;
		private ClssManager clss;
		private IccManager icc;
		private PiccManager picc;
		private BaseSystemManager bm;
		private PedManager ped;
		ConfigManager cfg;
		private String acount = "";
		/**
		 * Set by onGetHolderPwd during the chip flow: 1 when the kernel asks for an online PIN, 2
		 * for an offline PIN.
		 */
		private int icPinType;                          // ic卡输入密码类型 online or offline
		/**
		 * Built in ctlssEmvPre and handed to pbocTrans by detectCard, so ctlssEmvPre must run
		 * first.
		 */
		private CLSS_TRANS_PARAM ClssEcParam;
		
		/**
		 * Return codes of detectCard; any value other than NO_CARD ends the polling loop.
		 */
		private final int NO_CARD = 0x00;
		private final int MAG_CARD = 0x01;
		private final int IC_CARD = 0x02;
		private final int CTLSS_CARD = 0x03;
		/**
		 * Time limit in milliseconds passed to pedGetPinBlock.
		 */
		private final int offlinePinInputTimeout  = 30000;
		
		/**
		 * Every reader module gets its own manager bound to the given context; only the config is
		 * the shared singleton.
		 */
		swipe(Context c) {
			ui = new UIManager(c);
			bm = new BaseSystemManager(c);
			ped = new PedManager(c);
			msr = new MagManager(c);
			icEmv = new EmvManager(c);
			icc = new IccManager(c);
			clss = new ClssManager(c);
			picc = new PiccManager(c);
			cfg = ConfigManager.getInstance(c);
		}
			
		@Override
		public void run() {
			Bundle bundle = null;
			Message msg = null;
			try {
				Log.d(TAG,"run....");
				bm.beep();
				bm.beep();
				bm.beep();
				bundle = new Bundle();
				msg = new Message();
				
				// All three modules are readied before polling so that a swipe, an insert or a tap
				// can each be caught in the same loop. If any step throws, run skips straight to
				// the matching catch.
				magPre();
				icEmvPre();
				ctlssEmvPre();
				
				Log.d(TAG,"scrCls...");
				ui.scrCls();
				
				ui.scrProcessImage("swipe.png", (byte) 2, (byte) 0, 0 , 0);
				ui.scrProcessImage("swipe.png", (byte) 2, (byte) 1, 10 , 10);
				ui.scrShowText("%P2060%F2请刷磁条卡\\插入IC卡 >>>");

				Log.d(TAG,"beep...");
				bm.beep();
				
				// start holds a deadline, not a start time. After each empty poll, timeout becomes
				// the milliseconds left. Example: the first poll at t=0 finds nothing, sleeps to
				// t≈1000, and timeout is about 29000.
				long start= 0;
				long timeout = 30000;
				start = System.currentTimeMillis() + timeout;	
				int cardType;
				String[] track = null;
				while (true) {				
					if ((cardType = detectCard()) != NO_CARD) {
						String trk = "";
						if (cardType == MAG_CARD) {
							// magRead gives three strings, tracks 1 to 3. The stripe reader is
							// closed right after one read.
							track = msr.magRead();
							msr.magClose();
							trk =trk +"Track1:" + track[0] + "\n";
							trk =trk +"Track2: " + track[1] + "\n";
							trk =trk +"Track3: " + track[2];
							Log.d(TAG, "Trak data len = " + trk.length());							
							// Track 2 is required. This early return still passes through finally,
							// so the what -1 message is sent and the dialog closes.
							if (track[1].length() == 0) {
								bundle.putString("result", "磁道数据错误, 磁道2 无数据!");
								msg.what = -1;
								msg.setData(bundle);
								return;
							} else {
								if (track[0].length() != 0)
									bundle.putString("track1", track[0]);
								bundle.putString("track2", track[1]);
								if (track[2].length() != 0)
									bundle.putString("track3", track[2]);
								// The account is the part of track 2 before '='. For example
								// "6222021234567890=2412101" gives "6222021234567890".
								int index = track[1].indexOf("=");
								acount = track[1].substring(0, index);
								bundle.putString("acount", acount);
							}
						
						}else if(cardType == IC_CARD){
							Log.d(TAG,"get tlv data");
							
							String track1 = null;
							String track2 = null;
							String track3 = null;
							
							byte[] temp;
							// 获取一磁道数据  标签为56
							Log.d(TAG,"get track1...");
							// Tags 0x56, 0x57 and 0x5A are read from the EMV kernel after
							// detectCard has run the chip transaction. A missing tag leaves that
							// value null.
							temp = icEmv.getTLVData((short)0x56);					
							if (temp != null) {								
								track1 = Algorithm.toHexString(temp);
								Log.d(TAG, "track 1 len = " + track1.length());
							}
							
							Log.d(TAG,"get track2...");
							temp = icEmv.getTLVData((short)0x57);
							if (temp != null) {
								track2 = Algorithm.toHexString(temp);
								Log.d(TAG, "track 2 len = "	+ track2.length());
								
								// Turns every 'd' hex digit into '=' so the account number can be
								// cut at the separator. Only lower-case 'd' is matched. For
								// example, "6222021234567890d2412f" becomes
								// "6222021234567890=2412f", and the next line drops the padding
								// 'f', giving "6222021234567890=2412".
								track2 = track2.replace("d", "=");
								track2 = track2.replaceAll("f+$", "");
								Log.d(TAG, "track 2 len = "	+ track2.length());
								
							}
							// 获取卡号
							temp = icEmv.getTLVData((short)0x5A);
							if(temp != null){
								acount = Algorithm.toHexString(temp);
								// Drops the padding 'f' that ends a tag 0x5A value of an odd count of
								// digits, as the contactless path below does.
								acount = acount.replaceAll("f+$", "");
								Log.d(TAG, "acount len = "	+ acount.length());
							}
							// Without tag 0x5A, the account is taken from the converted track 2,
							// the same way as on the stripe path.
							if (temp == null) {
								int index = track2.indexOf("=");
								acount = track2.substring(0, index);
								Log.d(TAG, ">acount len = "	+ acount.length());
							} 
							// track3 is never filled on the chip paths, so a null is put under
							// that key.
							bundle.putString("track1", track1);
							bundle.putString("track2", track2);
							bundle.putString("track3", track3);
							bundle.putString("acount", acount);
							
						}else if(cardType == CTLSS_CARD){
							
							Log.d(TAG,"ctless get tlv data");
							
							String track1 = null;
							String track2 = null;
							String track3 = null;
							
							byte[] temp;
							// 获取一磁道数据  标签为56
							Log.d(TAG,"ctless get track1...");
							temp = clss.pboc.getTLVData(0x56);					
							if (temp != null ) {
								track1 = Algorithm.toHexString(temp);
								Log.d(TAG, "ctless track 1 len = " + track1.length());
							}
							
							Log.d(TAG,"ctless get track2...");
							temp = clss.pboc.getTLVData(0x57);
							if (temp != null) {
								track2 = Algorithm.toHexString(temp);
								Log.d(TAG, "ctless track 2 len = "	+ track2.length());
								
								// Same conversion as the contact path: each 'd' becomes '=' and
								// the padding 'f' is dropped.
								track2 = track2.replace("d", "=");
								track2 = track2.replaceAll("f+$", "");
								Log.d(TAG, "track 2 len = "	+ track2.length());
								
							}
							Log.d(TAG,"ctless get Pan");
							temp = clss.pboc.getTLVData(0x5A);
							if(temp != null){
								acount = Algorithm.toHexString(temp);
								acount = acount.replaceAll("f+$", "");
								Log.d(TAG, "ctless acount len = "	+ acount.length());
							}
							if (temp == null) {
								int index = track2.indexOf("=");
								acount = track2.substring(0, index);
								Log.d(TAG, ">acount len = "	+ acount.length());
							} 
							bundle.putString("track1", track1);
							bundle.putString("track2", track2);
							bundle.putString("track3", track3);
							bundle.putString("acount", acount);
						}
						// Any detected card ends polling with timeout still positive, which sends
						// the success branch below.
						break;
					}
					
					if (cardType == NO_CARD) {
						// Polls about once a second. Each pass also spends the time of a
						// detectCard call, so the real number of polls in 30 seconds can be below
						// 30.
						SystemClock.sleep(1000);
						timeout = start - System.currentTimeMillis();
						if (timeout <= 0)
							break;
					}
				}				
				// Only a loop that ran out of time leaves timeout at or below zero, so this test
				// alone tells a timeout from a read.
				if (timeout <= 0) {
					Log.d(TAG, "刷卡超时...");
					ui.scrCls();
					ui.scrShowText("%P7040%F3刷卡超时");
					bm.beepF((byte) 1, 100);
					bm.beepF((byte) 1, 100);
					
					bundle.putString("result", "检测刷卡超时");
					msg.what = -1;
					msg.setData(bundle);
				}else{
					Log.d(TAG, "刷卡成功...");
					bm.beep();
					// Success is what 2, with keys track1 to track3 and "acount"; failures are
					// what -1 with a "result" text.
					msg.what = 2;
					msg.setData(bundle);
				}
			} catch (IOException e) {
				Log.d(TAG,">catch IOException");
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "连接设备出错!");
				msg.what = -1;
				msg.setData(bundle);
			} catch (MagException e) {
				Log.d(TAG,">catch MagException");
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "磁条卡操作失败!");
				msg.what = -1;
				msg.setData(bundle);
			} catch (ProtoException e) {
				Log.d(TAG,">catch ProtoException");
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "ProtoException!");
				msg.what = -1;
				msg.setData(bundle);
			} catch (UIException e) {
				Log.d(TAG,">catch UIException");
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "UIException!");
				msg.what = -1;
				msg.setData(bundle);
			} catch (BaseSystemException e) {
				Log.d(TAG,">catch BaseSystemException");
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "BaseSystemException!");
				msg.what = -1;
				msg.setData(bundle);
			} catch (IccException e) {
				Log.d(TAG,">catch IccException");
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "IC 卡操作失败!");
				msg.what = -1;
				msg.setData(bundle);
			} catch (EmvException e) {
				Log.d(TAG,">catch EmvException, error code = " + e.exceptionCode);
				e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "EmvException!");
				msg.what = -1;
				msg.setData(bundle);
			}catch(PiccException e){
	        	e.printStackTrace();
				bundle = new Bundle();
				msg = new Message();
				bundle.putString("result", "非接卡操作失败!");
				msg.what = -1;
				msg.setData(bundle);
	        }
			finally {
				// Returns the reader's screen to the idle image. Errors from that are swallowed so
				// that sendMessage below is still reached.
				Log.d(TAG,"finally...");
				try {
					ui.scrCls();
					// idle
					ui.scrProcessImage("idle.png", (byte) 2, (byte) 0, 0 , 0);
					ui.scrProcessImage("idle.png", (byte) 2, (byte) 1, 0 , 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				m_handler.sendMessage(msg);
			}
		}

		/*
		 * 刷卡/插卡预处理
		 */
		private void magPre() throws MagException, IOException, ProtoException {
			Log.d(TAG,"magOpen....");
			msr.magOpen();
		}

		/**
		 * Installs the EMV callbacks, then sets the terminal parameters and registers one
		 * application, so that appSelect in detectCard can match a card against it.
		 */
		private void icEmvPre() throws EmvException, IOException, ProtoException {
			Log.d(TAG,"icEmvPre...");
			icEmv.setCallbackHandler(new EmvManager.EmvCallbackHandler(){
				
				/**
				 * 卡片付款接口
				 */
				@Override
				public int onOnlineProc(byte[] respCode, byte[] authCode, byte[] iAuthData, byte[] script) throws IOException, ProtoException {					
					Log.d(TAG,"call back onOnlineProc");
					
					// The first two bytes of respCode are set before returning 0, which the kernel
					// receives as the online result.
					respCode[0] = 0x00;
					respCode[1] = 0x01;
					return 0;
				}
				
				/**
				 * 账户选择接口
				 */
				@Override
				public int onWaitAppSel(int tryCnt, int appNum, EMV_APPLIST[] apps)
						throws IOException, ProtoException {
					
					// Application selection always returns 0 and never looks at apps.
					Log.d(TAG,"call back onVerifyPinOk");
					return 0;
				}
				
				@Override
				public void onVerifyPinOk() throws IOException, ProtoException {
					Log.d(TAG,"call back onVerifyPinOk");
				} 

				@Override
				public int onSetParam() throws IOException, ProtoException {
					Log.d(TAG,"call back onSetParam");
					return 0;
				}
			 
				@Override
				public void onAdviceProc() throws IOException, ProtoException {
					Log.d(TAG,"call back onAdviceProc");
				}

				/**
				 * 证书接口
				 */
				@Override
				public int onCertVerify() throws IOException, ProtoException {
					Log.d(TAG,"call back onCertVerify");
					return 0;
				}

				/**
				 * 持卡人密码接口
				 */
				@Override
				public int onGetHolderPwd(int pinFlag, int tryFlag,
						int remainCnt, int pinStatus) throws IOException,
						ProtoException {
					Log.d(TAG,"call back onGetHolderPwd");
					Log.d(TAG, String.format("onGetHolderPwd: pinFlag %d, tryFlag %d, " +
							"remainCnt %d, pinStatus %d",
							pinFlag, tryFlag, remainCnt, pinStatus));
					// pinFlag 0 means no PIN, 1 online, 2 offline, as the logs label them. For
					// offline, pinStatus 1 returns -8, 3 returns -7, and any other value returns
					// 0. An unknown pinFlag falls through to -7.
					if(pinFlag == 0){
						Log.d(TAG,"no pin required");
						return 0;
					}else if(pinFlag == 1){
						Log.d(TAG,"online pin");
						icPinType = 1;
						return 0;
					}else if(pinFlag == 2){
						Log.d(TAG,"offline pin");
						icPinType = 2;
						if (pinStatus == 1){
							return -8;
						}else if(pinStatus == 3){
							return -7;
						}else{
							Log.d(TAG,"return emv ok");
							return 0;
						}			
					}
					return -7;
				}

				/**
				 * 认证接口
				 */
				@Override
				public int onReferProc() throws IOException, ProtoException {
					//出现referral
					Log.d(TAG,"call back onReferProc");
					return 0;
				}

				/**
				 * 金额输入接口
				 */
				@Override
				public int onInputAmount(String[] amts) throws IOException, ProtoException {
					amts = new String[2];
					Log.d(TAG,"call back onInputAmount = " + amts[0]);
					return 0;
				}

				/**未知标签接口
				 */
				@Override
				public int onUnknownTLVData(short tag, int len, byte[] data)
						throws IOException, ProtoException {
					Log.d(TAG,"call back onUnknownTLVData");
					return 0;
				}
			});
			
			// Each array is copied into the fixed-size fields of the app model, so its length must
			// not exceed the target field. AidLen is set from the copied AID length, 5.
			EMV_APPLIST app = new EMV_APPLIST();
			byte[] appName = "flash".getBytes();
			System.arraycopy(appName, 0, app.AppName, 0, appName.length);
			byte[] aid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x03, 0x33 };
			System.arraycopy(aid, 0, app.AID, 0, aid.length);
			app.AidLen = (byte)aid.length;
			app.FloorLimit = 100000;
			app.Threshold = 100000;
			byte[] tacDenial = new byte[]{0x00,0x10,0x00,0x00,0x00};
			System.arraycopy(tacDenial, 0, app.TACDenial, 0, tacDenial.length);
			byte[] tacOnline = new byte[]{(byte)0xd8,(byte)0x40,(byte)0x04,(byte)0xf8,0x00};
			System.arraycopy(tacOnline, 0, app.TACOnline, 0, tacOnline.length);
			byte[] tacDefault = new byte[]{(byte)0xd8,(byte)0x40,0x00,(byte)0xa8,0x00};
			System.arraycopy(tacDefault, 0, app.TACDefault, 0, tacDefault.length);
			byte[] aquirerId = new byte[]{1,2,3,4,5,6};
			System.arraycopy(aquirerId, 0, app.AcquierId, 0, aquirerId.length);
			byte[] dDol = new byte[]{0x03,(byte)0x9f,0x37,0x04};
			System.arraycopy(dDol, 0, app.dDOL, 0, dDol.length);
			byte[] tDol = new byte[]{0x0f,(byte)0x9f,0x02,0x06,0x5f,0x2a,0x02,(byte)0x9a,0x03,(byte)0x9c,0x01,(byte)0x95,0x05,(byte)0x9f,0x37,0x04};
			System.arraycopy(tDol, 0, app.tDOL, 0, tDol.length);
			app.Version[0] = 0x00;
			app.Version[1] = 0x02;
			
		    // Read-modify-write: fields not set here keep the kernel's current values. The
		    // merchant and terminal IDs copy exactly 15 and 8 bytes, the lengths of their strings.
		    EMV_PARAM param = icEmv.getParameter();
		    System.arraycopy("111111111111111".getBytes(), 0, param.MerchId, 0, 15);  
		    System.arraycopy("12345678".getBytes(), 0, param.TermId, 0, 8);
		    byte countryCode[] = {0x01,0x24};
		    byte currencyCode[] = {0x01,0x24};
		    System.arraycopy(countryCode, 0, param.CountryCode, 0, 2);
		    System.arraycopy(currencyCode, 0, param.TransCurrCode, 0, 2); 
		    // The parameters are set before the application is added, and both happen before
		    // detection starts in run.
		    icEmv.setParameter(param);
		    icEmv.addApp(app);
		}
		
		/**
		 * clss emv pre
		 */
		private void ctlssEmvPre() throws EmvException, IOException, ProtoException, PiccException{
			// 打开射频卡模块
			picc.piccOpen();
			
			// 设置读卡器参数
			Log.d(TAG,"设置读卡器卡数");
			// Reader settings for the contactless kernel. The same two-byte code below fills the
			// country, reference currency and transaction currency fields.
			CLSS_READER_PARAM ClssParam = new CLSS_READER_PARAM();
			byte[] aucTmCap = {(byte)0xE0,(byte)0xE1,(byte)0xC8};
			System.arraycopy(aucTmCap, 0, ClssParam.aucTmCap, 0, aucTmCap.length);
            byte[] aucTmCapAd = {(byte)0xE0,0x00, (byte)0xF0, (byte)0xA0, (byte)0x01};
            System.arraycopy(aucTmCapAd, 0, ClssParam.aucTmCapAd, 0, aucTmCapAd.length);
            ClssParam.ucTmType = 0x22;
            byte[] Code = {0x01, 0x56};
            System.arraycopy(Code, 0, ClssParam.aucTmCntrCode, 0, Code.length);  
            System.arraycopy(Code, 0, ClssParam.aucTmRefCurCode, 0, Code.length);
            System.arraycopy(Code, 0, ClssParam.aucTmTransCur, 0, Code.length);
            
            clss.pboc.setReaderParam(ClssParam);
            //  需要调用addAidList 接口对每个有效的AID 进行添加
            Log.d(TAG, "添加PBOC AID");
            // The same AID as the contact path's application is also copied into the
            // pre-processing info below.
            byte[] aid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x03, 0x33 };
            clss.entry.addAidList(aid, 0, 4);
            CLSS_PRE_PROC_INFO qvClssParam = new CLSS_PRE_PROC_INFO();
            //             首先需要调用 setAidParam设置AID 参数
            Log.d(TAG, "设置AID 参数 ");
            // Only the terminal floor limit is set here; pbocTrans sets this parameter again with
            // a different limit.
            CLSS_PBOC_AID_PARAM ClssPbocAidParam = new CLSS_PBOC_AID_PARAM();
            ClssPbocAidParam.ulTermFLmt = 100000;
            clss.pboc.setAidParam(ClssPbocAidParam);
            Log.d(TAG, "设置交易预处理参数");
            System.arraycopy(aid, 0, qvClssParam.aucAID, 0, aid.length);
            qvClssParam.ucAidLen = (byte)aid.length;
            byte[] TTQ = new byte[]{0x36,0x00,0x00,0x00};
            System.arraycopy(TTQ, 0, qvClssParam.aucReaderTTQ,0, 4);
            // The floor, transaction and CVM limits are all 100000, and each flag set to 1 has its
            // limit applied.
            qvClssParam.ulRdClssFLmt = 100000;
            qvClssParam.ulRdClssTxnLmt = 100000;
            qvClssParam.ulRdCVMLmt = 100000;
            qvClssParam.ucRdClssFLmtFlg = 1;
            qvClssParam.ucRdClssTxnLmtFlg = 1;
            qvClssParam.ucRdCVMLmtFlg = 1;
            qvClssParam.ucTermFLmtFlg = 1;
            qvClssParam.ulTermFLmt = 100000;
            qvClssParam.ucStatusCheckFlg = 0;
            qvClssParam.ucZeroAmtNoAllowed = 0;
            // Kernel type 0x04 is the value detectCard compares against finalData[0] before it
            // runs pbocTrans.
            qvClssParam.ucKernType = 0x04; // PBOC内核
            qvClssParam.ucCrypto17Flg = 1;
            clss.entry.setPreProcInfo(qvClssParam);
            Log.d(TAG, "设置交易参数");
            // Kept in a field because detectCard passes it to pbocTrans for the card actually
            // tapped.
            ClssEcParam = new CLSS_TRANS_PARAM();
            Log.d(TAG, "ClssEcParam.ulAmntAuth = " + ClssEcParam.ulAmntAuth);
            ClssEcParam.ulAmntOther = 0;
            ClssEcParam.ucTransType = 0;
            ClssEcParam.ulTransNo = 0;
            // Date and time are formatted from one timestamp so the two fields can't straddle a
            // clock tick.
            long curtime = System.currentTimeMillis();
            String yMdStr = DateFormat.format("yyMMdd", curtime).toString();
            byte[] yMd = Utils.str2Bcd(yMdStr);
            String timeStr = DateFormat.format("HHmmss", curtime)
                    .toString();
            byte[] time = Utils.str2Bcd(timeStr);
            System.arraycopy(yMd, 0, ClssEcParam.aucTransDate, 0, yMd.length);
            System.arraycopy(time, 0, ClssEcParam.aucTransTime, 0, time.length);
            // Pre-processing runs once per swipe, before polling; a tapped card then goes through
            // appSlt and finalSelect in detectCard.
            clss.entry.preTransProc(ClssEcParam);
            Log.d(TAG, "ctlssEmvPre OK");
		}
		
		/**
		 * 1、刷卡2、插卡3、挥卡
		 */
		@SuppressWarnings("unused")
		private int detectCard() throws MagException, IOException,ProtoException, IccException, EmvException, PiccException{
			// Checks stripe first, then chip, then contactless, so a swipe wins over a card
			// already inserted.
			Log.d(TAG,"detecting...");
			if (msr.magSwiped()) {
				Log.d(TAG,"mag card detected");
				return MAG_CARD;
			} else if (icc.iccDetect((byte) 0)) {
				Log.d(TAG,"ic card detected");
				// A non-zero appSelect or cardAuth returns NO_CARD, so the loop sleeps and polls
				// again and the same inserted card goes through selection again.
				if (icEmv.appSelect((short)0, (byte)0) != 0) {
					Log.d(TAG,"appSelect error");
					return NO_CARD;
				}
				
				Log.d(TAG,"read app data");
				icEmv.readAppData();
				Log.d(TAG,"cardAuth");
				if (icEmv.cardAuth() != 0) {
					Log.d(TAG,"cardAuth error");
				    return NO_CARD;
				}
				Log.d(TAG,"procTrans");
				// The procTrans result is only logged; any card that gets this far is reported as
				// IC_CARD.
				int transResult = icEmv.procTrans();
				Log.d(TAG, "procTrans complete with result " + transResult);
				return IC_CARD;
			} else if (picc.piccDetect((byte) 1, null, null, null, null)) {
				Log.d(TAG,"ctlss card detected");
				Log.d(TAG,"select...");
				clss.entry.appSlt(0, 0);
				// finalSelect writes into this 32-byte buffer; byte 0 is read as the kernel type.
				byte[] finalData = new byte[32];
				Log.d(TAG,"final select...");
				int ret = clss.entry.finalSelect(finalData);
				int ucKernType = 0;
				if (ret == 0) {
					ucKernType = finalData[0];
					Log.d(TAG, "final select ok");
				} else {
					Log.d(TAG, "final select error : " + ret);
					return NO_CARD;
				} 
				// The pre-processing flags are fetched after final selection and passed on to
				// pbocTrans with the transaction parameters.
				CLSS_PRE_PROC_INTER_INFO preProcInfo = clss.entry.getPreProcInterFlg();
				if (ucKernType == 0x04) {
					Log.d(TAG, "pboc card....");
					pbocTrans(ClssEcParam, preProcInfo);
				}
				// CTLSS_CARD is returned whichever kernel was chosen; only kernel 0x04 runs
				// pbocTrans.
				return CTLSS_CARD;
			} else {
				return NO_CARD;
			}
		}
		
		/**
		 * 非接PBOC交易
		 */
		private void pbocTrans(CLSS_TRANS_PARAM tp, CLSS_PRE_PROC_INTER_INFO cppii) 
				throws PiccException, EmvException, IOException, ProtoException {
			// Runs the contactless PBOC flow and only logs its outcome. Nothing is returned, and
			// run then reads the tags from clss.pboc.
			Log.d(TAG, "setAidParam");
			CLSS_PBOC_AID_PARAM cpap = new CLSS_PBOC_AID_PARAM();
			// This call comes after the one in ctlssEmvPre and sets the floor limit to 1000
			// instead of 100000.
			cpap.ulTermFLmt = 1000;
			clss.pboc.setAidParam(cpap);
			// 设置finalSelect的返回数据
			Log.d(TAG, "setFinalSelectData");
			// Hands the data of the last finalSelect to the PBOC kernel, so this must follow a
			// successful finalSelect.
			byte[] data = clss.entry.getFinalSelectData(); 
			clss.pboc.setFinalSelectData(data);
			//设置交易信息
			Log.d(TAG, "setTransData");
			clss.pboc.setTransData(tp, cppii); 
			byte[] pse = new byte[1];
			pse[0]= 1;
			clss.pboc.setTLVData(0xDF69, pse);
			// PBOC流程处理函数
			Log.d(TAG, "procTrans");
			byte[] result = new byte[2];
			// A non-zero ret is only logged; result is still read below, holding whatever
			// procTrans wrote, or zeros.
			int ret = clss.pboc.procTrans(result);
			if(ret != 0){
				Log.d(TAG, "pboc proc trans ret: " + ret);
			}
			// result[0] is the path and result[1] the cryptogram type. The code treats 0x00 as
			// AAC, 0x01 as TC and 0x02 as ARQC.
			int transPath = result[0];
			int acType = result[1];
			Log.d(TAG, "trans path :" + transPath + "ac type : " + acType);
			if (acType == 0x01){
				Log.d(TAG, "TC");
			}
			byte[] authResult = new byte[2];
			// Only a TC goes on to card authentication. A failing cardAuth ends the method early,
			// skipping the final logs.
			if(acType == 0x01){
				ret = clss.pboc.cardAuth(authResult);
				if(ret != 0){
					Log.d(TAG, "cardAuth ret: " + ret);
					return;
				}
				// acType is replaced by the type from card authentication, so the AAC/ARQC checks
				// below use that updated value.
				acType = authResult[0];
				boolean isDdaFailed = authResult[1] == 0x01;
				Log.i(TAG, "ac type for card auth: " + acType + " DDA failed? " + isDdaFailed);
				if(acType == 0x01){
					// The CVM type is read only when authentication still gives TC. Each branch
					// only logs.
					int cvmType = clss.pboc.getCvmType();
					if (cvmType == 0x00) {
						Log.d(TAG, "no cvm");
					} else if (cvmType == 0x11) {
						Log.d(TAG, "todo, online pin");
					} else if (cvmType == 0x10) {
						Log.d(TAG, "todo, signature");
					}
				}
			}
			if (acType == 0x00)
			{
				Log.d(TAG, "AAC, transaction declined");
			} else if (acType == 0x02) {
				Log.d(TAG, "ARQC");
			}
			Log.d(TAG, "pboc trans end...");
		}
		/**
		 * Draws the PIN prompt on the reader's screen, clearing it first. msgTem is built but not
		 * sent.
		 */
		private void inPutPinBlockInterface() throws UIException, IOException, ProtoException{
			Message msgTem = new Message();
			msgTem.what = 1;
			
			ui.scrCls();
			ui.scrProcessImage("pinpad.png", (byte) 2, (byte) 0, 0 , 0);
			ui.scrProcessImage("pinpad.png", (byte) 2, (byte) 1, 10 , 10);
			ui.scrShowText("%P6060%F2请输入密码");
			ui.scrShowText("%P8080%F2");
		}
//输入在线密码
		private byte[] getPinBlock() throws IOException, PedException,ProtoException{
			
			// 数据初始化
			byte[] bcdPan = new byte[16];
			// bcdPan is 16 ASCII '0' bytes. The 12 account digits that come before the last digit
			// go into positions 4 to 15. Example: "6222021234567890" copies from index 3 and gives
			// "0000202123456789". acount must be at least 13 characters long.
			byte[] newData = acount.getBytes();	
			Arrays.fill(bcdPan, (byte) 0x30);
			// 16位的字节数据左不足的补零
			System.arraycopy(newData, newData.length - 13, bcdPan, 4, 12);
			Log.d(TAG,"call pedGetPinBlock");

			// The PED gets the padded PAN and the time limit, and returns the block it produces.
			byte[] pinBlock = ped.pedGetPinBlock((byte) 1, "4,6", bcdPan, (byte) 0, offlinePinInputTimeout);

			Log.d(TAG, "pin block len= " + pinBlock.length);
			return pinBlock;
		}
	}
}
