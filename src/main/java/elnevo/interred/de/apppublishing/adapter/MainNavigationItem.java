/*
 * Holds one navigation menu entry as a serializable value object: its url, headline, view type,
 * nesting level, left and right icon urls, colour strings, header text, source type, template,
 * set, access groups and premium and filter flags. Each colour setter stores the colour and also
 * raises a matching boolean, so a caller can tell an explicitly given colour from an unset one.
 * Equality and hashing use only url, headline, view type and level, so two entries with the same
 * four values count as the same item in lists and hash-based collections.
 */
package elnevo.interred.de.apppublishing.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base Item for the navigation menu
 */
public class MainNavigationItem implements Serializable {


    /**
     * Leaves iconRightUrl null; every colour, template, set and access group stays unset and every
     * custom-colour flag stays false until its setter runs.
     */
    public MainNavigationItem(@Nullable String headline, int viewType, @NonNull String url, int level, @Nullable String iconUrl) {
        this.headline = headline;
        this.viewType = viewType;
        this.url      = url;
        this.level    = level;
        this.iconUrl  = iconUrl;
    }

    /**
     * Same as the five-argument constructor, plus the right-hand icon url.
     */
    public MainNavigationItem(@Nullable String headline, int viewType, @NonNull String url, int level, @Nullable String iconUrl, @Nullable String iconRightUrl) {
        this.headline     = headline;
        this.viewType     = viewType;
        this.url          = url;
        this.level        = level;
        this.iconUrl      = iconUrl;
        this.iconRightUrl = iconRightUrl;
    }


    public boolean getRessortFilterActivated()
    {
        return this.ressortFilterActive;
    }


    public void setRessortFilterActivated(boolean active)
    {
        this.ressortFilterActive = active;
    }


    public @NonNull
    String getTemplate()
    {
        // A null template, whether never set or set to null, is replaced by an empty string and
        // stored, so callers never receive null; a later setTemplate(null) brings this path back.
        if (this.template == null)
        {
            this.template = "";
        }
        return template;
    }


    public void setTemplate(@Nullable String template)
    {
        this.template = template;
    }


    public @NonNull
    String getSet()
    {
        // Same null-to-empty replacement as getTemplate, so getSet never returns null.
        if (this.set == null)
        {
            this.set = "";
        }
        return this.set;
    }


    public void setSet(@Nullable String set)
    {
        this.set = set;
    }






    /**
     * Has no matching flag, so it stays null until setHeaderText runs.
     */
    public @Nullable
    String getHeaderText()
    {
        return this.headerText;
    }


    public void setHeaderText(@NonNull String headerText)
    {
        this.headerText = headerText;
    }


    public boolean isHasCustomBackgroundColor()
    {
        return this.hasCustomBackgroundColor;
    }


    public @Nullable
    String getBackgroundColor()
    {
        return this.backgroundColor;
    }


    public boolean isHasCustomHighlightTextColor()
    {
        return this.hasCustomHighlightTextColor;
    }


    public @Nullable
    String getHighlightTextColor()
    {
        return this.highlightTextColor;
    }


    public void setBackgroundColor(@NonNull String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        // Raising the flag here is what makes isHasCustomBackgroundColor return true;
        // setTextColor, setHighlightTextColor and setHighlightBackgroundColor keep the same
        // pairing, and none of them ever sets a flag back to false.
        this.hasCustomBackgroundColor = true;
    }


    public boolean isPremium()
    {
        return this.isPremium;
    }


    public void setPremium(boolean isPremium)
    {
        this.isPremium = isPremium;
    }


    public @Nullable
    String getTextColor()
    {
        return textColor;
    }


    public @Nullable String getHighlightBackgroundColor()
    {
        return highlightBackgroundColor;
    }


    public boolean isHasCustomTextColor()
    {
        return hasCustomTextColor;
    }


    public boolean isHasCustomHighlightBackgroundColor()
    {
        return hasCustomHighlightBackgroundColor;
    }


    public void setTextColor(@NonNull String textColor)
    {
        this.textColor              = textColor;
        this.hasCustomTextColor     = true;
    }


    public void setHighlightTextColor(@NonNull String hightlightTextColor)
    {
        this.highlightTextColor                  = hightlightTextColor;
        this.hasCustomHighlightTextColor         = true;
    }


    public void setHighlightBackgroundColor(@NonNull String highlightBackgroundColor)
    {
        this.highlightBackgroundColor           = highlightBackgroundColor;
        this.hasCustomHighlightBackgroundColor  = true;
    }


    public @Nullable
    String getUrl()
    {
        return url;
    }


    /**
     * url takes part in equals and hashCode, so changing it on an item held in a hash-based
     * collection can leave that item impossible to find there.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }


    public int getViewType()
    {
        return viewType;
    }


    public @Nullable
    String getHeadline()
    {
        return headline;
    }


    public int getLevel()
    {
        return level;
    }


    /**
     * Two items are equal when url, headline, view type and level match; colours, icons and flags
     * are ignored. Two null headlines count as equal, like two null urls.
     */
    @Override
    public boolean equals(@Nullable Object obj)
    {
        boolean result = false;
        if (obj instanceof MainNavigationItem)
        {
            // Null-safe url match: two null urls are equal, while a null url never equals a
            // non-null one.
            boolean urlIsEqual = ((MainNavigationItem) obj).getUrl() != null ? ((MainNavigationItem) obj).getUrl().equals(this.url) : this.url == null;

            if (urlIsEqual &&
                 (((MainNavigationItem) obj).getHeadline() != null ? ((MainNavigationItem) obj).getHeadline().equals(this.headline) : this.headline == null) &&
                 ((MainNavigationItem) obj).getViewType() == this.viewType &&
                 this.level == ((MainNavigationItem)obj).getLevel())
            {
                result = true;
            }
        }
        return result;
    }


    @Override
    public int hashCode()
    {
        // Combines the same four fields as equals, so equal items get equal hashes; for example,
        // null url and headline with view type 1 and level 2 give 0, 0, 31*0+1=1, then 31*1+2=33.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (headline != null ? headline.hashCode() : 0);
        result = 31 * result + viewType;
        result = 31 * result + level;
        return result;
    }


    /**
     * viewType is also part of equals and hashCode, so the same caution as for setUrl applies.
     */
    public void setViewType(int type)
    {
        this.viewType = type;
    }


    public @Nullable
    String getIconUrl()
    {
        return iconUrl;
    }


    public @Nullable
    String getSourceType()
    {
        return this.source_type;
    }


    public void setSourceType(@NonNull String type)
    {
        this.source_type = type;
    }


    public @Nullable
    ArrayList<String> getAccessGroups()
    {
        return this.accessGroups;
    }


    public void setAccessGroups(@NonNull ArrayList<String> accessGroups)
    {
        // Stores the given list reference without copying it, so later changes to the caller's
        // list show up through getAccessGroups.
        this.accessGroups = accessGroups;
    }


    public @Nullable
    String getIconRightUrl()
    {
        return iconRightUrl;
    }


    public void setIconRightUrl(@NonNull String iconRightUrl)
    {
        this.iconRightUrl = iconRightUrl;
    }


    private              String           iconUrl;
    private              String           iconRightUrl;
    private              String           headline;
    private              int              viewType;
    private              String           url;
    private              int              level;
    private              boolean          isPremium;
    private              String           backgroundColor;
    private              String           highlightBackgroundColor;
    private              String           textColor;
    private              String           highlightTextColor;
    private              String           headerText;
    private              String           source_type;
    private              String           set;
    private              String           template;
    private              ArrayList<String> accessGroups;
    /**
     * All flags start false; the four custom-colour flags become true only through their colour
     * setters.
     */
    private boolean ressortFilterActive         = false;
    private boolean hasCustomTextColor          = false;
    private boolean hasCustomHighlightBackgroundColor = false;
    private boolean hasCustomHighlightTextColor = false;
    private boolean hasCustomBackgroundColor = false;

}
