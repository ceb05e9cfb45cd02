/*
 * Keeps states by id in one lazily created shared instance. One of them is a Boolean flag
 * recording whether the offline message was shown.
 */
package elnevo.interred.de.apppublishing.utils;

import java.util.HashMap;

public class LeanMeanStateMachine {

    private static LeanMeanStateMachine instance;
    private static final String OFFLINE_MESSAGE_SHOWN = "OFFLINE_MESSAGE_SHOWN";

    private HashMap<String, State> savedStates = new HashMap<>();

    /**
     * The instance is created on the first call, without locking.
     */
    public static LeanMeanStateMachine getInstance() {
        if(instance == null)
            instance = new LeanMeanStateMachine();
        return instance;
    }

    public void saveState(String id, State state) {
        savedStates.put(id,state);
    }

    public void clearState(String id) {
        savedStates.remove(id);
    }

    public State getState(String id) {
        return savedStates.get(id);
    }

    /**
     * False unless a State holding Boolean true is stored under the flag's key, as
     * setOfflineMessageShown does.
     */
    public boolean hasOfflineMessageShown() {
        State state = savedStates.get(OFFLINE_MESSAGE_SHOWN);
        if(state != null && state.getValue() instanceof Boolean) {
            return (Boolean) state.getValue();
        }
        return false;
    }

    public void setOfflineMessageShown() {
        State state = new State<>(OFFLINE_MESSAGE_SHOWN,true);
        savedStates.put(OFFLINE_MESSAGE_SHOWN, state);
    }

    public void resetOfflineMEssageShown() {
        savedStates.remove(OFFLINE_MESSAGE_SHOWN);
    }

}
