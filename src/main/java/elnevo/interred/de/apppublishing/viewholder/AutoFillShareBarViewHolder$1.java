package elnevo.interred.de.apppublishing.viewholder;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;

/**
 * Click handler for one fixed share target; it captures the content at bind time.
 */
class ShareTargetClickListener implements View.OnClickListener {

    final ActivityInfo activityInfo;
    final DataObjectContentRefactored headline;
    final DataObjectContentRefactored mainText;
    final DataObjectContentRefactored link;

    final AutoFillShareBarViewHolder holder;

    ShareTargetClickListener(AutoFillShareBarViewHolder holder, ActivityInfo activityInfo, DataObjectContentRefactored headline, DataObjectContentRefactored mainText, DataObjectContentRefactored link) {
        this.holder=holder;
        this.activityInfo=activityInfo;
        this.headline=headline;
        this.mainText=mainText;
        this.link=link;
    }

    @Override
    public void onClick(View view) {

        // headline, mainText and link must be non-null, or getText()/getUrl() throws
        // NullPointerException before any activity starts. The text is built as "<main text>:
        // <url>".
        try{
            holder.startShare(new ComponentName(activityInfo.packageName, activityInfo.name),
                    headline.getText(),
                    mainText.getText()+": "+link.getUrl());
        }catch (ActivityNotFoundException e){
           // Shown when the chosen package is no longer installed or its activity no longer
           // exists.
           Toast.makeText(holder.itemView.getContext(), "Activity not found!", Toast.LENGTH_LONG).show();
        }



    }
}
