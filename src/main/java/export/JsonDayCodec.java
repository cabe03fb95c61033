package export;

import app.diary.EntryData;
import app.io.ReaderCopier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The backup's encoding of one day: a UTF-8 JSON array with one object per entry, in list order,
 * holding every EntryData field. A null text or timestamp is written as JSON null.
 */
public final class JsonDayCodec implements ExportFormat, RecordReader {

  private static final String ID = "id";
  private static final String TEXT = "text";
  private static final String MARKED = "marked";
  private static final String TIMESTAMP = "timestamp";
  private static final String WHEN_CREATED = "whenCreated";
  private static final String LAST_MODIFIED = "lastModified";

  /**
   * Also the file extension of the day entries in the archive.
   */
  @Override
  public String getName() {
    return "json";
  }

  @Override
  public InputStream export(List<EntryData> entries) throws ExecutionException {
    JSONArray array = new JSONArray();
    try {
      for (EntryData entry : entries) {
        JSONObject object = new JSONObject();
        object.put(ID, entry.id);
        object.put(TEXT, entry.text == null ? JSONObject.NULL : entry.text);
        object.put(MARKED, entry.marked);
        object.put(TIMESTAMP, entry.timestamp == null ? JSONObject.NULL : entry.timestamp);
        object.put(WHEN_CREATED, entry.whenCreated);
        object.put(LAST_MODIFIED, entry.lastModified);
        array.put(object);
      }
    } catch (JSONException ex) {
      throw new ExecutionException(ex);
    }
    return new ByteArrayInputStream(array.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Reads the stream to its end; the caller closes it.
   */
  @Override
  public List<EntryData> read(InputStream in) throws ExecutionException {
    try {
      JSONArray array = new JSONArray(
          ReaderCopier.readToString(new InputStreamReader(in, StandardCharsets.UTF_8), -1));
      List<EntryData> entries = new ArrayList<>(array.length());
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.getJSONObject(i);
        String text = object.isNull(TEXT) ? null : object.getString(TEXT);
        Long timestamp = object.isNull(TIMESTAMP) ? null : object.getLong(TIMESTAMP);
        entries.add(new EntryData(object.getLong(ID), text, object.getBoolean(MARKED), timestamp,
            object.getLong(WHEN_CREATED), object.getLong(LAST_MODIFIED)));
      }
      return entries;
    } catch (IOException | JSONException ex) {
      throw new ExecutionException(ex);
    }
  }
}
