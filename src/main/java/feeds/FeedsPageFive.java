package feeds;

import androidx.fragment.app.Fragment;

/** Page five of the feeds pager (Feeds_Fragment_Activity), which instantiates it by name. */
public class FeedsPageFive extends Fragment {
}
