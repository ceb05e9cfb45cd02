/*
 * A view holder that looks up no views and binds nothing: both fillWithContent overloads ignore
 * their input, so the item view stays exactly as it was inflated.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

public class DetailArticleViewHolder extends BaseViewHolder {

    public DetailArticleViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList) {

    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }
}
