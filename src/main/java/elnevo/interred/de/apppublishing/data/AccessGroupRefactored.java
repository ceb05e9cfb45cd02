/*
 * Plain data holder for an access group: an id, name and visibility from the base class, plus a
 * database id and a list of region ids. Groups compare equal by id alone, so list lookups on
 * groups match by id.
 */
package elnevo.interred.de.apppublishing.data;

import java.util.ArrayList;

public class AccessGroupRefactored extends BaseAccessGroupRefactored {

    private String dbId;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    /**
     * Region ids in the order they were added; duplicates are kept, and the getter returns this
     * live list.
     */
    private ArrayList<String> regionIds = new ArrayList<>();

    public AccessGroupRefactored(){}

    /**
     * Copies id, name and visibility, and puts the region ids in a new list, so later addRegion
     * calls on either group stay separate. dbId stays unset in the copy.
     */
    public AccessGroupRefactored(AccessGroupRefactored group){
        this.setId(group.getId());
        this.setName(group.getName());
        this.setVisible(group.getVisible());
        regionIds.addAll(group.getRegionIds());
    }

    public void addRegion(String region_id){
        this.regionIds.add(region_id);
    }

    public ArrayList<String> getRegionIds(){
        return regionIds;
    }

    public boolean hasRegionid(String region_id){
        return regionIds.contains(region_id);
    }

    @Override
    public boolean equals(Object other){
        boolean result;
        // Any object that is not an AccessGroupRefactored, including null, is unequal; otherwise
        // only the two ids are compared.
        if(!(other instanceof AccessGroupRefactored)){
            result = false;
        }
        else{
            String other_id = ((AccessGroupRefactored)other).getId();
            String this_id = this.getId();
            result = other_id.equals(this_id);
        }

        return result;
    }
}
