/*
 * Serves policy tables through the Android ContentProvider operations. Each call maps the URI path
 * to a table through PolicyEvent, opens the database through PolicyDbHelper, and runs the matching
 * SQLite insert, query, update or delete. onCreate must run first to set dbHelper; while it is
 * null, every operation returns its empty result. Caught open failures and SQL errors are reported
 * to ArmadaManager.sDataCollect with the exception's class name and message, and become -1, null
 * or 0 rather than being thrown.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager

import java.util.HashMap

class PolicyProvider : ContentProvider() {

  companion object {
    @JvmField
    val AUTHORITY: String = StringFog.decrypt("")
  }

  /**
   * Null until onCreate, and stays null when the helper's database name is null or empty; both
   * database getters then return null.
   */
  private var dbHelper: PolicyDbHelper? = null

  /**
   * Catches only cannot-open and disk-I/O failures; other exceptions raised while opening still
   * reach the caller of the provider method.
   */
  private val readableDb: SQLiteDatabase?
    get() = try {
      dbHelper?.readableDatabase
    } catch (e: SQLiteCantOpenDatabaseException) {
      e.printStackTrace()

      // Each report holds two entries, the exception class's simple name and its message, with a
      // missing message stored as an empty string.
      val data = HashMap<String, Any>()
      data[StringFog.decrypt("")] = e.javaClass.simpleName
      data[StringFog.decrypt("")] = e.message ?: ""
      ArmadaManager.sDataCollect?.recordData(
          StringFog.decrypt(""), data
      )
      null
    } catch (e: SQLiteDiskIOException) {
      e.printStackTrace()

      val data = HashMap<String, Any>()
      data[StringFog.decrypt("")] = e.javaClass.simpleName
      data[StringFog.decrypt("")] = e.message ?: ""
      ArmadaManager.sDataCollect?.recordData(
          StringFog.decrypt(""), data
      )
      null
    }

  /**
   * Same handling as readableDb, but opens for writing; insert, update and delete use it.
   */
  private val writableDb: SQLiteDatabase?
    get() = try {
      dbHelper?.writableDatabase
    } catch (e: SQLiteCantOpenDatabaseException) {
      e.printStackTrace()

      val data = HashMap<String, Any>()
      data[StringFog.decrypt("")] = e.javaClass.simpleName
      data[StringFog.decrypt("")] = e.message ?: ""
      ArmadaManager.sDataCollect?.recordData(
          StringFog.decrypt(""), data
      )
      null
    } catch (e: SQLiteDiskIOException) {
      e.printStackTrace()

      val data = HashMap<String, Any>()
      data[StringFog.decrypt("")] = e.javaClass.simpleName
      data[StringFog.decrypt("")] = e.message ?: ""
      ArmadaManager.sDataCollect?.recordData(
          StringFog.decrypt(""), data
      )
      null
    }

  // Maps a URI path to the table of the matching policy event, or null if none matches.
  private fun getTableForPath(path: String?): String? {
    // Compares the full URI path, so it must equal a policyPath exactly; if several match, the
    // first in declaration order wins.
    return PolicyEvent.values().find { it.policyPath == path }?.tableName
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    val path = uri.path
    val db = writableDb
    val table = getTableForPath(path)
    // -1 is the value SQLiteDatabase.insert itself returns on error, so one value covers an
    // unknown path, no database and an exception.
    val id = if (table != null && db != null) {
      try {
        db.insert(table, null, values)
      } catch (e: SQLException) {
        e.printStackTrace()

        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = e.javaClass.simpleName
        data[StringFog.decrypt("")] = e.message ?: ""
        ArmadaManager.sDataCollect?.recordData(
            StringFog.decrypt(""), data
        )
        -1L
      }
    } else -1L

    // The result is built from the path alone, without scheme or authority: path /x with row 5
    // gives /x/5, and a failure gives /x/-1.
    return Uri.parse("$path/$id")
  }

  override fun query(
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?
  ): Cursor? {
    val path = uri.path
    val db = readableDb
    val queryBuilder = SQLiteQueryBuilder()
    val table = getTableForPath(path)
    // Group-by and having are passed as null, so only the caller's projection, selection,
    // arguments and sort order shape the query.
    if (db != null && table != null) {
      try {
        queryBuilder.tables = table
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
      } catch (e: SQLiteException) {
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = e.javaClass.simpleName
        data[StringFog.decrypt("")] = e.message ?: ""
        ArmadaManager.sDataCollect?.recordData(
            StringFog.decrypt(""), data
        )
      }
    }

    return null
  }

  /**
   * No MIME type is given for any URI.
   */
  override fun getType(uri: Uri): String? = null

  override fun onCreate(): Boolean {
    dbHelper = PolicyDbHelper(context).takeIf { !it.databaseName.isNullOrEmpty() } // empty (hidden) name: no database
    // Returns true even without a helper, so the provider still starts and later calls give empty
    // results.
    return true
  }

  override fun update(
    uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
  ): Int {
    val path = uri.path
    val db = writableDb
    val table = getTableForPath(path)
    // Stays 0 when the path or database is missing or the update throws, so 0 covers both no
    // matching rows and failure.
    var count = 0
    if (db != null && table != null) {
      try {
        count = db.update(table, values, selection, selectionArgs)
      } catch (e: SQLException) {
        e.printStackTrace()
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = e.javaClass.simpleName
        data[StringFog.decrypt("")] = e.message ?: ""
        ArmadaManager.sDataCollect?.recordData(
            StringFog.decrypt(""), data
        )
      }
    }

    return count
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
    val path = uri.path
    val db = writableDb
    val table = getTableForPath(path)
    // As in update, 0 means no rows deleted, or no table, no database or an exception.
    var count = 0
    if (db != null && table != null) {
      try {
        count = db.delete(table, selection, selectionArgs)
      } catch (e: SQLException) {
        e.printStackTrace()
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = e.javaClass.simpleName
        data[StringFog.decrypt("")] = e.message ?: ""
        ArmadaManager.sDataCollect?.recordData(
            StringFog.decrypt(""), data
        )
      }
    }

    return count
  }

}
