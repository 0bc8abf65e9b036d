/*
 * Describes an item for MultiSelectAdapter: the value is the main line, the sub value sits beneath
 * it, and a null colour shows no circle.
 */
package de.welnenor.android.calendar.core.settings;

public interface MultiSelectValue {
    String getKey();

    String getValue();

    String getSubValue();

    Integer getColor();
}
