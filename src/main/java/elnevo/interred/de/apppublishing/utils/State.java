package elnevo.interred.de.apppublishing.utils;

/**
 * A saved value under its key, as LeanMeanStateMachine keeps them.
 */
public class State<T> {

    private final String key;
    private final T value;

    /**
     * Key and value are fixed once built; neither is checked for null.
     */
    public State(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
