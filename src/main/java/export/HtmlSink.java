/*
 * Writes day records to an HTML file through a PrintWriter. writeHeader must come first: it opens
 * the file and prints the header template with the language tag and escaped title filled in. Each
 * writeRecord adds a section with the day's date and one block per entry, writeFooter prints the
 * footer template, and close flushes and closes. PrintWriter hides I/O errors, so each step ends
 * with checkError to turn a failure into an ExecutionException.
 */
package export;

import com.velderia.diary.R;

import android.content.Context;
import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.EntryData;
import html.HtmlEscaper;
import logging.Logger;
import raw.RawResource;
import app.io.ReaderUtils;
import app.io.FileUtils;
import strings.StringUtils;
import app.time.model.AppZone;
import app.time.util.ZoneDefaults;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public final class HtmlSink implements RecordSink {

  private static final Logger LOG = Logger.getLogger(HtmlSink.class);

  private final Context context;

  private final Resources resources;

  private final DateFormatter dateFormatter;

  private final AppZone timeZone;

  private final File file;

  /**
   * Null until openWriter succeeds; closeWriter relies on this to do nothing when the file was
   * never opened, while the print helpers need it set.
   */
  private PrintWriter writer;

  public HtmlSink(Context context, DateFormatter dateFormatter,
                  File file) {
    this.context = context;
    this.resources = context.getResources();
    this.dateFormatter = dateFormatter;
    // The zone is fixed when the sink is built and is used for every date and time written.
    this.timeZone = ZoneDefaults.defaultZone();
    this.file = file;
    this.writer = null;
  }

  /**
   * PrintWriter swallows IOExceptions and only sets a flag, so this throws a bare wrapped
   * IOException to make the step fail.
   */
  private void checkWriteError()
      throws ExecutionException {
    if (writer.checkError()) {
      throw new ExecutionException(new IOException());
    }
  }

  private void closeWriter()
      throws ExecutionException {
    if (writer == null) {
      return;
    }
    // Flushing and closing before the check means errors from the final write-out are reported
    // too.
    writer.flush();
    writer.close();
    checkWriteError();
  }

  private static String escapeHtml(String content) {
    return HtmlEscaper.escape(content);
  }

  /**
   * "\r\n" is replaced first so that such a pair becomes one <br /> rather than two; for example,
   * "a\r\nb\nc" becomes "a<br />b<br />c".
   */
  private static String toHtmlLineBreaks(String content) {
    String replaced = StringUtils.replace(content, "\r\n", "<br />");
    replaced = StringUtils.replaceEach(replaced,
        new String[]{"\n", "\r"}, new String[]{"<br />", "<br />"});
    return replaced;
  }

  private void openWriter()
      throws ExecutionException {
    try {
      writer = FileUtils.newPrintWriter(file, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  private void writeEntry(EntryData entry, Day day) {
    println("  <div class=\"entry\">");
    Long timestamp = entry.timestamp;
    // Entries without a timestamp get no time element.
    if (timestamp != null) {
      String formattedDate = dateFormatter.formatTimestamp(timestamp, timeZone, day);
      String dateHtml = escapeHtml(formattedDate);
      printParts("    <time class=\"entry-timestamp\">",
          dateHtml, "</time>");
    }
    String entryHtml = escapeHtml(entry.text);
    // Line breaks are converted after escaping, so the escaper never sees the inserted <br />
    // tags.
    entryHtml = toHtmlLineBreaks(entryHtml);
    printParts("    <p>", entryHtml, "</p>");
    println("  </div>");
  }

  private void writeHtmlFooter()
      throws ExecutionException {
    try {
      // raw HTML footer template
      String htmlTemplate = readRawResource(R.raw.html_export_footer);
      // The footer is printed as is, with no placeholders replaced.
      print(htmlTemplate);
    } catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  private void writeHtmlHeader()
      throws ExecutionException {
    try {
      // raw HTML header template
      String htmlTemplate = readRawResource(R.raw.html_export_header);
      String languageTag = Locale.getDefault().toLanguageTag();
      // export title string resource
      String title = escapeHtml(context.getString(R.string.html_export_title));
      String[] replaceStrings = {languageTag, title};
      // {{ lang }} becomes the default locale's language tag, and {{ title }} becomes the escaped
      // title.
      String replaced = StringUtils.replaceEach(htmlTemplate,
          new String[]{"{{ lang }}", "{{ title }}"}, replaceStrings);
      print(replaced);
    } catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  private void writeSection(DayRecord dayRecord) {
    Day day = dayRecord.getDay();
    List<EntryData> entries = dayRecord.getEntries();
    // The heading uses the sink's fixed zone; each section ends with a rule and a blank line.
    String dateString = dateFormatter.formatDayInZone(day, timeZone);
    println("<div class=\"section\">");
    printParts("  <h2><time class=\"date\">",
        escapeHtml(dateString), "</time></h2>");
    for (EntryData entry : entries) {
      writeEntry(entry, day);
    }
    println("</div>");
    println("<hr />");
    println("");
  }

  private void print(String content) {
    writer.print(content);
  }

  private void println(String content) {
    writer.println(content);
  }

  /**
   * Prefix and content share one line, which the suffix ends.
   */
  private void printParts(String prefix, String content, String suffix) {
    writer.print(prefix);
    writer.print(content);
    writer.println(suffix);
  }

  /**
   * Reads the whole raw resource as UTF-8 text.
   */
  private String readRawResource(int resId)
      throws IOException {
    RawResource resourceByteSource = new RawResource(resources, resId);
    return ReaderUtils.readString(resourceByteSource, StandardCharsets.UTF_8);
  }

  @Override
  public void writeHeader()
      throws ExecutionException {
    // The file is opened here, which makes writeHeader the required first call; if opening fails,
    // ExportRunner's close then finds the writer still null.
    openWriter();
    writeHtmlHeader();

    checkWriteError();
  }

  @Override
  public void writeRecord(DayRecord record)
      throws ExecutionException {
    writeSection(record);
    checkWriteError();
  }

  @Override
  public void writeFooter()
      throws ExecutionException {
    writeHtmlFooter();

    checkWriteError();
  }

  @Override
  public void close()
      throws ExecutionException {
    // ExportRunner calls this even after a failed header or record.
    closeWriter();
  }
}
