/*
 * Holds a task that is filled field by field through setters, not through Gson. Structured parts
 * are kept as raw JSONObject or JSONArray values. Several numbers are kept as text, such as
 * percentage, position, the counts and endDateLong. The group, section, creator and assignees are
 * held as the model classes from the same package. Unset fields stay null, and unset flags stay
 * false.
 */
package com.zoho.zohopulse.main.model.tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One task of a task list, as the task-list parser reads it. */
public class TasksListModel {
    /**
     * These are kept as org.json objects exactly as given, so they share whatever instance the
     * caller passed in.
     */
    private JSONObject checklistObj, taskObj, taskPriority, taskStatus;
    /**
     * endDateLong is held as text even though its name suggests a long value.
     */
    private String title, desc, id, percentage, priority, createdTime, formattedCreatedTime, endDate, endDateLong;
    /**
     * Counts and position are held as text, so callers must parse them before doing arithmetic.
     */
    private String formattedEndDate, formattedRemTime, streamId, assigneesCount, position, commentCount, attachCount;
    /**
     * Each flag is a primitive boolean and stays false until it is set.
     */
    private boolean canComplete, selfReminder, isPrivate, canEdit, overDue, canDelete;
    /**
     * These are kept as raw JSONArray values, not as AttachmentsModel lists.
     */
    private JSONArray images, attachments;
    private SectionMainModel sectionMainModel;
    private PartitionMainModel partitionMainModel;
    private UserDetailsMainModel userDetailsModel;
    /**
     * Stays null until it is set, not empty.
     */
    private ArrayList<AssignedMainModel> assignedMainModelArrayList;
    /** The time logged, as the time-log screen last returned it. */
    private String formattedTimeSheet;

    public void setChecklistObj(JSONObject checklistObj) { this.checklistObj = checklistObj; }
    public void setTaskObj(JSONObject taskObj) { this.taskObj = taskObj; }
    public void setTaskPriority(JSONObject taskPriority) { this.taskPriority = taskPriority; }
    public void setTaskStatus(JSONObject taskStatus) { this.taskStatus = taskStatus; }
    public JSONObject getTaskStatus() { return taskStatus; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setPercentage(String percentage) { this.percentage = percentage; }
    public void setPriority(String priority) { this.priority = priority; }
    public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
    public void setFormattedCreatedTime(String formattedCreatedTime) { this.formattedCreatedTime = formattedCreatedTime; }
    public boolean isCanComplete() { return canComplete; }
    public void setCanComplete(boolean canComplete) { this.canComplete = canComplete; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setEndDateLong(String endDateLong) { this.endDateLong = endDateLong; }
    public String getFormattedEndDate() { return formattedEndDate; }
    public void setFormattedEndDate(String formattedEndDate) { this.formattedEndDate = formattedEndDate; }
    public void setFormattedRemTime(String formattedRemTime) { this.formattedRemTime = formattedRemTime; }
    public void setSelfReminder(boolean selfReminder) { this.selfReminder = selfReminder; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    /**
     * The setter is named setPrivate even though the field is isPrivate.
     */
    public void setPrivate(boolean isPrivate) { this.isPrivate = isPrivate; }
    public void setCanEdit(boolean canEdit) { this.canEdit = canEdit; }
    public boolean isOverDue() { return overDue; }
    public void setOverDue(boolean overDue) { this.overDue = overDue; }
    public boolean isCanDelete() { return canDelete; }
    public void setCanDelete(boolean canDelete) { this.canDelete = canDelete; }
    public void setAssigneesCount(String assigneesCount) { this.assigneesCount = assigneesCount; }
    public void setPosition(String position) { this.position = position; }
    public void setCommentCount(String commentCount) { this.commentCount = commentCount; }
    public void setAttachCount(String attachCount) { this.attachCount = attachCount; }
    public void setImages(JSONArray images) { this.images = images; }
    public void setAttachments(JSONArray attachments) { this.attachments = attachments; }
    public SectionMainModel getSectionMainModel() { return sectionMainModel; }
    public void setSectionMainModel(SectionMainModel sectionMainModel) { this.sectionMainModel = sectionMainModel; }
    public PartitionMainModel getPartitionMainModel() { return partitionMainModel; }
    public void setPartitionMainModel(PartitionMainModel partitionMainModel) { this.partitionMainModel = partitionMainModel; }
    public void setUserDetailsModel(UserDetailsMainModel userDetailsModel) { this.userDetailsModel = userDetailsModel; }
    public ArrayList<AssignedMainModel> getAssignedMainModelArrayList() { return assignedMainModelArrayList; }
    /**
     * Stores the list that is passed in as-is, so any later change to that list shows up here.
     */
    public void setAssignedMainModelArrayList(ArrayList<AssignedMainModel> list) { this.assignedMainModelArrayList = list; }
    public String getFormattedTimeSheet() { return formattedTimeSheet; }
    public void setFormattedTimeSheet(String formattedTimeSheet) { this.formattedTimeSheet = formattedTimeSheet; }
}
