/*
 * Holds one or two title/value pairs for a list row, each tagged with a CommandType. The first
 * value and its type are fixed at construction. The first title and the second type and title come
 * only from the five-argument constructor, and the second title and value can also be set
 * afterwards.
 */
package com.landeto.modelobjects;

import app.constants.CommandType;

public class ListViewItemObject {

    private final String displayValue;
    private final CommandType listViewValueEnum;
    private String displayTitle;
    private CommandType listViewValueEnumTwo;
    private String displayTitleTwo;
    private String displayValueTwo;

    /**
     * Single-pair form: displayTitle and every second-pair field start out null.
     */
    public ListViewItemObject(CommandType listViewValueEnum, String displayValue) {

        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
    }

    /**
     * Neither constructor sets displayValueTwo, so it stays null until setDisplayValueTwo is
     * called.
     */
    public ListViewItemObject(CommandType listViewValueEnum, String displayValue, String displayTitle, CommandType listViewValueEnumTwo, String displayTitleTwo) {

        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
        this.displayTitle = displayTitle;
        this.listViewValueEnumTwo = listViewValueEnumTwo;
        this.displayTitleTwo = displayTitleTwo;
    }

    public String getDisplayTitle() {

        return displayTitle;
    }

    public String getDisplayTitleTwo() {

        return displayTitleTwo;
    }

    public String getDisplayValue() {

        return displayValue;
    }

    public String getDisplayValueTwo() {

        return displayValueTwo;
    }

    public CommandType getListViewValueEnum() {

        return listViewValueEnum;
    }

    /**
     * Overwrites any second title given to the constructor.
     */
    public void setDisplayTitleTwo(String displayTitleTwo) {

        this.displayTitleTwo = displayTitleTwo;
    }

    public void setDisplayValueTwo(String displayValueTwo) {

        this.displayValueTwo = displayValueTwo;
    }
}
