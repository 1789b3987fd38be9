/*
 * Syncs downloaded files with the server listing in one pass. It fetches and parses the listing,
 * compares it with the stored FileRecords, and deletes the records and local files no longer
 * listed. It then saves the entries to fetch and downloads each one. Downloads are written to a
 * .part file and renamed onto the target, so a failed download leaves the target as it was. Each
 * success is saved as STATUS_DONE and notified; the failures go to DbManager.updateStatus
 * together.
 */
package app.sync2;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.DbManager;
import app.http.HttpCall;
import app.http.Result;
import app.parser.ResponseParser;
import app.request.AttributeRequest;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.cloud.library.CloudConfig;
import org.cloud.library.data.model.FileRecord;

/**
 * One file sync. The file URL answers the files that exist as JSON
 * {"files":[{"name":..., "version":..., "url":...}]} (url may be relative to the file URL). Files
 * new or of another version, or not downloaded yet, are downloaded into the SDK's files dir;
 * files no longer listed are removed. The listeners of each file that changed are told.
 */
public final class FileSyncTask {

    /**
     * Subdirectory of the app's files dir that holds the downloads, one file per listed name.
     */
    static final String DIR = "cloud_files";

    private final Context context;
    private final String url;

    public FileSyncTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void run() {
        HttpUrl listUrl = HttpUrl.parse(url);
        // An unparsable URL ends the run before the store is touched.
        if (listUrl == null) {
            return;
        }
        Result<List<FileRecord>> listing = new HttpCall<>(context, new GetRequest(listUrl), new ListParser()).execute();
        // A non-zero code or a null value ends the run before anything is deleted. An empty list,
        // by contrast, is a valid listing and removes every stored file.
        if (listing.code != 0 || listing.value == null) {
            return;
        }
        Map<String, FileRecord> stored = new HashMap<>();
        for (FileRecord record : DbManager.getFiles()) {
            stored.put(record.fileName, record);
        }
        Set<String> listed = new HashSet<>();
        List<FileRecord> toFetch = new ArrayList<>();
        for (FileRecord record : listing.value) {
            listed.add(record.fileName);
            FileRecord old = stored.get(record.fileName);
            // A file is fetched when it is new, of another version, or not yet downloaded, e.g.
            // stored version 3 marked done with listed 3 is skipped, while listed 4 is fetched.
            if (old == null || old.version != record.version || old.status != FileRecord.STATUS_DONE) {
                // Keeps the old path so the record still points at the existing file until a new
                // download replaces it.
                record.path = old == null ? null : old.path;
                toFetch.add(record);
            }
        }

        List<FileRecord> gone = new ArrayList<>();
        for (FileRecord record : stored.values()) {
            if (!listed.contains(record.fileName)) {
                gone.add(record);
            }
        }
        if (!gone.isEmpty()) {
            // Records are deleted before their files; a null path means the file was never
            // downloaded.
            DbManager.deleteItems(gone);
            for (FileRecord record : gone) {
                if (record.path != null) {
                    new File(record.path).delete();
                }
                CloudConfig.notifyUpdated(record.fileName);
            }
        }

        // Saved before downloading, so each file to fetch is in the store with the pending status
        // ListParser gave it even if the run stops partway.
        DbManager.saveRecords(toFetch);
        ArrayList<FileRecord> failed = new ArrayList<>();
        for (FileRecord record : toFetch) {
            File target = new File(new File(context.getFilesDir(), DIR), record.fileName);
            Result<File> download = new HttpCall<>(context, new GetRequest(HttpUrl.get(record.url)),
                    new FileParser(target)).execute();
            if (download.code != 0) {
                failed.add(record);
                // A failed file is not notified and keeps the path carried over from the stored
                // record.
                continue;
            }
            record.path = target.getAbsolutePath();
            record.status = FileRecord.STATUS_DONE;
            DbManager.saveItem(record);
            CloudConfig.notifyUpdated(record.fileName);
        }
        if (!failed.isEmpty()) {
            DbManager.updateStatus(failed);
        }
    }

    /** A GET of one URL. */
    static final class GetRequest extends AttributeRequest {
        private final HttpUrl url;

        GetRequest(HttpUrl url) {
            this.url = url;
        }

        @Override
        public HttpUrl getUrl() {
            return url;
        }
    }

    /** Reads the file list; each entry becomes a pending FileRecord with an absolute URL. */
    static final class ListParser extends ResponseParser<List<FileRecord>> {
        @Override
        public Result<List<FileRecord>> parse(Response response) throws IOException {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("no body");
            }
            // Relative url values resolve against the URL actually requested, e.g. "f.bin" against
            // .../a/list gives .../a/f.bin.
            HttpUrl base = response.request().url();
            List<FileRecord> records = new ArrayList<>();
            try {
                JSONArray files = new JSONObject(body.string()).getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    HttpUrl fileUrl = base.resolve(file.getString("url"));
                    // resolve gives null when the value cannot form a URL, and that fails the
                    // whole listing.
                    if (fileUrl == null) {
                        throw new IOException("bad file url");
                    }
                    records.add(new FileRecord(file.getString("name"), file.getInt("version"),
                            fileUrl.toString(), null, FileRecord.STATUS_PENDING));
                }
            } catch (JSONException e) {
                // JSON errors, including a missing field, become IOExceptions, so a malformed
                // listing fails like any other parse failure.
                throw new IOException(e);
            }
            return new Result<>(records);
        }
    }

    /** Writes the body to a temporary file, then puts it in place of target. */
    static final class FileParser extends ResponseParser<File> {
        private final File target;

        FileParser(File target) {
            this.target = target;
        }

        @Override
        public Result<File> parse(Response response) throws IOException {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("no body");
            }
            File dir = target.getParentFile();
            // Creates DIR on first use; as run builds the target, its parent is never null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File part = new File(dir, target.getName() + ".part");
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // If the rename fails, the partial file is removed and the download counts as failed.
            if (!part.renameTo(target)) {
                part.delete();
                throw new IOException("cannot write " + target);
            }
            return new Result<>(target);
        }
    }
}
