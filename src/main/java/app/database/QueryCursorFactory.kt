package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.framework.FrameworkSQLiteProgram
import kotlin.jvm.functions.Function4

/**
 * Cursor factory that, in mode 0, binds the arguments of a [SupportSQLiteQuery] before creating
 * the cursor, and in any other mode hands cursor creation to a [Function4].
 */
class QueryCursorFactory(val delegate: Any, val mode: Int) : SQLiteDatabase.CursorFactory {

    override fun newCursor(
        database: SQLiteDatabase?,
        driver: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?
    ): Cursor {
        val ret: Cursor
        when (mode) {
            0 -> {
                // Any other delegate type throws ClassCastException in mode 0.
                this.delegate as SupportSQLiteQuery
                // Throws if the query is null; arguments are bound to the same query before the
                // cursor is built from it.
                this.delegate.bindTo(FrameworkSQLiteProgram(query!!))
                ret = SQLiteCursor(driver, editTable, query)
            }
            else -> {
                // Only the raw Function4 type is checked here; argument types are not.
                this.delegate as Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?, Cursor>
                ret = this.delegate(database, driver, editTable, query)
            }
        }

        return ret

    }

}
