/*
 * Plain data holder for a player's game role and the server it is on. A string type code says
 * which role event the object reports, and the TYPE_ constants give the valid codes.
 */
package com.elnorix.bean;

public class GameRoleBean {

    /**
     * The codes are strings, not ints, so compare them with equals. Numbering does not follow
     * declaration order: create 1, level up 2, enter server 3, login 4, logout 5, switch 6.
     */
    public static final String TYPE_CREATE_ROLE = "1";
    public static final String TYPE_ENTER_SERVER = "3";

    public static final String TYPE_LEVEL_UP = "2";
    public static final String TYPE_LOGIN = "4";

    public static final String TYPE_LOGOUT = "5";

    public static final String TYPE_SWITCH = "6";
    private String ext; //额外信息
    private String level; //等级
    private String roleCreateTime; //角色创建时间
    private String roleid;//游戏中的角色id
    private String rolename;//游戏中的角色名
    private String server_id;//游戏中的区服id
    private String server_name; //游戏中的区服名
    private String sword; //战力
    private String type;//操作 1:创建角色；2:升级；3:进入游戏
    private String vip; //游戏中的vip等级

    /**
     * Kept as a string like every other field here, and left out of toString.
     */
    private String hasGold;
    public String getExt() {
        return ext;
    }

    public String getHasGold() {
        return hasGold;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getSword() {
        return sword;
    }

    public String getType() {
        return type;
    }

    public String getVip() {
        return vip;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setHasGold(String hasGold) {
        this.hasGold = hasGold;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    /**
     * No check against the TYPE_ constants is made; any string, including null, is stored as
     * given.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Starts with a leading space and omits vip and hasGold; a null field prints as the text
        // null through string concatenation.
        return " ext=" + ext + ", level=" + level +
                ", roleCreateTime=" + roleCreateTime + ", roleid=" + roleid + ", rolename=" + rolename + ", server_id=" + server_id + ", server_name=" + server_name + ", sword=" + sword + ", type=" + type;
    }
}
