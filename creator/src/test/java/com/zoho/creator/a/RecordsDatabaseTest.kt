/*
 * Checks the Room database that ZCDatabase builds. Applications are turned into table rows by
 * ZCAppTableMapper, stored through the workspace, app and environment DAOs, and read back for each
 * workspace. A SQLite file already at version 7 is upgraded to version 8, with Room's tables
 * beside RecordsDataBaseStorage's own. Before each test, forgetOpenedDatabase clears ZCDatabase's
 * private singleton field by reflection, so getRoomDatabase builds a fresh instance against the
 * current Robolectric context instead of returning one from an earlier test.
 */
package com.zoho.creator.a

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.a.localstorage.impl.db.ZCDatabase
import com.zoho.creator.a.localstorage.impl.db.user.model.WorkSpaceMinimal
import com.zoho.creator.a.localstorage.impl.db.utils.mapper.ZCAppTableMapper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's Room database: applications by workspace with their environments, and the upgrade from the records database. */
@RunWith(RobolectricTestRunner::class)
class RecordsDatabaseTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun forgetOpenedDatabase() {
        // The field is static, so the receiver passed to set is null. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        ZCDatabase::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The link name is the lowercased display name, so "Help Desk" becomes "help desk". The
     * environments keep their given order, and the first test checks that this order comes back
     * from the database.
     */
    private fun application(workspace: String, owner: String, id: String, name: String, vararg environments: ZCEnvironment) =
        ZCApplication(owner, name, name.lowercase(), true, Date(1_700_000_000_000)).apply {
            workspaceId = workspace
            applicationID = id
            appCategory = 1
            listOfEnvironments = environments.toList()
        }

    @Test
    fun applicationsAreStoredAndListedByWorkspaceWithTheirEnvironments() {
        val database = ZCDatabase.getRoomDatabase(context, RecordsDataBaseStorage)
        database.workspaceDao().insertGeneric(WorkSpaceMinimal("1", "jane"))
        database.workspaceDao().insertGeneric(WorkSpaceMinimal("2", "team"))
        for (app in listOf(application("1", "jane", "30001", "Orders", ZCEnvironment.PRODUCTION, ZCEnvironment.DEVELOPMENT),
            application("2", "team", "30002", "Help Desk", ZCEnvironment.PRODUCTION))) {
            // The mapper returns the app row together with the accessible-environments info. The
            // `!!` requires that info to be present for applications that have environments.
            val rows = ZCAppTableMapper.convertZCApplication(app, 1, 100)
            database.appDao().insertOrUpdate(listOf(rows.appTable))
            database.accessibleEnvironmentsDao().insertOrUpdate(rows.accessibleInfo!!)
        }
        // A second store of a row with the same key updates it.
        val renamed = ZCAppTableMapper.convertZCApplication(application("1", "jane", "30001", "Sales Orders", ZCEnvironment.PRODUCTION), 1, 200)
        // Only the app row is stored again, not the environments of this single-environment copy.
        // That is why the check below still expects both PRODUCTION and DEVELOPMENT.
        database.appDao().insertOrUpdate(listOf(renamed.appTable))

        // Rows are converted back into ZCApplication, so name, owner and environment list are
        // compared as the app would see them.
        val janes = database.appDao().getApplicationList("1", null, "2", false).map { ZCAppTableMapper.convertZCTable(it) }
        assertEquals(listOf("Sales Orders"), janes.map { it.appName })
        assertEquals("jane", janes.single().appOwner)
        assertEquals(listOf(ZCEnvironment.PRODUCTION, ZCEnvironment.DEVELOPMENT), janes.single().listOfEnvironments)
        // With these arguments only the second workspace's app comes back. Its display name is
        // read straight from the row, without conversion.
        assertEquals(listOf("Help Desk"), database.appDao().getApplicationList(null, "2", "1", false).map { it.appTable.displayName })
        // The default workspace (outside C6) lists the apps of every workspace.
        assertEquals(2, database.appDao().getApplicationList("1", null, "1", false).size)
        // Null for both of the first two arguments also returns both apps.
        assertEquals(2, database.appDao().getApplicationList(null, null, "1", false).size)

    }

    @Test
    fun aRecordsDatabaseOfVersion7IsUpgradedWithRoomsTablesBesideItsOwn() {
        // Room must open this same file name for the upgrade from the older database to run.
        val file = context.getDatabasePath("zohocreator")
        file.parentFile!!.mkdirs()
        // Only the version is written. `use` closes the file before Room opens it.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.version = 7 }

        // Asking for the writable database forces the open, and the open runs the migration.
        val database = ZCDatabase.getRoomDatabase(context, RecordsDataBaseStorage).openHelper.writableDatabase
        // generateSequence stops at the first null, which is returned once the cursor has no more
        // rows.
        val tables = database.query("SELECT name FROM sqlite_master WHERE type = 'table'").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
        assertTrue(tables.containsAll(listOf("users", "workspaces", "zc_applications", "accessible_app_environments") + RecordsDataBaseStorage.TABLES))
        // The version is checked separately, because the table list alone does not show the
        // upgrade finished.
        assertEquals(8, database.version)
    }
}
