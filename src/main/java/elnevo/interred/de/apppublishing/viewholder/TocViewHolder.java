/*
 * Binds a table-of-contents row: the constructor looks up the title TextView once, and setData
 * copies an OutlineData title into it. Both fillWithContent overloads inherited from
 * BaseViewHolder have empty bodies, so rows get their text only through setData.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.OutlineData;

import java.util.ArrayList;

public class TocViewHolder extends BaseViewHolder {

    private TextView titleTextView;

    public TocViewHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) itemView.findViewById(R.id.toc_adapter_title);
    }

    public void setData(OutlineData outlineData) {
        titleTextView.setText(outlineData.getTitle());
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {

    }
}
