/*
 * Builds a share bar from the first data object in the list: up to five icons for installed apps
 * that accept plain-text sends, plus one icon that opens the system chooser. fillWithContent looks
 * up the headline, main text and link among the object's children and queries the package manager
 * only when all three exist. Each icon gets a ShareTargetClickListener, which calls back into
 * startShare to send an explicit intent to its app. The chooser icon gets a
 * ShareChooserClickListener. Both send the headline as subject and "main text: url" as body, and
 * both start through BaseViewHolder.startActivity(Intent).
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.ResolveInfoWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoFillShareBarViewHolder extends BaseViewHolder {

    public ImageView shareAppIconOne;
    public ImageView shareAppIconTwo;
    public ImageView shareAppIconThree;
    public ImageView shareAppIconFour;
    public ImageView shareAppIconFive;
    public ImageView shareAction;
    /**
     * Holds the five icon views in display order, so fillWithContent can fill them by index; its
     * length of 5 caps how many direct share targets are shown.
     */
    private ImageView[] views;

    public AutoFillShareBarViewHolder(View view) {
        super(view);

        shareAppIconOne=view.findViewById(R.id.share_app_icon_one);
        shareAppIconTwo=view.findViewById(R.id.share_app_icon_two);
        shareAppIconThree=view.findViewById(R.id.share_app_icon_three);
        shareAppIconFour=view.findViewById(R.id.share_app_icon_four);
        shareAppIconFive=view.findViewById(R.id.share_app_icon_five);
        shareAction=view.findViewById(R.id.share_icon);

        views=new ImageView[5];
        views[0]=shareAppIconOne;
        views[1]=shareAppIconTwo;
        views[2]=shareAppIconThree;
        views[3]=shareAppIconFour;
        views[4]=shareAppIconFive;


    }

    /**
     * The single-object overload leaves the bar unchanged; only the list overload fills it.
     */
    @Override
    public void fillWithContent(DataObjectRefactored values) {
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> values) {
        // Only element 0 is read; a null or empty list leaves every icon and listener as it was.
        if (values != null && values.size() > 0) {
            /**
             * get the first Element where the DataObject holds the Content
             */
            DataObjectRefactored targetDO = values.get(0);
            // Each lookup returns the content of the first direct child of targetDO whose type
            // equals the given number, or null if there is none.
            DataObjectContentRefactored headline =  findContentObjectInDataObject(targetDO, 11);
            DataObjectContentRefactored mainText=findContentObjectInDataObject(targetDO, 6);
            DataObjectContentRefactored object=findContentObjectInDataObject(targetDO, 9);
            DataObjectContentRefactored link= findContentObjectInDataObject(targetDO, 16); // link

            // The installed share targets are only queried when the headline, main text and link
            // to share were found; the click listeners read all three.
            if(headline!=null && mainText!=null && link!=null){
                PackageManager pm = itemView.getContext().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Lists every activity that can handle a text/plain ACTION_SEND. The sort then
                // orders the list in place by display label, so the icons appear alphabetically.
                final List<ResolveInfo> activityInfo = pm.queryIntentActivities(intent, 0);
                Collections.sort(activityInfo,
                        new ResolveInfo.DisplayNameComparator(pm));
                // counter walks every resolved target, while slot only advances when an icon is
                // assigned, so skipped targets leave no gaps. Example: targets [com.android.x, B,
                // C] fill slot 0 with B and slot 1 with C, and slots 2 to 4 are left as they were.
                int counter=0;
                int slot=0;
                // Fills the five icon slots in order, until the slots or the targets run out.
                while(counter<activityInfo.size() && slot<views.length){


                        final ResolveInfo ri = activityInfo.get(counter);
                        final ActivityInfo ai = ri.activityInfo;
                    // Targets whose package starts with "com.android" are passed over and use no
                    // slot; a null package name goes to the else branch and is shown.
                    if(ai.packageName!=null && ai.packageName.startsWith("com.android")){

                    }else{
                        views[slot].setImageDrawable(ri.loadIcon(pm));
                        views[slot].setOnClickListener(new ShareTargetClickListener(this, ai, headline, mainText, link));
                        slot++;
                    }
                    counter++;

                }
                // The chooser is wired only inside this branch, so it too needs all three content
                // objects.
                shareAction.setOnClickListener(new ShareChooserClickListener(this, headline, mainText, link));
            }

        }
    }


    /**
     * Wraps each target in a ResolveInfoWrapper, sorts the wrappers by their natural ordering and
     * unwraps them into a new list, so the input list keeps its order.
     */
    private List<ResolveInfo> sortForPrefferedShareMethod(List<ResolveInfo> targets) {
        List<ResolveInfo> correlatedIntents=new ArrayList<>();

        ArrayList<ResolveInfoWrapper> correlatedTargets=new ArrayList<>();
        for(int i=0;i<targets.size();i++){

            ResolveInfoWrapper resolveInfoWrapper=new ResolveInfoWrapper(targets.get(i));
            correlatedTargets.add(resolveInfoWrapper);
        }
        Collections.sort(correlatedTargets);
        for(int i=0;i<correlatedTargets.size();i++){
            correlatedIntents.add(correlatedTargets.get(i).getInfo());
        }
        return correlatedIntents;
    }

    /**
     * Targets exactly one component, so Android shows no chooser. NEW_TASK starts the target in
     * its own task. BaseViewHolder.startActivity(Intent) swallows ActivityNotFoundException only
     * when itemView's context is an AppCompatActivity; in every other case the exception reaches
     * the caller.
     */
    final void startShare(ComponentName componentName, String headline, String text){
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, headline);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(componentName);
        startActivity(intent);

    }

    /**
     * Captures one resolved target and the three content objects at fill time, so a click shares
     * the content that was bound when the icon was set.
     */
    static class ShareTargetClickListener implements View.OnClickListener {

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

            // The component comes from the target's package and activity name. The body joins text
            // and URL: "Storm warning" and "u" become "Storm warning: u". A missing activity
            // produces a toast instead of a crash.
            try{
                holder.startShare(new ComponentName(activityInfo.packageName, activityInfo.name),
                        headline.getText(),
                        mainText.getText()+": "+link.getUrl());
            }catch (ActivityNotFoundException e){
               Toast.makeText(holder.itemView.getContext(), "Activity not found!", Toast.LENGTH_LONG).show();
            }



        }
    }

    /**
     * Opens the system chooser instead of one fixed app, so the user can pick any target,
     * including the "com.android" packages the icon row skips.
     */
    static class ShareChooserClickListener implements View.OnClickListener{

        final AutoFillShareBarViewHolder holder;
        final DataObjectContentRefactored headline;
        final DataObjectContentRefactored mainText;
        final DataObjectContentRefactored link;

        ShareChooserClickListener(AutoFillShareBarViewHolder holder, DataObjectContentRefactored headline, DataObjectContentRefactored mainText, DataObjectContentRefactored link){
            this.holder=holder;
            this.headline=headline;
            this.mainText=mainText;
            this.link=link;
        }
        @Override
        public void onClick(View view) {
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT,headline.getText());
            intent.putExtra(Intent.EXTRA_TEXT, mainText.getText()+": "+link.getUrl());
            intent.setType("text/plain");
            // The chooser intent has no "URL" extra, so BaseViewHolder.startActivity(Intent) only
            // picks a context and starts it.
            this.holder.startActivity(Intent.createChooser(intent,holder.itemView.getResources().getString(R.string.share_chooser)));
        }
    }
}
