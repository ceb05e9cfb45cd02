package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchViewHolder extends RecyclerView.ViewHolder
{
    private JSONObject jsonObject;
    private HashMap<String, String> hashMap;

    private View view;

    private TextView textView;
    private Switch toggle;

    private String id;

    /**
     * Initialize the RecyclerViewItem with the given view
     * @param view item view containing the text and the switch
     * @param enabled false disables the text and the switch
     */
    public SwitchViewHolder(View view, boolean enabled)
    {
        super(view);

        this.view = view;
        textView = view.findViewById(R.id.topicsRecyclerTextView);
        toggle = view.findViewById(R.id.topicsRecyclerSwitch);

        // Views are only disabled when a switch exists; without one the text stays enabled too.
        if (enabled == false)
        {
            if (hasSwitch())
            {
                textView.setEnabled(false);
                toggle.setEnabled(false);
            }
        }
    }

    /**
     * Sets the data for the RecyclerViewItem as a HashMap
     * @param hashMap data with a "label" entry shown as text
     */
    public void setHashMap(HashMap<String, String> hashMap)
    {
        this.hashMap = hashMap;

        // The map must not be null, and a missing "label" entry sets null text.
        setText(hashMap.get("label"));
    }

    public HashMap<String, String> getHashMap()
    {
        if (hashMap == null)
        {
            hashMap = new HashMap<>();
        }
        return hashMap;
    }

    public void setText(String text)
    {
        this.textView.setText(text);
    }

    public void setJsonObject(JSONObject jsonObject)
    {
        this.jsonObject = jsonObject;

        try
        {
            // A missing "label" is only printed, and the previous text stays.
            setText(jsonObject.getString("label"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Change the state of the switch to true or false
     * @param enabled new checked state
     */
    public void setSwitchState(boolean enabled)
    {
        this.toggle.setChecked(enabled);
    }

    /**
     * Return the String of the TextView
     * @return the text shown
     */
    public String getText()
    {
        return this.textView.getText().toString();
    }

    /**
     * Sets the color of the TextView
     * @param color color value
     */
    public void setTextColor(int color)
    {
        this.textView.setTextColor(color);
    }

    /**
     * Returns whether the RecyclerViewItem has a switch
     * @return true if a switch is present
     */
    public boolean hasSwitch()
    {
        boolean hasSwitch = false;

        if (toggle != null)
        {
            hasSwitch = true;
        }

        return hasSwitch;
    }

    public Boolean changeState()
    {
        // The switch is flipped directly, and the return value is its new checked state.
        toggle.setChecked(!toggle.isChecked());

        return toggle.isChecked();
    }

    public void styleBackground(int colorId)
    {
        this.view.setBackgroundColor(colorId);
    }

    public void styleAsHint()
    {
        this.textView.setTextSize(16.f);
        this.textView.setTextColor(Color.BLACK);
        this.textView.setTypeface(this.textView.getTypeface(), Typeface.BOLD);
    }

    public JSONObject getJsonObject()
    {
        return jsonObject;
    }

    /**
     * An id set through setId wins; otherwise the JSON object's "id" is used, then the map's, else
     * null.
     */
    public String getId()
    {
        String id = null;

        if (this.id != null)
        {
            id = this.id;
        }
        else
        {
            if (this.jsonObject != null)
            {
                try
                {
                    id = this.jsonObject.getString("id");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else if (hashMap != null)
            {
                id = hashMap.get("id");
            }
        }

        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void removeAllData()
    {
        setText("");

        if (toggle != null)
        {
            toggle.setChecked(false);
        }

        jsonObject = null;
        hashMap = null;

        // The click listener is removed so a recycled row cannot act on old data.
        itemView.setOnClickListener(null);

        setId(null);
    }
}
