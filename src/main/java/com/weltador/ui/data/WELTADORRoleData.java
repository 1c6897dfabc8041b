/*
 * Holds the role and zone as strings only, levels included. Each field starts as "", so a getter
 * returns null only after a setter has been given null.
 */
package com.weltador.ui.data;

/**
 * The game's role and the zone it plays in, as setRoleData and enterGame report them.
 */
public class WELTADORRoleData {
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String zoneId = "";
    private String zoneName = "";

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
