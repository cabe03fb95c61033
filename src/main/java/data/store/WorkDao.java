/*
 * Declares storage operations over WorkSpec records identified by string ids: inserts, state and
 * time updates, deletes, queries by tag, name, time and state, and counts of specs, periods and
 * run attempts.
 */
package data.store;

import androidx.work.Data;

import java.util.List;

public interface WorkDao {

    void insertWorkSpec(WorkSpec workSpec);

    /**
     * ids is varargs, so one call can take a single id, several ids or an array.
     */
    int updateStateForIds(A0.s_2 state, String... ids);

    int setPeriodStartTime(String workSpecId, long periodStartTime);

    void setOutput(String workSpecId, Data output);

    void setLastEnqueueTime(String workSpecId, long enqueueTime);

    List<WorkSpec> getScheduledWorkBefore(long time);

    List<WorkSpec> getAllWork();

    List<WorkSpec> getEligibleWork();

    boolean hasUnfinishedWork();

    List<WorkSpec> getUnfinishedWorkWithLimit(int limit);

    A0.s_2 getWorkSpec(String id);

    WorkSpec getWorkSpecPojo(String tag);

    List<String> getWorkSpecIdsWithTag(String tag);

    List<WorkSpec.IdAndState> getWorkSpecIdAndStatesForName(String name);

    List<Data> getInputsForWorkSpec(String id);

    List<String> getTagsForWorkSpec(String workSpecId);

    int countAllWorkSpecs();

    int getPeriodCount(String id);

    int getRunAttemptCount(String id);

    void deleteById(String id);

    List<WorkSpec> getRecentWorkSpecs(int size);
}
