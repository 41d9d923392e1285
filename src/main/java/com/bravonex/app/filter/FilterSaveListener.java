package com.bravonex.app.filter;

/**
 * The host of FilterSaveFragment: told which entry's apply/confirm button was tapped.
 */
public interface FilterSaveListener {
    void onSaveClick(int entryType);
}
