/*
 * Edits an int preference with a seek bar whose progress is offset by min, so progress 0..max-min
 * maps to values min..max. onCreateView stacks the framework row and the bar in a vertical layout.
 * onBindView loads the bar and label from the stored value. The bar callbacks refresh the label
 * while dragging and commit only on release.
 */
package de.welnenor.android.calendar.core.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Integer preference shown as the framework preference row with a seek bar below it and the
 * current value on the right. Range from android:min / android:max in the XML (default 0..100).
 * The change listener gets an Integer when the user lets go of the bar.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * min and max are framework attributes, so they are read from the AttributeSet under the
     * android namespace URI.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final int min;
    private final int max;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes, for example when built in code, the range falls back to 0..100.
        min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(this.value);
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View row = super.onCreateView(parent);
        // widget_frame is the framework row's right-hand slot; if the row layout has none, no
        // value label is added and showValue finds nothing.
        ViewGroup widgetFrame = (ViewGroup) row.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            TextView valueView = new TextView(getContext());
            valueView.setId(android.R.id.text1);
            widgetFrame.addView(valueView);
            widgetFrame.setVisibility(View.VISIBLE);
        }
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
        // The listener is detached while range and position are set, so these programmatic changes
        // do not reach this preference. E.g. min 5, max 60, value 20 gives bar max 55 and progress
        // 15.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(this);
        showValue(view, value);
    }

    private void showValue(View view, int shown) {
        TextView valueView = (TextView) view.findViewById(android.R.id.text1);
        if (valueView != null) {
            valueView.setText(String.valueOf(shown));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar's parent is the vertical layout, which also contains the row, so the text1
        // lookup reaches the label in the widget frame.
        showValue((View) seekBar.getParent(), progress + min);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int newValue = seekBar.getProgress() + min;
        // E.g. min 5 and progress 15 give 20. An unchanged value or a listener veto snaps the bar
        // back to the stored value.
        if (newValue != value && callChangeListener(newValue)) {
            setValue(newValue);
        } else {
            seekBar.setProgress(value - min);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Without an integer default in the XML, min is used.
        return a.getInt(index, min);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the current field value is the fallback if nothing is persisted; either way
        // setValue persists the value and refreshes the view.
        setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
    }
}
