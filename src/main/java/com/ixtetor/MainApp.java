/*
 * Holds process-wide state: the POS database operator, a parameter map, the Bluetooth link object
 * and the saved Bluetooth MAC. onCreate creates the database directory, loads stored parameters
 * over the default merchant ID, and relaxes the main-thread policy so network calls are allowed
 * there.
 */
package com.ixtetor;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.bluetoothutils.RFComm;

import java.util.HashMap;

public class MainApp extends Application {

	public static final String m_strDbFileDirection = Environment.getExternalStorageDirectory().getAbsolutePath()+"/POSDB";
	public PosDatabaseOperator m_posDBOperator;
	public FutureResult<Boolean> mResult = new FutureResult<Boolean>();
	public RFComm m_rfcComm = new RFComm();
	public String m_strMAC = "";
	
	public HashMap<String, String> m_para_hashmap = new HashMap<String, String>(); 
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The default merchant ID goes in first so that a stored value returned by getParaValue
		// overwrites it.
		m_para_hashmap.put("MerchantsID", "000000000000000");

		// The directory is created before the database operator is built so the operator can find
		// it.
		new java.io.File(m_strDbFileDirection).mkdirs();
		m_posDBOperator = new PosDatabaseOperator(this, m_strDbFileDirection);
		m_para_hashmap.putAll(m_posDBOperator.getParaValue());
		m_strMAC = NonVolatile.getInstance(this).bluetoothMac;
		
		//允许在主线程中访问网络
		if (Build.VERSION.SDK_INT > 9) {
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			 StrictMode.setThreadPolicy(policy); 
		}				        
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
