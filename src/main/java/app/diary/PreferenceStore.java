/*
 * Stores the app's settings and lock state in one private SharedPreferences file named "pref",
 * which getPreferences opens again on every call. Getters read a key and fall back to a fixed
 * default when the key is missing. Setters batch their writes in an editor and call apply(), so
 * later reads in the same process see the new values straight away. The lock feature spreads
 * across several keys: lockPasscode, lockStatus, unlockExpiration, temporaryUnlockRecommended and
 * whenLastUnlockPerformed. setLockPasscode, tryUnlock, unlockTemporarily, extendUnlockExpiration
 * and consumeUnlockExpiration write them, and isLockActive reads them. The class also builds a
 * fresh helper object on each call, such as a date formatter, a repository or a sharer.
 */
package app.diary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import biometrics.BiometricHelper;
import app.cache.sqlite.CacheDbHelper;
import app.cache.sqlite.SqliteCacheStore;
import naming.FileNamingRule;
import logging.Logger;
import preferences.PreferenceUtils;
import app.recovery.FileSnapshotStore;
import app.recovery.SnapshotStore;
import app.intent.EntrySharer;
import preferences.GratitudeMessageState;
import app.time.model.AppZone;
import strings.StringUtils;
import app.view.TimelineMode;

public final class PreferenceStore implements OrderProvider {
    /**
     * Регистратор событий для этого класса.
     */
    private static final Logger LOG = Logger.forClass(PreferenceStore.class);

    /**
     * Used to open the preferences file and to construct each helper that this class hands out.
     */
    private final Context context;

    public PreferenceStore(final Context context) {
        this.context = context;
    }

    /**
     * Проверяет, соответствует ли действие отмене редактирования.
     *
     * @param action строка с действием, выбранным пользователем в настройках
     * @return true, если действие означает отмену (cancel), иначе false
     */
    public static boolean isCancelAction(final String action) {
        // The literal comes first, so a null action gives false rather than throwing.
        return "cancel".equals(action);
    }

    /**
     * Проверяет, соответствует ли действие сохранению редактирования.
     *
     * @param action строка с действием, выбранным пользователем в настройках
     * @return true, если действие означает сохранение (save), иначе false
     */
    public static boolean isSaveAction(final String action) {
        return "save".equals(action);
    }

    /**
     * The write is skipped when the value is unchanged. A null destination removes the key, and
     * isPreferredJumpDestinationLastDay then reads that as "lastDay".
     */
    private void setPreferredJumpDestination(final String destination) {
        final var preferences = getPreferences();
        if (StringUtils.equals(destination, preferences.getString("preferredJumpDestination", null))) {
            return;
        }
        final var edit = preferences.edit();
        if (destination == null) {
            edit.remove("preferredJumpDestination");
        } else {
            edit.putString("preferredJumpDestination", destination);
        }
        edit.apply();
    }

    public boolean isBiometricAuthenticationEnabled() {
        return getPreferences().getBoolean("biometricAuthentication", false);
    }

    public boolean isDayOfWeekHidden() {
        return getPreferences().getBoolean("dontShowDayOfWeek", false);
    }

    public String getEditorBackButtonBehavior() {
        // Приоритет: ключ из preferences. Дефолт: отмена.
        return getPreferences().getString("editorBackButtonBehavior", "cancel");
    }

    public String getEntryLineSpacing() {
        return getPreferences().getString("entryLineSpacing", "normal");
    }

    /**
     * Defaults are format 1 and two-digit years. setExportFileNameSettings writes these same two
     * keys.
     */
    public FileNamingRule getExportFileNameSettings() {
        final var preferences = getPreferences();
        final var format = preferences.getInt("exportFileNameFormat", 1);
        final var fourDigitYears = preferences.getBoolean("exportFileName4DigitYears", false);
        return new FileNamingRule(format, fourDigitYears);
    }

    public Long getFirstAppLaunchedTime() {
        return PreferenceUtils.getNullableLong(getPreferences(), "firstAppLaunchedTime");
    }

    public boolean isGratitudeMessageAlreadyShown() {
        return getPreferences().getBoolean("gratitudeMessageAlreadyShown", false);
    }

    public boolean isGratitudeMessageVisible() {
        return getPreferences().getBoolean("gratitudeMessageShouldBeVisible", false);
    }

    public boolean isKeepSearchHistories() {
        return getPreferences().getBoolean("keepSearchHistories", true);
    }

    public String getLastExportDestination() {
        return getPreferences().getString("lastExportDestination", null);
    }

    /**
     * The day is stored as a YYYYMMDD long written by setLastOpenedDay. A missing key or a value
     * of zero or less means no day. For example, 20250807 becomes 2025-08-07 through Day.fromLong.
     */
    public Day getLastOpenedDay() {
        var preferences = getPreferences();
        if (!preferences.contains("lastOpenedDayDecimal")) return null;
        long number = preferences.getLong("lastOpenedDayDecimal", 0);
        if (number <= 0) return null;
        return Day.fromLong(number);
    }

    /**
     * Returns null whenever the reopening option is off, even if a day is stored.
     */
    public Day getLastOpenedDayIfReopening() {
        return isReopeningLastOpenedDayPage() ? getLastOpenedDay() : null;
    }

    public String getLockPasscode() {
        var preferences = getPreferences();
        return preferences.getString("lockPasscode", null);
    }

    public String getPassword() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("password", null);
    }

    public boolean isTimelineDayTimestampLayoutMirrored() {
        return getPreferences().getBoolean("timelineDayTimestampLayoutMirrored", false);
    }

    public TimelineMode getTimelineQuickNavigation() {
        // A missing key reads as an empty string, which is passed to TimelineMode.fromKey together
        // with APP_DEFAULT.
        var key = getPreferences().getString("timelineQuickNavigation", "");
        return TimelineMode.fromKey(TimelineMode.APP_DEFAULT, key);
    }

    /**
     * Сохраняет пароль блокировки и включает блокировку. Если пароль блокировки ранее
     * не был установлен, также сохраняет признак того, что функция временной разблокировки
     * может быть полезной пользователю.
     *
     * @param newPasscode новый пароль блокировки
     */
    public void setLockPasscode(String newPasscode) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // The check runs on the stored state before this editor applies, so the recommendation
        // flag is set only when the first passcode is stored.
        if (!preferences.contains("lockPasscode")) {
            editor.putBoolean("temporaryUnlockRecommended", true);
        }
        editor.putString("lockPasscode", newPasscode);
        // Storing a passcode also locks the app at once. In isLockActive, lockStatus true means
        // locked.
        editor.putBoolean("lockStatus", true);
        editor.apply();
    }

    /**
     * Each key is written only if it is absent, so repeated launches keep the first recorded time.
     * The editor is created lazily and applied only when at least one key was added.
     */
    public void recordFirstAppLaunch() {
        final var preferences = getPreferences();
        SharedPreferences.Editor edit = null;
        if (!preferences.contains("firstAppLaunchedPreferenceVersion")) {
            edit = preferences.edit();
            edit.putInt("firstAppLaunchedPreferenceVersion", 1);
        }
        if (!preferences.contains("firstAppLaunchedTime")) {
            if (edit == null) {
                edit = preferences.edit();
            }
            edit.putLong("firstAppLaunchedTime", System.currentTimeMillis());
        }
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Сохраняет значение политики тёмной темы по умолчанию, если оно ещё не задано:
     * "neverDark" для API 28 и ниже, иначе "appDefault".
     */
    public void initDarkThemePolicy() {
        final var preferences = getPreferences();
        final var currentValue = preferences.getString("darkThemePolicy", null);
        if (currentValue == null) {
            final String newValue;
            // Devices at API level 28 (P) or lower get "neverDark". Newer ones get "appDefault".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                newValue = "neverDark";
            } else {
                newValue = "appDefault";
            }
            final var edit = preferences.edit();
            edit.putString("darkThemePolicy", newValue);
            edit.apply();
        }
    }

    public void migrateNewPastEntryEnabled() {
        final var preferences = getPreferences();

        // This migration runs once: the patched flag is set even when the stored value was not
        // "true". Any other value is left as it is.
        if (preferences.getBoolean("newPastEntryEnabledPatched", false)) {
            return;
        }

        final var edit = preferences.edit();
        final String value = preferences.getString("newPastEntryEnabled", "");
        if ("true".equals(value)) {
            // Старое значение "true" заменяется на "confirm".
            edit.putString("newPastEntryEnabled", "confirm");
        }
        edit.putBoolean("newPastEntryEnabledPatched", true);
        edit.apply();
    }

    public boolean isPreferredJumpDestinationLastDay() {
        // A missing key counts as "lastDay", so only an explicit other value such as "today" gives
        // false.
        final var value = getPreferences().getString("preferredJumpDestination", "lastDay");
        return StringUtils.equals(value, "lastDay");
    }

    public void setBiometricAuthentication(boolean biometricAuthentication) {
        SharedPreferences.Editor prefsEditor = getPreferences().edit();
        prefsEditor.putBoolean("biometricAuthentication", biometricAuthentication);
        prefsEditor.apply();
    }

    public void setExportFileNameSettings(final FileNamingRule settings) {
        final var format = settings.getFormat();
        final var fourDigitYears = settings.isFourDigitYears();
        final var edit = getPreferences().edit();
        edit.putInt("exportFileNameFormat", format);
        edit.putBoolean("exportFileName4DigitYears", fourDigitYears);
        edit.apply();
    }

    public void setGratitudeMessageAlreadyShown(final boolean value) {
        final var edit = getPreferences().edit();
        edit.putBoolean("gratitudeMessageAlreadyShown", value);
        edit.apply();
    }

    public void setGratitudeMessageVisible(final boolean value) {
        final var edit = getPreferences().edit();
        edit.putBoolean("gratitudeMessageShouldBeVisible", value);
        edit.apply();
    }

    public void setKeepSearchHistories(final boolean value) {
        final var edit = getPreferences().edit();
        edit.putBoolean("keepSearchHistories", value);
        edit.apply();
    }


    @Override
    public EntryOrder getOrder() {
        // Maps the stored codes to orders. A null or unknown code falls back to
        // ORDER_BY_WHEN_CREATED, the same result as "t1".
        final var ordering = getPreferences().getString("entryOrdering", null);
        if ("t1".equals(ordering)) {
            return EntryOrder.ORDER_BY_WHEN_CREATED;
        } else if ("t1_desc".equals(ordering)) {
            return EntryOrder.ORDER_BY_WHEN_CREATED_DESC;
        } else if ("t3".equals(ordering)) {
            return EntryOrder.ORDER_BY_TIMESTAMP;
        } else if ("t3_desc".equals(ordering)) {
            return EntryOrder.ORDER_BY_TIMESTAMP_DESC;
        } else {
            return EntryOrder.ORDER_BY_WHEN_CREATED;
        }
    }

    public void setLastExportDestination(final String value) {
        final var edit = getPreferences().edit();
        PreferenceUtils.putNullableString(edit, "lastExportDestination", value);
        edit.apply();
    }

    /**
     * Удаляет окно временной разблокировки, если приложение разблокировано
     * и окно задано.
     *
     * @return true, если окно было удалено.
     */
    public boolean consumeUnlockExpiration() {
        final var preferences = getPreferences();
        // Does nothing while locked (lockStatus true). Once the expiration is removed,
        // isLockActive reads its Long.MAX_VALUE default, so the app stays unlocked until
        // lockStatus is set again.
        if (preferences.getBoolean("lockStatus", false)) {
            return false;
        }
        if (!preferences.contains("unlockExpiration")) {
            return false;
        }
        final var edit = preferences.edit();
        edit.remove("unlockExpiration");
        // Flags temporary unlock as recommended again, after tryUnlock or unlocking had cleared
        // it.
        edit.putBoolean("temporaryUnlockRecommended", true);
        edit.apply();
        return true;
    }

    public void setLastOpenedDay(Day lastOpenedDay) {
        final var edit = getPreferences().edit();
        if (lastOpenedDay != null) {
            // Encoded as day + 100 × (month + 100 × year). For example, Day(2025, 8, 7) gives 7 +
            // 100 × (8 + 202500) = 20250807, which getLastOpenedDay decodes.
            edit.putLong("lastOpenedDayDecimal", lastOpenedDay.toNumber());
        } else {
            edit.remove("lastOpenedDayDecimal");
        }
        edit.apply();
    }

    public void setPassword(final String password) {
        final var edit = getPreferences().edit();
        PreferenceUtils.putNullableString(edit, "password", password);
        edit.apply();
    }

    public void setTimelineDayTimestampLayoutMirrored(final boolean value) {
        final var edit = getPreferences().edit();
        edit.putBoolean("timelineDayTimestampLayoutMirrored", value);
        edit.apply();
    }

    /**
     * Если приложение разблокировано и окно временной разблокировки задано,
     * переносит его окончание на 4 секунды от текущего момента.
     */
    public void extendUnlockExpiration() {
        final var preferences = getPreferences();
        // Only moves an existing window while unlocked. It never creates one, so a permanent
        // unlock (no expiration key) stays permanent.
        if (!preferences.getBoolean("lockStatus", false)) {
            if (preferences.contains("unlockExpiration")) {
                final var edit = preferences.edit();
                // The new end is 4000 ms from now. This is the same window length that tryUnlock
                // and unlockTemporarily use.
                edit.putLong("unlockExpiration", System.currentTimeMillis() + 4000L);
                edit.apply();
            }
        }
    }

    public void setTimelineQuickNavigation(TimelineMode mode) {
        final var edit = getPreferences().edit();
        edit.putString("timelineQuickNavigation", mode.getKey());
        edit.apply();
    }

    public String getAppTextSize() {
        return getPreferences().getString("appTextSize", "normal");
    }

    public String getAppTheme() {
        return getPreferences().getString("appTheme", "cyan");
    }

    public BiometricHelper getBiometricHelper() {
        // The helper receives this store as well as the context.
        return new BiometricHelper(context, this);
    }

    public void setPreferredJumpDestinationLastDay() {
        setPreferredJumpDestination("lastDay");
    }

    public void setPreferredJumpDestinationToday() {
        setPreferredJumpDestination("today");
    }

    public String getDarkThemePolicy() {
        return getPreferences().getString("darkThemePolicy", "appDefault");
    }

    public boolean toggleKeepSearchHistories() {
        // Reads, flips and writes the value, then returns what was stored. Because apply() updates
        // memory at once, a second toggle sees the first one.
        final var newValue = !isKeepSearchHistories();
        setKeepSearchHistories(newValue);
        return newValue;
    }

    public DateFormatter getDateFormatter() {
        // A new formatter on each call, which reads the 24-hour flag from resources when it is
        // created.
        return new DateFormatter(context);
    }

    public boolean toggleTimelineDayTimestampLayoutMirrored() {
        final var newValue = !isTimelineDayTimestampLayoutMirrored();
        setTimelineDayTimestampLayoutMirrored(newValue);
        return newValue;
    }

    public DiagnosticReports getDiagnosticReport() {
        // May be null if recordFirstAppLaunch never ran. Report.toText prints 0 in that case.
        final var firstLaunchTime = getFirstAppLaunchedTime();
        return new DiagnosticReports(getDataRepository(), firstLaunchTime);
    }

    /**
     * Осуществляет проверку правильности пароля.
     *
     * @param attempt         попытка разблокировки
     * @param temporaryUnlock должна ли быть предоставлена временная разблокировка
     * @return осуществлена ли разблокировка
     */
    public boolean tryUnlock(final String attempt, final boolean temporaryUnlock) {
        final var preferences = getPreferences();
        final var realPassword = preferences.getString("lockPasscode", null);
        final boolean isValidPassword = CodeValidator.isValidCode(realPassword);
        // Unlock succeeds when the attempt equals the stored passcode (TextUtils.equals also
        // treats two nulls as equal). It also succeeds for any attempt when
        // CodeValidator.isValidCode rejects the stored passcode.
        if (TextUtils.equals(attempt, realPassword) || !isValidPassword) {
            var editor = preferences.edit();
            editor.putBoolean("lockStatus", false);
            // A temporary unlock sets a 4000 ms window that isLockActive checks. Otherwise the
            // window is removed, so the app stays unlocked until lockStatus is set again.
            if (temporaryUnlock) {
                editor.putLong("unlockExpiration", System.currentTimeMillis() + 4000L);
            } else {
                editor.remove("unlockExpiration");
            }
            editor.remove("temporaryUnlockRecommended");
            if (!isValidPassword) {
                // A stored passcode that failed validation is removed, so isLockActive reports
                // unlocked from then on.
                editor.remove("lockPasscode");
            }
            // isUnlockExpired measures from this time.
            editor.putLong("whenLastUnlockPerformed", System.currentTimeMillis());
            editor.apply();
            return true;
        }
        return false;
    }

    public EntryDao getDataRepository() {
        // Builds a new store and database helper on each call, and nothing here keeps a reference
        // to them.
        return new SqliteCacheStore(new CacheDbHelper(context));
    }

    /**
     * Снимает блокировку и устанавливает окно временной разблокировки.
     */
    public void unlockTemporarily() {
        var editor = getPreferences().edit();
        editor.putBoolean("lockStatus", false);
        editor.putLong("unlockExpiration", System.currentTimeMillis() + 4000L);
        editor.apply();
    }

    public EntrySharer getEntrySharer() {
        return new EntrySharer(context);
    }

    public boolean isUnlockExpired() {
        final var lastUnlock = PreferenceUtils.getNullableLong(getPreferences(), "whenLastUnlockPerformed");
        if (lastUnlock == null) {
            return true;
        }
        // 259200000 ms is 72 hours. The result is true from 72 hours after the last successful
        // tryUnlock, and also when that time was never recorded.
        return System.currentTimeMillis() >= lastUnlock + 259200000L;
    }

    public GratitudeMessageState getGratitudeMessageState() {
        return new GratitudeMessageState(context, this);
    }

    public String getNewPastEntryEnabled() {
        return getPreferences().getString("newPastEntryEnabled", "confirm");
    }

    public SnapshotStore getSnapshotStore() {
        return FileSnapshotStore.getInstance(context);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE. Every read and write in this class goes through this one
        // file.
        return context.getSharedPreferences("pref", 0);
    }

    public boolean isAutomaticTimestampingApplicable(final Day day, final AppZone zone) {
        final var preferences = getPreferences();
        // The global switch comes first. With it on, target "all" applies to every day, and any
        // other or missing target applies only to the day that is today in the given zone.
        final boolean global = preferences.getBoolean("automaticTimestampingEnabled", false);
        if (!global) {
            return false;
        }
        final var target = preferences.getString("automaticTimestampingTarget", null);
        if ("all".equals(target)) {
            return true;
        } else {
            return day.isTodayIn(zone);
        }
    }

    /**
     * Позволяет узнать, активна ли блокировка непосредственно в настоящее
     * время.
     *
     * @return true, если блокировка активна, false в случае, если приложение не заблокировано.
     */
    public boolean isLockActive() {
        final var preferences = getPreferences();
        final var realPassword = preferences.getString("lockPasscode", null);
        final var lockStatus = preferences.getBoolean("lockStatus", false);
        // With no passcode, as reported by StringUtils.isEmpty, the app is never locked, whatever
        // lockStatus holds.
        if (StringUtils.isEmpty(realPassword)) {
            return false;
        }
        if (lockStatus) {
            return true;
        }
        // Without an expiration key, the default Long.MAX_VALUE keeps the app unlocked. After
        // unlockTemporarily sets now + 4000, this turns true once those 4 seconds pass.
        final var expiration = preferences.getLong("unlockExpiration", Long.MAX_VALUE);
        return expiration <= System.currentTimeMillis();
    }

    public boolean isEmptyDayPageRetained() {
        // A missing key reads as "appDefault", so only an explicit "retained" gives true.
        final var value = getPreferences().getString("emptyDayPagePolicy", "appDefault");
        return StringUtils.equals(value, "retained");
    }

    public boolean isRecoveryBackupEnabled() {
        return getPreferences().getBoolean("recoveryBackupEnabled", true);
    }

    public boolean isReopeningLastOpenedDayPage() {
        return getPreferences().getBoolean("reopeningLastOpenedDayPage", false);
    }

    public boolean isTemporaryUnlockRecommended() {
        return getPreferences().getBoolean("temporaryUnlockRecommended", false);
    }

    public boolean isTimelinePreferred() {
        return getPreferences().getBoolean("timelinePreferred", false);
    }

    /**
     * Tests only whether the key exists, not whether its time has passed.
     */
    public boolean hasUnlockExpiration() {
        return getPreferences().contains("unlockExpiration");
    }

}
