/*
 * Tests TaskViewJsonParser through a subclass whose listener records each success model or failure
 * reason into outcomes. The parse helper clears outcomes, parses the reply under the "myTasks"
 * key, and waits for a result. It then requires exactly one outcome, so a parse that reports both
 * success and failure fails the test.
 */
package com.zoho.zohopulse.main.controller

import com.zoho.zohopulse.callback.CallBackEmpty
import com.zoho.zohopulse.main.model.tasks.TaskAssignedModel
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The task-list parser's rules: page index, title segments, and a reply it cannot read. */
@RunWith(RobolectricTestRunner::class)
class TaskViewJsonParserTest {
    /**
     * Everything the listener reports for one parse; cleared at the start of each parse.
     */
    private val outcomes = ArrayList<Any>()
    private val parser = object : TaskViewJsonParser() {
        override fun getListener() = object : TaskListViewController {
            override fun onJsonParsingFailed(reason: String) { outcomes += reason }
            override fun onJsonParsedSuccess(model: TaskAssignedModel) { outcomes += model }
        }
    }

    private fun parse(json: String): Any {
        outcomes.clear()
        parser.parseTaskListResponse(json, object : CallBackEmpty { override fun onClickBack() {} }, "myTasks", TaskAssignedModel(), true)
        waitUntil { outcomes.isNotEmpty() }
        // single() throws if the listener reported more than once.
        return outcomes.single()
    }

    @Test
    fun readsPageIndexAndJoinsTitleSegments() {
        val model = parse("""{"myTasks":{"pageIndex":2,"fetchMore":true,"tasks":[{"id":"1","title":[{"text":"See "},{"linkUrl":"a.b"}]}]}}""") as TaskAssignedModel
        assertEquals(2, model.pageIndex)
        // Title segments are joined in order, and a segment with linkUrl contributes the URL text,
        // giving "See a.b".
        assertEquals("See a.b", model.tasksListModelArrayList.single().title)
    }

    @Test
    fun nullTasksKeyReadsTheChecklistsAndNullDescIsSkipped() {
        // With tasks null, the tasks are read from the checklists' task entries, and a null desc
        // does not stop parsing.
        val model = parse("""{"myTasks":{"tasks":null,"checklists":[{"task":{"id":"1","title":[{"text":"A"}],"desc":null}}]}}""") as TaskAssignedModel
        assertEquals("A", model.tasksListModelArrayList.single().title)
    }

    @Test
    fun replyWithoutTheListIsAParsingErrorAndTheNextParseStillWorks() {
        // Without the "myTasks" key the listener gets "Parsing Error", and the following parse
        // shows the parser still works.
        assertEquals("Parsing Error", parse("""{"otherTasks":{}}"""))
        assertEquals(TaskAssignedModel::class.java, parse("""{"myTasks":{"tasks":[]}}""").javaClass)
    }
}
