/*
 * Holds a user's credentials, last error message, a paying flag and two separate lists of access
 * groups: those granted through login and a second list that clearInAppPurchases treats as in-app
 * purchases. getAllAccessGroups merges both lists, with the login groups first. migrate copies the
 * credentials and the paying flag from an older UserLogin object.
 */
package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;
import java.util.ArrayList;

public class UserLoginRefactored implements Serializable {

    /**
     * Groups granted through login; adding one here always marks the user as paying.
     */
    private ArrayList<AccessGroup> mLoginAccessGroups;
    private ArrayList<AccessGroup> mAccessGroups;

    private String username;
    private String password;
    private String lastErrorMessage;
    private boolean isPayingUser;


    public UserLoginRefactored(){
        mLoginAccessGroups = new ArrayList<>();
        mAccessGroups = new ArrayList<>();
    }

    /**
     * Skips a group already in the list, as decided by AccessGroup.equals.
     */
    public void addAccessGroup(AccessGroup group){
        if(!mAccessGroups.contains(group)){
            mAccessGroups.add(group);
        }
    }

    public void removeAccessGroup(AccessGroup group){
        if(mAccessGroups.contains(group)){
            mAccessGroups.remove(group);
        }
    }

    /**
     * Each id is wrapped in a new AccessGroup that carries only that id, and it is removed if the
     * list contains an equal one. Matching therefore depends on how AccessGroup.equals treats such
     * a probe; ids not found are ignored.
     */
    public void removeAllAccessGroups(ArrayList<String> group){
        for(String s: group){
            AccessGroup g = new AccessGroup();
            g.setId(s);
            if(mAccessGroups.contains(g)){
                mAccessGroups.remove(g);
            }
        }
    }

    /**
     * Replaces the whole list with groups built from the ids and keeps duplicate ids. An empty id
     * list leaves the list empty.
     */
    public void addAllAccessGroups(ArrayList<String> group){
        if(mAccessGroups == null ){
            mAccessGroups = new ArrayList<>();
        }
        mAccessGroups.clear();
        for(String s: group){
            AccessGroup g = new AccessGroup();
            g.setId(s);
            mAccessGroups.add(g);
        }
    }

    /**
     * Appends without clearing and skips groups already contained.
     */
    public void addAllAccessGroupsByList(ArrayList<AccessGroup> listToAdd){
        if(mAccessGroups == null ){
            mAccessGroups = new ArrayList<>();
        }
        for(AccessGroup a: listToAdd){
            if(!mAccessGroups.contains(a)) mAccessGroups.add(a);
        }
    }

    /**
     * Returns a new list, so changes to it touch neither stored list. A group held in both lists
     * appears twice.
     */
    public ArrayList<AccessGroup> getAllAccessGroups(){
        ArrayList<AccessGroup> list = new ArrayList<>();
        if(mLoginAccessGroups != null){
            list.addAll(mLoginAccessGroups);
        }
        if(mAccessGroups != null) list.addAll(mAccessGroups);
        return list;
    }

    /**
     * Copies only when both username and password are non-null. Otherwise this object is left
     * unchanged, including the paying flag.
     */
    public void migrate(UserLogin oldLoginData){
        if(oldLoginData != null && oldLoginData.getUsername() != null
                && oldLoginData.getPassword() != null){
            username = oldLoginData.getUsername();
            password = oldLoginData.getPassword();
            isPayingUser = oldLoginData.isPayingUser();
        }
    }

    public void addLoginAccessGroup(AccessGroup group){
        if(mLoginAccessGroups == null){
            mLoginAccessGroups = new ArrayList<>();
        }
        mLoginAccessGroups.add(group);
        // After an add the size is at least 1, so every call sets the paying flag. Clearing the
        // login groups does not reset it.
        if(mLoginAccessGroups.size() > 0) isPayingUser = true;
    }

    public void clearLoginAccessGroup(){
        if(mLoginAccessGroups == null){
            mLoginAccessGroups = new ArrayList<>();
        }
        mLoginAccessGroups.clear();
    }

    public void clearInAppPurchases(){
        if(mAccessGroups == null){
            mAccessGroups = new ArrayList<>();
        }
        mAccessGroups.clear();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    public boolean getIsPayingUser() {
        return isPayingUser;
    }

    public void setIsPayingUser(boolean isPayingUser) {
        this.isPayingUser = isPayingUser;
    }
}
