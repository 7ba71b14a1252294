package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the dialog library (its artifact is not served): a title, a text, a coloured mark
 * for the alert type and a confirm button that calls the listener, or closes the dialog.
 */
public class SweetAlertDialog extends Dialog {

	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final TextView titleView;
	private final TextView contentView;
	private final View markView;
	private OnSweetClickListener confirmListener;

	public SweetAlertDialog(Context context) {
		super(context);
		titleView = new TextView(context);
		contentView = new TextView(context);
		markView = new View(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		root.addView(markView, new LinearLayout.LayoutParams(64, 64));
		root.addView(titleView);
		root.addView(contentView);
		Button confirm = new Button(getContext());
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(SweetAlertDialog.this);
				} else {
					dismiss();
				}
			}
		});
		root.addView(confirm);
		setContentView(root);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleView.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentView.setText(text);
		return this;
	}

	public String getTitleText() {
		return titleView.getText().toString();
	}

	public String getContentText() {
		return contentView.getText().toString();
	}

	public SweetAlertDialog changeAlertType(int type) {
		int[] colors = { Color.GRAY, Color.RED, Color.rgb(46, 160, 67), Color.rgb(245, 124, 0) };
		markView.setBackgroundColor(colors[type]);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}
}
