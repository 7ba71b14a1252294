/*
 * Scans a QR code or barcode by passing each camera preview frame to ZXing's MultiFormatReader,
 * then returns the first decoded text as the "result" extra. The camera is opened and previewing
 * from onResume and released in onPause. The SurfaceView callback attaches the preview display
 * once its surface exists. A frame with no readable code is ignored, so decoding retries on the
 * next frame.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描二维码或条形码：解码摄像头预览帧，识别后以"result"返回文字
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback, SurfaceHolder.Callback {

	private Button btn_title_left;
	private TextView tv_title_text;
	private SurfaceView sv_preview;
	private Camera camera;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		tv_title_text.setText("扫一扫");
		sv_preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on each resume and released in onPause, so the camera is held only while this
		// screen is in the foreground.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The preview callback is cleared before stopPreview and release so that no frame is
			// delivered to a camera that is being torn down.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The crop window covers the whole frame from the origin, without mirroring. The source
		// reads the first width×height bytes of the frame as luminance, which is the Y plane of
		// the default NV21 preview format.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The first successful decode ends the scan with RESULT_OK and the decoded text.
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (NotFoundException e) {
			// 本帧没有可识别的码，等待下一帧
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview display is attached only if the camera is already open when the surface
			// is created.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
