/*
 * Models a team or shop with its members and relations, and provides helpers for pickers and
 * roles. getId picks whichever id field is set. clone copies the member lists. type and typeInt
 * map a role string to a label or a code. dispatch builds picker data around the shared quanbu
 * entry.
 */
package com.lorsaria.entities.manageshop;

import android.support.v4.util.SparseArrayCompat;

import com.lorsaria.utils.ArraysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class Team implements Serializable,Cloneable{
    public static final String TAG = Team.class.getSimpleName();

    public Long id;
    public String name;
    public Long teamId=-1L;
    public String enterprise;
    public String teamName;
    public String position;
    public Long relationId;
    public String status;
    public Long positionId;
    public String qrcodeUrl;
    public String qrcode;
    public String type;
    public boolean isNew;
    public int totalMembers;
    public ArrayList<Member> members;
    public ArrayList<Member> relations;
    public int totalMember;
    public static final int creator = 0x201;
    public static final int manager = 0x202;
    public static final int joiner = 0x203;
    /**
     * Falls back from id to teamId, then to -1. For example, a null id and a teamId of 7 returns
     * 7, so the result is never null.
     */
    public Long getId() {
        Long aLong = id;
        if (aLong == null) aLong = teamId;
        if (aLong == null) aLong = -1L;
        return aLong;
    }

    @Override
    public Team clone() throws CloneNotSupportedException {
        // super.clone shares every field. The two lists are given new ArrayLists, so adding to or
        // removing from the copy's lists leaves the original's lists unchanged.
        Team copy = (Team)super.clone();

        if (members != null) {
            copy.members = new ArrayList<>();
            ArraysUtils.copy(members, copy.members);
        }
        if (relations != null) {
            copy.relations = new ArrayList<>();
            ArraysUtils.copy(relations, copy.relations);
        }
        return copy;
    }

    private static final long serialVersionUID = 4238610161247112555L;

    public static String type(String type) {
        // Lowercasing makes this case-insensitive, so MANAGER gives the manager label. typeInt
        // does not lowercase, so there MANAGER falls back to creator.
        if (type != null) type = type.toLowerCase(Locale.getDefault());
        String text = "创建者";
        if ("joiner".equals(type)) {
            text = "成员";
        } else if ("manager".equals(type)) {
            text = "管理员";
        }
        return text;
    }

    public static int typeInt(String type) {
        // Defaults to creator (0x201), so null or any string other than exactly joiner or manager
        // counts as creator.
        int typeInt = creator;
        if ("joiner".equals(type)) {
            typeInt = joiner;
        } else if ("manager".equals(type)) {
            typeInt = manager;
        }
        return typeInt;
    }
    public static Team quanbu;
    public static Team quanbu() {
        if (quanbu == null) {
            quanbu = new Team();
            quanbu.id = -1L;
            quanbu.name="全部门店";
            quanbu.teamName = "全部门店";
            quanbu.teamId = -1L;
        }
        return quanbu;
    }

    /**
     * 标记是否在列表中，如果不在则添加已标记
     *
     * @param isAddQuanBu 是否添加全部
     * @param src         数据源
     * @param out         拷贝到该集合
     * @param teamNames       门店名称集合
     */
    public static void dispatch(boolean isAddQuanBu, ArrayList<Team> src, SparseArrayCompat<Team> out
            , ArrayList<String> teamNames) {
        if (out != null) out.clear();
        if (teamNames != null) teamNames.clear();
        if (isAddQuanBu) {
            Team quanbu = quanbu();
            // contains relies on identity because Team does not override equals, so src must hold
            // the same quanbu instance to skip the extra entry. Note that teamNames takes
            // quanbu.name but each item's teamName.
            if (src == null || !src.contains(quanbu)) {
                if (out != null) out.put(0, quanbu);
                if (teamNames != null) teamNames.add(quanbu.name);
            }
        }
        if (src != null)
            for (Team item : src)
                if (item != null) {
                    // Keys are consecutive from 0, or from 1 when quanbu was put first.
                    if (out != null) out.put(out.size(), item);
                    if (teamNames != null) teamNames.add(item.teamName);
                }
    }
}
