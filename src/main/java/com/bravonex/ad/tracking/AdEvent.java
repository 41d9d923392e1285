/*
 * Base for tracking events: report sends the subclass's table name and toString payload to the
 * current reporter, and does nothing when there is none.
 */
package com.bravonex.ad.tracking;

import com.bravonex.ad.view.EventReporter;
import com.bravonex.ad.view.ReporterProvider;

public abstract class AdEvent {
    @Override
    public abstract String toString();

    public void report() {
        EventReporter reporter = ReporterProvider.getInstance().getReporter();
        if (reporter != null)
            reporter.send(getTableName(), toString());
    }

    public abstract String getTableName();
}
