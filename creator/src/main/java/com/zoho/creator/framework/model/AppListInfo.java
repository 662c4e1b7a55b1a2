package com.zoho.creator.framework.model;

import java.util.List;

/** The applications of a workspace (or of all workspaces) with the workspaces they came from. */
public class AppListInfo {
    private List<ZCApplication> appList;
    private List<ZCWorkSpace> workSpaceList;

    public AppListInfo(List<ZCApplication> appList, List<ZCWorkSpace> workSpaceList) {
        this.appList = appList;
        this.workSpaceList = workSpaceList;
    }

    public List<ZCApplication> getAppList() {
        return appList;
    }

    public void setAppList(List<ZCApplication> appList) {
        this.appList = appList;
    }

    public List<ZCWorkSpace> getWorkSpaceList() {
        return workSpaceList;
    }

    public void setWorkSpaceList(List<ZCWorkSpace> workSpaceList) {
        this.workSpaceList = workSpaceList;
    }

}
