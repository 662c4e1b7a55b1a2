/*
 * Describes a workspace by id and name, plus flags for default status, install-app permission, a
 * C6 workspace and super admin. The two-argument constructor leaves all four flags false. The
 * longer one sets three of them, and isSuperAdmin changes only through its setter.
 */
package com.zoho.creator.framework.model;

/** A workspace: the owner name under which applications live. */
public class ZCWorkSpace {
    private String workSpaceId;
    private String name;
    private boolean isDefault;
    private boolean haveInstallAppPermission;
    private boolean isC6WorkSpace;
    /**
     * Neither constructor takes this flag, so it is false until setSuperAdmin runs.
     */
    private boolean isSuperAdmin;

    public ZCWorkSpace(String workSpaceId, String name) {
        this.workSpaceId = workSpaceId;
        this.name = name;
    }

    /**
     * Delegates id and name to the two-argument constructor, then sets the three flags.
     */
    public ZCWorkSpace(String workSpaceId, String name, boolean isDefault, boolean haveInstallAppPermission, boolean isC6WorkSpace) {
        this(workSpaceId, name);
        this.isDefault = isDefault;
        this.haveInstallAppPermission = haveInstallAppPermission;
        this.isC6WorkSpace = isC6WorkSpace;
    }

    /**
     * Uses get- naming, unlike the is- getters of the other flags.
     */
    public boolean getHaveInstallAppPermission() {
        return haveInstallAppPermission;
    }

    public String getWorkSpaceId() {
        return workSpaceId;
    }

    public void setWorkSpaceId(String workSpaceId) {
        this.workSpaceId = workSpaceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setHaveInstallAppPermission(boolean haveInstallAppPermission) {
        this.haveInstallAppPermission = haveInstallAppPermission;
    }

    public boolean isC6WorkSpace() {
        return isC6WorkSpace;
    }

    public void setC6WorkSpace(boolean isC6WorkSpace) {
        this.isC6WorkSpace = isC6WorkSpace;
    }

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public void setSuperAdmin(boolean isSuperAdmin) {
        this.isSuperAdmin = isSuperAdmin;
    }

}
