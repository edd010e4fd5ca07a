package feeds;

import androidx.fragment.app.Fragment;

/** Page four of the feeds pager (Feeds_Fragment_Activity), which instantiates it by name. */
public class FeedsPageFour extends Fragment {
}
