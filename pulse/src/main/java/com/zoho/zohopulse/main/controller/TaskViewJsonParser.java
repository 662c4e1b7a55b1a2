/*
 * Turns a task-list API response into a TaskAssignedModel and hands it to the listener that
 * subclasses supply. parseTaskListResponse parses the string to JSON on the calling thread. An
 * AsyncTask then does the field mapping in the background, building one TasksListModel per array
 * entry, with the four private helpers handling nested section, partition, user and assignee
 * objects. Depending on isNewModel, the results either fill a fresh model or are appended to the
 * caller's model, which is then changed off the main thread. On the main thread the listener gets
 * either the model or a parsing error, and callBackEmpty runs after either outcome.
 */
package com.zoho.zohopulse.main.controller;

import android.os.AsyncTask;

import com.zoho.zohopulse.apiUtils.ApiUtils;
import com.zoho.zohopulse.callback.CallBackEmpty;
import com.zoho.zohopulse.commonUtils.PrintStackTrack;
import com.zoho.zohopulse.main.model.tasks.AssignedMainModel;
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel;
import com.zoho.zohopulse.main.model.tasks.SectionMainModel;
import com.zoho.zohopulse.main.model.tasks.TaskAssignedModel;
import com.zoho.zohopulse.main.model.tasks.TasksListModel;
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the listener through getListener. The error flag below belongs to this parser
 * object, not to each task, so every background run resets it before parsing.
 */
public abstract class TaskViewJsonParser extends ApiUtils {

    /**
     * Returned from doInBackground: set when the response could not be parsed, so onPostExecute
     * reports "Parsing Error" instead of the model.
     */
    private boolean isErrorInResponse = false;

    /**
     * taskTypeUrl names the top-level key that holds the payload. taskAssignedModel is extended
     * when isNewModel is false; when isNewModel is true it is replaced by a new model. The method
     * returns before parsing finishes, and results arrive later through the listener.
     */
    public void parseTaskListResponse(String response, final CallBackEmpty callBackEmpty, final String taskTypeUrl, final TaskAssignedModel taskAssignedModel, final boolean isNewModel) {

        // Only failures while creating or starting the task reach the outer catch below. Those are
        // just logged, and neither the listener nor callBackEmpty is called.
        try {
            // If the response is not valid JSON, responseJson stays null. The background parse then
            // throws, the error is logged, and the listener gets onJsonParsingFailed.
            JSONObject responseJson = null;
            try {
                responseJson = new JSONObject(response);
            } catch (Exception allPostExcept) {
                PrintStackTrack.printStackTrack(allPostExcept);
            }

            new AsyncTask<JSONObject, Void, Boolean>() {
                // Holds the model being filled. onPostExecute reads this field, so for a new model
                // the listener receives the replacement made in doInBackground.
                TaskAssignedModel taskAssignedMainModel = taskAssignedModel;

                @Override
                protected Boolean doInBackground(JSONObject... params) {
                    // Reset on each run so that a failure from an earlier parse on this parser
                    // does not carry into this one.
                    isErrorInResponse = false;

                    try {

                        if (isNewModel) {
                            taskAssignedMainModel = new TaskAssignedModel();
                        }

                        JSONObject response = params[0];

                        // The payload is nested under the key given by taskTypeUrl. If that key is
                        // missing, getJSONObject throws, the rest is skipped, and a parsing error
                        // is reported.
                        response = new JSONObject(String.valueOf(response)).getJSONObject(taskTypeUrl);
                        // Written only when present, so a reused model keeps its earlier value
                        // when a later page omits the key.
                        if (response.has("todayFormattedDate")) {
                            taskAssignedMainModel.setTodayFormattedDate(response.optString("todayFormattedDate", ""));
                        }

                        // Missing flags default to false and a missing page index to 0. These
                        // three are overwritten on every page, unlike todayFormattedDate.
                        taskAssignedMainModel.setNoDueTask(response.optBoolean("noDueDateTasks", false));
                        taskAssignedMainModel.setFetchMore(response.optBoolean("fetchMore", false));
                        // pageIndex is the index of the next page.
                        taskAssignedMainModel.setPageIndex(response.optInt("pageIndex", 0));

                        if ((response.has("tasks") && !response.isNull("tasks")) || (response.has("checklists") && !response.isNull("checklists"))) {
                            // "tasks" wins whenever that key exists and is not JSON null, even if
                            // "checklists" is also present.
                            JSONArray taskJsonArr = response.getJSONArray((response.has("tasks") && !response.isNull("tasks")) ? "tasks" : "checklists");
                            // An empty array leaves the model's list untouched. A new model then
                            // has no list set, and an appended model keeps its earlier entries.
                            if (taskJsonArr.length() > 0) {
                                ArrayList<TasksListModel> tasksListModelArrayList = new ArrayList<>();
                                JSONObject taskJson;
                                for (int i = 0; i < taskJsonArr.length(); i++) {
                                    TasksListModel tasksListModel = new TasksListModel();
                                    taskJson = new JSONObject();
                                    // Checklist entries wrap the task under "task": the inner
                                    // object is mapped and the whole wrapper is kept as the
                                    // checklist object. Plain task entries are mapped directly and
                                    // get no checklist object.
                                    if (taskJsonArr.getJSONObject(i).has("task")) {
                                        taskJson = taskJsonArr.getJSONObject(i).getJSONObject("task");
                                        tasksListModel.setChecklistObj(taskJsonArr.getJSONObject(i));
                                    } else {
                                        taskJson = taskJsonArr.getJSONObject(i);
                                    }

                                    // "title" must be an array of objects. If it is absent or not
                                    // an array, optJSONArray gives null, the loop below throws,
                                    // and the whole response is reported as a parsing error.
                                    JSONArray titleArray = taskJson.optJSONArray("title");
                                    StringBuilder title = new StringBuilder();
                                    StringBuilder desc = new StringBuilder();

                                    // Each fragment adds its text, linkUrl and mailto in that
                                    // order, and absent keys add nothing. For example, fragments
                                    // {"text":"Fix "} and {"text":"bug"} join to "Fix bug".
                                    for (int j = 0; j < titleArray.length(); j++) {
                                        JSONObject titleObj = titleArray.getJSONObject(j);
                                        title.append(titleObj.optString("text", ""));
                                        title.append(titleObj.optString("linkUrl", ""));
                                        title.append(titleObj.optString("mailto", ""));
                                    }
                                    tasksListModel.setTitle(title.toString());

                                    // Description uses the same joining, but only when "desc" is
                                    // an array. Otherwise the model's desc is never set.
                                    if (taskJson.optJSONArray("desc") != null) {
                                        JSONArray descArray = taskJson.optJSONArray("desc");
                                        for (int k = 0; k < descArray.length(); k++) {
                                            JSONObject descObj = descArray.getJSONObject(k);
                                            desc.append(descObj.optString("text", ""));
                                            desc.append(descObj.optString("linkUrl", ""));
                                            desc.append(descObj.optString("mailto", ""));
                                        }
                                        tasksListModel.setDesc(desc.toString());
                                    }

                                    // The raw task object is stored next to the extracted fields,
                                    // so keys not copied below can still be read from it.
                                    tasksListModel.setTaskObj(taskJson);

                                    // Missing string fields become "" and missing booleans become
                                    // false. Counts, position and endDateLong are kept as strings.
                                    // taskPriority, taskStatus, images and attachments stay null
                                    // when absent or of another type.
                                    tasksListModel.setId(taskJson.optString("id", ""));
                                    tasksListModel.setPercentage(taskJson.optString("percentage", ""));
                                    tasksListModel.setPriority(taskJson.optString("priority", ""));
                                    tasksListModel.setTaskPriority(taskJson.optJSONObject("taskPriority"));
                                    tasksListModel.setTaskStatus(taskJson.optJSONObject("taskStatus"));
                                    tasksListModel.setCreatedTime(taskJson.optString("createdTime", ""));
                                    tasksListModel.setFormattedCreatedTime(taskJson.optString("formattedCreatedTime", ""));
                                    tasksListModel.setCanComplete(taskJson.optBoolean("canComplete", false));
                                    tasksListModel.setEndDate(taskJson.optString("endDate", ""));
                                    tasksListModel.setEndDateLong(taskJson.optString("endDateLong", ""));
                                    tasksListModel.setFormattedEndDate(taskJson.optString("formattedDueDate", ""));
                                    tasksListModel.setFormattedRemTime(taskJson.optString("formattedRemTime", ""));
                                    tasksListModel.setSelfReminder(taskJson.optBoolean("isSelfReminder", false));
                                    tasksListModel.setStreamId(taskJson.optString("streamId", ""));
                                    tasksListModel.setPrivate(taskJson.optBoolean("isPrivate", false));
                                    tasksListModel.setCanEdit(taskJson.optBoolean("canEdit", false));
                                    tasksListModel.setOverDue(taskJson.optBoolean("isOverDue", false));
                                    tasksListModel.setCanDelete(taskJson.optBoolean("canDelete", false));
                                    tasksListModel.setAssigneesCount(taskJson.optString("assigneesCount", ""));
                                    tasksListModel.setPosition(taskJson.optString("position", ""));
                                    tasksListModel.setCommentCount(taskJson.optString("commentCount", ""));
                                    tasksListModel.setAttachCount(taskJson.optString("attachCount", ""));
                                    tasksListModel.setImages(taskJson.optJSONArray("images"));
                                    tasksListModel.setAttachments(taskJson.optJSONArray("attachments"));

                                    // Nested objects are mapped only when present and not JSON
                                    // null; otherwise that model stays unset. A key holding a
                                    // non-object still makes getJSONObject throw, which fails the
                                    // whole parse.
                                    if (taskJson.has("section") && !taskJson.isNull("section")) {
                                        JSONObject sectionObj = taskJson.getJSONObject("section");
                                        SectionMainModel sectionMainModel = parseSectionDetails(sectionObj);
                                        tasksListModel.setSectionMainModel(sectionMainModel);
                                    }

                                    if (taskJson.has("partition") && !taskJson.isNull("partition")) {
                                        JSONObject partitionObj = taskJson.getJSONObject("partition");
                                        PartitionMainModel partitionMainModel = parsePartitionDetails(partitionObj);
                                        tasksListModel.setPartitionMainModel(partitionMainModel);
                                    }

                                    if (taskJson.has("userDetails") && !taskJson.isNull("userDetails")) {
                                        JSONObject userDetailsObj = taskJson.getJSONObject("userDetails");
                                        UserDetailsMainModel userDetailsMainModel = parseUserDetails(userDetailsObj);
                                        tasksListModel.setUserDetailsModel(userDetailsMainModel);
                                    }
                                    // Add assigned Value
                                    if (taskJson.has("assignees") && !taskJson.isNull("assignees")) {
                                        JSONArray assignedArr = taskJson.getJSONArray("assignees");
                                        // An empty assignees array leaves the assignee list unset
                                        // rather than setting it to an empty list.
                                        if (assignedArr.length() > 0) {
                                            ArrayList<AssignedMainModel> assignedArrayList = new ArrayList<>();
                                            for (int k = 0; k < assignedArr.length(); k++) {
                                                JSONObject AssigneesDetaildObj = assignedArr.getJSONObject(k);
                                                AssignedMainModel assignedMainModel = parseAssigneesDetail(AssigneesDetaildObj);
                                                assignedArrayList.add(assignedMainModel);
                                            }
                                            tasksListModel.setAssignedMainModelArrayList(assignedArrayList);
                                        }
                                    }

                                    tasksListModelArrayList.add(tasksListModel);
                                }

                                try {
                                    // Appending needs both a reused model and an existing list,
                                    // and the non-short-circuit & evaluates both sides. For
                                    // example, with isNewModel false, ten stored tasks and five
                                    // newly parsed tasks leave fifteen in the same list object.
                                    boolean isPreviousDataAvail = !isNewModel & (null != taskAssignedMainModel.getTasksListModelArrayList());

                                    if (isPreviousDataAvail) {
                                        // The stored list is extended in place, so anything
                                        // already holding that list sees the new tasks before the
                                        // listener runs.
                                        ArrayList<TasksListModel> taskList = taskAssignedMainModel.getTasksListModelArrayList();
                                        taskList.addAll(tasksListModelArrayList);
                                        taskAssignedMainModel.setTasksListModelArrayList(taskList);
                                    } else {
                                        taskAssignedMainModel.setTasksListModelArrayList(tasksListModelArrayList);
                                    }
                                } catch (Exception e) {
                                    // Errors here are only logged and do not set the error flag,
                                    // so the listener still receives the model as a success.
                                    PrintStackTrack.printStackTrack(e);
                                }
                            }
                        }


                    } catch (Exception ex) {
                        // Fields already written to a reused model before the exception stay in
                        // it. The listener is told parsing failed, but the caller's model may be
                        // partly updated.
                        PrintStackTrack.printStackTrack(ex);
                        isErrorInResponse = true;
                    }


                    return isErrorInResponse;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Runs on the main thread after doInBackground. A true result means failure,
                    // so the model is delivered only on success.
                    if (result) {
                        getListener().onJsonParsingFailed("Parsing Error");
                    } else {
                        getListener().onJsonParsedSuccess(taskAssignedMainModel);
                    }
                    // Called after the listener in both the success and the failure case.
                    callBackEmpty.onClickBack();
                }
            }.execute(responseJson, null, null);

        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    /**
     * Each helper builds a fresh model and copies fields with opt defaults, so missing keys yield
     * "" or false and the result is never null. The catch only logs and still returns the partly
     * filled model.
     */
    private SectionMainModel parseSectionDetails(JSONObject sectionObj) {
        SectionMainModel sectionMainModel = new SectionMainModel();
        try {
            sectionMainModel.setName(sectionObj.optString("name", ""));
            sectionMainModel.setId(sectionObj.optString("id", ""));
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
        return sectionMainModel;
    }

    /**
     * Every field, including typeOrd, is copied as a string except isUserFollow, which is a
     * boolean.
     */
    private PartitionMainModel parsePartitionDetails(JSONObject partitionObj) {
        PartitionMainModel partitionMainModel = new PartitionMainModel();
        try {
            partitionMainModel.setId(partitionObj.optString("id", ""));
            partitionMainModel.setName(partitionObj.optString("name", ""));
            partitionMainModel.setPartitionUrl(partitionObj.optString("partitionUrl", ""));
            partitionMainModel.setUrl(partitionObj.optString("url", ""));
            partitionMainModel.setStatus(partitionObj.optString("status", ""));
            partitionMainModel.setType(partitionObj.optString("type", ""));
            partitionMainModel.setTypeOrd(partitionObj.optString("typeOrd", ""));
            partitionMainModel.setUserFollow(partitionObj.optBoolean("isUserFollow", false));

        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
        return partitionMainModel;
    }

    private UserDetailsMainModel parseUserDetails(JSONObject userDetailsObj) {
        UserDetailsMainModel userDetailsMainModel = new UserDetailsMainModel();
        try {
            userDetailsMainModel.setZuid(userDetailsObj.optString("zuid", ""));
            userDetailsMainModel.setId(userDetailsObj.optString("id", ""));
            userDetailsMainModel.setCanFollow(userDetailsObj.optBoolean("canFollow", false));
            userDetailsMainModel.setName(userDetailsObj.optString("name", ""));
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
        return userDetailsMainModel;
    }

    /**
     * Called once per assignees entry, so the resulting list keeps the JSON array's order.
     */
    private AssignedMainModel parseAssigneesDetail(JSONObject AssigneesDetaildObj) {
        AssignedMainModel assignedMainModel = new AssignedMainModel();
        try {
            assignedMainModel.setZuid(AssigneesDetaildObj.optString("zuid", ""));
            assignedMainModel.setId(AssigneesDetaildObj.optString("id", ""));
            assignedMainModel.setEmail(AssigneesDetaildObj.optString("email", ""));
            assignedMainModel.setName(AssigneesDetaildObj.optString("name", ""));
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
        return assignedMainModel;
    }

    /**
     * Called on the main thread from onPostExecute once per parse. It must return the controller
     * that receives the model or the error.
     */
    protected abstract TaskListViewController getListener();
}
