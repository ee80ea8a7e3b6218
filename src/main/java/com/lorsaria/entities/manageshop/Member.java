/*
 * Holds one team member's details and is Serializable. quanbu() lazily builds a single shared
 * placeholder entry.
 */
package com.lorsaria.entities.manageshop;

import java.io.Serializable;

public class Member implements Serializable {
    public static final String TAG = Member.class.getSimpleName();
    /**
     * A fixed serialVersionUID keeps serialized members readable after compatible field changes.
     */
    private static final long serialVersionUID = -3116886416696278357L;
    public Long id;
    public String username;
    public String gender;
    public String position;
    public String icon;
    public Long positionId;
    public Long userId;
    public String type;
    public String realName;
    public String status;
    public Long teamId;
    public Long relationId;
    public boolean isEnterprise;
    public String createDate;
    public boolean isNew;
    public boolean isChecked = false;
    public boolean isFirstJoiner = false;

    private static Member quanbu;

    public static Member quanbu() {
        if (quanbu == null) {
            quanbu = new Member();
            // id -1 and username all_member mark this shared entry, and every caller gets the same
            // instance.
            quanbu.id = -1L;
            quanbu.realName = "全部成员";
            quanbu.username = "all_member";
        }
        return quanbu;

    }
}
