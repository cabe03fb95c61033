package app.dto;

import C1.i_2;

/**
 * Implemented by objects that provide a {@link SourceInfo}.
 */
public interface DaySource {

    /**
     * Returns an {@link i_2} that yields the {@link SourceInfo} of this object.
     *
     * @return an {@link i_2} that yields the {@link SourceInfo}
     */
    i_2<SourceInfo> getDaySource();

}
