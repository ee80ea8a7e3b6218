/*
 * Holds a position id and name, plus isNew and isChecked flags.
 */
package com.lorsaria.entities.manageshop;

public class Position {

    public static final String TAG = Position.class.getSimpleName();

    public Long id;
    public String name;
    public boolean isNew;
    public boolean isChecked = false;

}
