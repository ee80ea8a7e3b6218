/*
 * Holds a user's profile fields and maps a gender code to display text.
 */
package com.lorsaria.entities.login;

public class UserInfo {
    public static final String TAG = UserInfo.class.getSimpleName();
    public static final String male = "male";//男
    public static final String female = "female";//女
    public static final String UserType_Oapi = "oppein";
    public static final String UserType_Bluesea = "healand";
    public static final String UserType_Tikkurila = "tikkurila";
// 0:员工身份
// 1:管理者身份
// 2:管理者＆员工

    public long id;
    public String username;
    public String mobile;
    public String icon;
    public long createDate;
    public int eid;
    public boolean datareport;
    public boolean manager;
    /**
     * The constructor sets this to -1, so -1 means no role has been assigned yet.
     */
    public int userRole;
    public String realName;
    public int msgCount;
    public int credit;
    public String gender;
    public boolean company = false;
    public int total;
    public String userType;//用户类型
    /**
     * Returns the female or male text only on an exact lowercase match. Null or any other value
     * gives the unknown text.
     */
    public static String sex(String id){
        String sex="未知";
        if(female.equals(id)){
            sex="女";
        }else if(male.equals(id)){
            sex="男";
        }
        return sex;
    }

    public UserInfo() {
        userRole = -1;
    }
}
