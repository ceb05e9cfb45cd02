package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.view.View;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;

/**
 * Click handler for the generic share button; it always opens the system chooser.
 */
class ShareChooserClickListener implements View.OnClickListener{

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
        // The chooser wrapper makes the system ask every time, even when a default share app is
        // set.
        this.holder.startActivity(Intent.createChooser(intent,holder.itemView.getResources().getString(R.string.share_chooser)));
    }
}
