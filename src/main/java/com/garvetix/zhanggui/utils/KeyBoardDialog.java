/*
 * A dialog with a numeric password keypad, docked at the bottom of the screen, whose ten digit
 * keys get a new random order each time onCreate runs. Each key press edits the shared
 * StringBuffer number, which starts as the constructor's value, and onKeypadPressed then copies it
 * into et_number. onCreate binds every view, so it must run before onClick, doGetNumber or
 * onKeyDown touch them. The clean flag links the clear key to Back: Back restores the original
 * value unless clear was pressed first.
 */
package com.garvetix.zhanggui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvetix.zhanggui.R;

import java.util.Random;

public class KeyBoardDialog extends Dialog implements View.OnClickListener {

	private EditText et_number;
	private Button zero;
	private Button one;
	private Button two;
	private Button three;
	private Button four;
	private Button five;
	private Button six;
	private Button seven;
	private Button eight;
	private Button nine;
	/**
	 * The text being typed. It is replaced on delete and clear, and is always redrawn into
	 * et_number after an edit.
	 */
	private StringBuffer number = new StringBuffer("");
	private Context mContext;
	private String values;
	/**
	 * Starts true and only the clear key sets it false; while it stays true, Back reverts to
	 * values.
	 */
	private boolean clean = true;

	public KeyBoardDialog(Context context, String values) {
		super(context, R.style.dialog_style);
		mContext = context;
		this.values = values;
		// A null values appends the four characters "null", as StringBuffer.append does with a
		// null String.
		number.append(values);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_keyboard_digit);
		this.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM;

		et_number = (EditText) findViewById(R.id.et_number);
		zero = (Button) findViewById(R.id.zero);
		one = (Button) findViewById(R.id.one);
		two = (Button) findViewById(R.id.two);
		three = (Button) findViewById(R.id.three);
		four = (Button) findViewById(R.id.four);
		five = (Button) findViewById(R.id.five);
		six = (Button) findViewById(R.id.six);
		seven = (Button) findViewById(R.id.seven);
		eight = (Button) findViewById(R.id.eight);
		nine = (Button) findViewById(R.id.nine);
		Button dot = (Button) findViewById(R.id.dot);
		Button delete = (Button) findViewById(R.id.delete);
		Button cancel = (Button) findViewById(R.id.cancel);
		Button clean = (Button) findViewById(R.id.clean);
		Button done = (Button) findViewById(R.id.done);

		// Shuffle the digits so the keypad layout differs every time
		StringBuffer sb = new StringBuffer();
		// Shuffle step: pick a random index among the digits still left, append that digit, then
		// remove it. For example, picking index 3 from "1234567890" appends '4' and leaves
		// "123567890". After ten rounds sb holds a permutation of all ten digits.
		StringBuffer buffers = new StringBuffer("1234567890");
		do {
			Random random = new Random();
			int s = random.nextInt(buffers.length());
			sb.append(buffers.charAt(s));
			buffers.delete(s, s + 1);
		} while (buffers.length() > 0);
		et_number.setText(number.toString());
		// The key named zero may show any digit. onClick appends a key's label, not its name, so
		// the digit entered always matches what the user sees.
		zero.setText(""+sb.toString().charAt(0));
		one.setText(""+sb.toString().charAt(1));
		two.setText(""+sb.toString().charAt(2));
		three.setText(""+sb.toString().charAt(3));
		four.setText(""+sb.toString().charAt(4));
		five.setText(""+sb.toString().charAt(5));
		six.setText(""+sb.toString().charAt(6));
		seven.setText(""+sb.toString().charAt(7));
		eight.setText(""+sb.toString().charAt(8));
		nine.setText(""+sb.toString().charAt(9));
		zero.setOnClickListener(this);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		dot.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancel.setOnClickListener(this);
		clean.setOnClickListener(this);
		done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zero:
			number.append(zero.getText().toString());
			onKeypadPressed();
			break;
		case R.id.one:
			number.append(one.getText().toString());
			onKeypadPressed();
			break;
		case R.id.two:
			number.append(two.getText().toString());
			onKeypadPressed();
			break;
		case R.id.three:
			number.append(three.getText().toString());
			onKeypadPressed();
			break;
		case R.id.four:
			number.append(four.getText().toString());
			onKeypadPressed();
			break;
		case R.id.five:
			number.append(five.getText().toString());
			onKeypadPressed();
			break;
		case R.id.six:
			number.append(six.getText().toString());
			onKeypadPressed();
			break;
		case R.id.seven:
			number.append(seven.getText().toString());
			onKeypadPressed();
			break;
		case R.id.eight:
			number.append(eight.getText().toString());
			onKeypadPressed();
			break;
		case R.id.nine:
			number.append(nine.getText().toString());
			onKeypadPressed();
			break;
		// The dot key only shows a toast, so number never holds a decimal point.
		case R.id.dot:
			new ToastUtil(mContext).showShortToast("密码不能包含小数点");
			break;
		case R.id.delete:
			// On an empty number nothing is removed, but the field is still refreshed below.
			if (!number.toString().equals("")) {
				String str = number.toString().substring(0,
						number.toString().length() - 1);
				if (str == null && "".equals(str)) {
					str = "";
				}
				number = new StringBuffer(str);
			}
			onKeypadPressed();
			break;
		case R.id.cancel:
			this.dismiss();
			break;
		case R.id.clean:
			// Clearing also sets clean to false, so a later Back keeps the empty field and does
			// not restore the original value.
			number = new StringBuffer("");
			clean = false;
			onKeypadPressed();
			break;
		case R.id.done:
			// Reads the displayed text; the dialog stays open.
			doGetNumber();
			break;
		}
	}

	/**
	 * Returns the current text of et_number, which onKeypadPressed keeps equal to number.
	 */
	public String doGetNumber() {
		return et_number.getText().toString();
	}

	/**
	 * The shared refresh step after each edit: it rebuilds number from its own text and writes it
	 * to et_number.
	 */
	private void onKeypadPressed() {
		try {
			String str = number.toString();
			number = new StringBuffer(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		et_number.setText(number.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a key-down of Back is handled here; every other key or action goes to the Dialog
		// default.
		boolean res = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// If clear was never pressed, the digits typed are thrown away and the initial
				// value is shown again before the dialog closes.
				if (clean) {
					number = new StringBuffer(values);
					et_number.setText(values);
				}
				doGetNumber();
				this.dismiss();
				break;
			default:
				res = super.onKeyDown(keyCode, event);
				break;
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
