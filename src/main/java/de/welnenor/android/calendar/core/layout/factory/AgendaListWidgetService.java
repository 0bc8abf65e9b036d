/*
 * Widget list service whose factory renders agenda rows from the application context and the
 * request intent.
 */
package de.welnenor.android.calendar.core.layout.factory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class AgendaListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AgendaListRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
