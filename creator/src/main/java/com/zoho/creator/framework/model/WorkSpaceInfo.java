/*
 * Carries the user's workspace list together with two chosen workspaces, each set through the
 * constructor or a setter.
 */
package com.zoho.creator.framework.model;

import java.util.List;

/** The user's workspaces with the user's own and the default one. */
public class WorkSpaceInfo {
    private ZCWorkSpace myWorkSpace;
    private ZCWorkSpace defaultWorkSpace;
    /**
     * The list is stored as given, not copied. The getter returns this same list, so changes a
     * caller makes show up here.
     */
    private List<ZCWorkSpace> workSpaceList;

    /**
     * Nothing checks that either chosen workspace is non-null or appears in the list.
     */
    public WorkSpaceInfo(ZCWorkSpace myWorkSpace, ZCWorkSpace defaultWorkSpace, List<ZCWorkSpace> workSpaceList) {
        this.myWorkSpace = myWorkSpace;
        this.defaultWorkSpace = defaultWorkSpace;
        this.workSpaceList = workSpaceList;
    }

    public ZCWorkSpace getMyWorkSpace() {
        return myWorkSpace;
    }

    public void setMyWorkSpace(ZCWorkSpace myWorkSpace) {
        this.myWorkSpace = myWorkSpace;
    }

    public ZCWorkSpace getDefaultWorkSpace() {
        return defaultWorkSpace;
    }

    public void setDefaultWorkSpace(ZCWorkSpace defaultWorkSpace) {
        this.defaultWorkSpace = defaultWorkSpace;
    }

    public List<ZCWorkSpace> getWorkSpaceList() {
        return workSpaceList;
    }

    public void setWorkSpaceList(List<ZCWorkSpace> workSpaceList) {
        this.workSpaceList = workSpaceList;
    }

}
