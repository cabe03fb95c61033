package exporting;

import app.diary.Day;
import app.diary.EntryData;
import export.ArchiveReader;
import export.DayRecord;
import export.Digest;
import export.DigestCsv;
import export.DigestReader;
import export.JsonDayCodec;
import export.DigestEntry;
import export.RecordSink;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Writes the backup archive: one entry per day with entries ("days/YYYYMMDD.json", see
 * ArchiveReader) and the digest entry of all days last. With a password every entry is encrypted
 * with AES-256.
 * <p>
 * The zip may already hold an earlier export (the export cache). Then a day entry is rewritten
 * only when the day changed: an entry modified since the cutoff, a day listed as updated, or a
 * digest that differs from the stored one. Day entries of days that no longer have entries are
 * removed.
 */
public final class ExportSink implements RecordSink {

    private final JsonDayCodec codec = new JsonDayCodec();
    private final ZipFile zip;
    private final String password;
    private final long cutoff;
    private final List<Day> updatedDays;
    private final Map<Day, Digest> oldDigests = new HashMap<>();
    private final Set<String> oldDayEntries = new HashSet<>();
    private final Set<String> keptDayEntries = new HashSet<>();
    private final List<Digest> digests = new ArrayList<>();
    private Day firstDay;
    private Day lastDay;

    /**
     * @param password null or empty for an unencrypted archive
     * @param cutoff   Long.MIN_VALUE to write every day
     */
    public ExportSink(ZipFile zip, String password, EntryQuery query, long cutoff,
            List<Day> updatedDays) throws ZipException {
        this.zip = zip;
        this.password = password == null || password.isEmpty() ? null : password;
        this.cutoff = cutoff;
        this.updatedDays = updatedDays;
        if (zip.getFile().exists()) {
            readExisting();
        }
    }

    private void readExisting() throws ZipException {
        if (password != null && zip.isEncrypted()) {
            zip.setPassword(password);
        }
        for (Object item : zip.getFileHeaders()) {
            String name = ((FileHeader) item).getFileName();
            if (ArchiveReader.dayOfEntry(name) != null) {
                oldDayEntries.add(name);
            }
        }
        FileHeader digestHeader = DigestEntry.findHeader(zip);
        if (digestHeader != null) {
            try {
                DigestReader reader = new DigestReader(zip, digestHeader);
                try {
                    reader.readAll(oldDigests);
                } finally {
                    reader.close();
                }
            } catch (IOException ex) {
                // Without the old digests every day is rewritten.
                oldDigests.clear();
            }
        }
    }

    @Override
    public void writeHeader() {
        // nothing to write
    }

    @Override
    public void writeRecord(DayRecord record) throws ExecutionException {
        List<EntryData> entries = record.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Day day = record.getDay();
        Digest digest = record.toDigest();
        String name = ArchiveReader.dayEntryName(day);
        boolean changed = cutoff == Long.MIN_VALUE
                || record.hasEntrySince(cutoff)
                || updatedDays.contains(day)
                || !digest.equals(oldDigests.get(day));
        if (changed) {
            putEntry(name, codec.export(entries));
        }
        keptDayEntries.add(name);
        digests.add(digest);
        if (firstDay == null || day.toNumber() < firstDay.toNumber()) {
            firstDay = day;
        }
        if (lastDay == null || day.toNumber() > lastDay.toNumber()) {
            lastDay = day;
        }
    }

    @Override
    public void writeFooter() throws ExecutionException {
        if (digests.isEmpty()) {
            return;
        }
        try {
            for (String name : oldDayEntries) {
                if (!keptDayEntries.contains(name)) {
                    zip.removeFile(name);
                }
            }
        } catch (ZipException ex) {
            throw new ExecutionException(ex);
        }
        putEntry(DigestEntry.DIGEST_ENTRY_NAME, DigestCsv.toCsvStream(digests));
    }

    /**
     * Adds the entry, first removing one of the same name: zip4j's addStream never replaces.
     */
    private void putEntry(String name, InputStream content) throws ExecutionException {
        try {
            if (zip.getFile().exists() && zip.getFileHeader(name) != null) {
                zip.removeFile(name);
            }
            zip.addStream(content, newParameters(name));
        } catch (ZipException ex) {
            throw new ExecutionException(ex);
        }
    }

    private ZipParameters newParameters(String name) {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        parameters.setFileNameInZip(name);
        parameters.setSourceExternalStream(true);
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword(password);
        }
        return parameters;
    }

    @Override
    public void close() {
        // zip4j writes the archive on every call; nothing stays open
    }

    /**
     * The earliest day written or kept; null when no day had entries.
     */
    public Day getFirstDay() {
        return firstDay;
    }

    /**
     * The latest day written or kept; null when no day had entries.
     */
    public Day getLastDay() {
        return lastDay;
    }
}
