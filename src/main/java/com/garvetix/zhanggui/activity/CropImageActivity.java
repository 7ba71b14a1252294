package com.garvetix.zhanggui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像：取extra "path"图片中间的正方形，确定后保存并以"path"返回
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left, btn_commit;
	private TextView tv_title_text;
	private ImageView img_crop;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		img_crop = (ImageView) findViewById(R.id.img_crop);
	}

	@Override
	protected void initData() {
		Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (source != null) {
			int size = Math.min(source.getWidth(), source.getHeight());
			cropped = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		}
	}

	@Override
	protected void initView() {
		tv_title_text.setText(R.string.choose_title);
		btn_title_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		img_crop.setImageBitmap(cropped);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			if (cropped == null) {
				new ToastUtil(this).showShortToast("没有找到图片");
				return;
			}
			try {
				File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			} catch (Exception e) {
				new ToastUtil(this).showShortToast("保存图片失败");
				return;
			}
		}
		finish();
	}
}
