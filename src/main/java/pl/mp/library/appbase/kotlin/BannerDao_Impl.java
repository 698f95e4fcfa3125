/*
 * Implements BannerDao on a Room database, keeping banners and images in the `banners` and
 * `images` tables. The constructor builds reusable adapters and shared statements once. Each write
 * runs in its own transaction and commits only if its statement finishes without throwing. Reads
 * bind their arguments to a pooled query, map each cursor row back into a Banner or Image, and
 * close the cursor and release the query in a finally block. List and date columns pass through
 * one shared RoomConverters instance, and getBanners and getBannerWithImage run the interface's
 * default bodies inside a transaction opened here.
 */
package pl.mp.library.appbase.kotlin;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Every field is final and set in the constructor, so one instance serves all calls against the
 * database it was given.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BannerDao_Impl implements BannerDao {
  // Database that every method runs against; each write and the two delegating reads begin and end
  // their transaction on it.
  private final RoomDatabase __db;

  // Upserts a Banner. INSERT OR REPLACE removes any row that conflicts on a unique key before
  // inserting, so saving a banner whose id already exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<Banner> __insertionAdapterOfBanner;

  // Upserts an Image with the same replace-on-conflict rule as banners, so re-saving an existing
  // image id overwrites its url, size, rectangle, dates and bytes.
  private final EntityInsertionAdapter<Image> __insertionAdapterOfImage;

  // Rewrites every column of the banner row matched by id. If no row has that id, nothing changes
  // and nothing is inserted.
  private final EntityDeletionOrUpdateAdapter<Banner> __updateAdapterOfBanner;

  // Shared statement: acquire hands out a cached compiled statement, and each acquire must be
  // paired with a release so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfResetDisplayCount;

  // Same acquire/release contract as the reset statement, with one placeholder that each
  // deleteImage call rebinds.
  private final SharedSQLiteStatement __preparedStmtOfDeleteImage;

  // One converter serves every adapter and reader. intListToString/stringToIntList and
  // dateToLong/longToDate must stay inverse pairs, or values read back will differ from what was
  // written.
  private final RoomConverters __roomConverters = new RoomConverters();

  // Only prepares SQL texts and binders; no statement is compiled or run until a DAO method first
  // acquires one.
  public BannerDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBanner = new EntityInsertionAdapter<Banner>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder positions follow this column list: position 1 is id and 25 is displayCount.
        // bind below must use the same numbering, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `banners` (`id`,`name`,`action`,`restrictionId`,`restrictionList`,`poolStatus`,`hideStatus`,`matchStatus`,`sponsorId`,`platformsList`,`applicationsList`,`moduleId`,`pageList`,`displayLimit`,`contextId`,`contextsList`,`startDate`,`endDate`,`createdOn`,`updatedOn`,`multiplier`,`displayMode`,`legal`,`imageId`,`displayCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Banner value) {
        // Only nullable values such as action get a bindNull branch. name, createdOn and updatedOn
        // are bound directly with no null branch, so the Banner must carry non-null values for
        // them.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        if (value.getAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAction());
        }
        stmt.bindLong(4, value.getRestrictionId());
        // List columns are stored in the converter's string form. A null from the converter is
        // written as NULL, and reading passes that NULL back to stringToIntList as null.
        final String _tmp = __roomConverters.intListToString(value.getRestrictionList());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getPoolStatus());
        stmt.bindLong(7, value.getHideStatus());
        stmt.bindLong(8, value.getMatchStatus());
        stmt.bindLong(9, value.getSponsorId());
        final String _tmp_1 = __roomConverters.intListToString(value.getPlatformsList());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2 = __roomConverters.intListToString(value.getApplicationsList());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        stmt.bindLong(12, value.getModuleId());
        final String _tmp_3 = __roomConverters.intListToString(value.getPageList());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        stmt.bindLong(14, value.getDisplayLimit());
        stmt.bindLong(15, value.getContextId());
        final String _tmp_4 = __roomConverters.intListToString(value.getContextsList());
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_4);
        }
        // Dates are stored as the converter's long value with no null branch. getAll compares its
        // date argument against these numbers, so callers must pass a value on the same scale that
        // dateToLong produces.
        stmt.bindLong(17, __roomConverters.dateToLong(value.getStartDate()));
        stmt.bindLong(18, __roomConverters.dateToLong(value.getEndDate()));
        // Unlike Image, a banner's createdOn and updatedOn are strings stored unchanged rather
        // than converted dates.
        stmt.bindString(19, value.getCreatedOn());
        stmt.bindString(20, value.getUpdatedOn());
        stmt.bindLong(21, value.getMultiplier());
        stmt.bindLong(22, value.getDisplayMode());
        stmt.bindLong(23, value.getLegal());
        stmt.bindLong(24, value.getImageId());
        stmt.bindLong(25, value.getDisplayCount());
      }
    };
    this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(__db) {
      @Override
      protected String createQuery() {
        // Nine placeholders in this column order; position 9 holds the raw image bytes.
        return "INSERT OR REPLACE INTO `images` (`id`,`url`,`width`,`height`,`actionRect`,`kindId`,`createdOn`,`updatedOn`,`data`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Image value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getWidth());
        stmt.bindLong(4, value.getHeight());
        // The action rectangle is a list of ints stored through the same string converter as the
        // banner lists, with NULL when the converter returns null.
        final String _tmp = __roomConverters.intListToString(value.getActionRect());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getKindId());
        // Image timestamps are Date values converted to longs, unlike the string timestamps on
        // Banner.
        stmt.bindLong(7, __roomConverters.dateToLong(value.getCreatedOn()));
        stmt.bindLong(8, __roomConverters.dateToLong(value.getUpdatedOn()));
        // Image bytes are bound as a BLOB. A null array is stored as NULL and comes back as null
        // from getImage.
        if (value.getData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getData());
        }
      }
    };
    this.__updateAdapterOfBanner = new EntityDeletionOrUpdateAdapter<Banner>(__db) {
      @Override
      protected String createQuery() {
        // There are 26 placeholders: positions 1 to 25 set the columns in the insert's order, and
        // 26 is the WHERE id. OR ABORT makes a constraint violation cancel only this statement and
        // throw.
        return "UPDATE OR ABORT `banners` SET `id` = ?,`name` = ?,`action` = ?,`restrictionId` = ?,`restrictionList` = ?,`poolStatus` = ?,`hideStatus` = ?,`matchStatus` = ?,`sponsorId` = ?,`platformsList` = ?,`applicationsList` = ?,`moduleId` = ?,`pageList` = ?,`displayLimit` = ?,`contextId` = ?,`contextsList` = ?,`startDate` = ?,`endDate` = ?,`createdOn` = ?,`updatedOn` = ?,`multiplier` = ?,`displayMode` = ?,`legal` = ?,`imageId` = ?,`displayCount` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Banner value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        if (value.getAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAction());
        }
        stmt.bindLong(4, value.getRestrictionId());
        final String _tmp = __roomConverters.intListToString(value.getRestrictionList());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getPoolStatus());
        stmt.bindLong(7, value.getHideStatus());
        stmt.bindLong(8, value.getMatchStatus());
        stmt.bindLong(9, value.getSponsorId());
        final String _tmp_1 = __roomConverters.intListToString(value.getPlatformsList());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2 = __roomConverters.intListToString(value.getApplicationsList());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        stmt.bindLong(12, value.getModuleId());
        final String _tmp_3 = __roomConverters.intListToString(value.getPageList());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        stmt.bindLong(14, value.getDisplayLimit());
        stmt.bindLong(15, value.getContextId());
        final String _tmp_4 = __roomConverters.intListToString(value.getContextsList());
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_4);
        }
        stmt.bindLong(17, __roomConverters.dateToLong(value.getStartDate()));
        stmt.bindLong(18, __roomConverters.dateToLong(value.getEndDate()));
        stmt.bindString(19, value.getCreatedOn());
        stmt.bindString(20, value.getUpdatedOn());
        stmt.bindLong(21, value.getMultiplier());
        stmt.bindLong(22, value.getDisplayMode());
        stmt.bindLong(23, value.getLegal());
        stmt.bindLong(24, value.getImageId());
        stmt.bindLong(25, value.getDisplayCount());
        // Position 26 reuses the object's id to find the row, so the id column is rewritten with
        // itself. An object with a different id targets a different row and cannot rename one.
        stmt.bindLong(26, value.getId());
      }
    };
    this.__preparedStmtOfResetDisplayCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every banner's count drops to 0. This re-admits banners
        // that getAll had excluded for reaching their displayLimit.
        final String _query = "UPDATE banners SET displayCount = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An id with no matching row deletes nothing and raises no error.
        final String _query = "DELETE FROM images WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Banner banner) {
    // Room's guard against blocking DAO calls made from within a suspending transaction.
    // setTransactionSuccessful is reached only if insert returns, so a throw lets endTransaction
    // roll back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBanner.insert(banner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Image img) {
    // Same transaction pattern as the banner insert: commit only after the adapter returns, roll
    // back in finally otherwise.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(img);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the whole Banner back by id with no arithmetic in SQL, so the stored displayCount
  // becomes whatever the object carries. For example, an object read with count 2 and set to 3
  // before the call stores 3. The row count returned by handle is dropped, so a missing id goes
  // unreported.
  @Override
  public void incrementDisplay(final Banner banner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBanner.handle(banner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetDisplayCount() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns to the shared slot even when the update or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetDisplayCount.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfResetDisplayCount.release(_stmt);
    }
  }

  @Override
  public void deleteImage(final int id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound to the shared statement right after acquire; the next caller's acquire and
    // bind overwrite it, so no value carries over between calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImage.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteImage.release(_stmt);
    }
  }

  // Runs no SQL of its own. It runs BannerDao's default body with this instance, so any DAO calls
  // that body makes come back to these methods inside one transaction. The result is returned
  // after marking success, and endTransaction in finally commits, or rolls back if the body threw.
  @Override
  public List<Banner> getBanners(final int module) {
    __db.beginTransaction();
    try {
      List<Banner> _result = BannerDao.DefaultImpls.getBanners(BannerDao_Impl.this, module);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same delegation as getBanners: the default body runs with this instance inside one
  // transaction, and its Banner, or whatever it returns, is passed through unchanged.
  @Override
  public Banner getBannerWithImage(final int id) {
    __db.beginTransaction();
    try {
      Banner _result = BannerDao.DefaultImpls.getBannerWithImage(BannerDao_Impl.this, id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Banner> getAll(final long date, final int module) {
    // BETWEEN is inclusive at both ends, and a displayLimit of 0 means no cap. With limit 3, a
    // banner with count 2 is returned and one with count 3 is not; with limit 0, even count 50 is
    // returned.
    final String _sql = "SELECT * FROM banners WHERE ? BETWEEN startDate AND endDate AND moduleId = ? AND (displayCount < displayLimit OR displayLimit = 0)";
    // Pooled query with two argument slots, the date first and the module second; release in
    // finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    _argIndex = 2;
    _statement.bindLong(_argIndex, module);
    __db.assertNotSuspendingTransaction();
    // false means the rows are not copied into memory first, and null means no cancellation
    // signal, so the cursor stays open until the finally closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws here
      // rather than reading the wrong index for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfRestrictionId = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictionId");
      final int _cursorIndexOfRestrictionList = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictionList");
      final int _cursorIndexOfPoolStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "poolStatus");
      final int _cursorIndexOfHideStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "hideStatus");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfSponsorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sponsorId");
      final int _cursorIndexOfPlatformsList = CursorUtil.getColumnIndexOrThrow(_cursor, "platformsList");
      final int _cursorIndexOfApplicationsList = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationsList");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfPageList = CursorUtil.getColumnIndexOrThrow(_cursor, "pageList");
      final int _cursorIndexOfDisplayLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "displayLimit");
      final int _cursorIndexOfContextId = CursorUtil.getColumnIndexOrThrow(_cursor, "contextId");
      final int _cursorIndexOfContextsList = CursorUtil.getColumnIndexOrThrow(_cursor, "contextsList");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplier");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
      final int _cursorIndexOfLegal = CursorUtil.getColumnIndexOrThrow(_cursor, "legal");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
      final int _cursorIndexOfDisplayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCount");
      // Sized from the row count so adding rows does not grow the list. No matching rows yields an
      // empty list, not null.
      final List<Banner> _result = new ArrayList<Banner>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Banner _item;
        // A new Banner is filled through setters for every row, while Image below is built through
        // its constructor.
        _item = new Banner();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAction;
        // Nullable text columns are checked with isNull first; plain number columns such as
        // restrictionId are read straight with getInt.
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null;
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction);
        }
        _item.setAction(_tmpAction);
        final int _tmpRestrictionId;
        _tmpRestrictionId = _cursor.getInt(_cursorIndexOfRestrictionId);
        _item.setRestrictionId(_tmpRestrictionId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRestrictionList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRestrictionList);
        }
        final List<Integer> _tmpRestrictionList;
        // stringToIntList receives null for a NULL column, so how it handles null decides what the
        // Banner holds for that list.
        _tmpRestrictionList = __roomConverters.stringToIntList(_tmp);
        _item.setRestrictionList(_tmpRestrictionList);
        final int _tmpPoolStatus;
        _tmpPoolStatus = _cursor.getInt(_cursorIndexOfPoolStatus);
        _item.setPoolStatus(_tmpPoolStatus);
        final int _tmpHideStatus;
        _tmpHideStatus = _cursor.getInt(_cursorIndexOfHideStatus);
        _item.setHideStatus(_tmpHideStatus);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        _item.setMatchStatus(_tmpMatchStatus);
        final int _tmpSponsorId;
        _tmpSponsorId = _cursor.getInt(_cursorIndexOfSponsorId);
        _item.setSponsorId(_tmpSponsorId);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPlatformsList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPlatformsList);
        }
        final List<Integer> _tmpPlatformsList;
        _tmpPlatformsList = __roomConverters.stringToIntList(_tmp_1);
        _item.setPlatformsList(_tmpPlatformsList);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfApplicationsList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfApplicationsList);
        }
        final List<Integer> _tmpApplicationsList;
        _tmpApplicationsList = __roomConverters.stringToIntList(_tmp_2);
        _item.setApplicationsList(_tmpApplicationsList);
        final int _tmpModuleId;
        _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
        _item.setModuleId(_tmpModuleId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPageList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPageList);
        }
        final List<Integer> _tmpPageList;
        _tmpPageList = __roomConverters.stringToIntList(_tmp_3);
        _item.setPageList(_tmpPageList);
        final int _tmpDisplayLimit;
        _tmpDisplayLimit = _cursor.getInt(_cursorIndexOfDisplayLimit);
        _item.setDisplayLimit(_tmpDisplayLimit);
        final int _tmpContextId;
        _tmpContextId = _cursor.getInt(_cursorIndexOfContextId);
        _item.setContextId(_tmpContextId);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfContextsList)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfContextsList);
        }
        final List<Integer> _tmpContextsList;
        _tmpContextsList = __roomConverters.stringToIntList(_tmp_4);
        _item.setContextsList(_tmpContextsList);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfStartDate);
        final Date _tmpStartDate;
        // The stored long goes back through longToDate, the inverse of the dateToLong used when
        // binding.
        _tmpStartDate = __roomConverters.longToDate(_tmp_5);
        _item.setStartDate(_tmpStartDate);
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfEndDate);
        final Date _tmpEndDate;
        _tmpEndDate = __roomConverters.longToDate(_tmp_6);
        _item.setEndDate(_tmpEndDate);
        final String _tmpCreatedOn;
        // createdOn and updatedOn come back as plain strings, matching how the adapters bind them.
        _tmpCreatedOn = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.setCreatedOn(_tmpCreatedOn);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        _item.setUpdatedOn(_tmpUpdatedOn);
        final int _tmpMultiplier;
        _tmpMultiplier = _cursor.getInt(_cursorIndexOfMultiplier);
        _item.setMultiplier(_tmpMultiplier);
        final int _tmpDisplayMode;
        _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
        _item.setDisplayMode(_tmpDisplayMode);
        final int _tmpLegal;
        _tmpLegal = _cursor.getInt(_cursorIndexOfLegal);
        _item.setLegal(_tmpLegal);
        final int _tmpImageId;
        _tmpImageId = _cursor.getInt(_cursorIndexOfImageId);
        _item.setImageId(_tmpImageId);
        final int _tmpDisplayCount;
        _tmpDisplayCount = _cursor.getInt(_cursorIndexOfDisplayCount);
        _item.setDisplayCount(_tmpDisplayCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Image getImage(final int id) {
    // Reads at most the first row; with no match the method returns null.
    final String _sql = "SELECT * from images WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfActionRect = CursorUtil.getColumnIndexOrThrow(_cursor, "actionRect");
      final int _cursorIndexOfKindId = CursorUtil.getColumnIndexOrThrow(_cursor, "kindId");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final Image _result;
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfActionRect)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfActionRect);
        }
        final List<Integer> _tmpActionRect;
        // The action rectangle string, or null, is turned back into a list by the shared
        // converter.
        _tmpActionRect = __roomConverters.stringToIntList(_tmp);
        final int _tmpKindId;
        _tmpKindId = _cursor.getInt(_cursorIndexOfKindId);
        final Date _tmpCreatedOn;
        final long _tmp_1;
        // Image timestamps are stored as longs and turned back into Date values through
        // longToDate.
        _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedOn);
        _tmpCreatedOn = __roomConverters.longToDate(_tmp_1);
        final Date _tmpUpdatedOn;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedOn);
        _tmpUpdatedOn = __roomConverters.longToDate(_tmp_2);
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        // The constructor arguments follow Image's parameter order; reordering either side
        // silently swaps values of the same type, such as width and height.
        _result = new Image(_tmpId,_tmpUrl,_tmpWidth,_tmpHeight,_tmpActionRect,_tmpKindId,_tmpCreatedOn,_tmpUpdatedOn,_tmpData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Banner getBanner(final int id) {
    // Same column mapping as getAll, but only the row with the given id; returns null when none
    // exists.
    final String _sql = "SELECT * from banners WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfRestrictionId = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictionId");
      final int _cursorIndexOfRestrictionList = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictionList");
      final int _cursorIndexOfPoolStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "poolStatus");
      final int _cursorIndexOfHideStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "hideStatus");
      final int _cursorIndexOfMatchStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchStatus");
      final int _cursorIndexOfSponsorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sponsorId");
      final int _cursorIndexOfPlatformsList = CursorUtil.getColumnIndexOrThrow(_cursor, "platformsList");
      final int _cursorIndexOfApplicationsList = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationsList");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfPageList = CursorUtil.getColumnIndexOrThrow(_cursor, "pageList");
      final int _cursorIndexOfDisplayLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "displayLimit");
      final int _cursorIndexOfContextId = CursorUtil.getColumnIndexOrThrow(_cursor, "contextId");
      final int _cursorIndexOfContextsList = CursorUtil.getColumnIndexOrThrow(_cursor, "contextsList");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplier");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
      final int _cursorIndexOfLegal = CursorUtil.getColumnIndexOrThrow(_cursor, "legal");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
      final int _cursorIndexOfDisplayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCount");
      final Banner _result;
      // Only the first row is mapped; the null branch covers an id with no row.
      if (_cursor.moveToFirst()) {
        _result = new Banner();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAction;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null;
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction);
        }
        _result.setAction(_tmpAction);
        final int _tmpRestrictionId;
        _tmpRestrictionId = _cursor.getInt(_cursorIndexOfRestrictionId);
        _result.setRestrictionId(_tmpRestrictionId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRestrictionList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRestrictionList);
        }
        final List<Integer> _tmpRestrictionList;
        _tmpRestrictionList = __roomConverters.stringToIntList(_tmp);
        _result.setRestrictionList(_tmpRestrictionList);
        final int _tmpPoolStatus;
        _tmpPoolStatus = _cursor.getInt(_cursorIndexOfPoolStatus);
        _result.setPoolStatus(_tmpPoolStatus);
        final int _tmpHideStatus;
        _tmpHideStatus = _cursor.getInt(_cursorIndexOfHideStatus);
        _result.setHideStatus(_tmpHideStatus);
        final int _tmpMatchStatus;
        _tmpMatchStatus = _cursor.getInt(_cursorIndexOfMatchStatus);
        _result.setMatchStatus(_tmpMatchStatus);
        final int _tmpSponsorId;
        _tmpSponsorId = _cursor.getInt(_cursorIndexOfSponsorId);
        _result.setSponsorId(_tmpSponsorId);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPlatformsList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPlatformsList);
        }
        final List<Integer> _tmpPlatformsList;
        _tmpPlatformsList = __roomConverters.stringToIntList(_tmp_1);
        _result.setPlatformsList(_tmpPlatformsList);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfApplicationsList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfApplicationsList);
        }
        final List<Integer> _tmpApplicationsList;
        _tmpApplicationsList = __roomConverters.stringToIntList(_tmp_2);
        _result.setApplicationsList(_tmpApplicationsList);
        final int _tmpModuleId;
        _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
        _result.setModuleId(_tmpModuleId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPageList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPageList);
        }
        final List<Integer> _tmpPageList;
        _tmpPageList = __roomConverters.stringToIntList(_tmp_3);
        _result.setPageList(_tmpPageList);
        final int _tmpDisplayLimit;
        _tmpDisplayLimit = _cursor.getInt(_cursorIndexOfDisplayLimit);
        _result.setDisplayLimit(_tmpDisplayLimit);
        final int _tmpContextId;
        _tmpContextId = _cursor.getInt(_cursorIndexOfContextId);
        _result.setContextId(_tmpContextId);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfContextsList)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfContextsList);
        }
        final List<Integer> _tmpContextsList;
        _tmpContextsList = __roomConverters.stringToIntList(_tmp_4);
        _result.setContextsList(_tmpContextsList);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfStartDate);
        final Date _tmpStartDate;
        _tmpStartDate = __roomConverters.longToDate(_tmp_5);
        _result.setStartDate(_tmpStartDate);
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfEndDate);
        final Date _tmpEndDate;
        _tmpEndDate = __roomConverters.longToDate(_tmp_6);
        _result.setEndDate(_tmpEndDate);
        final String _tmpCreatedOn;
        _tmpCreatedOn = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.setCreatedOn(_tmpCreatedOn);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        _result.setUpdatedOn(_tmpUpdatedOn);
        final int _tmpMultiplier;
        _tmpMultiplier = _cursor.getInt(_cursorIndexOfMultiplier);
        _result.setMultiplier(_tmpMultiplier);
        final int _tmpDisplayMode;
        _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
        _result.setDisplayMode(_tmpDisplayMode);
        final int _tmpLegal;
        _tmpLegal = _cursor.getInt(_cursorIndexOfLegal);
        _result.setLegal(_tmpLegal);
        final int _tmpImageId;
        _tmpImageId = _cursor.getInt(_cursorIndexOfImageId);
        _result.setImageId(_tmpImageId);
        final int _tmpDisplayCount;
        _tmpDisplayCount = _cursor.getInt(_cursorIndexOfDisplayCount);
        _result.setDisplayCount(_tmpDisplayCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // count(*) always yields one row here; the 0 fallback only covers a cursor with no rows.
    final String _sql = "SELECT count(*) FROM banners";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the placeholder list at call time. For ids [4, 7] the SQL is DELETE FROM banners WHERE
  // id NOT IN (?,?), with 4 bound at position 1 and 7 at position 2. SQLite accepts an empty list,
  // and NOT IN () is true for every row, so an empty ids list deletes all banners.
  @Override
  public void deleteBannersNotIn(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM banners WHERE id NOT IN (");
    final int _inputSize = ids.size();
    // Appends one ? per id, comma-separated, so the placeholder count always equals ids.size().
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh for each call because its text depends on the list length. A
    // list longer than SQLite's host-parameter limit cannot be compiled.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Each element is unboxed to int, so a null entry in ids throws NullPointerException before
    // any delete runs.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Only the execution is inside the transaction; building and binding the statement happen
    // before it starts.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as deleteBannersNotIn but on images. Passing an empty list clears the whole images table.
  @Override
  public void deleteImagesNotIn(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM images WHERE id NOT IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reports no converters that must be supplied from outside; RoomConverters is created directly
  // in a field of this class instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
