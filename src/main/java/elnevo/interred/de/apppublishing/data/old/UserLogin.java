package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Diese Klasse definiert das Loginobjekt, welches vom Nutzer
 * die mitgegebenen Daten aufnimmt
 */

public class UserLogin implements Serializable {

    private String username;
    private String password;

    //explizites kennzeichnen als bezahlender Nutzer
    private boolean payingUser;

    //gibt an, ob Pass aktiv ist
    private boolean passActive = false;

    //Accessgroups des Nutzers
    private ArrayList<String> accessGroups;

    //verwaltet den letzten Fehler
    private String lastErrorMessage;

    /**
     * initialisiere Klasse
     */
    public UserLogin(){
        // Defaults: not paying, no active pass, empty groups; the list is never null.
        payingUser = false;
        passActive = false;
        accessGroups = new ArrayList<>();
    }

    /**
     * Methode liefert ArrayList mit Nutzergruppen zurueck
     *
     * @return ArrayList
     */
    public ArrayList<String> getUserAccessGroups(){
        return accessGroups;
    }

    /**
     * Methode fuegt Accessgroup hinzu, falls noch nicht enthalten
     * @param accessGroup String mit AccessgroupID
     */
    public void addUserGroup(String accessGroup){
        // Keeps group IDs unique; a null ID can be added once.
        if (!accessGroups.contains(accessGroup))
            accessGroups.add(accessGroup);
    }

    /**
     * Methode gibt zurueck ob Nutzer bezahlender Nutzer ist
     * @return boolean
     */
    public boolean isPayingUser() {
        return payingUser;
    }

    /**
     * Setzt ob Nutzer bezahlter Nutzer ist
     * @param payingUser boolean
     */
    public void setPayingUser(boolean payingUser) {
        this.payingUser = payingUser;
    }

    /**
     * Benutzername
     *
     * @param username String
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Password des Nutzers
     *
     * @param password String
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Methode liefert den Usernamen zurueck
     *
     * @return String
     */
    public String getUsername() {
        return username;
    }

    /**
     * Methode liefert das Passwort zurueck
     *
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Methode liefert Wert Passaktiv
     * @return boolean
     */
    public boolean isPassActive() {
        return passActive;
    }

    /**
     * Methode setzt Passaktivitaetswert
     * @param passActive boolean
     */
    public void setPassActive(boolean passActive) {
        this.passActive = passActive;
    }

    /**
     * Methode liefert die letzte Fehlernachricht zurueck
     * @return String
     */
    public String getLastErrorMessage(){
        return lastErrorMessage;
    }

    /**
     * Methode um Fehlerbeschreibung zu setzen
     * @param lastErrorMessage String
     */
    public void setLastErrorMessage(String lastErrorMessage){
        this.lastErrorMessage = lastErrorMessage;
    }

}
