/*
 * Maps the slider's 0-based progress onto min to max by an offset. Each accepted value is saved as
 * an int under the preference's key and shown beside the bar with its units.
 */
package com.draratro.novarama.invizimalstv;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/** A preference that keeps an int chosen on a slider between its min and android:max. */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * max is read from the android namespace, unlike min and unitsRight, which come from this
	 * app's own styleable.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int min;
	private int max;
	private int current_value;
	private String units_right;
	private TextView value_view;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setLayoutResource(R.layout.seek_bar_preference);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		min = a.getInt(R.styleable.SeekBarPreference_min, 0);
		units_right = a.getString(R.styleable.SeekBarPreference_unitsRight);
		a.recycle();
		// Defaults to 100 when the XML gives no android:max.
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		current_value = min;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restore_value, Object default_value)
	{
		// On restore, the saved int is read, falling back to min when none is saved; otherwise the
		// XML default from onGetDefaultValue is used.
		current_value = restore_value ? getPersistedInt(current_value) : (Integer) default_value;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		SeekBar seek_bar = new SeekBar(getContext());
		// Progress starts at 0, so the bar spans max - min. With min 10 and max 50 the bar runs
		// from 0 to 40, and a value of 25 sits at progress 15.
		seek_bar.setMax(max - min);
		seek_bar.setProgress(current_value - min);
		seek_bar.setOnSeekBarChangeListener(this);

		ViewGroup container = view.findViewById(R.id.seekBarPrefBarContainer);
		// A view can be bound more than once; clearing the container keeps it to a single bar.
		container.removeAllViews();
		container.addView(seek_bar);

		value_view = view.findViewById(R.id.seekBarPrefValue);
		value_view.setText(String.valueOf(current_value));
		((TextView) view.findViewById(R.id.seekBarPrefUnitsRight)).setText(units_right);
	}

	@Override
	public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user)
	{
		int new_value = progress + min;
		// If a change listener rejects the new value, the bar is put back on the current value and
		// nothing is saved.
		if (!callChangeListener(new_value))
		{
			seek_bar.setProgress(current_value - min);
			return;
		}

		current_value = new_value;
		value_view.setText(String.valueOf(current_value));
		persistInt(current_value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek_bar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek_bar)
	{
	}
}
