package com.bravonex.app.infoc;

import com.bravonex.infoc.core.InfocServerController;

/**
 * Sends reports to the address kept by ServiceConfigManager; with none set, rows stay queued.
 */
public class PGInfocServerController extends InfocServerController {
    private volatile int failures = 0;

    @Override
    public String getServerUrl() {
        return ServiceConfigManager.getInstance().getReportUrl();
    }

    @Override
    public void onSendResult(boolean success) {
        failures = success ? 0 : failures + 1;
    }

    public int getFailureCount() {
        return failures;
    }
}
