/*
 * Holds a user's credentials, last error text, paying flag and two lists of AccessGroup entries:
 * one filled from login results and one managed separately and emptied by clearInAppPurchases.
 * getAllAccessGroups merges both lists into a fresh copy, login groups first. migrate copies
 * credentials and the paying flag from an older UserLogin object. Membership tests rely on
 * AccessGroup equality through contains.
 */
package elnevo.interred.de.apppublishing.data;

import elnevo.interred.de.apppublishing.data.old.AccessGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class UserLoginRefactored implements Serializable {

    private String username;
    private String password;
    private String lastErrorMessage;
    /**
     * Groups granted by login; filled by addLoginAccessGroup and emptied by clearLoginAccessGroup.
     */
    private ArrayList<AccessGroup> mLoginAccessGroups = new ArrayList<>();
    private ArrayList<AccessGroup> mAccessGroups = new ArrayList<>();
    private boolean isPayingUser;

    public void addAccessGroup(AccessGroup accessGroup) {
        if (!mAccessGroups.contains(accessGroup)) {
            mAccessGroups.add(accessGroup);
        }
    }

    public void removeAccessGroup(AccessGroup accessGroup) {
        if (mAccessGroups.contains(accessGroup)) {
            mAccessGroups.remove(accessGroup);
        }
    }

    /**
     * Each id becomes a probe AccessGroup with only its id set; a stored group is removed only if
     * AccessGroup equality matches the probe, and only its first occurrence goes.
     */
    public void removeAllAccessGroups(ArrayList<String> accessGroups){
        for(String accessGroupId : accessGroups){
            AccessGroup buffer = new AccessGroup();
            buffer.setId(accessGroupId);
            if (mAccessGroups.contains(buffer)) {
                mAccessGroups.remove(buffer);
            }
        }
    }

    public void addAllAccessGroups(ArrayList<String> accessGroups){
        if(mAccessGroups==null){
            mAccessGroups = new ArrayList<>();
        }
        // Replaces the whole list: earlier entries are dropped, and duplicate ids in the input
        // stay as separate entries.
        mAccessGroups.clear();
        for(String accessGroupId : accessGroups){
            AccessGroup buffer = new AccessGroup();
            buffer.setId(accessGroupId);
            mAccessGroups.add(buffer);
        }
    }

    public void addAllAccessGroupsByList(ArrayList<AccessGroup> accessGroups){
        if(mAccessGroups==null){
            mAccessGroups = new ArrayList<>();
        }
        // Unlike addAllAccessGroups, this merges: existing entries stay and a group equal to one
        // already held is not added twice.
        for(AccessGroup accessGroup : accessGroups){
            if(!mAccessGroups.contains(accessGroup)){
                mAccessGroups.add(accessGroup);
            }
        }
    }

    public ArrayList<AccessGroup> getAllAccessGroups() {
        // A new list is built, so adding or removing on the result leaves the stored lists
        // unchanged; a group held in both lists appears twice.
        ArrayList<AccessGroup> addresses = new ArrayList<>();
        if(mLoginAccessGroups!=null){
            addresses.addAll(mLoginAccessGroups);
        }
        if(mAccessGroups!=null){
            addresses.addAll(mAccessGroups);
        }
        return addresses;
    }

    public void migrate(UserLogin user){
            // The three values are copied only when username and password are both set; otherwise
            // this object is left as it is. Access groups and lastErrorMessage are never taken
            // over.
            if(user!=null&&user.getUsername()!=null&&user.getPassword()!=null) {
                this.username = user.getUsername();
                this.password = user.getPassword();
                this.isPayingUser = user.isPayingUser();
            }
    }

    public void addLoginAccessGroup(AccessGroup accessGroup){
        if(mLoginAccessGroups==null){
            mLoginAccessGroups = new ArrayList<>();
        }
        mLoginAccessGroups.add(accessGroup);
        // Each call marks the user as paying; clearLoginAccessGroup does not reset this flag.
        if(mLoginAccessGroups.size()>0){
            isPayingUser = true;
        }
    }

    public void clearLoginAccessGroup(){
        if(mLoginAccessGroups==null){
            mLoginAccessGroups = new ArrayList<>();
        }
        mLoginAccessGroups.clear();
    }

    public void clearInAppPurchases(){
        if(mAccessGroups==null){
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
