package com.garvetix.zhanggui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.widgets.LockPatternUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：依次点选九宫格中的点，两次一致后保存
 */
public class GestureCreateActivity extends BaseActivity implements View.OnClickListener {

	private static final int MIN_POINTS = 4;
	private Button btn_title_left, btn_commit;
	private TextView tv_title_text, tv_hint;
	private LinearLayout ll_points;
	private final List<Button> cells = new ArrayList<Button>();
	private final List<Integer> pattern = new ArrayList<Integer>();
	private List<Integer> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_create);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		ll_points = (LinearLayout) findViewById(R.id.ll_points);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		tv_title_text.setText(R.string.gesture_guide_title);
		tv_hint.setText("请绘制手势密码");
		btn_title_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(this);
			for (int col = 0; col < 3; col++) {
				final int cell = row * 3 + col;
				Button button = new Button(this);
				button.setText("○");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!pattern.contains(cell)) {
							pattern.add(cell);
							((Button) v).setText(String.valueOf(pattern.size()));
						}
					}
				});
				cells.add(button);
				line.addView(button);
			}
			ll_points.addView(line);
		}
	}

	private void clearPattern() {
		pattern.clear();
		for (Button cell : cells) {
			cell.setText("○");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_commit:
			if (pattern.size() < MIN_POINTS) {
				new ToastUtil(this).showShortToast("至少连接" + MIN_POINTS + "个点");
			} else if (firstPattern == null) {
				firstPattern = new ArrayList<Integer>(pattern);
				tv_hint.setText("请再次绘制手势密码");
			} else if (firstPattern.equals(pattern)) {
				new LockPatternUtils(this).saveLockPattern(pattern);
				new ToastUtil(this).showShortToast("手势密码设置成功");
				finish();
			} else {
				firstPattern = null;
				tv_hint.setText("与上次绘制不一致，请重新绘制");
			}
			clearPattern();
			break;
		}
	}
}
