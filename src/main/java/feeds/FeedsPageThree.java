package feeds;

import androidx.fragment.app.Fragment;

/** Page three of the feeds pager (Feeds_Fragment_Activity), which instantiates it by name. */
public class FeedsPageThree extends Fragment {
}
