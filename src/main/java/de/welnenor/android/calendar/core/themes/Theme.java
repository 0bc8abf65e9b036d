package de.welnenor.android.calendar.core.themes;

import android.database.sqlite.SQLiteDatabase;

/**
 * Contract for a theme. It exposes id, author and name, and writes itself into SQLite either for
 * one widget or as a template.
 */
public interface Theme {

    /**
     * Apply the theme to the database.
     * @param db the database to write the theme into
     * @param appWidgetId the widget id that this theme should be applied to
     */
    void apply(SQLiteDatabase db, int appWidgetId);

    /**
     * Deploy the theme as a template.
     * @param db the database to write the template into
     * @throws Exception
     */
    void deployAsTemplate(SQLiteDatabase db) throws Exception;

    /**
     * @return theme Id
     */
    String getId();

    /**
     * @return author name
     */
    String getAuthor();

    /**
     * @return theme name
     */
    String getName();
}
