package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A one-line text field with a clear button at its end. The button shows only when the owner asks
 * for it (showClear), and a tap on it empties the field. An android:hint on the view is passed to
 * the field.
 */
public class ClearableEditText extends LinearLayout {

	private EditText editText;
	private ImageButton clearButton;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		editText = new EditText(context);
		editText.setSingleLine(true);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
		editText.setHint(a.getText(0));
		a.recycle();
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		clearButton = new ImageButton(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setBackgroundColor(Color.TRANSPARENT);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public EditText getEditText() {
		return editText;
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	public void showClear(boolean show) {
		clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void requestEditTextFocus() {
		editText.requestFocus();
	}
}
