/*
 * Widget list service whose factory renders inline agenda rows from the application context and
 * the request intent.
 */
package de.welnenor.android.calendar.core.layout.factory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class AgendaInlineListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AgendaInlineListRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
