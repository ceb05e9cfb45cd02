/*
 * A two-page pager adapter: page 0 is a new LoginFragment and page 1 a new RegisterFragment.
 */
package elnevo.interred.de.apppublishing.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import elnevo.interred.de.apppublishing.fragments.LoginFragment
import elnevo.interred.de.apppublishing.fragments.RegisterFragment

class LoginRegisterAdapter: FragmentStatePagerAdapter {
    constructor(fm:FragmentManager):super(fm){

    }

    override fun getItem(position: Int): Fragment {
        // Any other position yields an empty plain Fragment. The pager never asks for one while
        // getCount returns 2.
        var fragment:Fragment

        when(position){
            0->{fragment = LoginFragment()}
            1->{fragment = RegisterFragment()}
            else->{fragment = Fragment()}
        }
        return fragment
    }

    override fun getCount(): Int {
        // This count must match the positions handled by the when branches in getItem.
        return 2
    }
}
