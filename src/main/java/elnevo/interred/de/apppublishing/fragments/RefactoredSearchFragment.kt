/*
 * Hosts a search screen whose layout is inflated empty and filled by beginSearch, which places a
 * ListContentFragment for the query into the fragment_search_container child slot. newInstance
 * stores the search URL in the arguments and setArguments copies it into searchUrl.
 */
package elnevo.interred.de.apppublishing.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import elnevo.interred.de.apppublishing.R

class RefactoredSearchFragment : BaseFragment() {
    companion object Factory {
        fun newInstance(searchUrl: String) : RefactoredSearchFragment {
            val fragment = RefactoredSearchFragment()
            val bundle = Bundle()
            bundle.putString("URL",searchUrl)
            fragment.arguments = bundle
            return fragment
        }
    }
    var searchUrl: String? = null
    override fun setArguments(args: Bundle?) {
        // searchUrl stays null when no bundle is given and becomes an empty string when the key is
        // missing.
        searchUrl = args?.getString("URL","")
        super.setArguments(args)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutView = inflater.inflate(R.layout.refactored_search_fragment,parent,false)

        return  layoutView
    }

    fun beginSearch(theSearchQuery: String) {
        val searchFragment = ListContentFragment.newInstance("",theSearchQuery,true)
        // replace drops any earlier result fragment, so only the latest query is shown; commit
        // schedules the transaction rather than running it at once.
        childFragmentManager?.beginTransaction()?.replace(R.id.fragment_search_container,searchFragment)?.commit()
    }
}
