package app.time.model;

/**
 * Thrown when you complete a {@link YearlessDate} to a date that does not exist. Example: Feb 29
 * in a non-leap year throws this exception, but Sept 30 does not.
 */
public final class InvalidDateException extends IllegalArgumentException {
}
