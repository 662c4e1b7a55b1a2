/*
 * Groups one page of tasks with its paging state. fetchMore and pageIndex are set together, so a
 * caller can tell whether to request another page and which index to ask for.
 */
package com.zoho.zohopulse.main.model.tasks;

import java.util.ArrayList;

/** A page of a task list: the tasks, whether more follow, and the next page's index. */
public class TaskAssignedModel {
    private String todayFormattedDate;
    /**
     * Primitive flags start false until they are set.
     */
    private boolean noDueTask;
    private boolean fetchMore;
    /**
     * Defaults to 0 until it is set.
     */
    private int pageIndex;
    /**
     * Stays null until it is set, not empty.
     */
    private ArrayList<TasksListModel> tasksListModelArrayList;

    public String getTodayFormattedDate() { return todayFormattedDate; }
    public void setTodayFormattedDate(String todayFormattedDate) { this.todayFormattedDate = todayFormattedDate; }
    public boolean isNoDueTask() { return noDueTask; }
    public void setNoDueTask(boolean noDueTask) { this.noDueTask = noDueTask; }
    public boolean isFetchMore() { return fetchMore; }
    public void setFetchMore(boolean fetchMore) { this.fetchMore = fetchMore; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public ArrayList<TasksListModel> getTasksListModelArrayList() { return tasksListModelArrayList; }
    public void setTasksListModelArrayList(ArrayList<TasksListModel> list) { this.tasksListModelArrayList = list; }
}
