/*
 * Checks the repository calls that ChatGroup inherits against a real SQLite database under
 * Robolectric: filtered and ordered queries, lookups by id, updates, deletes and the schema
 * upgrade. Every test starts from the same three rows written by setUp, and reads results back
 * through the same calls it tests, so a wrong write shows up as a wrong read. The upgrade test
 * swaps the table for a two-column one before calling onUpgrade, so it does not depend on the rows
 * setUp wrote.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.database.Repository.Comparison;
import app.util.DatabaseManager;

import com.ellaren.model.ChatGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Repository's queries, updates and deletes through the app's ORMLite helper. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private Context context;
    /**
     * A blank ChatGroup that only serves as the receiver of the repository calls; the rows
     * themselves are separate instances.
     */
    private final ChatGroup repo = new ChatGroup();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Emptying the table first means each test sees exactly the three rows below, whatever an
        // earlier test left in the shared database.
        repo.deleteAll(context);
        // Ids 5, 3 and 9; topic "t1" is shared by Portaria and Quintal, titleCamera "Entrada" by
        // Portaria and Garagem, so each filter below matches a known subset.
        repo.saveAll(context, Arrays.asList(
                new ChatGroup(5, "Portaria", "t1", "Entrada"),
                new ChatGroup(3, "Garagem", "t2", "Entrada"),
                new ChatGroup(9, "Quintal", "t1", "Fundos")));
    }

    /**
     * Reduces rows to their titles so a whole result, with its order, fits in one assertEquals.
     */
    private static List<String> titles(List<ChatGroup> groups) {
        List<String> titles = new ArrayList<>();
        for (ChatGroup group : groups) titles.add(group.getTitle());
        return titles;
    }

    @Test
    public void queriesJoinEqualsWithOrAndNotEqualsWithAnd() throws Exception {
        Object[] fields = {"topic", "titleCamera"};
        // topic = t1 OR titleCamera = Entrada matches all three rows, which come back sorted by
        // the title column named in the fourth array.
        assertEquals(Arrays.asList("Garagem", "Portaria", "Quintal"), titles(repo.queryWithArgs(context,
                fields, new Object[]{"t1", "Entrada"}, new Object[]{"title"}, new Comparison[]{Comparison.EQUALS})));
        // NOTEQUALS carries forward to the second field and joins with AND.
        assertEquals(Arrays.asList("Garagem"), titles(repo.queryWithArgs(context,
                fields, new Object[]{"t1", "Fundos"}, new Object[]{}, new Comparison[]{Comparison.NOTEQUALS})));
        // An empty comparison array gives null, not an empty list.
        assertNull(repo.queryWithArgs(context, fields, new Object[]{"t1"}, new Object[]{}, new Comparison[]{}));
        assertEquals("Garagem", repo.queryFirst(context).getTitle());
        // Looks the row up by its primary key, 9, which is Quintal.
        assertEquals("Quintal", repo.queryForId(context, 9).getTitle());
    }

    @Test
    public void updatesAndDeletes() throws Exception {
        ChatGroup group = repo.queryForId(context, 5);
        // The field is changed on the loaded object and only reaches the table through
        // update(context).
        group.title = "Portão";
        group.update(context);
        assertEquals("Portão", repo.queryForId(context, 5).getTitle());
        // A saved row still travels as a Serializable extra.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(group);

        // Both rows with titleCamera "Entrada" are removed (Portão, renamed above, and Garagem),
        // so the returned count is 2.
        assertEquals(2, repo.deleteWhere(context, new Object[]{"titleCamera"}, new Object[]{"Entrada"},
                new Comparison[]{Comparison.EQUALS}));
        assertEquals(Arrays.asList("Quintal"), titles(repo.queryAll(context)));

        // Deleting through a loaded row reports true and leaves the table empty.
        assertTrue(repo.queryForId(context, 9).delete(context));
        assertEquals(0, repo.count(context));
    }

    @Test
    public void upgradeAddsMissingColumnsAndKeepsRows() throws Exception {
        SQLiteDatabase db = DatabaseManager.getHelper(context).getWritableDatabase();
        // The table is recreated in an older shape with only _id and title, plus one row, to stand
        // for a database written before the other columns existed.
        db.execSQL("DROP TABLE chatgroup");
        db.execSQL("CREATE TABLE chatgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR)");
        db.execSQL("INSERT INTO chatgroup (_id, title) VALUES (7, 'Antigo')");

        // Versions 1 to 2 are passed so the helper runs its upgrade over that old table.
        DatabaseManager.getHelper(context).onUpgrade(db, DatabaseManager.getHelper(context).getConnectionSource(), 1, 2);

        assertTrue(SchemaUtils.getColumnNames(db, "chatgroup").containsAll(
                Arrays.asList("topic", "lastMessage", "titleCamera", "messageCount")));
        ChatGroup old = repo.queryForId(context, 7);
        assertEquals("Antigo", old.getTitle());
        // The old row survives with its title, and a column added by the upgrade reads back as
        // null.
        assertNull(old.topic);
    }
}
