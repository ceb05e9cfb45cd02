/*
 * Binds one row of a topics list to a JSON entry, showing its label and an optional on/off switch.
 * The constructor finds the views and, when created is false and the layout has a switch, disables
 * both the text and the switch. setJsonObject stores the entry and shows its label, and getId
 * later reads the id back from that stored entry. removeAllData resets the row so a recycled
 * holder keeps no old entry, checked state or click handler.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicsViewHolder extends RecyclerView.ViewHolder {
    private Switch aSwitch;
    private TextView textView;
    private View view;
    private JSONObject jsonObject;

    public TopicsViewHolder(View itemView, boolean created) {
        super(itemView);
        view = itemView;

        textView = itemView.findViewById(R.id.topicsRecyclerTextView);
        aSwitch = itemView.findViewById(R.id.topicsRecyclerSwitch);

        // findViewById returns null when the layout has no switch, so the hasSwitch guard keeps
        // rows without one from failing here.
        if(!created && hasSwitch()){
            textView.setEnabled(false);
            aSwitch.setEnabled(false);
        }
    }


    public void setText(String text) {
        textView.setText(text);
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        //set entry title for text text
        try {
            this.setText(jsonObject.getString("label"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSwitchState(boolean bool) {
        aSwitch.setChecked(bool);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public boolean hasSwitch() {
        if (aSwitch == null) {
            return false;
        } else
            return true;
    }

    /**
     * Toggles the switch and returns the new state, so an unchecked switch becomes checked and
     * true is returned; the layout must contain a switch.
     */
    public Boolean changeState() {
        aSwitch.setChecked(!aSwitch.isChecked());
        return aSwitch.isChecked();
    }

    public void styleBackground(int color){
        view.setBackgroundColor(color);
    }

    public void styleAsHint() {
        textView.setTextSize(16f);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Returns null when the entry has no "id" key, because the JSONException is caught;
     * setJsonObject must be called first.
     */
    public String getId() {
        String tmp = null;
        try {
            tmp = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public void removeAllData(){
        this.setText("");
        if(hasSwitch())
            aSwitch.setChecked(false);
        jsonObject = null;
        itemView.setOnClickListener(null);
    }
}
