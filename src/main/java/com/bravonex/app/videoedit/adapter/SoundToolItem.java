package com.bravonex.app.videoedit.adapter;

/**
 * The sound tool of the video editor's tool bar: an on/off item that shows the label and icon of
 * its current state.
 */
public class SoundToolItem extends ProportionReporter {

    private final int labelOff;
    private final int iconOff;
    private boolean toggled;

    public SoundToolItem(int type, int labelOn, int iconOn, int labelOff, int iconOff, boolean on) {
        super(type, labelOn, iconOn);
        this.labelOff = labelOff;
        this.iconOff = iconOff;
        this.toggled = on;
    }

    public void toggle() {
        toggled = !toggled;
    }

    public boolean isToggled() {
        return toggled;
    }

    @Override
    public int getLabelId() {
        return toggled ? super.getLabelId() : labelOff;
    }

    @Override
    public int getIconId() {
        return toggled ? super.getIconId() : iconOff;
    }
}
