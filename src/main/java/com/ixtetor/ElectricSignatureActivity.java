/*
 * Captures a handwritten signature and reports the outcome through MainApp's mResult. The layout
 * holds a SignaturePad, and any "EXTRADATA" bytes in the intent are shown as text. OK draws the
 * pad into a bitmap, writes it to SIGNATURE_FILE, sets mResult to whether that worked and then
 * finishes. Back sets mResult to false instead, so each way out gives whoever waits on mResult a
 * value.
 */
package com.ixtetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ElectricSignatureActivity extends CustomWindowNoMenuActivity {
	private static final String SIGNATURE_FILE = "//mnt//sdcard//signature.jbg";
	private SignaturePad m_signaturePad;
	private MainApp m_theApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_signature);
		m_title.setText("电子签名");

		m_theApp = (MainApp) getApplication();
		m_signaturePad = (SignaturePad) findViewById(R.id.signaturePad);

		// 附加数据
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("EXTRADATA")) {
			TextView textView = (TextView) findViewById(R.id.textView_ExtraData);
			// new String(byte[]) decodes the bytes with the platform default charset.
			textView.setText(new String(extras.getByteArray("EXTRADATA")));
		}

		Button btnOK = (Button) findViewById(R.id.button_OK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_theApp.mResult.set(saveSignature());
				finish();
			}
		});
	}

	// 取消签名: 等待的交易得到 false
	@Override
	public void onBackPressed() {
		m_theApp.mResult.set(false);
		super.onBackPressed();
	}

	// 签名保存为图片, 由 MisDataCenter 读取后发给终端
	private boolean saveSignature() {
		// Math.max keeps both sides at least 1, because createBitmap rejects a zero size, as
		// happens before the pad is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(m_signaturePad.getWidth(), 1),
				Math.max(m_signaturePad.getHeight(), 1), Bitmap.Config.ARGB_8888);
		m_signaturePad.draw(new Canvas(bitmap));
		File file = new File(SIGNATURE_FILE);
		// Creates the directory if it is missing; the result isn't checked, so a failure shows up
		// as the stream's IOException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Returns compress's own result; an IOException while opening or closing the file
			// gives false.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 手写板
	public static class SignaturePad extends View {
		private final Path m_path = new Path();
		private final Paint m_paint = new Paint();

		public SignaturePad(Context context, AttributeSet attrs) {
			super(context, attrs);
			m_paint.setColor(Color.BLACK);
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(4);
			m_paint.setAntiAlias(true);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// All touches add to one Path: ACTION_DOWN starts a new stroke, and every other
			// action, including ACTION_UP, draws a line to the touch point; nothing here ever
			// clears it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				m_path.moveTo(event.getX(), event.getY());
			} else {
				m_path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, so the following move and up events reach this
			// view.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(m_path, m_paint);
		}
	}
}
