/*
 * Shows MultiSelectValue items as checkable rows. Each row has two-line styled text, the value in
 * the system font colour and the sub value in a faded copy of it, plus an optional colour circle.
 * Check state lives in a boolean array shared with the caller and indexed by position, and each
 * row's checkbox writes back into it. The item array, the adapter's item list and the selected
 * array must line up by position.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.List;

public class MultiSelectAdapter<T extends MultiSelectValue> extends ArrayAdapter {

    /**
     * An alpha of 120 out of 255, so the secondary text is drawn at about 47% opacity.
     */
    final int secondaryColorAlpha = 120;
    final int primaryColor;
    final int secondaryColor;

    /**
     * Read by position in getView, so it must have the same order as the adapter's items.
     */
    private MultiSelectValue[] availableCalendars;

    /**
     * The caller's array, kept by reference: checkbox changes write into it, so the caller reads
     * the selection from its own array. It must hold at least one entry per item.
     */
    private boolean[] selected;

    public MultiSelectAdapter(Context context, int resource, int textViewResourceId, List<? extends MultiSelectValue> objects, boolean[] selected) {
        super(context, resource, textViewResourceId, objects);

        // The list is copied into an array, so later changes to the list do not reach
        // availableCalendars.
        this.availableCalendars = objects.toArray(new MultiSelectValue[objects.size()]);

        this.selected = selected;

        primaryColor = Utility.getDefaultSystemFontColor(getContext());
        // Same channels with alpha 120; for example, primary 0xFF202020 gives 0x78202020.
        secondaryColor = Color.argb(secondaryColorAlpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));

    }

    public MultiSelectAdapter(Context context, int resource, int textViewResourceId, MultiSelectValue[] objects, boolean[] selected) {
        super(context, resource, textViewResourceId, objects);
        this.availableCalendars = objects;

        this.selected = selected;

        primaryColor = Utility.getDefaultSystemFontColor(getContext());
        secondaryColor = Color.argb(secondaryColorAlpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView textView = (TextView) view.findViewById(R.id.text1);
        final MultiSelectValue multiSelectValue = availableCalendars[position];

        SpannableString name = new SpannableString(multiSelectValue.getValue());
        name.setSpan(new ForegroundColorSpan(primaryColor), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // change the size here
        name.setSpan(new AbsoluteSizeSpan(15, true), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString secondary_name = new SpannableString(multiSelectValue.getSubValue());
        secondary_name.setSpan(new ForegroundColorSpan(secondaryColor), 0, secondary_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // change the size here
        secondary_name.setSpan(new AbsoluteSizeSpan(13, true), 0, secondary_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The joined text shows the value on the first line and the sub value on the second.
        textView.setText(new SpannableString(TextUtils.concat(name, "\n", secondary_name)));

        AppCompatImageView  colorCircle = (AppCompatImageView) view.findViewById(R.id.calendarcolor);
        // Hidden first because a recycled row may still show the previous item's circle.
        colorCircle.setVisibility(View.GONE);
        if (multiSelectValue.getColor() != null) {
            Drawable circleDrawable = DrawableCompat.wrap(getContext().getResources().getDrawable(R.drawable.circle));

            DrawableCompat.setTint(circleDrawable, multiSelectValue.getColor());

            colorCircle.setImageDrawable(circleDrawable);
            colorCircle.setVisibility(View.VISIBLE);
        }


        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        // The listener is replaced before setChecked; otherwise setChecked on a recycled row would
        // fire the old row's listener and overwrite that row's entry.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes into the shared array, so the caller sees the change at once.
                MultiSelectAdapter.this.selected[position] = isChecked;
            }
        });

        checkBox.setChecked(this.selected[position]);
        return view;
    }

    public MultiSelectValue[] getAvailableCalendars() {
        return availableCalendars;
    }

    public void setAvailableCalendars(MultiSelectValue[] availableCalendars) {
        this.availableCalendars = availableCalendars;
    }

    public boolean[] getSelected() {
        return selected;
    }

    public void setSelected(boolean[] selected) {
        this.selected = selected;
    }
}
