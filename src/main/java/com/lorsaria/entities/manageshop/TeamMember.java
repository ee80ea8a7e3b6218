/*
 * Groups a total count with staff and manager Member lists and a list of Manager links.
 */
package com.lorsaria.entities.manageshop;

import java.util.ArrayList;

public class TeamMember {
    public static final String TAG = TeamMember.class.getSimpleName();

    public int total;
    public ArrayList<Member> staffs;
    public ArrayList<Member> managers;
    public ArrayList<Manager> list;
}
