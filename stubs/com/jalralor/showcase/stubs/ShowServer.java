package com.jalralor.showcase.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the show server, which can't be reached here. It runs on loopback in the app's
 * Robolectric JVM and builds the sample show's database from stubs/show.sql with Android's SQLite:
 * sync_number -1 gets the whole database zipped (its own address in shows.public_url), N the rows
 * changed after sync N, an unknown show 404. It serves the icons in stubs/icons by key id and keeps
 * every analytic hit.
 */
public class ShowServer extends Dispatcher {

    public final String showKey;
    public final List<HttpUrl> hits = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final File folder = Files.createTempDirectory("show-server").toFile();
    private final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "show.sqlite"), null);
    /** Each change: its sync number, table and key_id. */
    private final List<String[]> changes = new ArrayList<>();
    private int syncNumber;

    /**
     * Starts serving and points the app at it with the GLOBAL setting server_url.
     */
    public ShowServer(Context app) throws IOException {
        for (String statement : new String(Files.readAllBytes(Paths.get("stubs/show.sql")), StandardCharsets.UTF_8).split(";\\s*\n")) {
            db.execSQL(statement);
        }
        showKey = DatabaseUtils.stringForQuery(db, "SELECT key_id FROM shows", null);
        syncNumber = Integer.parseInt(DatabaseUtils.stringForQuery(db, "SELECT title FROM cfg_detail WHERE type = 308", null).split("\\|")[1]);
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        String url = server.url("").toString().replaceAll("/$", "");
        db.execSQL("UPDATE shows SET public_url = ?", new Object[]{url});
        app.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putString("server_url", url).commit();
    }

    /**
     * Changes a value as the show's organiser would: the change gets the next sync number.
     */
    public synchronized void change(String table, String keyId, String column, Object value) {
        db.execSQL("UPDATE " + table + " SET " + column + " = ? WHERE key_id = ?", new Object[]{value, keyId});
        syncNumber++;
        db.execSQL("UPDATE cfg_detail SET title = 'sync|' || ? WHERE type = 308", new Object[]{syncNumber});
        changes.add(new String[]{String.valueOf(syncNumber), table, keyId});
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    public void close() throws IOException {
        server.shutdown();
        db.close();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            if (url.encodedPath().startsWith("/webservices/") && showKey.equals(url.queryParameter("show_key"))) {
                return zipped(Integer.parseInt(url.queryParameter("sync_number")));
            }
            File icon = new File("stubs/icons", url.pathSegments().get(url.pathSize() - 1));
            if (url.encodedPath().startsWith("/icons/") && icon.isFile()) {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(icon.toPath())));
            }
            if (url.encodedPath().equals("/analytics")) {
                hits.add(url);
                return new MockResponse();
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse zipped(int after) throws IOException {
        File out = new File(folder, "out.sqlite");
        out.delete();
        if (after < 0) {
            db.execSQL("VACUUM INTO ?", new Object[]{out.getPath()});
        } else {
            db.execSQL("ATTACH DATABASE ? AS out", new Object[]{out.getPath()});
            copy("cfg_detail", "type = ?", 308);
            for (String[] change : changes) {
                if (Integer.parseInt(change[0]) > after) {
                    copy(change[1], "key_id = ?", change[2]);
                }
            }
            db.execSQL("DETACH DATABASE out");
        }
        Buffer body = new Buffer();
        try (ZipOutputStream zip = new ZipOutputStream(body.outputStream())) {
            zip.putNextEntry(new ZipEntry("show.sqlite"));
            Files.copy(out.toPath(), zip);
        }
        return new MockResponse().setBody(body);
    }

    private void copy(String table, String where, Object arg) {
        db.execSQL("CREATE TABLE IF NOT EXISTS out." + table + " AS SELECT * FROM main." + table + " WHERE 0");
        db.execSQL("INSERT INTO out." + table + " SELECT * FROM main." + table + " WHERE " + where, new Object[]{arg});
    }

    /**
     * Runs the app's main looper until the condition holds, 20 seconds at most.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
