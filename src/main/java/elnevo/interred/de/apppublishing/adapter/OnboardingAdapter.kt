/*
 * Supplies a fixed three-step onboarding pager: positions 0, 1 and 2 map to pages one, two and
 * three. Because getCount returns 3, the blank Fragment branch only serves a position outside that
 * range.
 */
package elnevo.interred.de.apppublishing.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import elnevo.interred.de.apppublishing.fragments.onboarding.OnboardingPageOne
import elnevo.interred.de.apppublishing.fragments.onboarding.OnboardingPageThree
import elnevo.interred.de.apppublishing.fragments.onboarding.OnboardingPageTwo

class OnboardingAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

  override fun getItem(position: Int): Fragment {
    return when (position) {
      0 -> OnboardingPageOne()
      1 -> OnboardingPageTwo()
      2 -> OnboardingPageThree()
      else -> Fragment()
    }
  }

  override fun getCount(): Int {
    return 3
  }
}
