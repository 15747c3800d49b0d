/*
 * Builds a small owner and pet SQLite schema through DatabaseSchema and runs joined DatabaseQuery
 * requests against it. Every test opens a new database file and inserts two owners and three pets.
 * It then builds a PetQuery with petQuery and runs it with executeWithCompletion, which returns
 * true on success and false when the query fails or was cancelled. The table constraints created
 * from the schema are checked as well.
 */
package ds.violin.v1.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import ds.violin.v1.App
import ds.violin.v1.data.core.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class DatabaseQueryTest {
    private val id = Column("id", Column.FLAG_1 or Column.FLAG_256)
    private val name = Column("name", Column.FLAG_2 or Column.FLAG_1024)
    private val ownerId = Column("owner_id", Column.FLAG_1)
    private val title = Column("title", Column.FLAG_2)

    private inner class Schema : DatabaseSchema {
        override lateinit var data: SQLiteOpenHelper
        // pet carries a table-level UNIQUE clause on (owner_id, title), passed as the third
        // argument of Table.
        override fun getTables() = arrayOf(Table("owner", arrayOf(id, name), null), Table("pet", arrayOf(id, ownerId, title), "UNIQUE (owner_id, title)"))
        override fun onCreate(database: SQLiteDatabase) = DatabaseSchema.DatabaseSchemaHelper.createTables(this, database)
        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        // The nanoTime suffix gives every Schema its own database file, so rows from one test
        // never reach another.
        private val dbName = "pets${System.nanoTime()}.db"
        override fun getDatabaseName() = dbName
        override fun getVersion() = 1
        override fun loadCached() {}
        override fun applyRequest(request: Request<SQLiteOpenHelper>) {}
    }

    private inner class PetQuery : DatabaseQuery {
        override lateinit var request: Request<SQLiteQueryParams>
        override lateinit var recipient: SQLiteDatabase
        private var cancelled = false
        override fun isCancelled() = cancelled
        override fun setCancelled(cancelled: Boolean) {
            this.cancelled = cancelled
        }
        /**
         * Joins owner.id to pet.owner_id.
         */
        override fun joins() = arrayOf(JoinCondition("owner", id, "pet", ownerId))
    }

    private lateinit var db: SQLiteDatabase

    @Before
    fun openSchema() {
        val schema = Schema()
        DatabaseSchema.DatabaseSchemaHelper.open(schema, RuntimeEnvironment.getApplication())
        // open sets schema.data. Asking it for writableDatabase creates the new file and runs
        // onCreate, which creates both tables before the inserts.
        db = schema.data.writableDatabase
        db.execSQL("INSERT INTO owner (id, name) VALUES (1, 'Ann'), (2, 'Bob')")
        // Pet ids are left out. Fish and cat belong to Ann, and dog belongs to Bob.
        db.execSQL("INSERT INTO pet (owner_id, title) VALUES (1, 'fish'), (2, 'dog'), (1, 'cat')")
    }

    /**
     * Selects one column, pet.title by default, from owner with an inner join to pet, using the
     * given where map from clause to arguments. execute only hands over the request and the
     * database; the completion comes later, from executeWithCompletion.
     */
    private fun petQuery(where: HashMap<String, Array<String>>, select: String = "pet.title") = PetQuery().apply {
        execute(Request("owner", SQLiteQueryParams(false, listOf(select), hashMapOf("pet" to JoinType.INNER), where, null, null, listOf("pet.title"), null)), db)
    }

    @Test
    fun joinedQueryTakesWhereArguments() {
        val titles = ArrayList<String>()
        // The ? in the clause is filled from the array, so only Ann's pets come back.
        val ok = petQuery(hashMapOf("owner.name = ?" to arrayOf("Ann"))).executeWithCompletion { result, _ ->
            result!!.cursor.use { while (it.moveToNext()) titles.add(it.getString(0)) }
        }

        assertTrue(ok)
        // cat comes before fish although fish was inserted first, so the rows are sorted by
        // pet.title.
        assertEquals(listOf("cat", "fish"), titles)
    }

    @Test
    fun schemaConstraintsAreCreated() {
        // An owner with no name is rejected, and a second (2, 'dog') pet breaks the UNIQUE clause.
        assertTrue(runCatching { db.execSQL("INSERT INTO owner (id) VALUES (3)") }.exceptionOrNull() is SQLiteException)
        assertTrue(runCatching { db.execSQL("INSERT INTO pet (owner_id, title) VALUES (2, 'dog')") }.exceptionOrNull() is SQLiteException)
    }

    @Test
    fun failedOrCancelledQueryReportsFalse() {
        var error: Throwable? = null
        // The unknown column makes the query fail, so the completion gets the SQLiteException and
        // the call returns false.
        assertFalse(petQuery(hashMapOf(), "pet.missing").executeWithCompletion { _, e -> error = e })
        assertTrue(error is SQLiteException)

        val cancelled = petQuery(hashMapOf())
        // Interrupting before the run makes executeWithCompletion return false without calling the
        // completion.
        cancelled.interrupt()
        assertFalse(cancelled.executeWithCompletion { _, _ -> throw AssertionError("ran") })
    }
}
