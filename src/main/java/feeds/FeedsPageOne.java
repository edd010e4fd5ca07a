package feeds;

import androidx.fragment.app.Fragment;

/** Page one of the feeds pager (Feeds_Fragment_Activity), which instantiates it by name. */
public class FeedsPageOne extends Fragment {
}
