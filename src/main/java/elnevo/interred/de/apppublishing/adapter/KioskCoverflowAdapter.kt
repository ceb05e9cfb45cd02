/*
 * A ViewPager adapter that builds one KioskCoverFlowItem fragment per entry in mData through
 * newInstance. setData replaces the list and notifies the pager. getItemPosition returns
 * POSITION_NONE, so after each notification the pager drops every existing page and recreates it
 * from the new data.
 */
package elnevo.interred.de.apppublishing.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.fragments.KioskCoverFlowItem

class KioskCoverflowAdapter :FragmentStatePagerAdapter{

    var mData:ArrayList<DataObjectRefactored>

   constructor(fm:FragmentManager) : super(fm){
       mData = ArrayList<DataObjectRefactored>()
    }

    override fun getItem(position: Int): Fragment {
        // The pager asks only for positions below getCount, so the index stays inside mData.
        var o = mData[position];
        return KioskCoverFlowItem.newInstance(o)
    }

    override fun getCount(): Int {
        return mData.size
    }

    fun setData(data:ArrayList<DataObjectRefactored>){
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemPosition(obj:Any):Int{
        return PagerAdapter.POSITION_NONE
    }
}
