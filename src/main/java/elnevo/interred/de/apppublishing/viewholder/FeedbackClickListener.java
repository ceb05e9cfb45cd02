/*
 * Click handler for a feedback slot: it opens the URL from the feedback object's meta through the
 * holder's startActivity. It does nothing when the object has no meta or the meta has no URL.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

class FeedbackClickListener implements View.OnClickListener
{
    final HeadViewHolder holder;
    final DataObjectRefactored feedbackObject;

    FeedbackClickListener(HeadViewHolder holder, DataObjectRefactored feedbackObject)
    {
        this.holder = holder;
        this.feedbackObject = feedbackObject;
    }

    @Override
    public void onClick(View v)
    {
        if (feedbackObject.getMeta() != null && feedbackObject.getMeta().getUrl() != null)
        {
            holder.startActivity(v, feedbackObject.getMeta().getUrl());
        }
    }
}
