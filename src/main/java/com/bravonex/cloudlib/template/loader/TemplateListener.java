package com.bravonex.cloudlib.template.loader;

import android.view.View;

import com.bravonex.cloudlib.template.TemplateInfo;

/** A screen that shows cloud templates and hears what the template loader did. */
public interface TemplateListener {
    void onLoadFinished(boolean success);

    void onRefreshFinished(boolean success);

    void onCategoryLoaded(TemplateCategory category);

    void onTemplateClick(TemplateInfo templateInfo);

    void clickTemplateButton(View view);

    void onTemplateEvent(TemplateEvent event);
}
