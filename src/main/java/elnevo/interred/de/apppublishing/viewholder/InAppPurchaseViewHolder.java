/*
 * Holds a buy button whose click reports the stored purchase id to the listener given at
 * construction. Both fillWithContent overloads are empty, so the label is set only through
 * applyText and the id only through setInAppPurchaseId.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.Button;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.adapter.InAppPurchaseAdapter;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

import java.util.ArrayList;

public class InAppPurchaseViewHolder extends BaseViewHolder
{
    private Button mBuyButton;
    private String purchaseId;
    private InAppPurchaseAdapter.onInAppPurchaseClickedListener mListener;

    public InAppPurchaseViewHolder(View itemView, InAppPurchaseAdapter.onInAppPurchaseClickedListener listener)
    {
        super(itemView);
        mBuyButton = (Button) itemView.findViewById(R.id.in_app_purchase_buy);
        mListener = listener;
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchaseId is read at click time, so the last value set is sent, or null if
                // setInAppPurchaseId was never called.
                mListener.onInAppPurchaseClicked(purchaseId);
            }
        });
        mBuyButton.setTypeface(FontManager.getInstance(itemView.getContext()).getPremiumButtonFont());
    }

    @Override
    public void fillWithContent(DataObjectRefactored data)
    {
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList)
    {

    }
    public void applyText(String buyString)
    {
        mBuyButton.setText(buyString);
    }

    /**
     * Replaces the id that later clicks will send.
     */
    public void setInAppPurchaseId(String sku)
    {
        purchaseId = sku;
    }
}
