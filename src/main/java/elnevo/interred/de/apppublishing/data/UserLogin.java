package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data structure to contain user credentials.
 */
public class UserLogin implements Serializable {

    private String username;
    private String password;
    /**
     * Both flags start false until set.
     */
    private boolean payingUser=false;
    private boolean passActive=false;
    private String lastErrorMessage;
    /**
     * Starts empty. addUserGroup keeps it free of duplicates, but the getter hands out this same
     * list, so callers' changes skip that check.
     */
    private ArrayList<String> accessGroups=new ArrayList<>();

    public ArrayList<String> getUserAccessGroups() {
        return accessGroups;
    }

    /**
     * contains uses equals, so an equal string already present is ignored.
     */
    public void addUserGroup(String addString) {
        if(!accessGroups.contains(addString)){
            accessGroups.add(addString);
        }
    }

    public boolean isPayingUser() {
        return payingUser;
    }

    public void setPayingUser(boolean payingUser) {
        this.payingUser = payingUser;
    }

    /**
     * Set the username.
     *
     * @param username The username to be set.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Set the user password.
     *
     * @param password The password to be set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the username.
     *
     * @return The username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Get the user password.
     *
     * @return The password.
     */
    public String getPassword() {
        return password;
    }

    public boolean isPassActive() {
        return passActive;
    }

    public void setPassActive(boolean passActive) {
        this.passActive = passActive;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }
}
