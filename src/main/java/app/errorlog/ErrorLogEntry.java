/*
 * Holds one error as a timestamp in seconds and a message, stored as a JSON file through
 * LogFileStore. An entry is either created from an error string or reloaded from a file by name.
 * saveToFile writes only the entries that isValid accepts, and compareByTimestamp orders entries
 * newest first.
 */
package app.errorlog;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.logstorage.LogFileStore;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ErrorLogEntry {
    @Nullable
    private Long timestamp;
    @Nullable
    private String errorMessage;
    private String fileName;

    public ErrorLogEntry(String error) {
        // Whole seconds are used, so 1700000000123 ms gives 1700000000 and the file name
        // error_log_1700000000.json.
        timestamp = System.currentTimeMillis() / 1000L;
        errorMessage = error;
        fileName = new StringBuffer()
                .append("error_log_")
                .append(timestamp)
                .append(".json")
                .toString();
    }

    public ErrorLogEntry(File file) {
        fileName = file.getName();
        JSONObject jsonObject = LogFileStore.readJsonFile(fileName, true);
        // A file that cannot be read leaves both fields null, so isValid fails; a missing
        // timestamp key becomes 0, not null.
        if (jsonObject != null) {
            timestamp = jsonObject.optLong("timestamp", 0);
            errorMessage = jsonObject.optString("error_message", null);
        }
    }

    public void deleteFile() {
        LogFileStore.deleteFile(fileName);
    }

    public boolean isValid() {
        return errorMessage != null && timestamp != null;
    }

    public int compareByTimestamp(ErrorLogEntry errorLogEntry) {
        if (timestamp == null) return -1;
        if (errorLogEntry.timestamp == null) return 1;
        // The arguments are swapped so that newer entries come first: this 100 against other 200
        // gives 1.
        return errorLogEntry.timestamp.compareTo(timestamp);
    }

    @Nullable
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (timestamp != null)
                jsonObject.put("timestamp", timestamp);
            jsonObject.put("error_message", errorMessage);
            return jsonObject;
        } catch (JSONException e) {
            // A JSONException makes both this method and toString return null.
            return null;
        }
    }

    @Nullable
    @Override
    public String toString() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject == null ? null : jsonObject.toString();
    }

    public void saveToFile() {
        if (!isValid()) return;
        LogFileStore.writeFile(fileName, toString());
    }
}
