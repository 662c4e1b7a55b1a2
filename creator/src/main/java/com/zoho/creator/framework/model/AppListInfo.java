package com.zoho.creator.framework.model;

import java.util.List;

/** The applications of a workspace (or of all workspaces) with the workspaces they came from. */
public class AppListInfo {
    private List<ZCApplication> applicationList;
    private List<ZCWorkSpace> workSpaceList;

    public AppListInfo(List<ZCApplication> applicationList, List<ZCWorkSpace> workSpaceList) {
        this.applicationList = applicationList;
        this.workSpaceList = workSpaceList;
    }

    public List<ZCApplication> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(List<ZCApplication> applicationList) {
        this.applicationList = applicationList;
    }

    public List<ZCWorkSpace> getWorkSpaceList() {
        return workSpaceList;
    }

    public void setWorkSpaceList(List<ZCWorkSpace> workSpaceList) {
        this.workSpaceList = workSpaceList;
    }

}
