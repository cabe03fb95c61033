package app.diary;

/**
 * Интерфейс для объектов, связанных с {@link Day}.
 */
public interface HasDay {

    /**
     * Возвращает день, с которым связан текущий объект.
     *
     * @return {@link Day}, соответствующий объекту
     */
    Day getDay();

}
