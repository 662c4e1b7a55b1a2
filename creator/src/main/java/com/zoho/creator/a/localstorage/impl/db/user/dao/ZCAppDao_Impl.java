/*
 * Keeps the local table of applications, `zc_applications`, in the Android SQLite database through
 * the Room runtime: rows are inserted, updated and pruned, and list queries return each
 * application together with its accessible environments and its workspace. Writes bind every
 * ZCAppTable field by position, and CommonConverters turns dates and ZCEnvironment values into
 * storable columns and back. Each list query walks its cursor twice. The first pass gathers
 * application and workspace ids, two helpers then fill those maps with batched IN queries, and the
 * second pass builds the results. All of this runs in one transaction so the three reads see the
 * same data.
 */
package com.zoho.creator.a.localstorage.impl.db.user.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.creator.a.localstorage.impl.db.user.entities.AccessibleEnvironmentsTable;
import com.zoho.creator.a.localstorage.impl.db.user.entities.ZCAppTable;
import com.zoho.creator.a.localstorage.impl.db.user.model.AppTableWithOtherInfo;
import com.zoho.creator.a.localstorage.impl.db.user.model.WorkSpaceMinimal;
import com.zoho.creator.a.localstorage.impl.db.utils.converters.CommonConverters;
import com.zoho.creator.framework.model.ZCEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room DAO implementation over one RoomDatabase. Every query and prepared statement here uses the
 * single `__db` handle, so all of them share its connection pool and its transaction state.
 */
public final class ZCAppDao_Impl extends ZCAppDao {
  /**
   * Database that every statement is compiled against and whose beginTransaction/endTransaction
   * calls bracket the writes and the list reads.
   */
  private final RoomDatabase __db;

  /**
   * Writes one ZCAppTable row with INSERT OR IGNORE, so an existing conflicting row is kept
   * unchanged and no exception is thrown.
   */
  private final EntityInsertionAdapter<ZCAppTable> __insertionAdapterOfZCAppTable;

  /**
   * One converter instance shared by both bind adapters, the list readers and the environment
   * helper. It maps Date to a Long timestamp and ZCEnvironment to a String, and back again.
   */
  private final CommonConverters __commonConverters = new CommonConverters();

  /**
   * Rewrites all 21 columns of the row whose application_id matches the entity's own id.
   */
  private final EntityDeletionOrUpdateAdapter<ZCAppTable> __updateAdapterOfZCAppTable;

  /**
   * Reusable delete of every row of one mobile app type whose row_data_updated_time is strictly
   * older than a cutoff, across all workspaces.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable delete like the one above, but limited to a single workspace_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteInWorkspace;

  /**
   * Reusable delete like the workspace-wide one, limited to workspaces whose is_c6_workspace
   * column equals the text '0'.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteForC5;

  public ZCAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfZCAppTable = new EntityInsertionAdapter<ZCAppTable>(__db) {
      @Override
      public String createQuery() {
        // The 21 placeholders follow the column order in this list, and bind() below must fill
        // indexes 1 to 21 in that same order. Adding a column means changing both the query and
        // bind().
        return "INSERT OR IGNORE INTO `zc_applications` (`application_id`,`workspace_id`,`link_name`,`display_name`,`category`,`is_editable`,`is_owner`,`icon_theme`,`icon_type`,`icon_text`,`creation_date`,`shared_group_name`,`date_format`,`timezone`,`created_by`,`current_environment`,`sequence_number`,`app_type`,`row_data_updated_time`,`zc_mobile_app_type`,`zc_mobile_app_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZCAppTable value) {
        // Nullable String fields bind SQL NULL, because bindString does not accept a Java null.
        if (value.getApplicationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getApplicationId());
        }
        if (value.getWorkSpaceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkSpaceId());
        }
        if (value.getLinkName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLinkName());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        // category, icon_theme, icon_type, sequence_number, row_data_updated_time and the two
        // zc_mobile_app_* fields are primitives, so they are bound directly and can never be NULL
        // from this path.
        stmt.bindLong(5, value.getCategory());
        final int _tmp;
        // SQLite has no boolean type, so is_editable and is_owner are stored as 1 for true and 0
        // for false. The readers turn any non-zero value back into true.
        _tmp = value.isEditable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isOwner() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getIconTheme());
        stmt.bindLong(9, value.getIconType());
        if (value.getIconText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIconText());
        }
        // The creation Date is stored as a Long timestamp from the converter. When the converter
        // returns null, the column gets NULL.
        final Long _tmp_2 = __commonConverters.dateToTimestamp(value.getCreationDate());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        if (value.getSharedGroupName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSharedGroupName());
        }
        if (value.getDateFormat() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDateFormat());
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTimeZone());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCreatedBy());
        }
        // The environment goes through the converter into a String column, and
        // stringToZCEnvironment must read that same format back.
        final String _tmp_3 = __commonConverters.zcEnvironmentToString(value.getCurrentEnvironment());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        stmt.bindLong(17, value.getSequenceNumber());
        // app_type is a boxed Integer and may be NULL, unlike the other numeric columns.
        if (value.getAppType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getAppType());
        }
        stmt.bindLong(19, value.getRowDataUpdatedTime());
        stmt.bindLong(20, value.getZcMobileAppType());
        stmt.bindLong(21, value.getZcMobileAppStatus());
      }
    };
    this.__updateAdapterOfZCAppTable = new EntityDeletionOrUpdateAdapter<ZCAppTable>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses a 22nd placeholder. Because it is bound from the same
        // getApplicationId() as the SET value, application_id is in effect never changed by this
        // statement. With OR ABORT, a constraint failure stops the statement and throws.
        return "UPDATE OR ABORT `zc_applications` SET `application_id` = ?,`workspace_id` = ?,`link_name` = ?,`display_name` = ?,`category` = ?,`is_editable` = ?,`is_owner` = ?,`icon_theme` = ?,`icon_type` = ?,`icon_text` = ?,`creation_date` = ?,`shared_group_name` = ?,`date_format` = ?,`timezone` = ?,`created_by` = ?,`current_environment` = ?,`sequence_number` = ?,`app_type` = ?,`row_data_updated_time` = ?,`zc_mobile_app_type` = ?,`zc_mobile_app_status` = ? WHERE `application_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZCAppTable value) {
        if (value.getApplicationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getApplicationId());
        }
        if (value.getWorkSpaceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkSpaceId());
        }
        if (value.getLinkName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLinkName());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        stmt.bindLong(5, value.getCategory());
        final int _tmp;
        _tmp = value.isEditable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isOwner() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getIconTheme());
        stmt.bindLong(9, value.getIconType());
        if (value.getIconText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIconText());
        }
        final Long _tmp_2 = __commonConverters.dateToTimestamp(value.getCreationDate());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        if (value.getSharedGroupName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSharedGroupName());
        }
        if (value.getDateFormat() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDateFormat());
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTimeZone());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCreatedBy());
        }
        final String _tmp_3 = __commonConverters.zcEnvironmentToString(value.getCurrentEnvironment());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        stmt.bindLong(17, value.getSequenceNumber());
        if (value.getAppType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getAppType());
        }
        stmt.bindLong(19, value.getRowDataUpdatedTime());
        stmt.bindLong(20, value.getZcMobileAppType());
        stmt.bindLong(21, value.getZcMobileAppStatus());
        // Parameter 22 feeds the WHERE clause. If the id is null the clause is `application_id =
        // NULL`, which matches no row in SQL, so nothing is updated.
        if (value.getApplicationId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getApplicationId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: with a cutoff of 1000, a row stamped 999 is deleted and a row stamped
        // 1000 is kept.
        final String _query = "DELETE FROM zc_applications WHERE zc_mobile_app_type=? AND row_data_updated_time < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInWorkspace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters are workspace_id, then zc_mobile_app_type, then the cutoff time. delete()
        // below binds them in that order.
        final String _query = "DELETE FROM zc_applications WHERE workspace_id=? AND zc_mobile_app_type=? AND row_data_updated_time<?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteForC5 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery restricts deletion to rows whose workspace_id appears among workspaces with
        // is_c6_workspace = '0'. Applications in other workspaces survive even if they are stale.
        final String _query = "DELETE FROM zc_applications WHERE zc_mobile_app_type=? AND row_data_updated_time < ? AND workspace_id in (SELECT id FROM workspaces WHERE is_c6_workspace='0')";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ZCAppTable zcAppTable) {
    // Room throws here if the calling thread is inside a suspending transaction, because this
    // blocking call would run outside that transaction's connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row. On Android, when OR IGNORE skips a conflicting
      // row the id comes back as -1.
      long _result = __insertionAdapterOfZCAppTable.insertAndReturnId(zcAppTable);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ZCAppTable zcAppTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the entity and runs the UPDATE. The affected-row count it returns is
      // dropped, so updating an id that does not exist is silent.
      __updateAdapterOfZCAppTable.handle(zcAppTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final List<? extends ZCAppTable> zcAppTable) {
    // Runs the inherited insertOrUpdate inside one transaction, so all of its writes for the whole
    // list commit together or roll back together if it throws.
    __db.beginTransaction();
    try {
      super.insertOrUpdate(zcAppTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String workspaceId, final int zcMobileAppType, final long rowDataUpdatedTime) {
    __db.assertNotSuspendingTransaction();
    // acquire() lends the single shared compiled statement. It must be handed back with release()
    // in the finally block, or later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInWorkspace.acquire();
    int _argIndex = 1;
    // A null workspaceId binds NULL, and `workspace_id=NULL` is never true in SQL, so that call
    // deletes nothing.
    if (workspaceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, workspaceId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, zcMobileAppType);
    _argIndex = 3;
    // Binding happens before the transaction opens. Only the execution is inside it, so a failure
    // during the delete rolls back any partial change.
    _stmt.bindLong(_argIndex, rowDataUpdatedTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, in the finally block, so the statement is returned even
      // when the delete throws.
      __preparedStmtOfDeleteInWorkspace.release(_stmt);
    }
  }

  @Override
  public void deleteForC5(final int zcMobileAppType, final long rowDataUpdatedTime) {
    __db.assertNotSuspendingTransaction();
    // Same acquire, bind, execute and release pattern as delete(), with two parameters: the app
    // type, then the cutoff time.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForC5.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, zcMobileAppType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, rowDataUpdatedTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteForC5.release(_stmt);
    }
  }

  @Override
  public boolean isApplicationExistsForMobileAppType(final int zcMobileAppType) {
    // count(*) > 0 gives 0 or 1, so SQLite does the existence test and the cursor holds a single
    // integer.
    final String _sql = "SELECT count(*) > 0 FROM zc_applications WHERE zc_mobile_app_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, zcMobileAppType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // An aggregate query without GROUP BY always yields one row. The false branch only covers a
      // cursor that unexpectedly has no row.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppTableWithOtherInfo> getApplicationListForC5Internal() {
    // The inner join keeps only applications whose workspace exists and has is_c6_workspace = '0'.
    // Results come back in ascending sequence_number.
    final String _sql = "SELECT zc_applications.* from zc_applications INNER JOIN workspaces as ws ON ws.id=workspace_id WHERE ws.is_c6_workspace='0' ORDER BY sequence_number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The main query and the two relation fetches run in one transaction, so the applications,
    // environments and workspaces all come from the same snapshot of the database.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column positions are looked up by name once and then reused for every row. A missing
        // column throws here instead of yielding wrong data later.
        final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "application_id");
        final int _cursorIndexOfWorkSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
        final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "link_name");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
        final int _cursorIndexOfEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_editable");
        final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "is_owner");
        final int _cursorIndexOfIconTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_theme");
        final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_type");
        final int _cursorIndexOfIconText = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_text");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
        final int _cursorIndexOfSharedGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_group_name");
        final int _cursorIndexOfDateFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "date_format");
        final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
        final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
        final int _cursorIndexOfCurrentEnvironment = CursorUtil.getColumnIndexOrThrow(_cursor, "current_environment");
        final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
        final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
        final int _cursorIndexOfRowDataUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "row_data_updated_time");
        final int _cursorIndexOfZcMobileAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "zc_mobile_app_type");
        final int _cursorIndexOfZcMobileAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "zc_mobile_app_status");
        // Keyed by application_id and by workspace_id. The first pass fills the keys, the fetch
        // helpers fill the values, and the second pass reads them back.
        final ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>> _collectionAccessibleEnvironments = new ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>>();
        final ArrayMap<String, WorkSpaceMinimal> _collectionWorkspaceTable = new ArrayMap<String, WorkSpaceMinimal>();
        // First pass: registers an empty environment list for each distinct application id. A
        // repeated id reuses the list that is already there.
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfApplicationId);
          ArrayList<AccessibleEnvironmentsTable> _tmpRelation = _collectionAccessibleEnvironments.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<AccessibleEnvironmentsTable>();
            _collectionAccessibleEnvironments.put(_tmpKey, _tmpRelation);
          }
          final String _tmpKey_1 = _cursor.getString(_cursorIndexOfWorkSpaceId);
          // A null placeholder only reserves the workspace id as a key. fetchWorkspacesById later
          // replaces it with a WorkSpaceMinimal when a workspace row matches.
          _collectionWorkspaceTable.put(_tmpKey_1, null);
        }
        // Rewinds to before the first row so the next moveToNext() starts the second pass at row
        // 0.
        _cursor.moveToPosition(-1);
        // The environment lists are filled in place, so every list obtained in the second pass
        // already holds its rows.
        fetchAccessibleEnvironmentsByAppId(_collectionAccessibleEnvironments);
        fetchWorkspacesById(_collectionWorkspaceTable);
        // Sized to the row count, because each cursor row produces exactly one result item.
        final List<AppTableWithOtherInfo> _result = new ArrayList<AppTableWithOtherInfo>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AppTableWithOtherInfo _item;
          final ZCAppTable _tmpAppTable;
          // A ZCAppTable is built unless all 21 columns are NULL. In that case the item carries a
          // null app table but still gets its environments and workspace.
          if (!(_cursor.isNull(_cursorIndexOfApplicationId) && _cursor.isNull(_cursorIndexOfWorkSpaceId) && _cursor.isNull(_cursorIndexOfLinkName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfEditable) && _cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfIconTheme) && _cursor.isNull(_cursorIndexOfIconType) && _cursor.isNull(_cursorIndexOfIconText) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfSharedGroupName) && _cursor.isNull(_cursorIndexOfDateFormat) && _cursor.isNull(_cursorIndexOfTimeZone) && _cursor.isNull(_cursorIndexOfCreatedBy) && _cursor.isNull(_cursorIndexOfCurrentEnvironment) && _cursor.isNull(_cursorIndexOfSequenceNumber) && _cursor.isNull(_cursorIndexOfAppType) && _cursor.isNull(_cursorIndexOfRowDataUpdatedTime) && _cursor.isNull(_cursorIndexOfZcMobileAppType) && _cursor.isNull(_cursorIndexOfZcMobileAppStatus))) {
            final String _tmpApplicationId;
            if (_cursor.isNull(_cursorIndexOfApplicationId)) {
              _tmpApplicationId = null;
            } else {
              _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
            }
            final String _tmpWorkSpaceId;
            if (_cursor.isNull(_cursorIndexOfWorkSpaceId)) {
              _tmpWorkSpaceId = null;
            } else {
              _tmpWorkSpaceId = _cursor.getString(_cursorIndexOfWorkSpaceId);
            }
            final String _tmpLinkName;
            if (_cursor.isNull(_cursorIndexOfLinkName)) {
              _tmpLinkName = null;
            } else {
              _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final boolean _tmpEditable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEditable);
            _tmpEditable = _tmp != 0;
            final boolean _tmpOwner;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
            _tmpOwner = _tmp_1 != 0;
            final int _tmpIconTheme;
            _tmpIconTheme = _cursor.getInt(_cursorIndexOfIconTheme);
            final int _tmpIconType;
            _tmpIconType = _cursor.getInt(_cursorIndexOfIconType);
            final String _tmpIconText;
            if (_cursor.isNull(_cursorIndexOfIconText)) {
              _tmpIconText = null;
            } else {
              _tmpIconText = _cursor.getString(_cursorIndexOfIconText);
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreationDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreationDate);
            }
            // fromTimestamp reverses dateToTimestamp from the bind step. A NULL column is passed
            // to it as a null Long.
            final Date _tmpCreationDate = __commonConverters.fromTimestamp(_tmp_2);
            final String _tmpSharedGroupName;
            if (_cursor.isNull(_cursorIndexOfSharedGroupName)) {
              _tmpSharedGroupName = null;
            } else {
              _tmpSharedGroupName = _cursor.getString(_cursorIndexOfSharedGroupName);
            }
            final String _tmpDateFormat;
            if (_cursor.isNull(_cursorIndexOfDateFormat)) {
              _tmpDateFormat = null;
            } else {
              _tmpDateFormat = _cursor.getString(_cursorIndexOfDateFormat);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpCreatedBy;
            if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentEnvironment)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentEnvironment);
            }
            final ZCEnvironment _tmpCurrentEnvironment = __commonConverters.stringToZCEnvironment(_tmp_3);
            final int _tmpSequenceNumber;
            _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
            // The constructor takes the first 17 columns. app_type, row_data_updated_time,
            // zc_mobile_app_type and zc_mobile_app_status are assigned through setters just after
            // it.
            _tmpAppTable = new ZCAppTable(_tmpApplicationId,_tmpWorkSpaceId,_tmpLinkName,_tmpName,_tmpCategory,_tmpEditable,_tmpOwner,_tmpIconTheme,_tmpIconType,_tmpIconText,_tmpCreationDate,_tmpSharedGroupName,_tmpDateFormat,_tmpTimeZone,_tmpCreatedBy,_tmpCurrentEnvironment,_tmpSequenceNumber);
            final Integer _tmpAppType;
            if (_cursor.isNull(_cursorIndexOfAppType)) {
              _tmpAppType = null;
            } else {
              _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            }
            _tmpAppTable.setAppType(_tmpAppType);
            final long _tmpRowDataUpdatedTime;
            _tmpRowDataUpdatedTime = _cursor.getLong(_cursorIndexOfRowDataUpdatedTime);
            _tmpAppTable.setRowDataUpdatedTime(_tmpRowDataUpdatedTime);
            final int _tmpZcMobileAppType;
            _tmpZcMobileAppType = _cursor.getInt(_cursorIndexOfZcMobileAppType);
            _tmpAppTable.setZcMobileAppType(_tmpZcMobileAppType);
            final int _tmpZcMobileAppStatus;
            _tmpZcMobileAppStatus = _cursor.getInt(_cursorIndexOfZcMobileAppStatus);
            _tmpAppTable.setZcMobileAppStatus(_tmpZcMobileAppStatus);
          } else {
            _tmpAppTable = null;
          }
          final ArrayList<AccessibleEnvironmentsTable> _tmpAccessibleEnvironments;
          final String _tmpKey_2 = _cursor.getString(_cursorIndexOfApplicationId);
          _tmpAccessibleEnvironments = _collectionAccessibleEnvironments.get(_tmpKey_2);
          final ArrayList<AccessibleEnvironmentsTable> _tmpAccessibleEnvironmentsCollection;
          // If an id has no list in the map, a fresh empty list is used, so the item never holds a
          // null environment collection.
          if (_tmpAccessibleEnvironments == null) {
            _tmpAccessibleEnvironmentsCollection = new ArrayList<AccessibleEnvironmentsTable>();
          } else {
            _tmpAccessibleEnvironmentsCollection = _tmpAccessibleEnvironments;
          }
          final WorkSpaceMinimal _tmpWorkspaceTable;
          final String _tmpKey_3 = _cursor.getString(_cursorIndexOfWorkSpaceId);
          // Stays null when no workspace row with this id was found, because the placeholder from
          // the first pass is never replaced.
          _tmpWorkspaceTable = _collectionWorkspaceTable.get(_tmpKey_3);
          _item = new AppTableWithOtherInfo(_tmpAppTable,_tmpAccessibleEnvironmentsCollection,_tmpWorkspaceTable);
          _result.add(_item);
        }
        // Marked successful only after every row is built. An exception during mapping ends the
        // read-only transaction without that mark.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppTableWithOtherInfo> getApplicationListInternal(final String workspaceId) {
    // Same row mapping as the workspace-filtered list above, but there is no join: it selects
    // every application of one workspace, ordered by sequence_number.
    final String _sql = "SELECT * from zc_applications WHERE workspace_id=? ORDER BY sequence_number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null workspaceId is bound as NULL, and `workspace_id=NULL` never matches, so the list
    // comes back empty.
    if (workspaceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workspaceId);
    }
    __db.assertNotSuspendingTransaction();
    // Transaction for the same reason as in the other list query: the main rows and both relation
    // lookups must be consistent with one another.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "application_id");
        final int _cursorIndexOfWorkSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
        final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "link_name");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
        final int _cursorIndexOfEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_editable");
        final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "is_owner");
        final int _cursorIndexOfIconTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_theme");
        final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_type");
        final int _cursorIndexOfIconText = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_text");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
        final int _cursorIndexOfSharedGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_group_name");
        final int _cursorIndexOfDateFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "date_format");
        final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
        final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
        final int _cursorIndexOfCurrentEnvironment = CursorUtil.getColumnIndexOrThrow(_cursor, "current_environment");
        final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
        final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
        final int _cursorIndexOfRowDataUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "row_data_updated_time");
        final int _cursorIndexOfZcMobileAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "zc_mobile_app_type");
        final int _cursorIndexOfZcMobileAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "zc_mobile_app_status");
        final ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>> _collectionAccessibleEnvironments = new ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>>();
        final ArrayMap<String, WorkSpaceMinimal> _collectionWorkspaceTable = new ArrayMap<String, WorkSpaceMinimal>();
        // First pass collects the keys for the relation fetches, as in the other list query.
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfApplicationId);
          ArrayList<AccessibleEnvironmentsTable> _tmpRelation = _collectionAccessibleEnvironments.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<AccessibleEnvironmentsTable>();
            _collectionAccessibleEnvironments.put(_tmpKey, _tmpRelation);
          }
          final String _tmpKey_1 = _cursor.getString(_cursorIndexOfWorkSpaceId);
          _collectionWorkspaceTable.put(_tmpKey_1, null);
        }
        // Rewind so the mapping pass sees every row from the start.
        _cursor.moveToPosition(-1);
        fetchAccessibleEnvironmentsByAppId(_collectionAccessibleEnvironments);
        fetchWorkspacesById(_collectionWorkspaceTable);
        final List<AppTableWithOtherInfo> _result = new ArrayList<AppTableWithOtherInfo>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AppTableWithOtherInfo _item;
          final ZCAppTable _tmpAppTable;
          // Rows where all 21 columns are NULL produce an item with a null app table. Any other
          // row builds a full ZCAppTable.
          if (!(_cursor.isNull(_cursorIndexOfApplicationId) && _cursor.isNull(_cursorIndexOfWorkSpaceId) && _cursor.isNull(_cursorIndexOfLinkName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfEditable) && _cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfIconTheme) && _cursor.isNull(_cursorIndexOfIconType) && _cursor.isNull(_cursorIndexOfIconText) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfSharedGroupName) && _cursor.isNull(_cursorIndexOfDateFormat) && _cursor.isNull(_cursorIndexOfTimeZone) && _cursor.isNull(_cursorIndexOfCreatedBy) && _cursor.isNull(_cursorIndexOfCurrentEnvironment) && _cursor.isNull(_cursorIndexOfSequenceNumber) && _cursor.isNull(_cursorIndexOfAppType) && _cursor.isNull(_cursorIndexOfRowDataUpdatedTime) && _cursor.isNull(_cursorIndexOfZcMobileAppType) && _cursor.isNull(_cursorIndexOfZcMobileAppStatus))) {
            final String _tmpApplicationId;
            if (_cursor.isNull(_cursorIndexOfApplicationId)) {
              _tmpApplicationId = null;
            } else {
              _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
            }
            final String _tmpWorkSpaceId;
            if (_cursor.isNull(_cursorIndexOfWorkSpaceId)) {
              _tmpWorkSpaceId = null;
            } else {
              _tmpWorkSpaceId = _cursor.getString(_cursorIndexOfWorkSpaceId);
            }
            final String _tmpLinkName;
            if (_cursor.isNull(_cursorIndexOfLinkName)) {
              _tmpLinkName = null;
            } else {
              _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final boolean _tmpEditable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEditable);
            _tmpEditable = _tmp != 0;
            final boolean _tmpOwner;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
            _tmpOwner = _tmp_1 != 0;
            final int _tmpIconTheme;
            _tmpIconTheme = _cursor.getInt(_cursorIndexOfIconTheme);
            final int _tmpIconType;
            _tmpIconType = _cursor.getInt(_cursorIndexOfIconType);
            final String _tmpIconText;
            if (_cursor.isNull(_cursorIndexOfIconText)) {
              _tmpIconText = null;
            } else {
              _tmpIconText = _cursor.getString(_cursorIndexOfIconText);
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreationDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreationDate);
            }
            final Date _tmpCreationDate = __commonConverters.fromTimestamp(_tmp_2);
            final String _tmpSharedGroupName;
            if (_cursor.isNull(_cursorIndexOfSharedGroupName)) {
              _tmpSharedGroupName = null;
            } else {
              _tmpSharedGroupName = _cursor.getString(_cursorIndexOfSharedGroupName);
            }
            final String _tmpDateFormat;
            if (_cursor.isNull(_cursorIndexOfDateFormat)) {
              _tmpDateFormat = null;
            } else {
              _tmpDateFormat = _cursor.getString(_cursorIndexOfDateFormat);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpCreatedBy;
            if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentEnvironment)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentEnvironment);
            }
            final ZCEnvironment _tmpCurrentEnvironment = __commonConverters.stringToZCEnvironment(_tmp_3);
            final int _tmpSequenceNumber;
            _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
            _tmpAppTable = new ZCAppTable(_tmpApplicationId,_tmpWorkSpaceId,_tmpLinkName,_tmpName,_tmpCategory,_tmpEditable,_tmpOwner,_tmpIconTheme,_tmpIconType,_tmpIconText,_tmpCreationDate,_tmpSharedGroupName,_tmpDateFormat,_tmpTimeZone,_tmpCreatedBy,_tmpCurrentEnvironment,_tmpSequenceNumber);
            final Integer _tmpAppType;
            if (_cursor.isNull(_cursorIndexOfAppType)) {
              _tmpAppType = null;
            } else {
              _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            }
            _tmpAppTable.setAppType(_tmpAppType);
            final long _tmpRowDataUpdatedTime;
            _tmpRowDataUpdatedTime = _cursor.getLong(_cursorIndexOfRowDataUpdatedTime);
            _tmpAppTable.setRowDataUpdatedTime(_tmpRowDataUpdatedTime);
            final int _tmpZcMobileAppType;
            _tmpZcMobileAppType = _cursor.getInt(_cursorIndexOfZcMobileAppType);
            _tmpAppTable.setZcMobileAppType(_tmpZcMobileAppType);
            final int _tmpZcMobileAppStatus;
            _tmpZcMobileAppStatus = _cursor.getInt(_cursorIndexOfZcMobileAppStatus);
            _tmpAppTable.setZcMobileAppStatus(_tmpZcMobileAppStatus);
          } else {
            _tmpAppTable = null;
          }
          final ArrayList<AccessibleEnvironmentsTable> _tmpAccessibleEnvironments;
          final String _tmpKey_2 = _cursor.getString(_cursorIndexOfApplicationId);
          _tmpAccessibleEnvironments = _collectionAccessibleEnvironments.get(_tmpKey_2);
          final ArrayList<AccessibleEnvironmentsTable> _tmpAccessibleEnvironmentsCollection;
          if (_tmpAccessibleEnvironments == null) {
            _tmpAccessibleEnvironmentsCollection = new ArrayList<AccessibleEnvironmentsTable>();
          } else {
            _tmpAccessibleEnvironmentsCollection = _tmpAccessibleEnvironments;
          }
          final WorkSpaceMinimal _tmpWorkspaceTable;
          final String _tmpKey_3 = _cursor.getString(_cursorIndexOfWorkSpaceId);
          // Without a join, an application whose workspace_id has no row in `workspaces` gets a
          // null WorkSpaceMinimal here.
          _tmpWorkspaceTable = _collectionWorkspaceTable.get(_tmpKey_3);
          _item = new AppTableWithOtherInfo(_tmpAppTable,_tmpAccessibleEnvironmentsCollection,_tmpWorkspaceTable);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reports no converter classes that callers must supply. This DAO creates its own
   * CommonConverters instance in a field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills the lists in the map with rows of `accessible_app_environments` whose app_id is a key of
   * the map. It adds to the existing lists instead of returning new ones, and relies on the
   * caller's transaction.
   */
  private void fetchAccessibleEnvironmentsByAppId(
      final ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, and an `IN ()` query is never built.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite limits how many parameters one statement may bind, so a larger key set is split into
    // chunks, each one bound to its own query.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks that fit the bind parameter limit; the lists are shared, so results land in _map.
      ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>> _tmpInnerMap = new ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // With a limit of 999 and 2100 keys, this recurses with chunks of 999 and 999, and the
        // tail below handles the remaining 102.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchAccessibleEnvironmentsByAppId(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AccessibleEnvironmentsTable>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last chunk, which is shorter than the limit. When the key count is an exact
      // multiple of the limit, it is empty and skipped.
      if (_tmpIndex > 0) {
        fetchAccessibleEnvironmentsByAppId(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are selected in a fixed order: environment, app_id, sequence_number,
    // row_data_updated_time. The constant indexes below depend on this order.
    _stringBuilder.append("SELECT `environment`,`app_id`,`sequence_number`,`row_data_updated_time` FROM `accessible_app_environments` WHERE `app_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument for each placeholder, one for each key, in key-set iteration order.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No ORDER BY, so within one application's list the environments appear in whatever order
    // SQLite returns them.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndex(_cursor, "app_id");
      // If the app_id column cannot be found, nothing can be matched to a list, so the method
      // returns without adding anything.
      if (_cursorIndexOfAppId == -1) {
        return;
      }
      // These fixed positions match the SELECT list above. The by-name app_id index is used only
      // to find the target list.
      final int _cursorIndexOfEnvironment = 0;
      final int _cursorIndexOfAppId_1 = 1;
      final int _cursorIndexOfSequenceNumber = 2;
      final int _cursorIndexOfRowDataUpdatedTime = 3;
      while (_cursor.moveToNext()) {
        // Rows are added only when their app_id is a key of this map. Because the lists are
        // shared, they land in the caller's map as well.
        final ArrayList<AccessibleEnvironmentsTable> _tmpRelation = _map.get(_cursor.getString(_cursorIndexOfAppId));
        if (_tmpRelation != null) {
          final AccessibleEnvironmentsTable _item_1;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfEnvironment)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfEnvironment);
          }
          final ZCEnvironment _tmpEnvironment = __commonConverters.stringToZCEnvironment(_tmp);
          final String _tmpAppId;
          if (_cursor.isNull(_cursorIndexOfAppId_1)) {
            _tmpAppId = null;
          } else {
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId_1);
          }
          final int _tmpSequenceNumber;
          _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
          // The constructor takes environment, app id and sequence number. row_data_updated_time
          // is set afterwards through its setter.
          _item_1 = new AccessibleEnvironmentsTable(_tmpEnvironment,_tmpAppId,_tmpSequenceNumber);
          final long _tmpRowDataUpdatedTime;
          _tmpRowDataUpdatedTime = _cursor.getLong(_cursorIndexOfRowDataUpdatedTime);
          _item_1.setRowDataUpdatedTime(_tmpRowDataUpdatedTime);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Replaces each null placeholder in the map with a WorkSpaceMinimal built from the matching
   * `workspaces` row. Ids with no matching row keep null. It relies on the caller's transaction.
   */
  private void fetchWorkspacesById(final ArrayMap<String, WorkSpaceMinimal> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Chunked like the environment fetch, but the values here are replaced rather than shared, so
    // each chunk's results must be copied back into the full map.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks that fit the bind parameter limit and copy each chunk's results back.
      ArrayMap<String, WorkSpaceMinimal> _tmpInnerMap = new ArrayMap<String, WorkSpaceMinimal>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each chunk starts with null placeholders for its keys, which the recursive call then
        // fills.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchWorkspacesById(_tmpInnerMap);
          // putAll writes the filled chunk back. Ids that were not found are written as null
          // again, which leaves the caller's map unchanged for them.
          _map.putAll((Map<String, WorkSpaceMinimal>) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, WorkSpaceMinimal>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // The final short chunk is fetched and copied back the same way.
      if (_tmpIndex > 0) {
        fetchWorkspacesById(_tmpInnerMap);
        _map.putAll((Map<String, WorkSpaceMinimal>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects only id and name, which are the two values WorkSpaceMinimal is built from.
    _stringBuilder.append("SELECT `id`,`name` FROM `workspaces` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the id column cannot be found, nothing can be matched, so every placeholder stays null.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      if (_cursorIndexOfId == -1) {
        return;
      }
      // Position 0 is id and position 1 is name, matching the SELECT order. Both id indexes point
      // at the same column.
      final int _cursorIndexOfId_1 = 0;
      final int _cursorIndexOfName = 1;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfId);
        // containsKey limits updates to requested ids. put() then overwrites that key's null
        // placeholder.
        if (_map.containsKey(_tmpKey)) {
          final WorkSpaceMinimal _item_1;
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId_1)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId_1);
          }
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          _item_1 = new WorkSpaceMinimal(_tmpId,_tmpName);
          // If the table held two rows with the same id, the later row would overwrite the earlier
          // one.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
