package jGDK;

/**
 * Базовый класс элемента редактора.
 */
public class Element {

    // Признаки выбора объекта
    boolean stSelected = false;
    /**
     * Two independent selection flags, each set and cleared only by its own pair of methods below.
     */
    boolean weSelected = false;

    // Методы, устанавливающие и снимающие признаки выбора элемента.
    void stSelElement() {
        stSelected = true;
    }

    void stDesElement() {
        stSelected = false;
    }

    void weSelElement() {
        weSelected = true;
    }

    void weDesElement() {
        weSelected = false;
    }
}
