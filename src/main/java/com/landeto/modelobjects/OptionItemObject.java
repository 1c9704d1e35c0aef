/*
 * Holds a selectable option's label, both as a string and as a resource id, plus two icon ids for
 * the selected and unselected states and a selection flag. Only the flag can change after
 * construction.
 */
package com.landeto.modelobjects;

public class OptionItemObject {

    private boolean selected;
    private int optionUnSelectedIcon, optionSelectedIcon;
    private String optionName;
    private int optionNameResId;

    /**
     * Argument order is label resource id, label string, selected icon, unselected icon, selected
     * flag.
     */
    public OptionItemObject(int optionNameResId, String optionName, int optionSelectedIcon, int optionUnSelectedIcon, boolean selected){
        this.optionName = optionName;
        this.optionSelectedIcon = optionSelectedIcon;
        this.optionUnSelectedIcon = optionUnSelectedIcon;
        this.selected = selected;
        this.optionNameResId = optionNameResId;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getOptionNameResId() {
        return optionNameResId;
    }

    public int getOptionSelectedIcon() {
        return optionSelectedIcon;
    }

    public int getOptionUnSelectedIcon() {
        return optionUnSelectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
