/*
 * Pairs a label with the int it reports, so a picker row's text may differ from its value. There
 * are no setters, so a row never changes after construction.
 */
package com.ralrazo.hiapkangel.model;

/**
 * One row of a TinyNumberPicker: the text shown and the value reported.
 */
public class PickerItem {

    private String text;
    private int value;

    public PickerItem(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
