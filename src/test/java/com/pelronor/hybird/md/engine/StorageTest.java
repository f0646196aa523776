/*
 * Tests the page's preference and SQLite bridge methods on the root webview. call returns the
 * method's direct result when no callback id is given, or the callback script otherwise.
 * Backslashes are stripped in both cases, so one check serves both answer forms. Preferences are
 * checked across a full activity destroy and restart. The database tests open, write, read and
 * close named databases, roll back and then commit a transaction, and hit an SQL syntax error.
 */
package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.dispatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelronor.hybird.md.engine.util.FileDirs;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The page's preferences and SQLite databases.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private AppHarness app;
    private MDWebview wv;

    @Before
    public void setUp() {
        app = AppHarness.start();
        wv = app.root();
    }

    /** md.method's answer: the return value, or with a callback id the callback's data; JS escapes removed. */
    private String call(String method, String params, String cb) {
        String result = dispatch(wv, method, params, cb);
        if (cb != null) {
            // With a callback id the dispatch return value is dropped, and the last script must be
            // a call to that id.
            result = AppHarness.lastJs(wv);
            assertTrue(result, result.startsWith("md.callByMDNativie('" + cb + "'"));
        }
        return result.replace("\\", "");
    }

    /**
     * The sql text is spliced into JSON unescaped, so statements passed here must not contain
     * double quotes.
     */
    private String sql(String db, String method, String sql) {
        return call(method, "{\"name\":\"" + db + "\",\"sql\":\"" + sql + "\"}", null);
    }

    @Test
    public void prefsSurviveRestartAndRemove() {
        dispatch(wv, "setPrefs", "{\"key\":\"a\",\"value\":\"1\"}", null);
        dispatch(wv, "setPrefs", "{\"key\":\"b\",\"value\":\"2\"}", null);
        assertEquals("1", dispatch(wv, "getPrefs", "{\"key\":\"a\"}", null));

        // The activity is destroyed and a new app started, so values read next must come from
        // persisted storage.
        app.controller.pause().stop().destroy();
        wv = AppHarness.start().root();
        assertEquals("1", dispatch(wv, "getPrefs", "{\"key\":\"a\"}", null));
        dispatch(wv, "removePrefs", "{\"key\":\"a\"}", null);
        assertNull(dispatch(wv, "getPrefs", "{\"key\":\"a\"}", null));
        assertEquals("2", dispatch(wv, "getPrefs", "{\"key\":\"b\"}", null));
        // removePrefs with no params clears every key, so b is gone as well.
        dispatch(wv, "removePrefs", null, null);
        assertNull(dispatch(wv, "getPrefs", "{\"key\":\"b\"}", null));
    }

    @Test
    public void databaseAnswersByReturnAndByCallback() {
        // Runs the same steps twice: first answered by return value, then through callbacks cb1 to
        // cb4.
        for (String cb : new String[]{null, "cb"}) {
            // The second round opens its database at an fs:// path.
            String db = cb == null ? "{\"name\":\"a\"" : "{\"name\":\"b\",\"path\":\"fs://db/b.db\"";
            assertTrue(call("openDatabase", db + "}", cb == null ? null : cb + 1).contains("{\"status\":true}"));
            assertTrue(call("executeSql", db + ",\"sql\":\"CREATE TABLE t (id INTEGER, name TEXT)\"}", cb == null ? null : cb + 2).contains("{\"status\":true}"));
            // The insert is answered by return value and its result goes unchecked; the select
            // below proves it worked.
            call("executeSql", db + ",\"sql\":\"INSERT INTO t VALUES (1, 'a'), (2, 'b')\"}", null);
            String rows = call("selectSql", db + ",\"sql\":\"SELECT * FROM t ORDER BY id\"}", cb == null ? null : cb + 3);
            assertTrue(rows, rows.contains("[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]"));
            assertTrue(call("closeDatabase", db + "}", cb == null ? null : cb + 4).contains("{\"status\":true}"));
        }
        assertTrue(new File(FileDirs.getRootDir(app.activity), "db/b.db").exists());
    }

    @Test
    public void transactionRollsBackOrCommits() {
        call("openDatabase", "{\"name\":\"tx\"}", null);
        sql("tx", "executeSql", "CREATE TABLE t (id INTEGER)");
        call("transaction", "{\"name\":\"tx\",\"operation\":\"begin\"}", null);
        sql("tx", "executeSql", "INSERT INTO t VALUES (1)");
        assertTrue(call("transaction", "{\"name\":\"tx\",\"operation\":\"rollback\"}", null).contains("true"));
        // selectSql puts the rows in data as a JSON string, so an empty table reads as "[]" inside
        // quotes.
        assertTrue(sql("tx", "selectSql", "SELECT * FROM t").contains("\"data\":\"[]\""));

        call("transaction", "{\"name\":\"tx\",\"operation\":\"begin\"}", null);
        sql("tx", "executeSql", "INSERT INTO t VALUES (2)");
        // With a callback id the commit answers through the callback, holding status true.
        assertTrue(call("transaction", "{\"name\":\"tx\",\"operation\":\"commit\"}", "c").contains("{\"status\":true}"));
        assertTrue(sql("tx", "selectSql", "SELECT * FROM t").contains("[{\"id\":2}]"));
        call("closeDatabase", "{\"name\":\"tx\"}", null);
    }

    @Test
    public void badSqlAnswersMessage() {
        // No openDatabase comes first here. The answer still carries SQLite's syntax error text in
        // msg.
        String answer = sql("bad", "executeSql", "SELEC nothing");
        assertTrue(answer, answer.contains("\"msg\":") && answer.contains("syntax error"));
        call("closeDatabase", "{\"name\":\"bad\"}", null);
    }
}
