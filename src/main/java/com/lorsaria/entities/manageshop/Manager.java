/*
 * Links a Member to a Position, with a type string and an id.
 */
package com.lorsaria.entities.manageshop;

public class Manager {
    public static final String TAG = Manager.class.getSimpleName();

    public Long id;
    public boolean isNew;
    public Member user;
    public Position position;
    public String type;
}
