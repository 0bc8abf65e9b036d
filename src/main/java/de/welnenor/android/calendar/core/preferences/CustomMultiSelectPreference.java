package de.welnenor.android.calendar.core.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select list of MultiSelectValues shown in a dialog through the adapter the fragment sets
 * (a MultiSelectAdapter that ticks into getSelectedItems()). OK hands the Set of ticked keys to the
 * change listener. Without an explicit summary, the names of the selected values are shown.
 */
public class CustomMultiSelectPreference extends DialogPreference {

    private List<? extends MultiSelectValue> availableValues = new ArrayList<>();
    private Set<String> values = new HashSet<>();
    private boolean[] selectedItems = new boolean[0];
    private ListAdapter adapter;

    public CustomMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(R.string.onboarding_ok);
        setNegativeButtonText(R.string.general_cancel);
    }

    public void setAvailableValues(List<? extends MultiSelectValue> availableValues) {
        this.availableValues = availableValues;
        syncSelection();
    }

    /**
     * Also clears an explicit summary, so getSummary lists the new selection until one is set.
     */
    public void setValues(Set<String> values) {
        this.values = new HashSet<>(values);
        syncSelection();
        persistStringSet(this.values);
        setSummary(null);
    }

    public Set<String> getValues() {
        return values;
    }

    /**
     * The array is kept (refilled in place) while the number of available values stays the same,
     * so an adapter built on it keeps writing into the live selection.
     */
    public boolean[] getSelectedItems() {
        return selectedItems;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    private void syncSelection() {
        if (selectedItems.length != availableValues.size()) {
            selectedItems = new boolean[availableValues.size()];
        }
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = values.contains(availableValues.get(i).getKey());
        }
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (summary != null) {
            return summary;
        }
        List<String> names = new ArrayList<>();
        for (MultiSelectValue value : availableValues) {
            if (values.contains(value.getKey())) {
                names.add(value.getValue());
            }
        }
        return TextUtils.join(", ", names);
    }

    @Override
    protected View onCreateDialogView() {
        syncSelection();
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CheckBox) view.findViewById(R.id.checkBox)).toggle();
            }
        });
        return listView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        Set<String> selected = new HashSet<>();
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                selected.add(availableValues.get(i).getKey());
            }
        }
        if (positiveResult && callChangeListener(selected)) {
            // The fragments' listeners usually set the values and their own summary already.
            if (!values.equals(selected)) {
                setValues(selected);
            }
        } else {
            syncSelection();
        }
    }
}
