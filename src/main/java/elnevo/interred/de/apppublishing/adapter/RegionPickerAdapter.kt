/*
 * Shows one RegionPickerFragment per region in a pager. setData copies the given regions into its
 * own list and notifies the pager, and FragmentStatePagerAdapter lets off-screen fragments be
 * destroyed with their state saved.
 */
package elnevo.interred.de.apppublishing.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.fragments.RegionPickerFragment

import java.util.ArrayList

class RegionPickerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
  private var data = ArrayList<RegionData>()

  fun setData(data: ArrayList<RegionData>) {
    this.data.clear()
    this.data.addAll(data)
    notifyDataSetChanged()
  }

  override fun getItem(position: Int): Fragment {
    return RegionPickerFragment.newInstance(data[position])
  }

  override fun getCount(): Int {
    return data.size
  }
}
